/*
 * Registers the JAX-RS application at /resources/IPClassificationReuse and returns, from
 * getServices, the resource classes that belong to it.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/IPClassificationReuse")
public class LibraryCentralModeler extends ModelerBase {

	@Override
	public Class<?>[] getServices() {
		// Each entry is a resource class; ClassifiedItemResource, for example, serves the
		// /classifiedItem endpoints.
		return new Class<?>[] { 
				  LibraryResource.class, 
				  ClassificationResource.class,
				  ClassifiedItemResource.class,
				  AttributeGroupResource.class,
				  LibrarySearchService.class,
				  LibraryExpandService.class,
				  ClassificationAttributeResource.class,
				  LibraryNavigateService.class,
				  
				};
	}

}
