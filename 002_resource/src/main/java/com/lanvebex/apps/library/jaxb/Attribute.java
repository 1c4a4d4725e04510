/*
 * Bean for one attribute and its display texts, filled from a row map by
 * LibraryCentralResourceUtil.convertToJAXBObjects and bound to XML by field. Each field takes the
 * row value under its own name, except _default, which reads the key "default" through
 * @JaxbEMatrix. Only the default value has a setter; every other field is read through its getter
 * only.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.apps.library.resource.util.JaxbEMatrix;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An attribute definition and its texts, from the keys of an attribute row.
 */
public class Attribute {
	private String id;
	private String name;
	private String type;
	private String description;
	/**
	 * In XML each map becomes a RangeEntry; only its "value" and "operator" keys pass through the
	 * adapter, and reading builds a map with just those two keys. From a row, a list value is kept
	 * as it is, and a single value becomes a list of one.
	 */
	@XmlJavaTypeAdapter(RangeEntry.Adapter.class)
	private List<java.util.Map<String, String>> range = new ArrayList<>();
	@JaxbEMatrix(identifier = "default")
	@XmlTransient
	private String _default;
	/**
	 * Like every String field here, it takes the row value as text, or joins a collection with
	 * commas, so a row value [a, b] becomes "a,b".
	 */
	private String valuetype;
	private String multiline;
	private String dimension;
	private String manipulationUnit;
	private String hasDefault;
	private String isInDico;
	private String actual_is_InDico;
	private String origin;
	private String predicate;
	private String nls_label;
	private String nls_type;
	private String nls_predicate;
	private String nls_isParametric;
	private String nls_hasDefault;
	private String nls_dimension;
	private String nls_valuetype;
	private String nls_multiline;
	/**
	 * The seven attr_nls_ fields each read the row key of their own name, for example
	 * "attr_nls_fr".
	 */
	private String attr_nls_en;
	private String attr_nls_fr;
	private String attr_nls_de;
	private String attr_nls_ja;
	private String attr_nls_ko;
	private String attr_nls_ru;
	private String attr_nls_zh;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public List<java.util.Map<String, String>> getRange() {
		return range;
	}

	/**
	 * With field access for the package and the field marked transient, this getter is the only
	 * source of the "default" element.
	 */
	@XmlElement(name = "default")
	public String getDefault() {
		return _default;
	}

	/**
	 * The only setter; the other fields get their values from the row conversion or XML binding,
	 * which write fields directly.
	 */
	public void setDefault(String value) {
		_default = value;
	}

	public String getValuetype() {
		return valuetype;
	}

	public String getMultiline() {
		return multiline;
	}

	public String getDimension() {
		return dimension;
	}

	public String getManipulationUnit() {
		return manipulationUnit;
	}

	public String getHasDefault() {
		return hasDefault;
	}

	public String getIsInDico() {
		return isInDico;
	}

	public String getActual_is_InDico() {
		return actual_is_InDico;
	}

	public String getOrigin() {
		return origin;
	}

	public String getPredicate() {
		return predicate;
	}

	public String getNls_label() {
		return nls_label;
	}

	public String getNls_type() {
		return nls_type;
	}

	public String getNls_predicate() {
		return nls_predicate;
	}

	public String getNls_isParametric() {
		return nls_isParametric;
	}

	public String getNls_hasDefault() {
		return nls_hasDefault;
	}

	public String getNls_dimension() {
		return nls_dimension;
	}

	public String getNls_valuetype() {
		return nls_valuetype;
	}

	public String getNls_multiline() {
		return nls_multiline;
	}

	public String getAttr_nls_en() {
		return attr_nls_en;
	}

	public String getAttr_nls_fr() {
		return attr_nls_fr;
	}

	public String getAttr_nls_de() {
		return attr_nls_de;
	}

	public String getAttr_nls_ja() {
		return attr_nls_ja;
	}

	public String getAttr_nls_ko() {
		return attr_nls_ko;
	}

	public String getAttr_nls_ru() {
		return attr_nls_ru;
	}

	public String getAttr_nls_zh() {
		return attr_nls_zh;
	}
}
