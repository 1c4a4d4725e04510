/*
 * Stand-in for the server platform: the names the library application uses.
 */
package com.matrixone.apps.library;

import java.util.List;

public interface LibraryCentralConstants {
	/** The products that give the library application: a user needs one of them. */
	String[] LIB_LBC_PRODUCT_TRIGRAM = { "LBC", "CLS" };
	String LC_PRODUCT_TRIGRAM = "LBC";
	List<String> LANGUAGE_LIST = List.of("en", "fr", "de", "ja", "ko", "ru", "zh");

	/**
	 * These names are fixed in this stub, while the platform's library constants are resolved from
	 * symbolic names through PropertyUtil and so follow the installed schema.
	 */
	String TYPE_LIBRARIES = "Libraries";
	String TYPE_GENERAL_LIBRARY = "General Library";
	String TYPE_CLASSIFICATION = "Classification";
	String TYPE_GENERAL_CLASS = "General Class";
	String TYPE_EXPORT_CONTROL_LIBRARY = "Export Control Library";
	String TYPE_EXPORT_CONTROL_CLASS = "Export Control Class";
	String TYPE_DOCUMENTS = "DOCUMENTS";

	String RELATIONSHIP_SUBCLASS = "Subclass";
	String RELATIONSHIP_CLASSIFIED_ITEM = "Classified Item";
	String RELATIONSHIP_STANDARD_CLASSIFIED_ITEM = "Standard Classified Item";
	String RELATIONSHIP_PROTECTED_ITEM = "Protected Item";

	String ATTRIBUTE_LibraryUsage = "Library Usage";
	String ATTRIBUTE_ClassUsage = "Class Usage";

	String POLICY_LIBRARIES = "Libraries";
	String POLICY_CLASSIFICATION = "Classification";

	String ROLE_LEADER = "Leader";
	String ROLE_3DSRESTRICTEDLEADER = "Restricted Leader";
	String ROLE_OWNER = "Owner";
	String ROLE_3DSRESTRICTEDOWNER = "Restricted Owner";
	String ROLE_VPLMADMIN = "Platform Admin";
}
