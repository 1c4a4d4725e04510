/*
 * Updates the title, description, owner, state or named attributes of one classification object
 * inside a single database transaction. It then reads the object back through the classification
 * fetch service. `setProperties` commits before calling `getProperties`, so the fetch sees the new
 * values. Any failure aborts the transaction, is logged and is rethrown.
 */
package com.lanvebex.apps.library.resource.util;

import com.lanvebex.apps.library.resource.dataProvider.LibraryModelProvider;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.enovia.bps.widget.UIWidgetUtil;
import com.matrixone.apps.classificationCommon.jaxb.FetchContentReq;
import com.matrixone.apps.classificationCommon.resource.ClassificationFetchManager;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;

public class ClassificationTypesPropertiesUtil {
	private static final Logger _log = Logger.getLogger(ClassificationTypesPropertiesUtil.class.getName());

	/**
	 * Method set the property of given classification class object.
	 * 
	 * @param ctx             - {@link matrix.db.Context}
	 * @param physicalid      - {@link java.lang.String}
	 * @param attrMap         - {@link java.util.Map}
	 * @param request         - {@link jakarta.servlet.http.HttpServletRequest}
	 * @param json_properties - {@link jakarta.json.JsonObject}
	 * 
	 * @return {@link jakarta.json.JsonObject}
	 * @throws Exception
	 */

	public static JsonObject setProperties(Context ctx, String physicalid, Map<String, String> attrMap,
			HttpServletRequest request, JsonObject json_properties) throws Exception {
		JsonObject ret = null;
		try {
			DomainObject domObj = new DomainObject(physicalid);
			ContextUtil.startTransaction(ctx, true);
			Map<String, String> objAttMap;

			for (Map.Entry<String, String> entry : attrMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// The attribute map is read again for each entry. It is used only to check the
				// generic keys in the last branch.
				objAttMap = domObj.getAttributeMap(ctx);

				if ("title".equals(key)) {
					// Unescape \" and \\ sequences in the title
					char[] chars = value.toCharArray();
					int backslash = '\\';
					int quote = '"';
					value = "";

					// Each backslash followed by a quote or a backslash is dropped and the next
					// char is kept. For example, a\"b\\c becomes a"b\c, while a backslash before
					// any other char is kept as is.
					for (int idx = 0; idx < chars.length; ++idx) {
						if (idx + 1 < chars.length && chars[idx] == backslash && (chars[idx + 1] == quote || chars[idx + 1] == backslash)) {
							++idx;
						}

						value = value + chars[idx];
					}

					domObj.setAttributeValue(ctx, DomainConstants.ATTRIBUTE_TITLE, value);
				} else if ("description".equals(key)) {
					domObj.setDescription(ctx, value);
				} else if ("owner".equals(key)) {
					domObj.setOwner(ctx, value);
				} else if ("status".equals(key)) {
					domObj.setState(ctx, value);
				} else {
					// Any key other than title, description, owner or status must already be an
					// attribute of the object. An unknown key throws, and the abort below undoes
					// every change made earlier in the loop.
					if (!objAttMap.containsKey(key)) {
						throw new Exception(
								"Property " + key + " does not exist in object (" + physicalid + ") being modified ");
					}

					domObj.setAttributeValue(ctx, key, value);
				}
			}

			// The commit comes before the read-back, so `getProperties` returns the updated
			// values.
			ContextUtil.commitTransaction(ctx);
			ret = getProperties(ctx, physicalid, request, json_properties);
		} catch (Exception e) {
			ContextUtil.abortTransaction(ctx);
			_log.log(Level.SEVERE, "Error during setProperties", e);
			throw e;
		}

		return ret;
	}

	/**
	 * Method to get the property of given classification class object.
	 * 
	 * @param ctx             - {@link matrix.db.Context}
	 * @param physicalid      - {@link java.lang.String}
	 * @param request         - {@link jakarta.servlet.http.HttpServletRequest}
	 * @param json_properties - {@link jakarta.json.JsonObject}
	 * 
	 * @return {@link jakarta.json.JsonObject}
	 * @throws Exception
	 */

	private static JsonObject getProperties(Context ctx, String physicalid, HttpServletRequest request,
			JsonObject json_properties) throws Exception {
		try {
			String serverRealPath = UIWidgetUtil.getSeverRealPath(request);
			FetchContentReq req = new FetchContentReq();
			ArrayList<String> physicalidlist = new ArrayList<String>();
			// The id fetched comes from `json_properties`, not from `physicalid`. The parameter
			// only decides the type passed to the fetch manager.
			physicalidlist.add(JsonServices.getString(json_properties.get("physicalid")));
			req.setPhysicalid(physicalidlist);
			req.setSelect_predicate(JsonServices.getArrayToList(json_properties.get("select_predicate")));
			// No classification attributes are requested, only the listed select, person and
			// compute predicates.
			req.setClassification_attribute(new ArrayList<String>());
			req.setPerson_predicate(
					new HashSet<String>(JsonServices.getArrayToList(json_properties.get("person_predicate"))));
			req.setCompute_select_bo(JsonServices.getArrayToList(json_properties.get("compute_select_bo")));
			DomainObject domObj = new DomainObject(physicalid);
			String type = domObj.getType(ctx);
			return ClassificationFetchManager.getData(ctx, req, serverRealPath, type, new LibraryModelProvider());
		} catch (Exception e) {
			throw e;
		}
	}
}
