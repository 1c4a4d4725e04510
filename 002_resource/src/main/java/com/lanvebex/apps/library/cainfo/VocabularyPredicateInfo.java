/*
 * Mutable bean for one attribute definition: ten string properties such as name, uri, value type,
 * dimension and unit, plus two nested restrictions. range holds the allowed data types as a
 * PredicateRestrictionClasses and rangeValues the allowed values as a PredicateRestrictionValues.
 * Every property has a getter and setter and starts null, the nested objects included. Readers
 * must therefore check range and rangeValues before walking their lists.
 */
package com.lanvebex.apps.library.cainfo;

/**
 * The definition of one attribute.
 */
public class VocabularyPredicateInfo {
	private String name;
	private String uri;
	private String nlsName;
	private String lang;
	private String valuetype;
	/**
	 * Flags such as multiline and selectable are held as text; this class neither parses nor
	 * checks their form.
	 */
	private String multiline;
	private String dimension;
	private String manipulationUnit;
	private String nature;
	private String selectable;
	/**
	 * Null until set; unlike the lists inside it, no instance is created by default.
	 */
	private PredicateRestrictionClasses range;
	/**
	 * Null until set; when present, its literal list may still be empty.
	 */
	private PredicateRestrictionValues rangeValues;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNlsName() {
		return nlsName;
	}

	public void setNlsName(String nlsName) {
		this.nlsName = nlsName;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getValuetype() {
		return valuetype;
	}

	public void setValuetype(String valuetype) {
		this.valuetype = valuetype;
	}

	public String getMultiline() {
		return multiline;
	}

	public void setMultiline(String multiline) {
		this.multiline = multiline;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getManipulationUnit() {
		return manipulationUnit;
	}

	public void setManipulationUnit(String manipulationUnit) {
		this.manipulationUnit = manipulationUnit;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getSelectable() {
		return selectable;
	}

	public void setSelectable(String selectable) {
		this.selectable = selectable;
	}

	public PredicateRestrictionClasses getRange() {
		return range;
	}

	public void setRange(PredicateRestrictionClasses range) {
		this.range = range;
	}

	public PredicateRestrictionValues getRangeValues() {
		return rangeValues;
	}

	public void setRangeValues(PredicateRestrictionValues rangeValues) {
		this.rangeValues = rangeValues;
	}
}
