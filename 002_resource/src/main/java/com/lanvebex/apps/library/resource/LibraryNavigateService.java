/*
 * Serves POST /Navigate/navigate: it authenticates the caller for the library product, checks the
 * library user role, then passes the NavigateReq and a LibraryModelProvider to
 * ClassificationNavigateManager. The result goes back as an uncached response with status 200.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.resource.dataProvider.LibraryModelProvider;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.classificationCommon.jaxb.NavigateReq;
import com.matrixone.apps.classificationCommon.resource.ClassificationNavigateManager;
import com.matrixone.apps.library.LibraryCentralConstants;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Navigate service for Library
 *
 */
@Path("/Navigate")
public class LibraryNavigateService extends LibraryCentralRESTService{

	@POST
	@Path("/navigate")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNavigateResults(@Context HttpServletRequest request, NavigateReq req) throws WebApplicationException {
		try{
			matrix.db.Context context	= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});

	            // Runs after authenticate because it needs the context that call returns.
	            hasLibraryUserRole(context);

			// The manager's result is turned into text with toString, so the body is that
			// serialized string rather than an entity for a provider to marshal.
			return LibraryCentralRESTService.buildResponseWithNoCache(true, ClassificationNavigateManager.getData(context, req, new LibraryModelProvider()).toString(), HttpServletResponse.SC_OK, "");
		}catch(JsonWebApplicationException e){
			// Rethrown unchanged so it is not wrapped a second time.
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

}
