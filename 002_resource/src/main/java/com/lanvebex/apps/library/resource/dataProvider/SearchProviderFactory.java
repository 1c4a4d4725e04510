package com.lanvebex.apps.library.resource.dataProvider;

import com.matrixone.apps.classificationCommon.jaxb.SearchParam;

/**
 * Factory to create the right search provoder dedending of the context of use
 */
public class SearchProviderFactory {

	/**
	 * Create a object to match with the search contexts
	 * @param searchParam
	 * @return
	 */
	public static SearchProvider getSearchProvider(SearchParam searchParam) {
		// If we search only libraries
		if(null == searchParam.getRoot_physicalid() || searchParam.getRoot_physicalid().isEmpty())
			return new SearchLibrariesProvider();
		// Else make a general search
		return new SearchProvider();
	}

}
