package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.resource.dataProvider.LibraryModelProvider;
import com.lanvebex.apps.library.resource.util.ClassificationAttributeUtil;
import com.lanvebex.apps.library.resource.util.LibraryAuthServices_errorMapping;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.apps.library.resource.util.LibraryCentralResourceUtil;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.enovia.bps.widget.UIWidgetUtil;
import com.lanvebex.enovia.e6wv2.foundation.db.ObjectUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.classificationCommon.jaxb.FetchContentReq;
import com.matrixone.apps.classificationCommon.resource.ClassificationFetchManager;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.library.LibraryCentralConstants;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.util.StringList;

@Path("/classifiedItem")
public class ClassifiedItemResource extends LibraryCentralRESTService {

	/**
	 * @apiName GetClassifiedItem
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription It shows the details of Classified Object object.	
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {identifier} id Identifier of the specified type object to display its details.
	 * 
	 * @apiSuccess (Success 200) {String} id Identifier of the Classified Object.
	 * @apiSuccess (Success 200) {String} family Family of the Classified Object.
	 * @apiSuccess (Success 200) {String} schema Schema of the Classified Object.
	 * @apiSuccess (Success 200) {String} typeDesc Type description of the Classified Object.
	 * @apiSuccess (Success 200) {String} type Physical id of the Classified Object.
	 * @apiSuccess (Success 200) {String} revision Revision of the Classified Object.
	 * @apiSuccess (Success 200) {String} name Name of the Classified Object.
	 * @apiSuccess (Success 200) {String} presentIn Symbolic name of the present state.
	 * 
	 * @apiSuccess (Success 200) {String} policy Policy of the Classified Object.
	 * @apiSuccess (Success 200) {String} Count Number of Classified Objects.
	 * @apiSuccess (Success 200) {String} Description Description of the Classified Object.
	 * @apiSuccess (Success 200) {String} Title Title of the Classified Object.
	 * @apiSuccess (Success 200) {String} currentAccess Current access of the Classified Object.
	 * @apiSuccess (Success 200) {String} currentAccessDesc Current access description of the Classified Object.
	 * @apiSuccess (Success 200) {String} attachmentCount Attachment count of the Classified Object.
	 * @apiSuccess (Success 200) {String} attributeRange Range of the attribute associated with the Classified Object.
	 * @apiSuccess (Success 200) {String} changeAction specifies if the Classified Object is expanded, deleted, added or modified.
	 * @apiSuccess (Success 200) {String} currentState Current State of the Classified Object.
	 * @apiSuccess (Success 200) {String} currentStatedesc Current state description of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrPartNumber Part Number of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrVendorName Vendor Name of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrPLMEntityPartNumber PLM Entity Number of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrPLMEntityVersion PLM Entity Version of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrStandard Standard used in the Classified Object.
	 * @apiSuccess (Success 200) {String} nrPartNumberAssignedWithVendorInformation Part Number Assigned with Vendor Information of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrInternalPartType Internal Part Type of the Classified Object.
	 * @apiSuccess (Success 200) {String} nrMaterial Material of the Classified Object.
 	 * @apiSuccess (Success 200) {String} nrDrawingNumberuncategorized Drawing Number of the Classified Object.
  	 * @apiSuccess (Success 200) {String} nrDrawingNumber Drawing Number of the Classified Object.
 	 * @apiSuccess (Success 200) {String} nrReferenceDesignator Reference Designator of the Classified Object.
 	 * @apiSuccess (Success 200) {String} nrModelName Model Name of the part.
 	 * @apiSuccess (Success 200) {String} nrModelCategory Model Category of the part.
 	 * @apiSuccess (Success 200) {String} nrUnit Unit of the part.
 	 * @apiSuccess (Success 200) {String} nrMakeBuy Make or Buy status of the part.
 	 * @apiSuccess (Success 200) {String} nrOriginName Origin Name of the part.
 	 * @apiSuccess (Success 200) {String} organizationsOrigin Physical id of the origin of the part.
 	 * @apiSuccess (Success 200) {String} organizationsOriginType Type of the Origin of the part.
 	 * @apiSuccess (Success 200) {String} symbolicNameOfType Name of the type of the part.
	 * 
	 * @apiSuccessExample Success-Response:
	 *     &#123;
     *           "id": "441256.15247.5616.4415",
     *           "family": "Category",
     *           "schema": "Buyer Part",
     *           "typeDesc": "Buyer Part",
     *           "type": "Balls",
     *           "revision": "1",
     *           "policy": "Approved",
     *           "Count": "0",
     *           "Description": "Test B",
     *           "Title": "TB",
     *           "currentAccess": "read,show",
     *           "currentAccessDesc": "Read, Show",
     *           "vaultOwningVault": "database",
     *           "attachmentCount": "0",
     *           "presentIn": "Design",
     *           "attributeRange": "",
     *           "changeAction": "None",
     *           "changeDate": "9/21/2019 10:45:36 PM",
     *           "changeUser": "user1",
     *           "currentState": "0,4,35",
     *           "currentStatedesc": "In Work,In Approval,Approved",
     *           "name": "TB",
     *           "nrPartNumber": "TB",
     *           "nrVendorName": "any",
     *           "nrPLMEntityPartNumber": "any",
     *           "nrPLMEntityVersion": "any",
     *           "nrStandard": "DIN",
     *           "nrPartNumberAssignedWithVendorInformation": "any",
     *           "nrInternalPartType": "Buyer Part",
     *           "nrMaterial": "asbest",
     *           "nrDrawingNumberuncategorized": "any",
     *           "nrDrawingNumber": "any",
     *           "nrReferenceDesignator": "any",
     *           "nrModelName": "tb",
     *           "nrModelCategory": "tb",
     *           "nrUnit": "LB",
     *           "nrMakeBuy": "Make",
     *           "nrOriginName": "Example Group",
     *           "organizationsOrigin": "40446.48698.8000.20098",
     *           "organizationsOriginType": "VPLMDevelopmentCenter",
     *           "symbolicNameOfType": "type_BuyerPart"
     *      &#125;
	 */
	@GET
	@Path("/{id}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getEndItem(@Context HttpServletRequest request,
			@PathParam("id") String sId) throws Exception{
		
		try {
			// Authentication is tied to the Library Central product trigram. The role check runs
			// next, before any database read, so a caller without a library role gets no data.
			matrix.db.Context context	= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			// The JPO returns one map for one object. It is wrapped in a one-element MapList
			// because the JAXB converter only takes lists, and element 0 is taken back out.
			Map sClassEndItemMap 	= (Map)JPO.invoke(context,LibraryCentralResourceConstants.LIBRARY_CENTRAL_UTIL_JPO, null, "getLBCObject", new String[]{sId},Map.class);
			MapList endItemList 	= new MapList();
			endItemList.add(sClassEndItemMap);
			com.lanvebex.apps.library.jaxb.ClassifiedItem sClassEndItem = LibraryCentralResourceUtil.convertToJAXBObjects( endItemList, com.lanvebex.apps.library.jaxb.ClassifiedItem.class).get(0);
			
			return Response.ok(sClassEndItem).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	@POST
    @Path("/getContentDetails")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getEndItemDataWithCLS(@Context HttpServletRequest request,FetchContentReq fetchReq) throws WebApplicationException 
    {	
        // Only JsonWebApplicationException passes through unchanged here. A plain
        // WebApplicationException falls into the generic catch and is wrapped again.
        try {
            matrix.db.Context context  = authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
            hasLibraryUserRole(context);
            // The server real path and the "ClassifiedItem" key are passed to the shared
            // classification fetch, which shapes the content with the library model provider.
            return Response.ok( ClassificationFetchManager.getData(context,fetchReq,UIWidgetUtil.getSeverRealPath(request),"ClassifiedItem",new LibraryModelProvider())).build();

        }catch(JsonWebApplicationException e){
            throw e;
        }catch(Exception e){
            throw new WebApplicationException(sendWebApplicationException(e));
        }

    }
	
	@POST
    @Path("/attributes/update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateAttributeValues(@Context HttpServletRequest request,Object inJson) throws WebApplicationException {

        // This endpoint authenticates but makes no library role check of its own. The outcome of
        // the update, including its status, comes from ClassificationAttributeUtil.
        try {
            matrix.db.Context context = authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
            return ClassificationAttributeUtil.updateAttributeValues(context,inJson).build();
            
        }catch(Exception e){
            throw new WebApplicationException(sendWebApplicationException(e));
        }
    }	
	/**
	 * @apiName GetDocumentClasses
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription Gives the details of the classes associated with the object.	
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {identifier} id Identifier of the specified type object to display the classes associated with it.
	 * 
	 * @apiSuccess (Success 200) {String} id Identifier of the classes associated with the object.
	 * @apiSuccess (Success 200) {String} family Family of the class associated with the object.
	 * @apiSuccess (Success 200) {String} schema Schema of the class associated with the object.
	 * @apiSuccess (Success 200) {String} typeDesc Type description of the class associated with the object.
	 * @apiSuccess (Success 200) {String} type Physical id of the class associated with the object.
	 * @apiSuccess (Success 200) {String} revision Revision of the class associated with the object.
	 * @apiSuccess (Success 200) {String} name Name of the class associated with the object.
	 * @apiSuccess (Success 200) {String} policy Policy of the class associated with the object.
	 * @apiSuccess (Success 200) {String} Count Number of classes associated with the object.
	 * @apiSuccess (Success 200) {String} Description Description of the class associated with the object.
	 * @apiSuccess (Success 200) {String} Title Title of the class associated with the object.
	 * @apiSuccess (Success 200) {String} currentAccess Current access of the class associated with the object.
	 * @apiSuccess (Success 200) {String} currentAccessDesc Current access description of the class associated with the object.
	 * @apiSuccess (Success 200) {String} vaultOwningVault Owning vault of the class associated with the object.
	 * @apiSuccess (Success 200) {String} attachmentCount Attachment count of the class associated with the object.
	 * @apiSuccess (Success 200) {String} presentIn Symbolic name of the present state.
	 * @apiSuccess (Success 200) {String} attributeRange Range of the attribute associated with the class associated with the object.
	 * @apiSuccess (Success 200) {String} changeAction specifies if the class associated with the object is expanded, deleted, added or modified.
	 * @apiSuccess (Success 200) {String} changeDate Date of change of the attribute value associated with the class associated with the object.
	 * @apiSuccess (Success 200) {String} changeUser Name of the user who modified the attribute value associated with the class associated with the object.
	 * @apiSuccess (Success 200) {String} currentState Current State of the class associated with the object.
	 * @apiSuccess (Success 200) {String} currentStatedesc Current state description of the class associated with the object.
	 * 
	 * @apiSuccessExample Success-Response:
	 *     &#123;
	 *         [	
	 *          	&#123;
	 *          		"id": "1009188.23348.42175.27651",
	 *          		"family": "Category",
	 *          		"schema": "Class",
	 *          		"typeDesc": "Class",
	 *          		"type": "General Class",
	 *          		"revision": "-",
	 *          		"name": "Balls",
	 *          		"policy": "Class Policy",
	 *          		"Count": "0",
	 *          		"Description": "",
	 *          		"Title": "",
	 *          		"currentAccess": "modify,read,checkout,fromconnect,fromdisconnect,toconnect,todisconnect,changeowner,show,checkin,revise,changename,create,changetype",
	 *          		"currentAccessDesc": "Modify, Read, Checkout, Display Connection, Exclude Connection, Include Connection, Include In Object, Change Ownership, Show, Display Impact on Ownership, Revise, ChangeName, Create, ChangeType",
	 *          		"vaultOwningVault": "database",
	 *          		"attachmentCount": "0",
	 *          		"presentIn": "Disabled",
	 *          		"attributeRange": "",
	 *          		"changeAction": "None",
	 *          		"changeDate": "1/19/2014 12:38:50 PM",
	 *          		"changeUser": "user2",
	 *          		"currentState": "2",
	 *          		"currentStatedesc": "Complete",
	 *          	&#125;
	 *          &#125;
	 *          	
	 */
	@GET
	@Path("/{id}/classes")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public  Response getClasses(@Context HttpServletRequest request,
			@PathParam("id") String sId   ) throws Exception{
		try {
			matrix.db.Context context		= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList sDocumentList=new MapList();
			com.lanvebex.apps.library.jaxb.Classes jaxbClasses=new com.lanvebex.apps.library.jaxb.Classes();
			// A null or empty result becomes an empty Classes element, not an error.
			sDocumentList= (MapList) JPO.invoke(context,LibraryCentralResourceConstants.LIBRARY_CENTRAL_UTIL_JPO, null, "getClasses",new String[] { sId },MapList.class);
			List<com.lanvebex.apps.library.jaxb.Class> sClassList = LibraryCentralResourceUtil.convertToJAXBObjects( sDocumentList, com.lanvebex.apps.library.jaxb.Class.class);
			jaxbClasses.getClazz().addAll(sClassList);
			return Response.ok(jaxbClasses).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * @apiName GetAttributes
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription Gives the details of all the attributes group associated with the specified Classified Item object.
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {identifier} id Identifier of the specified type object to display all the attributes group associated with it.
	 * 
	 * @apiSuccess (Success 200) {String} name Name of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Success 200) {String} id ID of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Success 200) {String} domain Domain of the attribute group associated with the specified Classified Item object.
	 * 
	 * @apiSuccess (Success 200) {Boolean} selectable specifies if the attribute group associated with the specified Classified Item object is selectable or not.
	 * @apiSuccess (Success 200) {Boolean} isGroup specifies if the value is group or not.
	 * @apiSuccess (Success 200) {Boolean} isLeaf specifies if the value is leaf or not.
	 * @apiSuccess (Success 200) {Boolean} hasChildren specifies if the attribute group object has children.
	 * @apiSuccess (Success 200) {Boolean} hasGroupAttribute specifies if the attribute group associated with the specified Classified Item object has attrbiute group.
	 * @apiSuccess (Success 200) {Boolean} hasValue specifies whether the field associated with the specified Classified Item object has any value.
	 * 
	 * @apiSuccess (Sucess 200) {String} unit Units of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} dimension Dimension of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} type1 Type of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} max Maximum value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} min Minimum value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} multivalue specifies if attribute group associated with the specified Classified Item object allows multiple values or not.
	 * @apiSuccess (Sucess 200) {String} value Value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} lowerbound Lower bound of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} upperbound Upper bound of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} rangevalue Range value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} rangeUDAs Range UDAs of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} list_tip list tip value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} rangelocalvalue local range value of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} HelpText helpText of the attribute group associated with the specified Classified Item object.
	 * @apiSuccess (Sucess 200) {String} objectAttributeValue Attribute value of the attribute group associated with the specified Classified Item object.
	 * 
	 * @apiSuccessExample Success-Response:
	 *     &#123;
	 *     		[
	 *             	&#123;
	 *             		"domain": "Suggest_DimensionalCharacteristics_Group",
	 *             		"id": "Suggest_DimensionalCharacteristics_Group_10",
	 *             		"name": "Dimensional Characteristics",
	 *             		"selectable": "false",
	 *             		"hasChildren": "false",
	 *             		"hasGroupAttribute": "true",
	 *             		"isGroup": "false",
	 *             		"isLeaf": "false",
	 *             		"objectAttributeValue": [
	 *             		&#123;
	 *             			"unit": "MM",
	 *             			"dimension": "Length",
	 *             			"type": "Real",
	 *             			"max": "300",
	 *             			"min": "1",
	 *             			"multivalue": "Yes",
	 *             			"value": "4.0 MM",
	 *             			"lowerbound": "3.0",
	 *             			"upperbound": "10.0",
	 *             			"rangevalue": "3.5 MM",
	 *             			"rangeUDAs": "",
	 *             			"list_tip": "only real number",
	 *             			"name": "Length",
	 *             			"id": "Suggest_Length_10",
	 *             			"rangelocalvalue": "",
	 *             			"hasValue": "false",
	 *             			"HelpText": "help me....",
	 *             		&#125;,
	 *             		&#123;
	 *             			"unit": "MM",
	 *             			"dimension": "Length",
	 *             			"type": "Real",
	 *             			"max": "2000",
	 *             			"min": "2.5",
	 *             			"multivalue": "Yes",
	 *             			"value": "4.0 MM",
	 *             			"lowerbound": "3.0",
	 *             			"upperbound": "10.0",
	 *             			"rangevalue": "",
	 *             			"rangeUDAs": "3",
	 *             			"list_tip": "only integer values",
	 *             			"name": "IT",
	 *             			"id": "Suggest_IT_10",
	 *             			"rangelocalvalue": "",
	 *             			"hasValue": "true",
	 *             			"HelpText": "help me Testing.....",
	 *             		&#125;
	 *             		],
	 *             		"dimension": "Length",
	 *             		"type": "Real",
	 *             		"multivalue": "Yes",
	 *             		"rangelocalvalue": "",
	 *             		"objectAttributeValue": ""
	 *             	&#125;,
	 *             	&#123;
	 *             		"domain": "Suggest_Group",
	 *             		"id": "Suggest_Group_10",
	 *             		"name": "Group Sugg",
	 *             		"hasChildren": "false",
	 *             		"hasGroupAttribute": "true",
	 *             		"isGroup": "false",
	 *             		"isLeaf": "false",
	 *             		"objectAttributeValue": [
	 *             		&#123;
	 *             			"type": "string",
	 *             			"max": "",
	 *             			"min": "",
	 *             			"multivalue": "",
	 *             			"rangevalue": "",
	 *             			"list_tip": "",
	 *             			"name": "SUGG_group",
	 *             			"rangelocalvalue": "",
	 *             			"hasValue": "true",
	 *             			"HelpText": ""
	 *             		&#125;,
	 *             		&#123;
	 *             			"type": "string",
	 *             			"max": "1000",
	 *             			"min": "100",
	 *             			"multivalue": "No",
	 *             			"rangevalue": "1000",
	 *             			"list_tip": "tip text",
	 *             			"name": "Form",
	 *             			"rangelocalvalue": "",
	 *             			"hasValue": "true",
	 *             			"HelpText": "tip text"
	 *             		&#125;
	 *             		],
	 *             		"type": "string",
	 *             		"max": "",
	 *             		"min": "",
	 *             		"multivalue": "",
	 *             		"rangevalue": "",
	 *             		"list_tip": "",
	 *             		"rangelocalvalue": ""
	 *             	&#125;,
	 *             	&#123;
	 *             		"domain": "GeneralProperties",
	 *             		"id": "Sugges_Biodegradable_10",
	 *             		"name": "Biodegradable",
	 *             		"hasChildren": "false",
	 *             		"hasGroupAttribute": "false",
	 *             		"isGroup": "true",
	 *             		"isLeaf": "false",
	 *             		"type": "string",
	 *             		"max": "",
	 *             		"min": "",
	 *             		"multivalue": "",
	 *             		"rangevalue": "",
	 *             		"list_tip": "",
	 *             		"name": "SUGG_Biodegradable_10",
	 *             		"rangelocalvalue": "",
	 *             		"hasValue": "false",
	 *             		"HelpText": "",
	 *             		"objectAttributeValue": ""
	 *             	&#125;
	 *             ]
	 *     &#125;
	 */
	@GET
	@Path("/{id}/attributes")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public   Response  getAttributes(@Context HttpServletRequest request,
			@PathParam("id") String sId) throws Exception{
		try {
			matrix.db.Context context		= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			Map arguments = new HashMap();
			// Unlike the other JPO calls, which pass a plain String[], this JPO takes its
			// arguments as a packed map under the key "objectId".
			arguments.put("objectId",sId);
			MapList sDocumentList=new MapList();
			sDocumentList= (MapList) JPO.invoke(context,LibraryCentralResourceConstants.CLASSIFICATION_ATTRIBUTES_JPO, null, "getClassificationAttributes",	JPO.packArgs(arguments),MapList.class);
			List<com.lanvebex.apps.library.jaxb.AttributeGroup> sClassList = LibraryCentralResourceUtil.convertToJAXBObjects( sDocumentList, com.lanvebex.apps.library.jaxb.AttributeGroup.class);
			com.lanvebex.apps.library.jaxb.AttributeGroups jaxbAttributeGroups=new com.lanvebex.apps.library.jaxb.AttributeGroups();
			jaxbAttributeGroups.getAttributeGroup().addAll(sClassList);
			return Response.ok(jaxbAttributeGroups).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/**
	 * @apiName POSTReclassify
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription It reclassifies the Classified Objects from old parent to new parent.	
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {String} oldParent Identifier of the old parent of the classified object.
	 * @apiParam {String} newParent Identifier of the new parent of the classified object.
	 * @apiParam {none} inJson Object of Physical ID's of the classified objects which needs to be reclassified.
	 * 
	 * @apiSuccessExample Success-Response:
	 * 		HTTP/1.1 200 OK
	 */
	@POST
	@Path("/reclassify")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public    Response reclassify(@Context HttpServletRequest request,
								@QueryParam("newParent") String newParent,
								@QueryParam("oldParent") String oldParent,
								com.lanvebex.apps.library.jaxb.ObjectIds sClassEndItems ) throws Exception{
		
		try {
			matrix.db.Context context		= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			// Reclassifying writes data, so it needs the Librarian role. The read endpoints only
			// need hasLibraryUserRole.
			hasLibrarianRole(context);
			List<com.lanvebex.apps.library.jaxb.ObjectId> sObjectIds=sClassEndItems.getObjectId();
			String[] sClassEndItem= new String[sObjectIds.size()];
			// The array keeps the request order, one slot per ObjectId. For an empty list it stays
			// at length 0 and is still passed on.
			if (sObjectIds != null && !sObjectIds.isEmpty()) {
				int i=0;
				for (Iterator<com.lanvebex.apps.library.jaxb.ObjectId> it = sObjectIds.iterator(); it.hasNext();) {
					com.lanvebex.apps.library.jaxb.ObjectId objectId = it.next();
					sClassEndItem[i]= objectId.getId();
					i++;
				}
			}
			// Both parents are required and are trimmed, so ids sent with surrounding spaces still
			// resolve.
			com.matrixone.apps.classification.Classification.reclassify(context, sClassEndItem,oldParent.trim(),newParent.trim());
			return Response.ok().build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}		
		}
	
	/**
	 * @apiName GetParentLibrary
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription It shows the details of the parent library of the specified Classified Item object.	
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {identifier} id Identifier of the specified type object to display the parent library of it.
	 * 
	 * @apiSuccess (Success 200) {String} libraryName Library Name of the library.
	 * @apiSuccess (Success 200) {String} id Object ID of the library.
	 * @apiSuccess (Success 200) {String} family Family of the library.
	 * @apiSuccess (Success 200) {String} schema Schema of the library .
	 * @apiSuccess (Success 200) {String} typeDesc Type Description of the library.
	 * @apiSuccess (Success 200) {String} type Object type of the library.
	 * @apiSuccess (Success 200) {String} name Object name of the library.
	 * @apiSuccess (Success 200) {String} revision Revision of the library.
	 * @apiSuccess (Success 200) {String} originator Object owner name of the library.
	 * @apiSuccess (Success 200) {String} Description Description of the library.
	 * @apiSuccess (Success 200) {String} Title Title of the library.
	 * @apiSuccess (Success 200) {String} currentAccessDesc Current access of the library.
	 * @apiSuccess (Success 200) {String} vault Attribute Name of library.
	 * @apiSuccess (Success 200) {String} ownerNativeOwner Owner name of the library.
	 * @apiSuccess (Success 200) {String} ownerOrganization Organization name of the library.
	 * @apiSuccess (Success 200) {String} ownerCollabSpace Collabspace name of the library.
	 *  
	 * 
	 * @apiSuccessExample Success-Response:
	 *     &#123;
		 *       &#123;
		 *       	"libraryName": "Test Simple Library",
		 * 			"id": "1256.15270.3197.428",
		 *        	"family": "Category",
		 *        	"schema": "Library",
		 *        	"typeDesc": "Library",
		 *        	"type": "Library",
		 *        	"name": "Test Simple Library",
		 *        	"revision": "-",
		 *        	"originator": "user1",
		 *        	"description": "",
		 *        	"title": "",
		 *        	"currentAccessDesc": "Modify, Read, Checkout, Display Connection, Exclude Connection, Include Connection, Include In Object, Change Ownership, Show, Display Impact on Ownership, Revise, ChangeName, Create, ChangeType",
		 *        	"vault": "database",
		 *        	"ownerNativeOwner": "user1",
		 *        	"ownerOrganization": "",
		 *        	"ownerCollabSpace": ""
		 *      &#125;
	 *     &#125;
	 */
	@GET
	@Path("/{id}/parentLibrary")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response GetParentLibrary(@Context HttpServletRequest request,
			@PathParam("id") String sId) throws Exception{
		
		try {
			matrix.db.Context context		= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList sLibraryList=new MapList();
			sLibraryList= (MapList) JPO.invoke(context,LibraryCentralResourceConstants.LIBRARY_CENTRAL_UTIL_JPO, null, "getParentLibrary",	new String[] { sId },MapList.class);
			List<com.lanvebex.apps.library.jaxb.Library> sClassList = LibraryCentralResourceUtil.convertToJAXBObjects( sLibraryList, com.lanvebex.apps.library.jaxb.Library.class);
			com.lanvebex.apps.library.jaxb.Libraries jaxbLibraries=new com.lanvebex.apps.library.jaxb.Libraries();
			jaxbLibraries.getLibrary().addAll(sClassList);
			return Response.ok(jaxbLibraries).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}	
	}
	/**
	 * @apiName removeClassifiedItems
	 * @roles (Librarian, Library user, Common Admin, Advanced common user, Basic Common User, GDV Admin)
	 * @apiDescription It removes the Classified Objects from its parent.	
	 * @apiGroup LibBuildingBlockObject
	 * 
	 * @apiParam {none} inJson Object of Physical ID's of the classified objects which needs to be removed from its parent.
	 * @apiSuccessExample Success-Response:
	 * 		 HTTP/1.1 200 OK
	 */
	@POST
	@Path("/removeAllClassification")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public   Response removeClassifiedItems(@Context HttpServletRequest request,
										 com.lanvebex.apps.library.jaxb.ObjectIds inJson
						) throws Exception {
		Response res;
		// Authentication happens before the try block, so its failure is not mapped to the 400
		// response built below.
		matrix.db.Context context = authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
		Locale strLocale = new Locale("en-US");
		try
		{
			List<com.lanvebex.apps.library.jaxb.ObjectId> objectIds=inJson.getObjectId();
			// Only the first Accept-Language entry is used. For example, "fr-FR,fr;q=0.9" gives
			// "fr-FR". It sets the context locale and also localizes the error message.
			String str = request.getHeader("Accept-Language");
	    	if (str != null && !"".equals(str)) {
	    	  strLocale = new Locale(str.split(",")[0]);
	    	  context.setLocale(strLocale);
	    	}	
			// A null or empty id list skips all work and reaches the plain 200 at the end of the
			// method.
			if (objectIds != null && !objectIds.isEmpty()) {
				StringList cantModify = new StringList();
				// Each object gets its own transaction. A failure rolls back only that object's
				// disconnects, and the other objects are still committed.
				for (Iterator<com.lanvebex.apps.library.jaxb.ObjectId> it = objectIds.iterator(); it.hasNext();) {
	
					com.lanvebex.apps.library.jaxb.ObjectId objectId = it.next();
					boolean blnerror=false;
					String sObjId= objectId.getId();
					DomainObject parentObject =new DomainObject(sObjId);
					try
					{
						ContextUtil.startTransaction(context, true);
						// One level, to-side only, General Class parents only, and limit 0 (no
						// cap). This returns every class the object is classified under through
						// Classified Item.
						MapList mlRelatedObjects = parentObject.getRelatedObjects(context,
								LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM,
								LibraryCentralConstants.TYPE_GENERAL_CLASS, new StringList("physicalid"),
								null, true, false, (short) 1, null, null, 0);
						RelationshipType relationshipType = new RelationshipType(
								LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM);
						for (Iterator relatedIterator = mlRelatedObjects.iterator(); relatedIterator.hasNext();) {
								Map info = (Map) relatedIterator.next();
								String sPhysicalId = (String) info.get("physicalid");
								DomainObject objRelatedPart = new DomainObject(sPhysicalId);
								try{
									// The class is the from end of the Classified Item
									// relationship and the item is the to end, which is why isFrom
									// is true.
									objRelatedPart.disconnect(context, relationshipType, true,parentObject);
								}
								catch(Exception e){
									// After an abort the transaction is gone. The loop must stop,
									// and blnerror must block the commit below.
									cantModify.add(sObjId);
									blnerror=true;
									ContextUtil.abortTransaction(context);
									break;
								}
								
						}
						if(blnerror==false)
						{
							ContextUtil.commitTransaction(context);
						}
					}
					catch(Exception e)
					{
						// This covers failures outside the disconnect loop, such as
						// getRelatedObjects, and records the id the same way.
						cantModify.add(sObjId);
						ContextUtil.abortTransaction(context);
					}

				}
				// A partial failure still returns HTTP 200. The body is the localized message
				// followed by the StringList form of the failed ids, e.g. "...[id1, id2]".
				if(cantModify.size()>0)
				{
					Map mapErrorMsg = new HashMap();
					String strMessage = EnoviaResourceBundle.getProperty(context, "emxLibraryCentralStringResource", strLocale,"emxLibraryCentral.Message.CannotRemoveMessage");
					mapErrorMsg.put("ErrorMessage", strMessage+cantModify.toString());
					res =  Response.ok(mapErrorMsg).build();
				}
				else
				{
					res =  Response.ok().build();
				}
				return res;

			}

		}catch(WebApplicationException e){
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure becomes a no-cache 400 whose JSON body comes from the
			// RemoveContent error mapping in the request locale.
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping.getJsonObject(context, "RemoveContent", e,strLocale).toString(),
					HttpServletResponse.SC_BAD_REQUEST,"");
			

		}
		return Response.ok().build();


	}
	@POST
	@Path("/addMultipleClassification")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response classifyMultiple(@Context HttpServletRequest request, 
			String jsonObj) throws WebApplicationException {
		try {
			matrix.db.Context context		= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			JsonObject jsonInputObject = JsonServices.getJsonObject(jsonObj);
			// Both arrays are required. Their elements must be JSON strings, because getString
			// throws ClassCastException otherwise.
			if( !( jsonInputObject.containsKey("Classes") && jsonInputObject.containsKey("ClassifyItems") ) ) {
				throw new Exception("Invalid Payload!");
			}

			JsonArray classIds = jsonInputObject.getJsonArray("Classes");
			JsonArray proposedEndItems = jsonInputObject.getJsonArray("ClassifyItems");
			String[] proposedEndItemIds= new String[proposedEndItems.size()];
			for(int i=0; i<proposedEndItems.size(); i++) {
				proposedEndItemIds[i] = proposedEndItems.getString(i);
			}

			Map output = new HashMap();
			List failedIds = new ArrayList();
			List successIds = new ArrayList();

			String errorMessage="";
			// Each class is tried on its own, so one failing class does not stop the rest. Every
			// class receives the full item list.
			for(int i=0; i< classIds.size(); i++) {
				String className = classIds.getString(i);
				try {
					com.matrixone.apps.library.Classification.addEndItems(context
							, className
							, proposedEndItemIds);
					successIds.add(className);

				} catch (Exception  e) {
					e.printStackTrace();
					// Only the last failure's message is kept. With several failed classes,
					// errorMsg describes just one of them.
					errorMessage = e.getLocalizedMessage();
					failedIds.add(className);
				}
			}
			
			output.put("successIds", successIds);
			output.put("failedIds", failedIds);
			output.put("errorMsg", errorMessage);
			// The status is 200 even if every class failed, so callers must read failedIds.
			return Response.ok(output).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));           
		}
	}
	
	
	
	/*	To get all attribute groups with their attributes for a provided obj id
	 */
	@GET
	@Path("/{id}/getAllClassesAndAttributes")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public  Response GetAllClassesAndAttributes(@Context HttpServletRequest request,
			@PathParam("id") String sGivenObjectId) throws Exception{
		try {
			// Only the first Accept-Language entry is kept. It localizes the attribute output but
			// is not set on the context.
			Locale strLocale = new Locale("en-US");
        	String str = request.getHeader("Accept-Language");
        	if (str != null && !"".equals(str)) {
        	  strLocale = new Locale(str.split(",")[0]);
        	}
			matrix.db.Context context	= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			DomainObject doLibObj = new DomainObject(sGivenObjectId.trim());
			// Passing null as the class id asks for the attribute groups of all classes. The other
			// endpoint passes one classId to narrow this down.
			JsonArrayBuilder resultObjBuilder = ClassificationAttributeUtil.getClassesAndAttributes(context, sGivenObjectId, doLibObj, strLocale,null);
			return Response.ok(resultObjBuilder.build().toString()).build();
			
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	@POST
    @Path("/checkModifyAccess")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response checkModifyAccess(@Context HttpServletRequest request, 
            String jsonObj) throws WebApplicationException {
        try {
        	Map output = new HashMap();
        	List modifyList = new ArrayList();
        	List notModifyList = new ArrayList();
            matrix.db.Context context         = authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
            JsonObject jsonInputObject = JsonServices.getJsonObject(jsonObj);
          
            // The payload must hold an "objectIds" array of strings, e.g. {"objectIds":["a","b"]}.
            JsonArray objectIds = jsonInputObject.getJsonArray("objectIds");
            Datacollection dc = new Datacollection();
            List dos = new ArrayList();
            for(int i=0; i< objectIds.size(); i++) {
                Dataobject dobj = new Dataobject();
                String id= objectIds.getString(i);
                dobj.setId(id);
                dos.add(dobj);
            }
            dc.getDataobjects().addAll(dos);

            List<com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select> selects = new ArrayList();

            // One bus select asks whether the current user has modify access. Its result is stored
            // under the key "hasAccess".
            selects.add(new com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select("hasAccess", "current.access[modify]" 
                    , ExpressionType.BUS, null, false) ) ;

           Datacollection dcResult = ObjectUtil.print(context, dc, null, selects, false);
            dcResult.getDataobjects().forEach(i->{
            	// Only the exact string "TRUE" counts as modifiable. Any other value, or a missing
            	// one, puts the id in unModifiableIds.
            	if( "TRUE".equals(i.getDataelements().get("hasAccess")) ) {
            		modifyList.add(i.getId());
            	} else {
            		notModifyList.add(i.getId());
            	}
            });
            output.put("unModifiableIds", notModifyList);
            output.put("modifiableIds", modifyList);
			return Response.ok(output).build();
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));           
		}
    }
	
	@POST
	@Path("/getAttributesOfObjectForClass")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAttributesOfObjectForClass(@Context HttpServletRequest request, 
    		String jsonObj) throws WebApplicationException {
        try {
        	matrix.db.Context context	= authenticate(request,new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
        	JsonObject jsonInputObject = JsonServices.getJsonObject(jsonObj);
        	Locale strLocale = new Locale("en-US");
        	// Both classId and objId are required. If either is missing, a null is dereferenced
        	// and the request fails through the generic catch.
        	JsonString classId 	= jsonInputObject.getJsonString("classId");
        	String objId 	= jsonInputObject.getJsonString("objId").getString();
        	String str = request.getHeader("Accept-Language");
        	if (str != null && !"".equals(str)) {
        	  strLocale = new Locale(str.split(",")[0]);
        	}
			hasLibraryUserRole(context);
			DomainObject doLibObj = new DomainObject(objId.trim());
			// Unlike GetAllClassesAndAttributes, the class id restricts the result to the
			// attribute groups of that one class.
			JsonArrayBuilder resultObjBuilder = ClassificationAttributeUtil.getClassesAndAttributes(context, objId, doLibObj, strLocale,classId.getString());
			return Response.ok(resultObjBuilder.build().toString()).build();
			
		}catch(WebApplicationException e){
			throw e;
		}catch(Exception e){
			throw new WebApplicationException(sendWebApplicationException(e));
		}

	}
}
