/*
 * Adds select expressions for common object fields and the names of JPO programs that the
 * resources pass to JPO.invoke.
 */
package com.lanvebex.apps.library.resource;

import com.matrixone.apps.library.LibraryCentralConstants;

public interface LibraryCentralResourceConstants extends LibraryCentralConstants {
	/**
	 * ClassifiedItemResource selects and reads this same key with a string literal.
	 */
	public final static String PHYSICAL_ID				= "physicalid";
	public final static String TITLE					= "title";
	public final static String DESCRIPTION				= "description";
	/**
	 * Select expression for the Count attribute value, not a plain field name.
	 */
	public final static String COUNT					= "attribute[Count].value";
	public final static String LIBRARY_CENTRAL_COMMON_JPO 				= "emxLibraryCentralCommon";
	/**
	 * Program used for the getLBCObject, getClasses and getParentLibrary lookups.
	 */
	public final static String LIBRARY_CENTRAL_UTIL_JPO 				= "emxLibraryCentralUtil";
	public final static String CLASSIFICATION_JPO 							= "emxClassification";
	/**
	 * Its getClassificationAttributes method takes packed arguments holding an objectId key.
	 */
	public final static String CLASSIFICATION_ATTRIBUTES_JPO 				= "emxLibraryCentralClassificationAttributes";
}
