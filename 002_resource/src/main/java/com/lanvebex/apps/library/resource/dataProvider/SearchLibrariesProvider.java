/*
 * Used by SearchProviderFactory when no root id is given: it runs a single MQL query over General
 * Library objects and stores the matches in the set named by the label.
 */
package com.lanvebex.apps.library.resource.dataProvider;

import com.matrixone.apps.classificationCommon.jaxb.SearchParam;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SearchLibrariesProvider extends SearchProvider {

	/**
	 * Lists the General Library objects matching the query into the named set
	 */
	public void listContentsToSet(Context context, SearchParam searchParam) throws MatrixException {
		StringBuilder builder = new StringBuilder();
		builder.append("temp query bus $3 $4 $5 where $1 into set $2;");
		
		// The arguments fill the slots in order: $1 is the where clause, $2 the set name, and $3
		// to $5 the type, name and revision patterns.
		MqlUtil.mqlCommand(context, builder.toString(), new String[] {
				searchParam.getQuery(), searchParam.getLabel(), "General Library", "*", "-" });
	}

}
