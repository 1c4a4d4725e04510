/*
 * Runs one MQL expand from the root object given by its physical id. The Subclass and Classified
 * Item relationships are followed, hits are filtered by the query as a where clause, and they are
 * stored under the label. SearchProviderFactory returns this default whenever a root id is
 * present.
 */
package com.lanvebex.apps.library.resource.dataProvider;

import com.matrixone.apps.classificationCommon.jaxb.SearchParam;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.library.LibraryCentralConstants;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * 
 * Default search provider: expands the root object one level into the named set
 */
public class SearchProvider {

	public void listContentsToSet(Context context, SearchParam searchParam) throws MatrixException {
    	// Both names are joined with a comma so that they pass as the single $2 argument.
    	String relationships = LibraryCentralConstants.RELATIONSHIP_SUBCLASS+","+LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM;
        StringBuilder builder = new StringBuilder();
        builder.append("expand bus $1 recurse to 1 ");
        builder.append("from relationship $2 ");
        builder.append("select bus where $3 into set $4;");
        
        // The arguments map in order: $1 is the root physical id, $2 the relationships, $3 the
        // where clause and $4 the set name.
        MqlUtil.mqlCommand(context, builder.toString(), new String[]{ searchParam.getRoot_physicalid(), relationships, searchParam.getQuery(), searchParam.getLabel() });
	}
}
