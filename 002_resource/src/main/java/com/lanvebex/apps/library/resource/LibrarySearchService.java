/*
 * Handles a JSON POST of search criteria to the library search endpoint and returns the result as
 * a JSON response marked not to be cached. The request is first authenticated against the library
 * product, then hasLibraryUserRole is called on the resulting context. Only after that are the
 * criteria passed to ClassificationSearchManager, together with the server's real path and a
 * LibraryModelProvider built from the same criteria.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.resource.dataProvider.LibraryModelProvider;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.enovia.bps.widget.UIWidgetUtil;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.classificationCommon.jaxb.SearchReq;
import com.matrixone.apps.classificationCommon.resource.ClassificationSearchManager;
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

/*
 * REST service that provide the search in library
 */
@Path("/Search")
public class LibrarySearchService extends LibraryCentralRESTService {

	public LibrarySearchService() {
	}

	/**
	 * Search in the library component by an API
	 * @param request HttpRequest
	 * @param criteres the query on tje search
	 * @return
	 */
	@POST
	@Path("/search")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getContents(@Context HttpServletRequest request, SearchReq criteres) throws WebApplicationException {
		try {
			// Every later call needs this context, so authentication has to come before the role
			// check and the search.
			matrix.db.Context context = authenticate(request,LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM);
			// Anything this throws is handled by the catch blocks below, so no search work runs
			// after it fails.
			hasLibraryUserRole(context);
//			Calcul the absolute path
			return LibraryCentralRESTService.buildResponseWithNoCache(true, ClassificationSearchManager.getData(context, criteres, UIWidgetUtil.getSeverRealPath(request), new LibraryModelProvider(criteres)).toString(), HttpServletResponse.SC_OK, "");
		} catch (JsonWebApplicationException jwae) {
			// Rethrown as-is so that the generic catch below does not wrap it a second time.
			throw jwae;
		} catch (Exception e) {
			// Any other failure, including a role or search error, is turned into a
			// WebApplicationException by sendWebApplicationException.
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

}
