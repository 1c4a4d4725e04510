package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.resource.dataProvider.LibraryModelProvider;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.enovia.bps.widget.UIWidgetUtil;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.classificationCommon.jaxb.ExpandReq;
import com.matrixone.apps.classificationCommon.resource.ClassificationExpandManager;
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
 * Serves the expand of a library tree node, such as a library's children, for the classification
 * widget.
 */
@Path("/Expand")
public class LibraryExpandService extends LibraryCentralRESTService {

    /**
     * @apiName POSTGetContentDetails
     * @roles (Classification)
     * @apiDescription It gives the details of the content of the specified library object.
     * @apiGroup app.library
     * 
     * 
   * @apiParam {Object} inJson Payload information containing column expand/collapse using Library child type. 
	   
	  @apiParamExample {json} Input-Payload-Example:
		{
		    "mode": "expand",
		    "filters": {},
		    "root": "1284.59054.24303.60434",
		    "nodeType": "application/x-nav+child",
		    "objectSelection": "checkbox",
		    "requestedFields": [
		        {
		            "field": "name",
		            "isUserDefined": false
		        },
		        {
		            "field": "owner",
		            "isUserDefined": false
		        },
		        {
		            "field": "modified",
		            "isUserDefined": false
		        }
		    ]
		}
     * 
     * 
     *  
     * @apiSuccess (Success 200) {String} id Identifier of the library object.
     * @apiSuccess (Success 200) {String} type Object Type of the library object.
     * @apiSuccess (Success 200) {String} title Name of the library object.
     * @apiSuccess (Success 200) {String} state State of the library object.
     * @apiSuccess (Success 200) {String} description Description of the library object.
     * @apiSuccess (Success 200) {String} policy Policy of the library object.
     *  
     * @apiSuccess (Success 200) {String} columns::type type of the column values of library object.
     * @apiSuccess (Success 200) {String} columns::name Name of the column attribute.
     * @apiSuccess (Success 200) {String} columns::value Column values of the library object.
     *   
     * 
     * @apiSuccessExample Success-Response:
     *     &#123;
     *     &#123;
    "id": "1284.59054.24303.60434",
    "type": "Library",
    "title": "Simple Library",
    "state": "0",
    "description": "",
    "policy": "Library",
    "columns": [
        {
            "type": "Attribute",
            "name": "method",
            "value": "expand"
        },
        {
            "type": "Attribute",
            "name": "usesBusinessObjectStates",
            "value": "true"
        }
    ]
     	 &#125;,
     * 	 	
     * 	 	
     * 	 	 *     &#123;
     * 	 	 *     &#123;
     * 	 		"id": "1284.59054.28414.10261",
    "type": "Category",
    "title": "Simple",
    "state": "0",
    "description": "[No Value Provided]",
    "policy": "Category",
    "columns": [
        {
            "type": "Attribute",
            "name": "method",
            "value": "expand"
        }
     *        
     *        &#125;
     * 	 	} 
     * 
     */


    @POST
    @Path("/expand")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getContents(@Context HttpServletRequest request, ExpandReq req) throws WebApplicationException {
        // Authentication and the library-user role check come first, so an unauthorized caller
        // never reaches the expand manager.
        try{
            matrix.db.Context context	= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
            hasLibraryUserRole(context);

            // The expand result is serialized with toString and sent with no-cache headers and
            // status 200. That way each expand reflects the current content, not a cached tree.
            return LibraryCentralRESTService.buildResponseWithNoCache(true, ClassificationExpandManager.getData(context, req, UIWidgetUtil.getSeverRealPath(request), new LibraryModelProvider()).toString(), HttpServletResponse.SC_OK, "");
        }catch(JsonWebApplicationException e){
            throw e;
        }catch(Exception e){
            throw new WebApplicationException(sendWebApplicationException(e));
        }
    }
}
