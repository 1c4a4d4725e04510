package com.lanvebex.apps.library.resource.service;

import com.lanvebex.apps.library.resource.util.ClassificationResourceUtil;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.matrixone.apps.classification.ClassificationCacheManager;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.library.ClassificationUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParsingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class DownloadCATNlsService {

	private static final XLogger _LOG = XLoggerFactory.getXLogger(DownloadCATNlsService.class);
	private static final String CLASSIFICATION = "Classification.";
	private static final String ATTR_TITLE_PREFIX = "Classification.Classification_Taxonomies.";
	private static final String CONTENT_FIXED_START_LINES = "<meta charset=\"UTF-8\"/>\r\n" + "Classification=\"Classification\";\n";
	private static final String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	/**
	 * Writes one Classification.CATNls per language into a random temporary folder, zips them into
	 * CATNls_<random>.zip in the classification directory, then deletes the folder.
	 */
	public static File createCATNlsZip(Context context) throws Exception {
		try {
			_LOG.info("DownloadCatNls Start: create attributes data");
			// Map of attribute name and its list of title NLS for all languages
			HashMap<String, HashMap<String, String>> titleNlsforAttribute = new HashMap<>();
			// Nested as attribute, then language, then range value, mapping to the translated
			// text.
			HashMap<String, HashMap<String, HashMap<String, String>>> attributeRangeNls = new HashMap<>();
			// Attribute list with ranges
			ArrayList<String> rangedAttributeList = new ArrayList<>();
			ArrayList<String> langList = new ArrayList<>();
			// "en" must be in this list: getAttributesNlsData removes it, handles the other
			// languages, then appends it. The file loop therefore runs fr, de, ja, ko, ru, zh, en.
			langList.addAll(Arrays.asList("en", "fr", "de", "ja", "ko", "ru", "zh"));
			_LOG.info("DownloadCatNls: fetch attributes NLS from cache and properties files");
			ArrayList<String> attributeList = getAttributesNlsData(context, langList, rangedAttributeList,
					titleNlsforAttribute, attributeRangeNls);
			_LOG.info("DownloadCatNls: get interfaceList on range attributes");
			HashMap<String, List<String>> interfaceListMap = getInterfaceListForAttributes(context, rangedAttributeList);
			_LOG.info("DownloadCatNls: create CATNls files to zip ");
			ArrayList<File> filesToZip = new ArrayList<>();
			Set<String> rangedAttributeSet = interfaceListMap.keySet();
			StringBuilder saltBuilder = new StringBuilder();
			Random rnd = new Random();
			// Builds 18 characters from a 36-character alphabet. nextFloat is in [0,1), so the
			// index stays in 0..35; e.g. 0.999 * 36 = 35.96 gives 35.
			while (saltBuilder.length() < 18) { // length of the random string.
				int index = (int) (rnd.nextFloat() * SALTCHARS.length());
				saltBuilder.append(SALTCHARS.charAt(index));
			}
			String randomFolder = saltBuilder.toString();
			Path directory = null;
			try {				
				directory = ClassificationResourceUtil.getClassificationDirectoryPath();
			} catch (Exception e) {
				_LOG.error("DownloadCatNls: Error while creating classification directory");
				e.printStackTrace();
				throw e;
			}
			String pathSepartor = System.getProperty("file.separator");
			// A separate folder per call keeps the language subfolders of concurrent calls apart.
			String randomDir = directory.toString() + pathSepartor + randomFolder;
			File randomFolderDirectory = new File(randomDir);
			randomFolderDirectory.mkdir();
			for(int index = 0 ; index < langList.size(); index++ ) {
				String langStr = langList.get(index);
				String subfolderPath = randomDir + pathSepartor + langStr;
				File subfolder = new File(subfolderPath);
				subfolder.mkdir();
				File catNls = new File(subfolderPath + pathSepartor + "Classification.CATNls");
				catNls.createNewFile();
				FileWriter fileWriter = new FileWriter(catNls);
				StringBuffer finalString = new StringBuffer();
				finalString.append(CONTENT_FIXED_START_LINES);
				// Each attribute gives Classification.Classification_Taxonomies.<attr>="<title>";.
				// A ranged attribute also gives one line per interface and range value, e.g.
				// Classification.X.Color.Range.Equal.Red="Rouge";.
				attributeList.forEach(attr -> {
					finalString.append(ATTR_TITLE_PREFIX+attr+"=\""+titleNlsforAttribute.get(attr).get(langStr)+"\";\n");
					// The set holds only ranged attributes for which at least one interface was
					// found. Other attributes get the title line only.
					if(rangedAttributeSet.contains(attr)) {
						List<String> nlsInterfaceList = interfaceListMap.get(attr);
						HashMap<String, String> rangeNlsMap = attributeRangeNls.get(attr).get(langStr);
						nlsInterfaceList.forEach(interfaceName -> {
							rangeNlsMap.keySet().forEach(rangeKey -> {
								String line = CLASSIFICATION+interfaceName+"."+attr+".Range.Equal."+rangeKey+"=\""+rangeNlsMap.get(rangeKey)+"\";\n";
								finalString.append(line);
							});
						});
					}
				});
				fileWriter.write(finalString.toString());
				fileWriter.close();
				filesToZip.add(catNls);
			}
			File returnFile = new File(directory.toString() + pathSepartor + "CATNls_" + randomFolder + ".zip");
			_LOG.info("DownloadCatNls: Add files to zip ");
			ClassificationResourceUtil.createZipForFiles(filesToZip, returnFile, randomDir, pathSepartor);
			// Delete the classification Temp folder.
			ClassificationResourceUtil.deleteDirectory(randomFolderDirectory);
			_LOG.info("DownloadCatNls End ");
			return returnFile;
		} catch (Exception e) {
			e.printStackTrace();
			_LOG.error("DownloadCatNls: throw on exception");
			throw e;
		}
	}

	/**
	 * Get all the attribute list and their Nls property 
	 * 
	 * @param context                 the user context
	 * @param langList                list of languages
	 * @param rangedAttributeList     attributes with Range
	 * @param titleNlsforAttribute    attribute and its Title
	 * @param attributeRangeNlsResult attribute and its range Nls
	 * @return list of attribute according to the provided order
	 * @throws Exception
	 */
	private static ArrayList<String> getAttributesNlsData(Context context, ArrayList<String> langList,
			ArrayList<String> rangedAttributeList, HashMap<String, HashMap<String, String>> titleNlsforAttribute,
			HashMap<String, HashMap<String, HashMap<String, String>>> attributeRangeNlsResult) throws Exception {
		// The text is parsed by parseMqlOutput. Its record order becomes the order of lines in
		// every file.
		String attributeQueryOutput = ClassificationCacheManager.getInstance(context).getAttributeList();
		ArrayList<String> attributeArray = new ArrayList<>();
		MapList attributeMapList = parseMqlOutput(attributeQueryOutput);
		Iterator it = attributeMapList.iterator();
		// English is handled first as the fallback, so it is taken out of the loop here and
		// restored at the end. The caller's list is changed in place and ends with "en".
		langList.remove("en");
		while (it.hasNext()) {
			MapList rangeList;
			Map<String, Object> attributeEntry = (Map<String, Object>) it.next();
			String attributeName = (String) attributeEntry.get("name");
			String type = (String) attributeEntry.get("type");
			attributeArray.add(attributeName);
			Map<String, String> elementData = new HashMap();
			elementData.put("name", attributeName);
			elementData.put("type", type);
			Boolean hasRange = false;
			rangeList = new MapList();
			// An attribute without a range key keeps an empty range list and is not added to the
			// ranged list.
			if (attributeEntry.get("range") != null) {
				rangeList = (MapList) attributeEntry.get("range");
				hasRange = true;
				rangedAttributeList.add(attributeName);
			}
			HashMap<String, HashMap<String, String>> locaRangeNls = new HashMap<>();
			HashMap<String, String> defaultAttrNls = new HashMap<>();
			HashMap<String, String> defaultRangeNls;

			String defaultTitleNls = getAttributeTitleNls(context, new Locale("en"), attributeName);
			defaultAttrNls.put("en", defaultTitleNls);

			defaultRangeNls = getAttributeRangeNls(context, new Locale("en"), rangeList, attributeName);
			locaRangeNls.put("en", defaultRangeNls);
			// Range NLS value to be replaced with default lang if not found for specific lang
			for (int index = 0; index < langList.size(); index++) {
				String lang = langList.get(index);
				Locale locale = new Locale(lang);
				String nlsStr = getAttributeTitleNls(context, locale, attributeName);
				// A missing translation falls back to the English title.
				nlsStr = "".equals(nlsStr) ? defaultAttrNls.get("en") : nlsStr;
				defaultAttrNls.put(lang, nlsStr);
				if (hasRange) {
					HashMap<String, String> rangeMap = getAttributeRangeNls(context, locale, rangeList, attributeName);
					// The English range texts serve as the fallback for each other language.
					rangeList.forEach(range -> {
						// rangeMap has a key for every range value, because it was built from the
						// same list.
						if(rangeMap.get(range).equals("")) {
							rangeMap.replace((String)range, defaultRangeNls.get(range));
						}
					});
					locaRangeNls.put(lang, rangeMap);
				}
			}
			titleNlsforAttribute.put(attributeName, defaultAttrNls);
			if (hasRange) {
				attributeRangeNlsResult.put(attributeName, locaRangeNls);
			}
		}
		langList.add("en");
		return attributeArray;
	}

	/**
	 * Get the attribute range nls for specified attribute range values 
	 * 
	 * @param context       the user context
	 * @param locale        language of the NLS values
	 * @param rangeList     range values of the attribute
	 * @param attributeName name of the attribute
	 * @return nls range values for specific attribute
	 */
	private static HashMap<String, String> getAttributeRangeNls(Context context, Locale locale, MapList rangeList, String attributeName) {
		HashMap<String, String> attrRangeNlsMap = new HashMap<>();
		rangeList.forEach(range -> {
			String rangeValue = ClassificationUtils.getNlsForRangeValues(context, locale, (String) range, attributeName);
			attrRangeNlsMap.put((String) range, rangeValue);
		});
		return attrRangeNlsMap;
	}

	/**
	 * Get the attribute NLS Name for specified attribute, or an empty string if none is defined
	 * 
	 * @param context       the user context
	 * @param attributeName name of the attribute
	 * @param locale        language of the NLS name
	 * @return nls Name for specific attribute
	 */
	private static String getAttributeTitleNls(Context context, Locale locale, String attributeName) {
		String nlsAttrName = EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource",
				locale,"emxFramework.Attribute."+attributeName.replaceAll(" ", "_"));
		// A missing entry comes back null or containing its own key, and is turned into "". Spaces
		// in the name become underscores, so "Part Weight" looks up
		// emxFramework.Attribute.Part_Weight.
		nlsAttrName = nlsAttrName == null || nlsAttrName.contains("emxFramework.Attribute.") ? "" : nlsAttrName;
		return nlsAttrName;
	}

	/**
	 * Get the Interface assigned to the attribute
	 * 
	 * @param context             the user context
	 * @param rangedAttributeList attributes with Range
	 * @return HashMap with attribute and list of assigned interfaces
	 * @throws FrameworkException
	 */
	private static HashMap<String, List<String>> getInterfaceListForAttributes(Context context,
			ArrayList<String> rangedAttributeList) throws FrameworkException {
		HashMap<String, List<String>> interfaceMappedMap = new HashMap<>();
		String interfaceSelect = "interface.derivative";
		List<String> attrQueryList = new ArrayList<>();
		// All ranged attributes are joined into one comma list, so a single MQL call covers them
		// all.
		attrQueryList.add(String.join(",", rangedAttributeList));
		attrQueryList.add(interfaceSelect);
		JsonArray jsArray;
		String jsonString = MqlUtil.mqlCommand(context,
				"list attribute $1 select $2 json", attrQueryList);
		try {
			jsArray = JsonServices.getJsonArray(jsonString);
		} catch (JsonParsingException e) {
			throw e;
		}
		for (int index = 0; index < jsArray.size(); index++) {
			JsonObject jsObj = jsArray.getJsonObject(index);
			String attributeName = jsObj.getString("name");
			JsonObject selectObj = jsObj.getJsonObject("selectdata");
			List<String> interfaceList = new ArrayList<>();
			// An attribute with empty selectdata gets no entry, which leaves it out of the range
			// lines.
			if (selectObj != null && !selectObj.isEmpty()) {
				// parse the data from JSON object
				Consumer<String> c = attrInterface -> {
						// A select value may be a single string or an array. Both are added to one
						// list across all keys.
						if (selectObj.get(attrInterface).getValueType() == JsonValue.ValueType.STRING) {
							interfaceList.add(selectObj.getString(attrInterface));
						} else {
							JsonArray tempArr = selectObj.getJsonArray(attrInterface);
							int i = 0;
							for (Object interfaceName : tempArr) {
								interfaceName = tempArr.getString(i);
								interfaceList.add((String) interfaceName);
								i++;
							}
						}
				};
				selectObj.keySet().forEach(c);
				interfaceMappedMap.put(attributeName, interfaceList);
			}
		}
		return interfaceMappedMap;
	}

	/**
	 * Covert the data string as Map list format
	 * 
	 * @param data mql output to parse
	 * @return MapList format
	 * @throws Exception
	 */
	private static MapList parseMqlOutput(String data) throws Exception {
		// A line without '=' starts a new attribute record, and "key = value" lines fill it. A
		// value starting with "between", or with "=" and containing a space, is a range entry
		// stored after its first space; e.g. "= Red" gives "Red".
		BufferedReader reader = new BufferedReader(new StringReader(data));
		String line;
		MapList attrList = new MapList();
		Map<String, Object> attributeMap = null;
		MapList attrRangeList = null;
		while ((line = reader.readLine()) != null) {
			String key = "", value = "";
			line = line.trim();
			int index = line.indexOf('=');
			if (index != -1) {
				key = line.substring(0, index).trim();
				value = line.substring(index + 1).trim();
				try {
					// A key line before any record line finds attributeMap null, and the parse fails
					// with the generic exception below.
					if (value.startsWith("between") || (value.startsWith("=") && value.indexOf(" ") > -1)) {
						attrRangeList.add(value.substring(value.indexOf(" ") + 1).trim());
						attributeMap.put("range", attrRangeList);	
					} else {
						attributeMap.put(key, value);
					}
				} catch (Exception ex) {
					_LOG.error("Error while parsing the mql String to MapList for the string: {}", value);
					throw new Exception("DownloadCATNls: Error while parsing mql output");
				}
			} else {
				// Each record gets its own range list, so range values never carry over to the
				// next attribute.
				attrRangeList = new MapList();
				attributeMap = new HashMap<>();
				attrList.add(attributeMap);
			}
		}
		return attrList;
	}

}
