/*
 * Static helpers for classification attributes: they read attribute definitions and values through
 * MQL, JPO calls and the classification cache, and turn them into row maps or JSON for tables and
 * widgets. Reading starts from text or JSON printed by MQL. parseMqlOutput, parseDimensionOutput
 * and the JSON helpers reshape that output, and two string resource bundles add translated labels.
 * Writing goes through updateAttributeValues, which normalises a batch payload and hands each
 * request to updateClassificationValues to build one parameterised modify command per classified
 * item. The add, remove and origin methods all edit or read class attributes in a per-class
 * interface named "Generated" plus the class physical id. No state is kept between calls; the only
 * fields are string constants.
 */
package com.lanvebex.apps.library.resource.util;

import com.lanvebex.apps.library.resource.LibraryCentralResourceConstants;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.classification.AttributeGroup;
import com.matrixone.apps.classification.Classification;
import com.matrixone.apps.classification.ClassificationCacheManager;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.library.ClassificationUtils;
import com.matrixone.apps.library.LibraryCentralConstants;
import com.matrixone.apps.library.LibraryUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.Access;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Every method is static, so the class is used without instances. The fetch methods return rows
 * keyed by strings such as "name", "type", "range" and the nls_* display keys, and those key names
 * are repeated in each method, so a renamed key has to be changed in each of them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ClassificationAttributeUtil {

	// Framework bundle holding per-attribute labels under "emxFramework.Attribute.<name with
	// underscores>". A lookup result that still contains that key prefix counts as untranslated
	// and is replaced by a fallback.
	private static final String EMX_FRAMEWORK_STRING_RESOURCE = "emxFrameworkStringResource";
	// Library bundle for error messages and for the display text of boolean flags, found under
	// "emxLibraryCentral.Range.LbcAttrParametric.true" or ".false". A result starting with
	// "emxLibraryCentral." counts as untranslated.
	private static final String LIBRARY_STRING_RESOURCE = "emxLibraryCentralStringResource";
	
	// Origin tags. fetchClassAttributesOriginData appends one of these to an attribute name to
	// form its map keys, and getClassAttributesForWidget copies the matching tag into the row's
	// "origin".
	private final static String ATTRIBUTE_ORIGIN_INHERITED = "Inherited";//Inherited from parent
	private final static String ATTRIBUTE_ORIGIN_CLASS_OWNED = "ClassOwned";//Local attribute
	private final static String ATTRIBUTE_ORIGIN_USER_AG_OWNED = "UserAG";//User defined attribute group
	
	// Turns the cache's print text into one map per attribute. A line without '=' opens a new
	// record and a fresh range list; this includes a blank line. Each later "key = value" line
	// fills that record. Range lines go into the record's "range" list instead of overwriting a
	// key, so an attribute with several ranges keeps them all. The text must start with a record
	// line, because map and rangeMapList exist only after one.
	private static MapList parseMqlOutput(Context context, Locale locale, String printResult) throws Exception
	{
		BufferedReader br = new BufferedReader(new StringReader(printResult));
		String line;
		MapList attrList = new MapList();
		String attrName;
		String value;
		String operator;
		Map map = null;
		MapList rangeMapList = null;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			// The split is at the first '=' only, so the value may itself contain '='. Example:
			// "range = = 5" gives key "range" and value "= 5".
			int pos = line.indexOf('=');
			if(pos!=-1) { //Assuming no attribute has an "=" sign on its name
				attrName = line.substring(0, pos).trim();
				value    = line.substring(pos+1).trim();
				try{
					// A value that starts with "between", or with "=" followed by a space, is a
					// range entry. Example: "between 1 inclusive 10 inclusive" gives operator
					// "between" and value "1 inclusive 10 inclusive"; "= 5" gives operator "=" and
					// value "5". Other values, including a bare "=" with no space, are stored
					// under their key.
					if(value.startsWith("between") || (value.startsWith("=") && value.indexOf(" ")>-1)) {
						Map tmpMap = new HashMap();
						operator = value.substring(0, value.indexOf(" ")).trim();
						value = value.substring(value.indexOf(" ") + 1).trim();
						tmpMap.put("operator", operator);
						tmpMap.put("value", value);
						rangeMapList.add(tmpMap);
						// Putting the list again on each range line is harmless, because the
						// record always points at the list created with it.
						map.put("range", rangeMapList);
					}else{
						map.put(attrName, value);
					}
				}catch(Exception ex){
					// Any failure while storing a line is reported as the localized operator error
					// followed by the current record's "name". The message includes the name only
					// when the name line came before the range line.
					String errorMsg = EnoviaResourceBundle.getProperty(context,LIBRARY_STRING_RESOURCE,locale,"emxLibraryCentral.Message.Attribute.OperatorErrorMsg")+" : "+map.get("name");
					throw new Exception(errorMsg);        
				}
				
			}else{
				// Record boundary. The map and its range list are both created here, and the map
				// is appended at once, so later key lines change an element already in attrList.
				rangeMapList = new MapList();
				map = new HashMap();
				attrList.add(map);
			}
		}
		return attrList;
	}
	
// Writes every value in mapAttrValue to one classified item with a single parameterised MQL
// modify. map must carry "classifiedItemId", "classId" and "usage". Each value in mapAttrValue is
// either a String or an ArrayList of Strings. Any MQL error comes back as a 200 response whose
// entity has an "errors" entry, not as an exception.
private static Response.ResponseBuilder updateClassificationValues(Context context,HashMap<String, String> map,Map<String,Object> mapAttrValue,ArrayList<String> attrToRemove) throws Exception {
		
		boolean needsToRemovePushedContext = false;
		List<String> argsList = new ArrayList<String>();
		Set<String> keys =  mapAttrValue.keySet();
		StringBuilder mql = new StringBuilder();
		String classifiedItemId = map.get("classifiedItemId");
		// Placeholder counter. Each argument added to argsList takes the next $index, so the two
		// must always move together.
		int index = 1;
		// For "Standard" usage the values live on the Standard Classified Item connection between
		// the class and the item, so the command targets that connection. Any other usage targets
		// the item's business object.
		if("Standard".equals(map.get("usage"))){
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("query connection type $1 from $2 to $3 select $4 dump");
			String mqlResult;
			// The lookup runs between pushContext and a popContext in finally, so the caller's
			// context is restored even if the query fails.
			ContextUtil.pushContext(context);
			try {
				mqlResult = MqlUtil.mqlCommand(context, commandBuilder.toString(), new String[]{LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM,map.get("classId"),classifiedItemId,"physicalId"});
			} finally {
				ContextUtil.popContext(context);
			}
			// The dump output is comma-separated, and its second field is taken as the
			// connection's physical id. The query has to return a row for that field to exist.
			String connectionPhysicalId = mqlResult.split(",")[1];
			mql.append("mod connection $").append(index++).append(" ");
			argsList.add(connectionPhysicalId);
		}
		else{
			mql.append("mod bus $").append(index++).append(" ");
			argsList.add(classifiedItemId);
		}
		// Each attribute adds a placeholder for its name, then placeholders for its values.
		// Example: {"Colors": ["red","blue"]} on a bus object gives "mod bus $1  $2 $3, $4" with
		// arguments [itemId, "Colors", "red", "blue"].
		for (String attr : keys) {
			mql.append(" $"+index++);
			argsList.add(attr);
			
			// The value's runtime class picks the branch. A String is a single argument; anything
			// else is cast to ArrayList<String>.
			if (mapAttrValue.get(attr).getClass() == String.class) {
				String value = (String) mapAttrValue.get(attr);
				mql.append(" $"+index++);
				argsList.add(value);
			} else {
				ArrayList<String> values = (ArrayList<String>) mapAttrValue.get(attr);
				// An attribute marked for removal (its list came in empty) gets an empty value and
				// then "<attr> remove order 1". Traced, the fragment is " $2 $3 $4 remove order
				// $5" with arguments [attr, "", attr, "1"].
				if (attrToRemove.contains(attr)) {
					mql.append(" $"+index++);
					argsList.add("");
					mql.append(" $").append(index++).append(" remove order ");
					argsList.add(attr);
					mql.append(" $").append(index++);
					argsList.add("1");
				} else {
					// Commas go between value placeholders and none after the last, so a
					// one-element list gives a single placeholder.
					Iterator<String> it = values.iterator();
					while (it.hasNext()) {
						String value = it.next();
						mql.append(" $"+index++);
						argsList.add(value);
						if (it.hasNext()) {
							mql.append(',');
						}
					}
				}

			}
		}
		HashMap<String, Object> changesMap = new HashMap<String, Object>();
		try {
			// Failures are checked both through getError() and through a thrown exception, and
			// both paths end in an "errors" entry.
			MQLCommand mqlCmd = new MQLCommand();
			mqlCmd.executeCommand(context, mql.toString(), argsList);
			String error = mqlCmd.getError();
			if(UIUtil.isNotNullAndNotEmpty(error)){
				// Two MQL messages are swapped for localized texts: missing modify access and a
				// range violation. Any other error text is returned as MQL produced it.
				if (error.contains("No 'modify' access on Attribute")) {
					error = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE,context.getLocale(), "UpdateAttribute.AuthenticationError");
				}
				if (error.contains("violates range for attribute")) {
					error = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE,context.getLocale(), "UpdateAttribute.MinMaxError");
				}
				changesMap.put("errors", error);
				// An error still gives status 200, so callers must check for the "errors" key
				// rather than the status.
				return Response.ok(changesMap);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			changesMap.put("errors", exception.getLocalizedMessage());
			return Response.ok(changesMap);
		}
		finally{
			if(needsToRemovePushedContext){
				ContextUtil.popContext(context);
			}
		}
		// Success is an empty 200 response with no entity.
		return Response.ok();
	}

// Applies a batch of attribute updates. payload holds a "requests" list with one entry per
// classified item. Each entry has "path" (containing "model/bus/<id>"), "classId", an optional
// "classUsage" and a "body" list of {"path": attribute name, "value": String or list, optional
// "dimensionType" and "unitName"}. Each request is sent on its own and rb is overwritten every
// time, so the method returns the last request's result, or null for an empty list.
public static Response.ResponseBuilder updateAttributeValues(Context context, Object payload) throws Exception{

	Response.ResponseBuilder rb = null;
	
	LinkedHashMap map = (LinkedHashMap) payload;
	
	int numberOfUpdates = 0;

	ArrayList<LinkedHashMap<String, Object>> requestsList = (ArrayList<LinkedHashMap<String, Object>>) map.get("requests");
	
	
	// infoMap is reused across requests. All three of its keys are overwritten on every pass, so
	// no value is carried from one request to the next.
	HashMap<String, String> infoMap = new HashMap<String, String>();
	for (int count = 0; count < requestsList.size(); count++) {
		LinkedHashMap<String, Object> requestsMap = requestsList.get(count);
		ArrayList<LinkedHashMap<String, Object>> body = (ArrayList<LinkedHashMap<String, Object>>) requestsMap.get("body");
		String path = (String) requestsMap.get("path");
		// The item id is everything after "model/bus/". Example: "/resources/model/bus/ABC123"
		// gives "ABC123". A path without that marker has no element at index 1.
		String id = path.split("model/bus/")[1];
		String classId = (String) requestsMap.get("classId");
		String classUsage = (String) requestsMap.get("classUsage");
		Map<String, Object> valuesMap = new HashMap<String, Object>();
		ArrayList<String> attrToRemove = new ArrayList<String>();
		// Each body entry describes one attribute, and it lands in valuesMap as either a single
		// value or a list.
		for (int index = 0; index < body.size(); index++) {
			LinkedHashMap<String, Object> values = body.get(index);
			Object attrDefaultValue = null;
			List<String> multiAttrValues = new ArrayList<String>();
			String attrName = (String) values.get("path");
			boolean multi = false;
			
			// Dimensioned attribute. With a unit name the value is stored as "<number> <unit>".
			// Without one, the conversion is left to
			// ClassificationAttributeDimensionUtil.convertValue.
			if(values.containsKey("dimensionType")){
				String dimensionType = (String) values.get("dimensionType");
				String unitName = (String) values.get("unitName");
				
				if(UIUtil.isNotNullAndNotEmpty(unitName)){
					if (values.get("value").getClass() == String.class) {
						String dimValue = (String) values.get("value");
						// An empty single value becomes "0", so the stored text is never just the
						// unit. Example: "" with unit "mm" gives "0 mm", and "5" gives "5 mm".
						if(UIUtil.isNullOrEmpty(dimValue)){
							dimValue = "0";
						}
						attrDefaultValue = dimValue + " " + unitName;
					}else{
						multi = true;
						multiAttrValues = (ArrayList<String>) values.get("value");
						for(int i = 0 ; i < multiAttrValues.size(); i++ ){
							// The unit is appended to each element in place, in the payload's own
							// list. Example: ["1","2"] with "kg" becomes ["1 kg","2 kg"].
							multiAttrValues.set(i, multiAttrValues.get(i) + " " + unitName);
						}
					}
				}
				else{
					if (values.get("value").getClass() == String.class) {
						attrDefaultValue = ClassificationAttributeDimensionUtil.convertValue(context,(String)values.get("value"),dimensionType,unitName,null);
					}else{
						ArrayList<String> dimensionValues = (ArrayList<String>) values.get("value");
						multi = true;
						multiAttrValues = ClassificationAttributeDimensionUtil.convertValue(context,dimensionValues,dimensionType,unitName,null);
					}
				}
			}else{
				if (values.get("value").getClass() == String.class) {
					attrDefaultValue = values.get("value");
				} else {
					multi = true;
					multiAttrValues = (ArrayList<String>) values.get("value");
				}
			}
			// An empty list becomes [""] and the attribute is added to attrToRemove.
			// updateClassificationValues then emits the remove-order form for it.
			if (multi) {
				if (multiAttrValues.size() == 0) {
					multiAttrValues.add("");
					attrToRemove.add(attrName);
				}
				valuesMap.put(attrName, multiAttrValues);
			} else {
				valuesMap.put(attrName, attrDefaultValue);
			}
		}
		infoMap.put("classId",classId);
		infoMap.put("classifiedItemId",id);
		// When the request gives no classUsage, it is read from the class object's Class Usage
		// attribute. That value decides whether the connection or the bus object is modified.
		classUsage = UIUtil.isNotNullAndNotEmpty(classUsage) ? classUsage : new DomainObject(classId).getAttributeValue(context, LibraryCentralConstants.ATTRIBUTE_ClassUsage);
		infoMap.put("usage",classUsage);
		rb = updateClassificationValues(context,infoMap,valuesMap,attrToRemove);
	}
	
	
	return rb;
}

// Builds one table row per attribute definition in the classification cache, skipping attributes
// whose hidden flag is TRUE and those with an owner. Rows carry the raw properties plus display
// strings: true/false flags, a label in the requested language and in seven fixed languages, and
// dimension and unit names. Predicates are translated only when the caller passed a locale; every
// other lookup falls back to English.
public static MapList fetchDataForClassAttributesTab(Context context,Locale locale,String strTimeZone) throws MatrixException,Exception {
	MapList finalList = new MapList();
	String classAttrLabel = "classificationAttributes";
	String propManipulationUnit = "property[ManipulationUnit].value";
	String propParametric = "property[parametric].value";
	String propPredicate = "property[predicate].value";
	String dimensionPropMKSUnit = "dimension.property[MKSUnit].value";
	
	try {
		String classAttrName = EnoviaResourceBundle.getProperty(context,"emxLibraryCentral.Attribute.ClassificationAttributePropertyName");
		if (UIUtil.isNotNullAndNotEmpty(classAttrName))
			classAttrLabel = classAttrName;
	} catch (FrameworkException e) {

	}
	// Schema name of the classification-attributes interface. Each record's "interface[<name>]"
	// value is read as the TRUE/FALSE flag behind isInDico.
	String interfaceAttrPrefix = PropertyUtil.getSchemaProperty(context, "interface_ClassificationAttributes");
	// The cache returns the attribute list as print text, which is parsed into one map per
	// attribute.
	String cacheList = ClassificationCacheManager.getInstance(context).getAttributeList();
	MapList attrList = parseMqlOutput(context,locale,cacheList);
	// This is captured before locale is defaulted below, so predicate translation still depends on
	// whether the caller supplied a locale.
	boolean localeGiven = locale != null;

	for (Iterator iterator = attrList.iterator(); iterator.hasNext();) {
		Map attributes = (Map) iterator.next();
		String name = (String) attributes.get("name");
		String type = (String) attributes.get("type");
		String owner = (String) attributes.get("owner");
		String hidden = (String) attributes.get("hidden");
		String interfaceAttrFlag = (String) attributes.get("interface[" + interfaceAttrPrefix + "]");

		// Attribute is not hidden AND attribute is not be owned by something
		if ((hidden.equalsIgnoreCase("TRUE")) || UIUtil.isNotNullAndNotEmpty(owner))
			continue;

		//Hash map as a table row.
		HashMap map = new HashMap();
		map.put("id", name);
		map.put("name", name);
		map.put("type", type);
		// range is the list of {"operator","value"} maps built by parseMqlOutput, or null for a
		// record without range lines.
		map.put("range", attributes.get("range"));
		
		String predicate = (String) attributes.get(propPredicate);
		if (UIUtil.isNotNullAndNotEmpty(predicate) && localeGiven) {
			String displayValue = LibraryUtil.fetchPredicateDisplayValue(context, predicate, locale);
			map.put("nls_predicate", displayValue);
		}

		// From here on a missing locale means English. The reassignment persists for later
		// records, while localeGiven keeps the caller's original answer.
		locale = (locale != null) ? locale : new Locale("en");
		String nls_true_property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale, "emxLibraryCentral.Range.LbcAttrParametric.true");
		String nls_false_property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale, "emxLibraryCentral.Range.LbcAttrParametric.false");
		
		String parametric = (String) attributes.get(propParametric); // Parametric Property
		if (UIUtil.isNotNullAndNotEmpty(parametric)) {
			// Only "True", in any case, maps to the true text; any other non-empty value maps to
			// the false text.
			parametric = parametric.equalsIgnoreCase("True") ? nls_true_property : nls_false_property;
			// Skipped when the lookup came back as the raw key, so the row gets no
			// nls_isParametric rather than a key string.
			if (parametric != null && !parametric.isEmpty() && !parametric.startsWith("emxLibraryCentral.")) {
				map.put("nls_isParametric", parametric);
			}
		}
		
		// valuetype "multival" is shown as true and any other value as false. The raw value is
		// kept under "valuetype".
		String scope = (String) attributes.get("valuetype"); // multival
		map.put("valuetype",scope);
		if (UIUtil.isNotNullAndNotEmpty(scope)) {
			scope = scope.equalsIgnoreCase("multival") ? nls_true_property : nls_false_property;
			if (scope != null && !scope.isEmpty() && !scope.startsWith("emxLibraryCentral.")) {
				map.put("nls_valuetype", scope);
			}
		}
		
		String multiline = (String) attributes.get("multiline");
		map.put("multiline",multiline);
		if (UIUtil.isNotNullAndNotEmpty(multiline)) {
			multiline = multiline.equalsIgnoreCase("True") ? nls_true_property : nls_false_property;
			if (multiline != null && !multiline.isEmpty() && !multiline.startsWith("emxLibraryCentral.")) {
				map.put("nls_multiline", multiline);
			}
		}
		String hasDefault = (String) attributes.get("hasdefault");
		map.put("hasDefault",hasDefault);
		if (UIUtil.isNotNullAndNotEmpty(hasDefault)) {
			hasDefault = hasDefault.equalsIgnoreCase("True") ? nls_true_property : nls_false_property;
			if (hasDefault != null && !hasDefault.isEmpty() && !hasDefault.startsWith("emxLibraryCentral.")) {
				map.put("nls_hasDefault", hasDefault);
			}
		}
		
		// isInDico stays "No" unless the interface name resolves and the record carries a flag for
		// it. actual_is_InDico always holds the raw true/false, while isInDico holds the display
		// text.
		String isInDico = "No";
		boolean isInDicoFlag = false;
		if(UIUtil.isNotNullAndNotEmpty(interfaceAttrPrefix) && UIUtil.isNotNullAndNotEmpty(interfaceAttrFlag)){
			isInDicoFlag = interfaceAttrFlag.equalsIgnoreCase("True");
			interfaceAttrFlag = isInDicoFlag ? nls_true_property : nls_false_property;
			if( interfaceAttrFlag != null && !interfaceAttrFlag.isEmpty() && !interfaceAttrFlag.startsWith("emxLibraryCentral.")){
				isInDico = interfaceAttrFlag;
			}
		}
		map.put("actual_is_InDico",Boolean.toString(isInDicoFlag));
		map.put("isInDico", isInDico);
		// Description and default come from the attribute type itself. Any failure here is
		// printed, and the row is still added without the values not yet read.
		try{
		AttributeType attributeType = new AttributeType(name);
		attributeType.open(context);
		map.put("description", attributeType.getDescription());
		String defaultV = attributeType.getDefaultValue();

		if ("timestamp".equals(type)) {
			try {
				// Timestamp defaults are reformatted for display, with strTimeZone parsed as a
				// numeric offset. If parsing or formatting fails, the raw default is kept.
				defaultV = eMatrixDateFormat.getFormattedDisplayDate(defaultV,new Double(strTimeZone), locale);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		map.put("default", defaultV);
		attributeType.close(context);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
		// Add extra attribute for Dimension attribute
		String dimension = (String) attributes.get("dimension");

		// Only dimensioned attributes get dimension fields. The unit shown is the attribute's
		// ManipulationUnit property when set, otherwise the dimension's MKS unit.
		if (dimension != null) { 
			// Dimension exists
			map.put("dimension", dimension);
			String manipulationUnit = (String) attributes.get(propManipulationUnit);
			map.put("nls_dimension",
					EnoviaResourceBundle.getMXI18NString(context,dimension, "", locale.getLanguage(),"Dimension"));
			if (UIUtil.isNotNullAndNotEmpty(manipulationUnit)) {
				map.put("manipulationUnit",EnoviaResourceBundle.getDimensionI18NString(context, manipulationUnit,locale.getLanguage()));
			} else {
				String dimensionMKSUnit = (String) attributes.get(dimensionPropMKSUnit);
				if (UIUtil.isNotNullAndNotEmpty(dimensionMKSUnit)) {
					map.put("manipulationUnit",EnoviaResourceBundle.getDimensionI18NString(context, dimensionMKSUnit,locale.getLanguage()));
				}
			}
		}

		// Add extra attributes for the label
		String attr_nls = "emxFramework.Attribute." + name.replaceAll(" ", "_");
		String nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, locale, attr_nls);
		// An untranslated label falls back to the attribute name.
		if (nls_str.contains("emxFramework.Attribute.")) {
			nls_str = name;
		}

		map.put("nls_label", nls_str);
		
		// NLS name
		map.put("nls_type", EnoviaResourceBundle.getAttributeTypeI18NString(context, name, locale.getLanguage()));
		// Per-language labels for a fixed set of locales. Each is empty rather than the name when
		// untranslated, so a missing translation shows as an empty string.
		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("en") ,attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}
		map.put("attr_nls_en", nls_str);
		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("fr"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}
		map.put("attr_nls_fr", nls_str);
		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("de"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}
		map.put("attr_nls_de", nls_str);
		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("ja"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}
		map.put("attr_nls_ja", nls_str);

		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("ko"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}

		map.put("attr_nls_ko", nls_str);

		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("ru"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}
		map.put("attr_nls_ru", nls_str);

		nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, new Locale("zh"), attr_nls);
		if (nls_str == null || nls_str.contains("emxFramework.Attribute.")) {
			nls_str = "";
		}

		map.put("attr_nls_zh", nls_str);

		finalList.add(map);
	}

	return finalList;
	}

	// Variant of the attribute listing with two switches. With libraryOfStandards true it returns
	// the raw predicate, valuetype and manipulation unit, and skips the parametric, default-flag
	// and isInDico texts as well as the description and default values. With false it adds all of
	// those, with flag texts always in English. A null locale drops the label, nls_type and every
	// dimension extra except the dimension name.
	public static MapList fetchClassificationAttributes(Context context, Locale locale, String strTimeZone, boolean libraryOfStandards) throws MatrixException, Exception {

		MapList finalList = new MapList();
		String propManipulationUnit = "property[ManipulationUnit].value";
		String propParametric = "property[parametric].value";
		String propPredicate = "property[predicate].value";
		String dimensionPropMKSUnit = "dimension.property[MKSUnit].value";
		String interfaceAttrPrefix = PropertyUtil.getSchemaProperty(context, "interface_ClassificationAttributes");
		
		String cacheList = ClassificationCacheManager.getInstance(context).getAttributeList();
		MapList attrList = parseMqlOutput(context,locale,cacheList);

		for (Iterator iterator = attrList.iterator(); iterator.hasNext();) {
			Map attributes = (Map) iterator.next();
			String name = (String) attributes.get("name");
			String type = (String) attributes.get("type");
			String owner = (String) attributes.get("owner");
			String hidden = (String) attributes.get("hidden");
			String interfaceAttrFlag = (String) attributes.get("interface[" + interfaceAttrPrefix + "]");

			// Attribute is not hidden AND attribute is not be owned by something
			if ((hidden.equalsIgnoreCase("TRUE")) || UIUtil.isNotNullAndNotEmpty(owner))
				continue;

			//Hash map as a table row.
			HashMap map = new HashMap();
			map.put("id", name);
			map.put("name", name);
			map.put("type", type);
			map.put("range", attributes.get("range"));
			map.put("multiline", attributes.get("multiline"));
			String predicate = (String) attributes.get(propPredicate);
			if(libraryOfStandards)
			{
				map.put("predicate",predicate);
				map.put("valuetype",attributes.get("valuetype"));
			}else{
			if (UIUtil.isNotNullAndNotEmpty(predicate) && locale != null) {
				String displayValue = LibraryUtil.fetchPredicateDisplayValue(context, predicate, locale);
				map.put("nls_predicate", displayValue);
			}

			String parametric = (String) attributes.get(propParametric); // Parametric Property
			if (UIUtil.isNotNullAndNotEmpty(parametric)) {
				// The flag key is built from the raw value. Example: parametric "true" gives
				// "emxLibraryCentral.Range.LbcAttrParametric.true". A value with no such key
				// leaves nls_isParametric unset.
				String resource = "emxLibraryCentral.Range.LbcAttrParametric." + parametric;
				String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);
				
				if (property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")) {

						map.put("nls_isParametric", property);

				}
			}
			
			map.put("valuetype",attributes.get("valuetype"));
			String hasDefault = (String) attributes.get("hasdefault");
			map.put("hasDefault",hasDefault);
			
			if (UIUtil.isNotNullAndNotEmpty(hasDefault)) {
				// hasdefault is lowercased before the key is built, so "TRUE" and "true" both
				// resolve.
				String resource = "emxLibraryCentral.Range.LbcAttrParametric." + hasDefault.toLowerCase();
				String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);

				if (property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")) {
						map.put("nls_hasDefault", property);
				}
			}
			
			// For the isInDico display, the record's interface flag, lowercased, picks the
			// true/false text. It stays "No" when the interface name or the flag is missing, or
			// when the text is untranslated.
			String isInDico = "No";
			if(UIUtil.isNotNullAndNotEmpty(interfaceAttrPrefix)){
				if(UIUtil.isNotNullAndNotEmpty(interfaceAttrFlag)){
					String resource = "emxLibraryCentral.Range.LbcAttrParametric." + interfaceAttrFlag.toLowerCase();
					String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);
					if( property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")){
						isInDico = property;
					}
				}
			}
			map.put("isInDico", isInDico);
			// Unlike the tab variant, a failure opening the attribute type is not caught here and
			// reaches the caller.
			AttributeType attributeType = new AttributeType(name);
			attributeType.open(context);
            map.put("description", attributeType.getDescription());
			String defaultV = attributeType.getDefaultValue();

			if ("timestamp".equals(type)) {
				try {
					defaultV = eMatrixDateFormat.getFormattedDisplayDate(defaultV, new Double(strTimeZone), locale);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			map.put("default", defaultV);
			attributeType.close(context);
			}
			// Add extra attribute for Dimension attribute
			String dimension = (String) attributes.get("dimension");
			if (dimension != null) { // Dimension exists
				map.put("dimension", dimension);
				// Dimension extras need a locale. For the standards library the raw
				// ManipulationUnit property is returned, possibly null; otherwise translated
				// dimension and unit names are added as in the tab variant.
				if(locale != null)
				{
				String manipulationUnit = (String) attributes.get(propManipulationUnit);
				if(libraryOfStandards)
					map.put("manipulationUnit", manipulationUnit);
				else{
					map.put("nls_dimension",
							EnoviaResourceBundle.getMXI18NString(context,dimension, "", locale.getLanguage(),"Dimension"));
					if (UIUtil.isNotNullAndNotEmpty(manipulationUnit)) {
						map.put("manipulationUnit",EnoviaResourceBundle.getDimensionI18NString(context, manipulationUnit,locale.getLanguage()));
					} else {
						String dimensionMKSUnit = (String) attributes.get(dimensionPropMKSUnit);
						if (UIUtil.isNotNullAndNotEmpty(dimensionMKSUnit)) {
							map.put("manipulationUnit",EnoviaResourceBundle.getDimensionI18NString(context, dimensionMKSUnit,locale.getLanguage()));
						}
					}
				}
				}
			}

			if(locale != null)
			{
			// Add extra attributes for the label
			String attr_nls = "emxFramework.Attribute." + name.replaceAll(" ", "_");
			String nls_str = EnoviaResourceBundle.getProperty(context, EMX_FRAMEWORK_STRING_RESOURCE, locale, attr_nls);
			if (nls_str.contains("emxFramework.Attribute.")) {
				nls_str = name;
			}

			map.put("nls_label", nls_str);
			// nls_type is left out for the standards library, while nls_label is set whenever a
			// locale is given.
			if(!libraryOfStandards)
				// NLS name
				map.put("nls_type", EnoviaResourceBundle.getAttributeTypeI18NString(context, name, locale.getLanguage()));
			}
			finalList.add(map);
		}

		return finalList;
	}

/**
 * Throws a JsonWebApplicationException when the state of the class does not allow adding or removing attributes.
 */
private static void checkClassStateToAddRemoveAttribute(Context context, DomainObject classObject, Locale locale) throws Exception{
	// Any non-empty message from ClassificationUtils blocks the change and is thrown as a 400 with
	// code NO_ACCESS_2_CHANGE_CLASS_CA.
	String errMsg = ClassificationUtils.checkClassStateToAddRemoveAttributeMsg(context, classObject, locale);
	if( UIUtil.isNotNullAndNotEmpty(errMsg)){
		throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "NO_ACCESS_2_CHANGE_CLASS_CA", errMsg);
	}
}

	/**
	 * Adds the given attributes to the generated attribute group of the class, creating the group if needed.
	 * @throws JsonWebApplicationException
	 */
	public static void addClassAttributesForWidget(Context context, String classId, List<String> attrList, Locale locale)
			throws Exception {

		String classPid;

		DomainObject dobj;

		// The class must load and be a General Class. A FrameworkException while loading it or
		// reading its physical id becomes CLASS_NOT_EXIST, and the type check throws NOT_A_CLASS.
		try {
			dobj = new DomainObject(classId);
			if (!dobj.isKindOf(context, LibraryCentralResourceConstants.TYPE_GENERAL_CLASS)) {
				throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "NOT_A_CLASS",
						EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale,"emxLibraryCentral.Error.NotAClass"));
			}

			classPid = dobj.getInfo(context, "physicalid");

		} catch (FrameworkException fe) {
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "CLASS_NOT_EXIST",
					EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale,"emxLibraryCentral.Error.ClassNotExist"));
		}
		//check class release state allow to add/remove
		checkClassStateToAddRemoveAttribute(context, dobj, locale);
		StringList addAttributeList = new StringList();
		addAttributeList.addAll(attrList);
		
		// Class-owned attributes live in an interface named "Generated" plus the class physical
		// id. Example: physical id "ABC" gives "GeneratedABC". The remove and origin methods build
		// the same name.
		String groupName = "Generated" + classPid;
		// The code treats output equal to groupName as meaning the interface exists.
		String itfExists = MqlUtil.mqlCommand(context, "list interface $1", new String[]{groupName});
		try {
			// Group creation with its attachment to the class, or the addition of attributes to an
			// existing group, runs in one transaction. Any exception aborts it and is rethrown
			// unchanged.
			ContextUtil.startTransaction(context, true);
			// If no Group Exists
			if (!itfExists.equals(groupName)) {
				// First use: the group is created with all requested attributes and then attached
				// to the class. Both steps sit inside the transaction, so an abort leaves neither.
				AttributeGroup group = new AttributeGroup(groupName, "[DO NOT USE] Generated for " + classPid, addAttributeList, true);
				group.create(context);

				Classification classification = new Classification(classId);
				classification.addAttributeGroup(context, groupName);
			}
			else
			{
				// The license check runs only when an existing group is extended.
				ComponentsUtil.checkLicenseReserved(context, LibraryCentralResourceConstants.LC_PRODUCT_TRIGRAM);
				AttributeGroup group = new AttributeGroup();
				group.setName(groupName);
				group.addAttributes(context, addAttributeList);
			}
			ContextUtil.commitTransaction(context);
		} catch (Exception ex) {
			ContextUtil.abortTransaction(context);
			throw ex;
		}
	}

	public static List<String> removeClassAttributesForWidget(Context context, String classId, List<String> attrList, Locale locale)
			throws Exception {

		DomainObject dobj;
		String generateClassPid = "";
		// Any failure reading the class becomes CLASS_NOT_EXIST. Unlike the add path, there is no
		// General Class type check here.
		try {
			dobj = new DomainObject(classId);
			String classPid = dobj.getInfo(context, "physicalid");
			generateClassPid = "Generated" + classPid;
		} catch (Exception e) {
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "CLASS_NOT_EXIST",
					EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale,"emxLibraryCentral.Error.ClassNotExist"));
		}
		//check class release state allow to add/remove
		checkClassStateToAddRemoveAttribute(context, dobj, locale);
		String groupName = MqlUtil.mqlCommand(context, "list interface $1", new String[]{generateClassPid});

		// Nothing is removed when the generated group does not exist, and attrList then comes back
		// unchanged.
		if (groupName.equals(generateClassPid)) {
			/* Generated Group Exists */
			String attributeList = MqlUtil.mqlCommand(context, "print interface $1 select $2 dump", new String[]{generateClassPid, "attribute"});
			
			if (null != attributeList && !attributeList.isEmpty()) {
				StringTokenizer attrST = null;
				String token = "";
				boolean remove = false;
				StringBuilder sb = new StringBuilder();
				// One modify command removes every match. Each matched name is appended to
				// argsList, and its placeholder number is argsList.size(); this stays aligned
				// because $1 is already taken by the group name. Example: group attributes "A,B,C"
				// and attrList [B,X] give "modify interface $1 remove attribute $2" with
				// [GeneratedPid, B].
				sb.append("modify interface $1");
				StringList argsList = new StringList();
				argsList.add(generateClassPid);
				List<String> removeList = new StringList();
				attrST = new StringTokenizer(attributeList.trim(), ",");
				
				while (attrST.hasMoreTokens()) {
					token = attrST.nextToken();
					// A name is removed only if it is both in the group and requested. Names from
					// other sources, such as inherited attributes or other groups, stay in the
					// returned list.
					if (null != token && !token.isEmpty() && attrList.contains(token)) {
						argsList.add(token);
						sb.append(" remove attribute $").append(argsList.size());
						remove = true;
						removeList.add(token);
						continue;
					}
				}
				
				if (remove) {
					ComponentsUtil.checkLicenseReserved(context, LibraryCentralResourceConstants.LC_PRODUCT_TRIGRAM);
					MqlUtil.mqlCommand(context, sb.toString(), true, argsList);
					// The caller's list is changed in place. Removed names are dropped, so the
					// returned list holds the requested names that were not in the generated
					// group; the example above returns [X].
					attrList.removeAll(removeList); 
					// The catalogue cache is invalidated only after a change was made.
					LibraryUtil.invalidateVPLMCatalogueCache(context);
				}
			}
		}
		return attrList;
	}

// Returns the attributes visible on a class as {"access": "<fromConnect>,<fromDisconnect>",
// "AttriMapList": rows}. Example: "true,false" means connect access but no disconnect access. The
// class must have both a physical id and a Subclass parent, so a class without a parent is
// rejected as INVALID_CLASS. Rows come from the getAttributeDetailsOfClassItf JPO and are enriched
// in place. With a null locale no row is added, so the list is empty.
public static Map getClassAttributesForWidget(Context context,
			String classId, Locale locale, String strTimeZone) throws Exception {

		String classPid = "", parentClassPid = "";

		DomainObject dobj;

		try {
			dobj = new DomainObject(classId);

			StringList classFields = new StringList();
			classFields.add("physicalid");
			// The parent class is the object at the from end of the Subclass relationship.
			classFields.add("to["
					+ LibraryCentralResourceConstants.RELATIONSHIP_SUBCLASS
					+ "].from.physicalid");

			Map classMap = dobj.getInfo(context, classFields);
			classPid = (String) classMap.get("physicalid");
			parentClassPid = (String) classMap.get("to["
					+ LibraryCentralResourceConstants.RELATIONSHIP_SUBCLASS
					+ "].from.physicalid");

		} catch (Exception e) {
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "CLASS_NOT_EXIST",
					EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, locale,"emxLibraryCentral.Error.ClassNotExist"));
		}

		if (null != classPid && !classPid.trim().isEmpty()
				&& null != parentClassPid && !parentClassPid.trim().isEmpty()) {
			
			StringBuilder access = new StringBuilder();
			Access accessMask = dobj.getAccessMask(context);
			
			if (accessMask.hasFromConnectAccess()) {
				access.append("true");
			} else {
				access.append("false");
			}
			
			access.append(',');
			
			if (accessMask.hasFromDisconnectAccess()) {
				access.append("true");
			} else {
				access.append("false");
			}
			
			MapList attrList = new MapList();
			Map finalMap = new HashMap();
			finalMap.put("access",access.toString());
			
			StringList slist = new StringList();
			
			slist.add("type");
			slist.add("description");
			slist.add("default");
			slist.add("dimension");
			slist.add("hasdefault");
			slist.add("property[predicate].value");
			slist.add("property[ManipulationUnit].value");
			slist.add("property[parametric].value");
			slist.add("dimension.property[MKSUnit].value");
			slist.add("range");
			slist.add("valuetype");
			slist.add("interface.name");
			
			Map params = new HashMap();
			params.put("classItf", classPid);
			params.put("selectData", slist);
			
			// The JPO receives the class physical id as "classItf" together with the select list,
			// and each row it returns is handled as a HashMap of attribute properties.
			MapList mapList = (MapList) JPO.invoke(context,
					"emxLibraryCentralClassificationAttributes", null,
					"getAttributeDetailsOfClassItf", JPO.packArgs(params),
					MapList.class);

			// With no attributes, the method returns early with an empty list and skips the origin
			// lookup.
			if (mapList.isEmpty()) {
				finalMap.put("AttriMapList", attrList);
				return finalMap;
			}

			String intf = PropertyUtil.getSchemaProperty(context,
					"interface_ClassificationAttributes");

			// Origin flags for every attribute of every interface the class derives from, keyed as
			// attribute name plus origin tag.
			Map userAGOwnedInfo = fetchClassAttributesOriginData(context,classPid,parentClassPid);

			for (int i = 0; i < mapList.size(); i++) {

				HashMap attributes = (HashMap) mapList.get(i);

				String name = (String) attributes.get("name");
				String type = (String) attributes.get("type");
				boolean isInDico = false;
				// A row's "interface" value may be a StringList or a single String. The cast
				// failure falls back to the String form.
				try {
					StringList interfaceList = (StringList) attributes.get("interface");
					
					if(interfaceList != null)
					{
						isInDico = interfaceList.contains(intf);
					}
				} catch (ClassCastException e) {
					String itf = (String) attributes.get("interface");
					
					if ( itf != null) {
						isInDico = itf.equalsIgnoreCase(intf);
					}
					
				}

				attributes.put("hasDefault",attributes.get("hasdefault"));
				
				// Timestamp defaults are reformatted with the numeric time zone offset, and on
				// failure the raw value is kept.
				if ("timestamp".equals(type)) {
					String defaultV = (String) attributes.get("default");
					try {
						defaultV = eMatrixDateFormat.getFormattedDisplayDate(defaultV, (new Double(strTimeZone)).doubleValue(),locale);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					attributes.put("default", defaultV);
				}
				
				if (locale != null) {
					// Add extra attributes for the label
					String attr_nls = "emxFramework.Attribute."+ name.replaceAll(" ", "_");
					String nls_str = EnoviaResourceBundle.getProperty(context,EMX_FRAMEWORK_STRING_RESOURCE,locale,attr_nls);

					if (nls_str.contains("emxFramework.Attribute.")) {
						nls_str = name;
					}

					attributes.put("nls_label", nls_str);

					// NLS name
					attributes.put("nls_type",EnoviaResourceBundle.getAttributeTypeI18NString(context,name, locale.getLanguage()));
					String dimension = (String) attributes.get("dimension");
					if (UIUtil.isNotNullAndNotEmpty(dimension)) {
						// Dimension exists
						attributes.put("nls_dimension",
								EnoviaResourceBundle.getMXI18NString(context,dimension, "", locale.getLanguage(), "Dimension"));
						
						// The unit comes from the row's "ManipulationUnit" value when set,
						// otherwise from the first entry of "dimension.property", trimmed.
						String manipulationUnit = (String)attributes.get("ManipulationUnit");  
    					if (UIUtil.isNotNullAndNotEmpty(manipulationUnit)) {
    						attributes.put("manipulationUnit", EnoviaResourceBundle.getDimensionI18NString(context, manipulationUnit,locale.getLanguage()));
    					}else{
    						 StringList dimensionMKSUnit = (StringList)attributes.get("dimension.property"); 
    						
    						 if (null != dimensionMKSUnit && !dimensionMKSUnit.isEmpty()) {
    							 attributes.put("manipulationUnit", EnoviaResourceBundle.getDimensionI18NString(context, dimensionMKSUnit.get(0).trim(),locale.getLanguage()));
    						 }
    					}
					}
					
					String predicate = (String) attributes.get("predicate");
					if (UIUtil.isNotNullAndNotEmpty(predicate)) {
						String displayValue = LibraryUtil.fetchPredicateDisplayValue(context, predicate, locale);
						if(UIUtil.isNotNullAndNotEmpty(displayValue)) {
							attributes.put("nls_predicate", displayValue);
						}
					}
					
					String parametric = (String) attributes.get("parametric");
					if (UIUtil.isNotNullAndNotEmpty(parametric)) {
						String resource = "emxLibraryCentral.Range.LbcAttrParametric." + parametric;
						String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);

						if (property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")) {
								attributes.put("nls_isParametric", property);
						}
					}

					String hasDefault = (String) attributes.get("hasdefault");
					if (UIUtil.isNotNullAndNotEmpty(hasDefault)) {
						String resource = "emxLibraryCentral.Range.LbcAttrParametric." + hasDefault.toLowerCase();
						String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);

						if (property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")) {
								attributes.put("nls_hasDefault", property);
						}
					}
					
					String isInDicoVal = "No";
				    if(UIUtil.isNotNullAndNotEmpty(intf)){
				    	// isInDico becomes the English text for "true" or "false". It stays "No"
				    	// when the interface name is not configured or the text is untranslated.
				    	String resource = "emxLibraryCentral.Range.LbcAttrParametric." + Boolean.toString(isInDico).toLowerCase();
						String property = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, new Locale("en"), resource);
						if( property != null && !property.isEmpty() && !property.startsWith("emxLibraryCentral.")){
							isInDicoVal = property;
						}
				    }
					attributes.put("isInDico", isInDicoVal);
					
					// Origin precedence is Inherited, then UserAG, then ClassOwned. An attribute
					// found in several sources takes the first that applies, and one with no flag
					// gets no "origin" key. Example: "Weight" found in both the parent and the
					// generated group is reported as Inherited.
					if (null != userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_INHERITED) && (Boolean)userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_INHERITED)) {
						//Inherited from parent
						attributes.put("origin", ATTRIBUTE_ORIGIN_INHERITED);
					} else if(null != userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_USER_AG_OWNED) && (Boolean)userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_USER_AG_OWNED)){
						//User defined attribute group
						attributes.put("origin", ATTRIBUTE_ORIGIN_USER_AG_OWNED);
					} else if (null != userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_CLASS_OWNED) && (Boolean)userAGOwnedInfo.get(name+ATTRIBUTE_ORIGIN_CLASS_OWNED)) {
						//Local attribute
						attributes.put("origin", ATTRIBUTE_ORIGIN_CLASS_OWNED);
					}
					attrList.add(attributes);
				}
			}

			finalMap.put("AttriMapList", attrList);
			return finalMap;
		} else {
			// Reached when the physical id or the parent id is missing.
			throw new JsonWebApplicationException(
					Response.Status.BAD_REQUEST,
					"INVALID_CLASS",
					EnoviaResourceBundle
							.getProperty(
									context,
									LIBRARY_STRING_RESOURCE,
									locale,"emxLibraryCentral.Error.InvalidClass"));
		}
	}

/**
 * Collects the attributes of every interface the class derives from. Each attribute name is suffixed with its
 * origin ("Inherited", "UserAG" or "ClassOwned") and mapped to true.
 * 
 * @param context
 * @param classItf
 * @param parentClassPid
 * @return
 * @throws FrameworkException
 */
private static Map<String, Boolean> fetchClassAttributesOriginData(Context context, String classItf, String parentClassPid) throws FrameworkException{
	Map<String, Boolean> userAGOwnedInfo = new HashMap<>();
	//Check whether the attribute is actually coming from Self attribute group(owned by class), parent's attribute group, or user's attribute group
	String derivedList = MqlUtil.mqlCommand(context, "print interface $1 select $2 dump", true, new String[]{classItf, "derived"});
	String origin;
	String[] derivedListArr = derivedList.split(",");
	StringTokenizer attrST = null;
	String attributeList = null;
	// Example: class "C1", parent "P1" and derived "P1,GeneratedC1,AG7" give keys such as
	// "WeightInherited" for P1's attributes, "WeightClassOwned" for GeneratedC1's and
	// "WeightUserAG" for AG7's. An attribute found in several interfaces gets several keys.
	for (String derivedItf : derivedListArr) {
		if (derivedItf.equals(parentClassPid)){
			origin = ATTRIBUTE_ORIGIN_INHERITED;
		} else if (derivedItf.equals("Generated" + classItf)){
			origin = ATTRIBUTE_ORIGIN_CLASS_OWNED;
		} else{
			origin = ATTRIBUTE_ORIGIN_USER_AG_OWNED;
		}

		// One MQL print runs per derived interface to read its attribute names.
		attributeList = MqlUtil.mqlCommand(context, "print interface $1 select $2 dump", true, new String[]{derivedItf, "attribute"});
		
		if (null != attributeList && !attributeList.isEmpty()) {
			attrST = new StringTokenizer(attributeList.trim(), ",");
			String token = "";
			while (attrST.hasMoreTokens()) {
				token = attrST.nextToken();
				if (null != token && !token.isEmpty()) {
					userAGOwnedInfo.put(token+origin, true);
				}
			}
		}
	}
	return userAGOwnedInfo;
}

	// Attributes a class would gain by moving under newParentClassId: the new parent's attributes
	// minus those defined directly in the moving class's own attribute groups, in the parent's
	// order. Example: parent [A,B,C] with direct [B] gives [A,C]. When the parent has none, its
	// empty list is returned; when the class has no direct attributes, the parent's list itself is
	// returned.
	public static List<String> getInheritedAttributesOnClassMove(Context context, String movingClassId, String newParentClassId) throws Exception {
		List<String> movingAttrList = getClassAttributeNamesList(context, newParentClassId);
		if(movingAttrList.size() == 0){
			return movingAttrList;
		}
		List<String> existingAttrList = getDirectAttrs(context, movingClassId);
		List<String> inheritedAttributes = null;
		if(existingAttrList.size() == 0){
			inheritedAttributes = movingAttrList;
		}else{
		//Keep only the new parent's attributes that are not defined directly on the moving class
			inheritedAttributes = new ArrayList();
			for( String attrName: movingAttrList){
				if(!existingAttrList.contains(attrName)){
					inheritedAttributes.add(attrName);
				}
			}
		
		}
		return inheritedAttributes;
	}

	/**
	 * Function to return lost attributes from the current class
	 */
	public static List<String> getLostAttributesOnClassMove(Context context, List<String> existingAttrList, String parentClassId ) throws Exception{
		List<String> lostAttr = null;
		
		// The input list itself is returned unchanged when it is empty, when parentClassId is not
		// a General Class, or when the parent has no attributes.
		if(existingAttrList.size() == 0){
			return existingAttrList;
		}
		
		DomainObject parentClassObj = new DomainObject(parentClassId);
		
		if(!parentClassObj.isKindOf(context, LibraryCentralConstants.TYPE_GENERAL_CLASS)){
			return existingAttrList; 
		}
		
		List<String> parentClassAttrList = getClassAttributeNamesList(context, parentClassId);
		if(parentClassAttrList.size() == 0){
			return existingAttrList;
		}
		
		// Otherwise a new list holds the existing names the parent lacks. Example: existing [A,B]
		// with parent [A] gives [B].
		lostAttr = new ArrayList<String>();
		for(String attr : existingAttrList){
			if(!parentClassAttrList.contains(attr)){
				lostAttr.add(attr);
			}
		}
		
		return lostAttr;
	}
	
	// Names of the attributes the JPO reports for an interface id, in the JPO's order. It is
	// called with class ids and with attribute-group ids. An empty select list is passed, and only
	// each row's "name" is read.
	private static List<String> getClassAttributeNamesList(Context context, String classId) throws Exception{
		
		Map params = new HashMap();
		params.put("classItf", classId);
		StringList slist = new StringList();
		params.put("selectData", slist);
		MapList mapList = (MapList) JPO.invoke(context, "emxLibraryCentralClassificationAttributes", null, "getAttributeDetailsOfClassItf", JPO.packArgs(params), MapList.class);
		
		Map<String, String> attr;
		
		List<String> attrNameList = new ArrayList<String>();
		
		for(int i = 0 ; i < mapList.size() ; i++ ){
			attr = (Map<String, String>) mapList.get(i);
			attrNameList.add( attr.get("name"));	
		}
		
		return attrNameList; 
	}
	/**
	 * Function will return all the attributes defined locally(in self group as well as user AGs)
	 * @param context
	 * @param classId
	 * @return
	 * @throws Exception
	 */
	private static List<String> getDirectAttrs(Context context, String classId) throws Exception{
		// The class's groups are read one by one, and their attribute names are merged without
		// duplicates in first-seen order.
		Classification clfCls = new Classification(classId);
		StringList groupsIds = clfCls.getAttributeGroups(context, false);
		List<String> movingClassAttrListNames = new ArrayList<String>();
		for (Iterator iterator = groupsIds.iterator(); iterator.hasNext();) {
			String groupId = (String) iterator.next();
			List<String> attrNames = getClassAttributeNamesList(context,groupId);
			for(String attrName : attrNames){
				if(!movingClassAttrListNames.contains(attrName)){
					movingClassAttrListNames.add(attrName);
				}
			}
		}
		return movingClassAttrListNames;
	}

	// Builds a JSON array with one object per class that classifies dobj through Standard
	// Classified Item or Classified Item (one level), optionally narrowed to subClassId. Each
	// object has id, classUsage, label, type and an "attribute" array describing each attribute
	// with its ranges, units and current value. Values for Definition classes are read from object
	// classId; values for Standard classes come from their classification connections.
	public static JsonArrayBuilder getClassesAndAttributes(Context context,String classId, DomainObject dobj, Locale locale, String subClassId) {
		MapList subClassList = new MapList();
		StringList objectSelects = new StringList();
		StringList relSelects = new StringList();
		objectSelects.add("name");
		objectSelects.add("physicalid");
		objectSelects.add("attribute[Class Usage]");
		objectSelects.add("attribute[Title]");
		objectSelects.add("type");
		relSelects.add("id");
		String classificationIds = "";
		String standardClassificationIds = "";
		
		JsonObjectBuilder standardObj = Json.createObjectBuilder();
		JsonObjectBuilder classObj = Json.createObjectBuilder();
		JsonObjectBuilder attrValuesJOB = Json.createObjectBuilder();
		
		try {
			// Classes are fetched from the far end of both relationships, one level deep. A
			// failure is printed and leaves the list empty.
			subClassList = dobj.getRelatedObjects(context,"Standard Classified Item,Classified Item","*",objectSelects, relSelects, true, false, (short) 1,null, null, 0);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		//attribute names of the Definition and Standard classes
		StringList definitionAttributes = new StringList();
		StringList standardAttributes = new StringList();
		if (!subClassList.isEmpty()) {
			for (int i = 0; i < subClassList.size(); i++) {
				JsonObjectBuilder allValuesJOB = Json.createObjectBuilder();
				String id = (String) ((Hashtable)subClassList.get(i)).get("physicalid");
				// classificationIds collects physical ids with a trailing comma, e.g. "id1,id2,".
				// It holds all classes when subClassId is null and only the matching one
				// otherwise, and it is used as the interface name list for the attribute query.
				if (subClassId == null) { 
					classificationIds = classificationIds + id + ",";
				} else if (subClassId != null
						&& id.equals(subClassId)) {
					classificationIds = classificationIds + id + ",";
				}
				String attrClassUsage = (String) ((Hashtable)subClassList.get(i)).get("attribute[Class Usage]");
				String attrTitle = (String) ((Hashtable)subClassList.get(i)).get("attribute[Title]");
				
				String connected_type = (String) ((Hashtable)subClassList.get(i)).get("type");
				
				// For Standard classes the relationship id is collected, because their values are
				// read from the connection.
				if( "Standard".equals(attrClassUsage)){
					if(subClassId == null){
						standardClassificationIds = standardClassificationIds + (String) ((Hashtable)subClassList.get(i)).get("id") + ",";
					}
					else if(subClassId != null
					&& id.equals(subClassId)){
					standardClassificationIds = standardClassificationIds + (String) ((Hashtable)subClassList.get(i)).get("id") + ",";
					}
				}
				
				// classObj maps each class physical id to its id, classUsage, label and type.
				// Later lookups by interface name rely on each class interface being named by the
				// class physical id.
				if (subClassId == null) {
					allValuesJOB.add("id", id);
					allValuesJOB.add("classUsage", attrClassUsage);
					allValuesJOB.add("label", attrTitle);
					allValuesJOB.add("type", connected_type);
					classObj.add(id, allValuesJOB);
				}
				else if (subClassId != null
						&& id.equals(subClassId)) {
					allValuesJOB.add("id", id);
					allValuesJOB.add("classUsage", attrClassUsage);
					allValuesJOB.add("label", attrTitle);
					allValuesJOB.add("type", connected_type);
					classObj.add(id, allValuesJOB);
				}
			}
		}

		JsonArray attributeNames = getAllAttributeNamesUsingClassIdInterface(context, classificationIds);	
		JsonObject classes = classObj.build();
		
		JsonArrayBuilder dataJAB = Json.createArrayBuilder();
		JsonObjectBuilder attrNamesJOB = Json.createObjectBuilder();

		// Shared across classes, so an attribute used by several classes gets the same select form
		// everywhere.
		HashMap<String, String> manipulationUnitHM = new HashMap<String, String>(); 
		List<String> multivalList = new ArrayList<String>();
		
		//Gets attribute names and the value type
		for (int i = 0; i < attributeNames.size(); i++) {
			JsonObject selectdata = attributeNames.getJsonObject(i)
					.getJsonObject("selectdata");
			
			if (selectdata.get("attribute") != null) {
				JsonValue attrObj = selectdata.get("attribute");
				JsonString physicalidObj = selectdata.getJsonString("name"); 
				
				JsonArrayBuilder attrNames = Json.createArrayBuilder();

				// The class is found by the interface's name, so every listed interface must be
				// one of the collected classes.
				JsonString classUsage = (JsonString)classes.get(physicalidObj.getString()).asJsonObject().get("classUsage");
				
				if (attrObj != null) {
					// "attribute" may be a single string or an array, and both branches do the
					// same work.
					if (attrObj.getValueType().toString().equals("STRING")) {
						String key = ((JsonString) attrObj).getString();
						attrNames.add(key);
						
						String tempVal = "attribute[" + key + "].property[ManipulationUnit].value";
						String valueTypeVal =  "attribute[" + key + "].valuetype";
						// An attribute with a ManipulationUnit is read as a unitvalue in that unit
						// when single-valued, or as a plain unitvalue when multivalue. valuetype
						// must be present whenever the ManipulationUnit select is.
						if(selectdata.get(tempVal) != null && !"multival".equals(selectdata.getString(valueTypeVal))){
							manipulationUnitHM.put(key, selectdata.getString(tempVal));
						} else if(selectdata.get(tempVal) != null && "multival".equals(selectdata.getString(valueTypeVal))){
							multivalList.add( key );
						}
						if( "Definition".equals(classUsage.getString())){
							if(!definitionAttributes.contains(key))
								definitionAttributes.add(key);
						}
						if( "Standard".equals(classUsage.getString())){
							if(!standardAttributes.contains(key))
								standardAttributes.add(key);
						}
						
					} else {
						JsonArray attrs = attrObj.asJsonArray();

						for (Iterator<JsonValue> iterator = attrs
								.iterator(); iterator.hasNext();) {
							JsonString key = (JsonString) iterator.next();
							
							String keyt = key.getString();
							String tempVal = "attribute[" + keyt + "].property[ManipulationUnit].value";
							String valueTypeVal =  "attribute[" + keyt + "].valuetype";
							if(selectdata.get(tempVal) != null && !"multival".equals(selectdata.getString(valueTypeVal))){
								manipulationUnitHM.put(keyt, selectdata.getString(tempVal));
							} else if(selectdata.get(tempVal) != null && "multival".equals(selectdata.getString(valueTypeVal))){
								multivalList.add( keyt );
							}
							if( "Definition".equals(classUsage.getString())){
								if(!definitionAttributes.contains(keyt))
									definitionAttributes.add(keyt);
							}
							if( "Standard".equals(classUsage.getString())){
								if(!standardAttributes.contains(keyt))
									standardAttributes.add(keyt);
							}
							attrNames.add(keyt);
						}
					}

					// attrNamesJOB maps each interface name to its attribute names.
					attrNamesJOB.add(selectdata.getJsonString("name").getString(), attrNames);

				}
			}
		}
		
		// Values are fetched once for all Definition attributes and once for all Standard
		// connections, so the second pass only looks them up.
		attrValuesJOB = getDefinitionAttributeValuesObject(context, definitionAttributes, manipulationUnitHM, multivalList, attrValuesJOB, classId);
		standardObj = getStandardAttributeValuesObject(context, standardClassificationIds, manipulationUnitHM, multivalList, standardAttributes, standardObj);
		JsonObject attrNamesObj = attrNamesJOB.build();
		JsonObject standardValues = standardObj.build();
		JsonObject definitionValues = attrValuesJOB.build();
			
			// Second pass: one output object per interface, holding an entry per attribute built
			// by setAttributeArrayForEachClass. An interface without attributes still yields a
			// class object with an empty "attribute" array.
			for (int i = 0; i < attributeNames.size(); i++) {
				JsonArrayBuilder attrJOB = Json.createBuilderFactory(null).createArrayBuilder();
				JsonObject selectdata = attributeNames.getJsonObject(i).getJsonObject("selectdata");
			
				JsonValue attrObj = selectdata.get("attribute");
				JsonString physicalidObj = selectdata.getJsonString("name"); 
				JsonString classUsage = (JsonString)classes.get(physicalidObj.getString()).asJsonObject().get("classUsage");
				
				if (attrObj != null) {
					String attrType = attrObj.getValueType()
							.toString();

					JsonArray attrNames = (JsonArray) attrNamesObj.get(physicalidObj.getString());

					if (attrType.equals("STRING")) {
						JsonObjectBuilder allValuesJOB = Json.createObjectBuilder();
				
						attrJOB.add(setAttributeArrayForEachClass(context, locale,physicalidObj, classUsage, ((JsonString) attrObj).getString(), multivalList, manipulationUnitHM, selectdata, attrJOB, standardValues, definitionValues, allValuesJOB));
						
					} else {
						JsonArray attrs = attrObj.asJsonArray();
						for (Iterator<JsonValue> iterator = attrs.iterator(); iterator.hasNext();) {
							JsonObjectBuilder allValuesJOB = Json.createObjectBuilder();
							attrJOB.add(setAttributeArrayForEachClass(context, locale,physicalidObj, classUsage, ((JsonString) iterator.next()).getString(), multivalList, manipulationUnitHM, selectdata, attrJOB, standardValues, definitionValues, allValuesJOB));
						}
					}
					
					JsonObjectBuilder selectedClassDetailsJOB = Json.createObjectBuilder();
					JsonObject selectedClass = classes.get(physicalidObj.getString())
							.asJsonObject();
					
					selectedClassDetailsJOB.add("id", selectedClass.getString("id"));
					selectedClassDetailsJOB.add("classUsage", selectedClass.getString("classUsage"));
					selectedClassDetailsJOB.add("label", selectedClass.getString("label"));
					selectedClassDetailsJOB.add("type", selectedClass.getString("type"));
					
					

					selectedClassDetailsJOB.add("attribute", attrJOB);

					dataJAB.add(selectedClassDetailsJOB);

				} else {
					JsonObjectBuilder selectedClassdetails = Json.createObjectBuilder();
					JsonObject selectedClass = classes.get(physicalidObj.getString()).asJsonObject();
					selectedClassdetails.add("id", selectedClass.getString("id"));
					selectedClassdetails.add("classUsage", selectedClass.getString("classUsage"));
					selectedClassdetails.add("label", selectedClass.getString("label"));
					selectedClassdetails.add("type", selectedClass.getString("type"));
					
					selectedClassdetails.add("attribute", attrJOB);

					dataJAB.add(selectedClassdetails);

				}
			}
		
		return dataJAB;
	}


	// Lists the given interfaces as JSON, with their attribute names and, for each attribute, its
	// type, range, multiline, valuetype, default, description, maxlength, dimension, predicate and
	// ManipulationUnit. The command reads "list interface $1 select $2 $3 … name dump json" with
	// arguments [ids, "attribute", "attribute.type", …]. An MQL failure is printed, and the empty
	// string is parsed instead.
	private static JsonArray getAllAttributeNamesUsingClassIdInterface(
			Context context, String classId) {
		StringList requiredProperties = new StringList();
		requiredProperties.add("type");
		requiredProperties.add("range");
		requiredProperties.add("multiline");
		requiredProperties.add("valuetype");
		requiredProperties.add("default");
		requiredProperties.add("description");
		requiredProperties.add("maxlength");
		requiredProperties.add("dimension");
		requiredProperties.add("property[predicate].value");
		requiredProperties.add("property[ManipulationUnit].value");
		requiredProperties.add("property[ManipulationUnit].value");
		
		
		
		StringList argsList = new StringList();
		
		StringBuffer mqlCommand = new StringBuffer();
		int index = 1;
		mqlCommand.append("list interface $").append(index++).append(" select ");
		mqlCommand.append("$").append(index++).append(" ");
		argsList.add(classId);
		argsList.add("attribute");
		for (Iterator iterator = requiredProperties.iterator(); iterator
				.hasNext();) {
			String string = (String) iterator.next();
			mqlCommand.append("$").append(index++).append(" ");
			argsList.add("attribute" + "." +string);
		
		}
		// "name" is selected so each result entry can be matched to its class by interface name.
		mqlCommand.append("name").append(" dump json");
		String attrResult = "";
		try {
			attrResult = MqlUtil.mqlCommand(context, mqlCommand.toString(), argsList);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return JsonServices.getJsonArray(attrResult);
	}
		
	
	// Reads the current values of the Definition attributes from object id with one "print bus …
	// json" command, and stores its selectdata under "definitionAttributeValues". Nothing is added
	// when the list is empty.
	private static JsonObjectBuilder getDefinitionAttributeValuesObject(
			Context context, StringList definitionAttributes,
			HashMap<String, String> manipulationUnitHM, List<String> multivalList, JsonObjectBuilder attrValuesJOB, String id) {
		
		if (!definitionAttributes.isEmpty()) {
		StringList argsList = new StringList();
		StringBuffer mqlCommand = new StringBuffer();
		int index = 1;
		mqlCommand.append("print bus $").append(index++);
		argsList.add(id);
		mqlCommand.append(" select ");
		for (Iterator iterator = definitionAttributes.iterator(); iterator
				.hasNext();) {
			String string = (String) iterator.next();
			mqlCommand.append("$").append(index++).append(" ");
			// Select form per attribute; it must match the key setAttributeArrayForEachClass looks
			// up later. Example: "attribute[Length].unitvalue[mm]" when Length has manipulation
			// unit "mm", "attribute[Colors].unitvalue" for a multivalue attribute, and
			// "attribute[Name]" otherwise.
			if (manipulationUnitHM.containsKey(string))
			argsList.add("attribute[" +string+ "]" +".unitvalue["+ manipulationUnitHM.get(string) +"]");
			else if(multivalList.contains(string))
				argsList.add("attribute[" +string+ "]" +".unitvalue");
			else
				argsList.add("attribute[" +string+ "]");
		}
		mqlCommand.append("json");
		String definitionValues = "";
		try {
			definitionValues = MqlUtil
					.mqlCommand(context, mqlCommand.toString(), argsList);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}

		attrValuesJOB.add("definitionAttributeValues", JsonServices
				.getJsonObject(definitionValues).getJsonObject(
						"selectdata"));
		}
		return attrValuesJOB;
	}
	
	// Reads Standard attribute values from the classification connections through a temporary MQL
	// set. The set receives the connections, is printed with the attribute selects plus
	// from.physicalid, and is then deleted. Each member's selectdata is stored under its class
	// physical id.
	private static JsonObjectBuilder getStandardAttributeValuesObject(Context context, String standardClassificationIds, HashMap<String, String> manipulationUnitHM, List<String> multivalList, StringList standardAttributes, JsonObjectBuilder standardObj) {
		String set = "";
		
		if(!standardClassificationIds.equals("")){
		// The set name is a random number from 10000 to 89999.
		set = Integer.toString((new Random()).nextInt(80000)+10000);
		String mqlCommand = "add set $1 member connection $2";
		try {
			MqlUtil.mqlCommand(context, mqlCommand,new String[]{set, standardClassificationIds, ","});
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		
		StringList argsList = new StringList();
		
		StringBuffer printSetCommand = new StringBuffer();
		int index = 1;
		printSetCommand.append("print set $").append(index++);
		argsList.add(set);
		printSetCommand.append(" select ");
		for (Iterator iterator = standardAttributes.iterator(); iterator
				.hasNext();) {
			String string = (String) iterator.next();
			printSetCommand.append("$").append(index++).append(" ");
			// Same select forms as the Definition read, so both value objects use the keys
			// setAttributeArrayForEachClass expects.
			if (manipulationUnitHM.containsKey(string))
			argsList.add("attribute[" +string+ "]" +".unitvalue["+ manipulationUnitHM.get(string) +"]");
			else if(multivalList.contains(string))
				argsList.add("attribute[" +string+ "]" +".unitvalue");
			else
				argsList.add("attribute[" +string+ "]");
		}
		// from.physicalid identifies the class at the from end of each connection and becomes that
		// member's key in standardObj.
		printSetCommand.append("$").append(index++).append(" ");
		argsList.add("from.physicalid");
		printSetCommand.append("json");
		String standardValues = null;
		try {
			standardValues = MqlUtil.mqlCommand(context, printSetCommand.toString(),argsList);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}

		// Each "memberList" entry is one connection, and its selectdata holds the selected values.
		JsonObject attrValues = JsonServices.getJsonObject(standardValues);
		JsonArray attrValuesArray = (JsonArray)attrValues.get("memberList");
		for(int i = 0; i < attrValuesArray.size(); i++){
			JsonObject attributeValues = attrValuesArray.getJsonObject(i).getJsonObject("selectdata");
			standardObj.add(attributeValues.getJsonString("from.physicalid").getString(), attributeValues);
		}
		
		// The set is deleted after its members have been read, and a failed delete is only
		// printed.
		String mqlDeleteSet = "delete set $1";
		try {
			MqlUtil.mqlCommand(context, mqlDeleteSet, new String[]{set});
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		}
		return standardObj;
	}
	

		// Builds one attribute entry. It copies name, type, multiline, valuetype and predicate
		// from the interface selectdata, and adds unit data for dimensioned attributes, a label
		// and the ranges in raw and translated form. "default" holds the attribute's current value
		// for this class, taken from definitionAttributeValues or standardObj.
		private static JsonObjectBuilder setAttributeArrayForEachClass(Context context, Locale locale,JsonString classId, JsonString classUsage, String attrName, List<String> multivalList, HashMap<String, String> manipulationUnitHM,JsonObject selectdata, JsonArrayBuilder attrJOB,JsonObject standardObj, JsonObject attrValuesJOB, JsonObjectBuilder allValuesJOB) {
		 String label = EnoviaResourceBundle.getProperty(context,EMX_FRAMEWORK_STRING_RESOURCE,locale,"emxFramework.Attribute."+attrName.replaceAll(" ", "_"));	
		 JsonObjectBuilder dimensionUnitsCache = Json.createObjectBuilder();
		
		allValuesJOB.add("name", attrName);
		allValuesJOB.add("type", selectdata.get("attribute["+attrName+"].type"));
		allValuesJOB.add("multiline", selectdata.get("attribute["+attrName+"].multiline"));
		allValuesJOB.add("valuetype", selectdata.get("attribute["+attrName+"].valuetype"));
		// For dimensioned attributes, dimensionUnits is filled by getDimensionUnitsData. If that
		// throws, an empty object is added.
		if(selectdata.get("attribute["+attrName+"].dimension") != null){
		if(null != selectdata.get("attribute["+attrName+"].property[ManipulationUnit].value")){
			allValuesJOB.add("manipulationUnit", selectdata.get("attribute["+attrName+"].property[ManipulationUnit].value"));
		}	
		 allValuesJOB.add("dimension", selectdata.get("attribute["+attrName+"].dimension"));
		 String dimension = ((JsonString)selectdata.get("attribute["+attrName+"].dimension")).getString();
		 if(UIUtil.isNotNullAndNotEmpty(dimension) && dimensionUnitsCache.build().getJsonObject(dimension) == null){
			 JsonObjectBuilder upJson = Json.createObjectBuilder();
			try {
				upJson = getDimensionUnitsData(context, dimension);
			} catch (Exception e) {
				e.printStackTrace();
			}
			allValuesJOB.add("dimensionUnits", upJson.build());
			dimensionUnitsCache.add(dimension,upJson.build());
		 }
		}
		
		if(label.contains("emxFramework.Attribute."))
    		label = attrName;
		allValuesJOB.add("nls_label",label);
		// For Range
		StringList rangeData = new StringList();
		// Every selectdata key starting with "attribute[<name>].range" is a range entry. toString
		// keeps the JSON quotes, which the substring below strips.
		for (Iterator iterator = selectdata.keySet().iterator(); iterator.hasNext();) {
			String obj = (String) iterator.next();
			if(obj.startsWith("attribute["+attrName+"].range")){
				rangeData.add(selectdata.get(obj).toString());
			}
		}
		if(!rangeData.isEmpty()){
			JsonArrayBuilder arrObj = Json.createBuilderFactory(null).createArrayBuilder();
			JsonArrayBuilder nlsRangeArr = Json.createBuilderFactory(null).createArrayBuilder();
			for (Iterator iterator = rangeData.iterator(); iterator.hasNext();) {
				JsonObjectBuilder nlsObj = Json.createBuilderFactory(null).createObjectBuilder();
				String range = (String) iterator.next();
				// The operator is the text before the first space and the value is the rest.
				// Example: "between 1 inclusive 10 inclusive" gives "between" and "1 inclusive 10
				// inclusive". A single word gets a space appended, so its value is "".
				range = range.substring(1, range.length()-1);
				int index = range.indexOf(" ");
				
				if(index==-1) {
					range += " ";
					index = range.indexOf(" ");
				}
				
				String operator = range.substring(0, index);
				// A "uses program <name>" range is reported with operator "program", and the cut
				// moves past the second space. Example: "uses program checkRange" gives value
				// "checkRange".
				if(operator.equals("uses")){
					operator = "program";
					index = range.indexOf(" ", index+1);
				}
				String value = range.substring(index+1);
				
				JsonObjectBuilder attributes = Json.createObjectBuilder();
				attributes.add("operator", operator);
				attributes.add("value", value);
				arrObj.add(attributes);
				
				nlsObj.add("value", ClassificationUtils.getNlsForRangeValues(context, locale, value, attrName));
				nlsObj.add("operator", operator);
				nlsRangeArr.add(nlsObj);
			}
			allValuesJOB.add("range", arrObj);
			JsonArray nlsRange = nlsRangeArr.build();
			if(!nlsRange.isEmpty())
				allValuesJOB.add("rangeNLS", nlsRange);
		} else {
			// Attributes without ranges still get an empty "range" array.
			allValuesJOB.add("range", Json.createBuilderFactory(null).createArrayBuilder());
		}
		
		allValuesJOB.add("predicate", selectdata.get("attribute["+attrName+"].property[predicate].value"));
			
		
		//To check and show the default values corresponding to class usage
		if( "Definition".equals(classUsage.getString())){
			JsonObject values = attrValuesJOB.get("definitionAttributeValues").asJsonObject();
			String defValues = "attribute[" + attrName + "]";
			
			if (manipulationUnitHM.containsKey(attrName)){
				defValues = "attribute[" + attrName +"].unitvalue["+ manipulationUnitHM.get(attrName) +"]";
			} else if(multivalList.contains(attrName)){
				defValues = "attribute[" + attrName + "].unitvalue";
			} 
			
			if(values.get(defValues) != null){	
				allValuesJOB.add("default", values.get(defValues));
			} else{
				allValuesJOB.add("default", "");
			}
		}
		if( "Standard".equals(classUsage.getString())){
			
			// Standard values are keyed by class physical id, so this class must have been a
			// member of the temporary set.
			JsonObject stdValue = standardObj.get(classId.getString()).asJsonObject();
			
			String defValues = "attribute[" + attrName + "]";
			if (manipulationUnitHM.containsKey(attrName)){
				defValues = "attribute[" + attrName +"].unitvalue["+ manipulationUnitHM.get(attrName) +"]";
			} else if(multivalList.contains(attrName)){
				defValues = "attribute[" + attrName + "].unitvalue";
			} 
			
			if(stdValue.get(defValues) != null){	
				allValuesJOB.add("default", stdValue.get(defValues));
			}else{
				allValuesJOB.add("default", "");
			}
		}
		return allValuesJOB;
	}
	
	// Describes a dimension's units for display. The result maps each unit name to its display
	// name, "defaultUnit" to the display name of the MKS unit, and "nlsToUnits" to an object from
	// display name to {name, factor, offset}, with factor and offset taken from the dimension's
	// multiplier and offset.
	private static JsonObjectBuilder getDimensionUnitsData(Context context,
			String dimension) {
		JsonObjectBuilder objectEntries = Json.createObjectBuilder();
		JsonObjectBuilder objectUnits = Json.createObjectBuilder();
		JsonObjectBuilder unitsNlsUnits = Json.createObjectBuilder();
		IKweDictionary kweDictionary = KweInterfacesServices.getKweDictionary();
		String mqlOutput = "";
		try {
			// Multiplier and offset come from MQL as print text, reshaped by parseDimensionOutput
			// into keys such as "unit[mm].multiplier". On failure the object stays empty and units
			// get no factor or offset.
			mqlOutput = MqlUtil.mqlCommand(context ,"print dimension $1 select $2 $3", true ,new String[]{dimension,"unit.offset","unit.multiplier"});
			objectEntries = parseDimensionOutput(mqlOutput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonObject entries = objectEntries.build();
		// The magnitude is looked up first with the dimension name minus its first six characters,
		// then with the full name. If neither is found, the result is an empty object.
		IKweMagnitude kweMagnitude = kweDictionary.findMagnitude(context, dimension.substring(6));
		if(kweMagnitude == null)
			kweMagnitude = kweDictionary.findMagnitude(context, dimension);
		if (kweMagnitude != null) {
			String defaultUnitKey = kweMagnitude.getMKSUnit().getName();
			String defaultUnitValue = defaultUnitKey;
			for (IKweUnit iKweUnit : kweMagnitude.getUnits()) {
				JsonObjectBuilder unitObj = Json.createObjectBuilder();
				String val = iKweUnit.getName();
				String symbol = iKweUnit.getSymbol();
				String nlsValue = iKweUnit.getNLSName(context);
				// The display name falls back to the symbol when the NLS name is still a framework
				// key, and to the unit name when the result is empty. nlsToUnits is keyed by
				// display name, so when two units share a display text only the later one is kept.
				if(nlsValue.startsWith("emxFramework"))
					nlsValue = symbol;
				if(nlsValue.isEmpty())
					nlsValue = val;
				objectUnits.add(val, nlsValue);
				unitObj.add("name", val);
				if(entries.get("unit["+val+"].multiplier") != null)
					unitObj.add("factor", entries.get("unit["+val+"].multiplier"));
				if(entries.get("unit["+val+"].offset") != null)
					unitObj.add("offset", entries.get("unit["+val+"].offset"));
				unitsNlsUnits.add(nlsValue, unitObj.build());
				
				if(defaultUnitKey.equals(val)){
					defaultUnitValue = nlsValue;
				}
			}
			objectUnits.add("defaultUnit", defaultUnitValue);
			objectUnits.add("nlsToUnits", unitsNlsUnits.build());
			
		}
		return objectUnits;
	}
	
	// Parses "key = value" lines into a flat JSON object of strings. The key drops the one
	// character before '=' and the value skips the two characters after it, so exactly one space
	// is expected on each side. Example: "unit[mm].multiplier = 0.001" gives key
	// "unit[mm].multiplier" and value "0.001". Lines without '=' are ignored.
	private static JsonObjectBuilder parseDimensionOutput(String printResult) throws Exception
	{
		BufferedReader br = new BufferedReader(new StringReader(printResult));
		String line;
		JsonObjectBuilder jo = Json.createObjectBuilder();
		while ((line = br.readLine()) != null) {
			line = line.trim();
			int pos = line.indexOf('=');
			if(pos!=-1) { 
				jo.add( line.substring(0, pos - 1),line.substring(pos+2));
			}
		}
		return jo;
	}
}
