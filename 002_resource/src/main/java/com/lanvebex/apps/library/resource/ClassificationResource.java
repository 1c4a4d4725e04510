/*
 * Serves REST endpoints under /class for reading and changing classifications: their details,
 * sub-classes, parents, classified items, attribute groups, attribute values and reference
 * documents, plus library export and import. Every endpoint first calls authenticate with the
 * library product trigram to get a database context, and most then check the library user role for
 * reads or the librarian role for writes. The work is handed to JPO programs, Classification
 * objects or helper utilities, and MapList results are turned into JAXB beans by
 * LibraryCentralResourceUtil.convertToJAXBObjects. Errors go one of two ways: a
 * WebApplicationException built by sendWebApplicationException, or a no-cache HTTP 200 JSON body
 * from LibraryAuthServices_errorMapping. Writes that touch several objects run inside ContextUtil
 * transactions, and some run under a pushed context that is popped again in a finally block.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.jaxb.Association;
import com.lanvebex.apps.library.jaxb.AtrGrpAssociation;
import com.lanvebex.apps.library.jaxb.Attribute;
import com.lanvebex.apps.library.jaxb.AttributeGroup;
import com.lanvebex.apps.library.jaxb.AttributeGroups;
import com.lanvebex.apps.library.jaxb.AttributeRequest;
import com.lanvebex.apps.library.jaxb.Attributes;
import com.lanvebex.apps.library.jaxb.Class;
import com.lanvebex.apps.library.jaxb.Classes;
import com.lanvebex.apps.library.jaxb.ClassifiedItem;
import com.lanvebex.apps.library.jaxb.ClassifiedItems;
import com.lanvebex.apps.library.jaxb.Library;
import com.lanvebex.apps.library.jaxb.LibraryExchange;
import com.lanvebex.apps.library.jaxb.ObjectId;
import com.lanvebex.apps.library.jaxb.ObjectIds;
import com.lanvebex.apps.library.jaxb.Objects;
import com.lanvebex.apps.library.resource.service.ClassificationResourceService;
import com.lanvebex.apps.library.resource.util.ClassificationAttributeUtil;
import com.lanvebex.apps.library.resource.util.LibraryAuthServices_errorMapping;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.apps.library.resource.util.LibraryCentralResourceUtil;
import com.lanvebex.apps.library.resource.util.LibraryExchangeUtil;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.library.Classification;
import com.matrixone.apps.library.ClassificationUtils;
import com.matrixone.apps.library.LibraryCentralConstants;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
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
import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Access;
import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.JPO;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Root resource for the /class path. authenticate, the role checks and sendWebApplicationException
 * are not declared here, so they come from LibraryCentralRESTService, which also supplies the
 * static buildResponseWithNoCache.
 */
@Path("/class")
public class ClassificationResource extends LibraryCentralRESTService {
	/**
	 * Only modifyClassificationAttributeValues uses this logger, to record skipped objects,
	 * unknown attributes, the MQL built and any exceptions it catches.
	 */
	private final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationResource.class);

	/***
	 * Get the details of a class.
	 * @param id : Physical id of class
	 * @return Class object containing details
	 * @throws Exception the exception
	 */
	@GET
	@Path("/{id}")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getClass(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		// The same try/catch shape recurs in most endpoints. A WebApplicationException from inside
		// the try is passed on unchanged so its response is kept, and any other exception is
		// wrapped through sendWebApplicationException.
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			// getLBCObject returns the details of one object as a single Map keyed by property
			// name.
			Map classInfo = (Map)JPO.invoke(context,"emxLibraryCentralUtil",null,"getLBCObject",new String[]{id},Map.class);
			MapList classList = new MapList();
			// The converter works on a list, so the single map is wrapped in a one-element
			// MapList. get(0) below then takes the only bean back out.
			classList.add(classInfo);
			return Response.ok(LibraryCentralResourceUtil.convertToJAXBObjects(classList, Class.class).get(0)).build();
		}catch(WebApplicationException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new WebApplicationException(sendWebApplicationException(ex));
		}
	}
	
	/*
	 * finds all classes
	 */
	@GET
	@Path("/classes")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getAllClasses(@Context HttpServletRequest request) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);			
			MapList classes = new MapList();
			// The empty MapList from the line above is simply replaced by the JPO result.
			// getAllClassesUsingREST is invoked with no arguments.
			classes = (MapList)JPO.invoke(context,"emxLibraryCentralUtil",null,"getAllClassesUsingREST",null,MapList.class);			
					
			Classes clazzBean = new Classes();
			final List<Class> clazzObjects = LibraryCentralResourceUtil.convertToJAXBObjects(classes, Class.class);
			// The converted beans go into the Classes wrapper's clazz list, which is the
			// collection that gets serialized as XML or JSON.
			clazzBean.getClazz().addAll(clazzObjects);
			return Response.ok(clazzBean).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}		
		
	}
	
	/***
	 * Get list of classes of a class.
	 * @param id : Physical id of class
	 * @return List of Class objects
	 * @throws Exception the exception
	 */
	
	@GET
	@Path("/{id}/classes")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getClasses(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList classes = new MapList();
			// The JPO receives the class physical id as its only argument and returns one map per
			// sub-class.
			classes = (MapList)JPO.invoke(context,"emxLibraryCentralUtil",null,"getSubClassesUsingREST",new String[]{id},MapList.class);			
					
			Classes clazzBean = new Classes();
			final List<Class> clazzObjects = LibraryCentralResourceUtil.convertToJAXBObjects(classes, Class.class);
		    clazzBean.getClazz().addAll(clazzObjects);
			return Response.ok(clazzBean).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Get list of end items of a class.
	 * @param id : Physical id of class
	 * @return List of Item objects
	 * @throws Exception the exception
	 */
	@GET
	@Path("/{id}/classifiedItems")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getEndItems(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList classifiedItems = new MapList();
			// getEndItems returns one map per item classified under the class, and each map
			// becomes a ClassifiedItem bean.
			classifiedItems = (MapList)JPO.invoke(context,"emxLibraryCentralUtil",null,"getEndItems",new String[]{id},MapList.class);
			ClassifiedItems objEndItems = new ClassifiedItems();
			final List<ClassifiedItem> classifiedItem = LibraryCentralResourceUtil.convertToJAXBObjects(classifiedItems, ClassifiedItem.class);
			objEndItems.getClassifiedItem().addAll(classifiedItem);
			return Response.ok(objEndItems).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}	
	
	/***
	 * Get list of Attribute Group objects of a class/library.
	 * @param id : Physical id of class
	 * @return List of Attribute Group objects
	 * @throws Exception the exception
	 */
	@GET 
	@Path("/{id}/attributeGroups")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response getAttributeGroups(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList attributeGroups = new MapList();
			// This JPO method takes its arguments through JPO.packArgs, so the id goes in a map
			// under the key "objectId" rather than as a plain string array.
			Map mpArguments = new HashMap();
			mpArguments.put("objectId", id);
			attributeGroups = (MapList)JPO.invoke(context,"emxLibraryCentralClassificationAttributes",null,"getClassificationAttributes",JPO.packArgs(mpArguments),MapList.class);
			final List<AttributeGroup> attributeGroup = LibraryCentralResourceUtil.convertToJAXBObjects(attributeGroups, AttributeGroup.class);
			AttributeGroups objAttrGroups = new AttributeGroups();
			objAttrGroups.getAttributeGroup().addAll(attributeGroup);
			return Response.ok(objAttrGroups).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}		
		
	}
	
	/***
	 * Get list of Attribute Group objects and Association objects of a class for Library Export.
	 * @param objRequest : request holding the physical ids of classifications
	 * @return Library Exchange object containing Attributes Groups and Associations
	 * @throws Exception the exception
	 */
	@POST
	@Path("/libraryExport")
	@Consumes({ MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Response libraryExport(@Context HttpServletRequest request, AttributeRequest objRequest) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			LibraryExchange objExchange = new LibraryExchange();
			// The response echoes the request id and is tagged with the operation type
			// "GetAttributeGroups".
			objExchange.setId(objRequest.getId());
			objExchange.setType("GetAttributeGroups");
			Map mpArguments = new HashMap();
			HashMap atrGrpMap = new HashMap();
			mpArguments.put("physicalIdList", objRequest.getClassificationIDsList());
			// The returned HashMap is keyed by classification id, and each value is the MapList of
			// attribute groups for that classification.
			atrGrpMap = (HashMap)JPO.invoke(context,"emxLibraryCentralClassificationAttributes",null,"getLibraryExportAttributes",JPO.packArgs(mpArguments),HashMap.class);
		
			List<AttributeGroup> grpList = new ArrayList<AttributeGroup>();
			List<String> nameList = new ArrayList<String>();
			List<Association> associationList = new ArrayList<Association>();
			
			// Each entry adds its groups to a shared, de-duplicated group list and adds one
			// Association for its classification. For example, A with [G1,G2] and B with [G2,G3]
			// give the groups G1,G2,G3 and the associations A:[G1,G2] and B:[G2,G3].
			for(Map.Entry grp : ((Set<Map.Entry>) atrGrpMap.entrySet())) {
			
				MapList atrMapList = (MapList)grp.getValue();
				final List<AttributeGroup> atrGrpObjects = LibraryCentralResourceUtil.convertToJAXBObjects(atrMapList, AttributeGroup.class);
				for (AttributeGroup atrGrp : atrGrpObjects) {
					// De-duplication is by group name, and the first bean seen for a name is kept.
					// Because the outer map is a HashMap, which classification supplies that bean
					// depends on the map's iteration order.
					if (!nameList.contains(atrGrp.getName())) {
						nameList.add(atrGrp.getName());
						grpList.add(atrGrp);
					}
				}
				
				Association associations = new Association();
				// The map key is the classification id; the cast to String assumes the JPO used
				// string keys.
				associations.setClassificationID((String)grp.getKey());
				
				List<AtrGrpAssociation> atrassociationsList = new ArrayList<AtrGrpAssociation>();
				Iterator atrmlitr	= atrMapList.iterator();
				while(atrmlitr.hasNext()) {
					HashMap atrMap	=	(HashMap) atrmlitr.next();
					// A group map with no "name" key still yields an association entry, with an
					// empty name.
					String name	= "";
	            	String nameNC	= "name";
	            	if(atrMap.containsKey(nameNC)) {
	            		name = (String)atrMap.get(nameNC);
	            	}
	            	
	            	//Create a XML node now
	            	AtrGrpAssociation atrassociations = new AtrGrpAssociation();
	            	atrassociations.setName(name);
	            	atrassociationsList.add(atrassociations);
	            	
	            	
				}
				associations.setAttributeGroups(atrassociationsList);
				associationList.add(associations);
				
			}	
			
			objExchange.setAttributeGroups(grpList);
			objExchange.setAssociations(associationList);
			
			return Response.ok(objExchange).build();
				
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			// The stack trace is printed to standard error before the exception is wrapped.
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	
	/***
	 * Add Attribute Group objects and Association objects to set on a class for Library Import.
	 * @param ImportGroup : Library Exchange object 
	 * @return Library Exchange object with Global status and Status Code
	 * @throws Exception the exception
	 */
	@POST
	@Path("/libraryImport")
	@Consumes({ MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Response libraryImport(@Context HttpServletRequest request, LibraryExchange ImportGroup) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			LibraryExchange objExchange = new LibraryExchange();
			objExchange.setId(ImportGroup.getId());
			// The import response is tagged "SetAttributeGroups" and starts from a fresh exchange
			// object. Only its id is copied from the request.
			objExchange.setType("SetAttributeGroups");
			List AttributeGrps = ImportGroup.getAttributeGroups();
			List Associations = ImportGroup.getAssociations();
			List ObjExchangeGroups = objExchange.getAttributeGroups();
			List ObjExchangeAssociation = objExchange.getAssociations();
			
			// Groups are processed before associations. Both calls receive the response exchange
			// object, and its global status is read once they return.
			LibraryExchangeUtil.processAttributeGroups(context, AttributeGrps, ObjExchangeGroups, objExchange);
			LibraryExchangeUtil.processAssociations(context, Associations, ObjExchangeAssociation, objExchange);

			// An empty global status means neither step recorded one, so the import is reported as
			// "OK". Any status already set is left as it is.
			if(objExchange.getGlobalStatus().equals("")){
				objExchange.setGlobalStatus("OK");
			}
			return Response.ok(objExchange).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Get the immediate parent of a class, which is either a class or a library.
	 * @param id : Physical id of class
	 * @return Class or Library object containing details
	 * @throws Exception the exception
	 */
	@GET
	@Path("/{id}/parent")
	@Produces({ MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Response getParent(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			// getParent returns one map whose "isLibrary" entry tells whether the parent is a
			// library or a class.
			Map classInfo = (Map)JPO.invoke(context,"emxLibraryCentralUtil",null,"getParent",new String[]{id},Map.class);
			MapList classList = new MapList();
			classList.add(classInfo);
			String isLibrary = (String)classInfo.get("isLibrary");
			// Only the value "false" (in any case) produces a Class bean. Every other value is
			// converted as a Library bean.
			if(isLibrary.equalsIgnoreCase("false")) {
				return Response.ok(LibraryCentralResourceUtil.convertToJAXBObjects(classList, Class.class).get(0)).build();
			}
			else {
				return Response.ok(LibraryCentralResourceUtil.convertToJAXBObjects(classList, Library.class).get(0)).build();
			}			
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Creates a new class and returns the location of the new class or an error
	 * @param newClazzObj Class JAXB Bean object containing type and name
	 * @return success or failure in response
	 * @throws Exception
	 */
	@POST
	@Path("/create")
	@Consumes({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response createClassification(@Context HttpServletRequest request,Class newClazzObj) throws Exception {
		try {	
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			// Creating needs the librarian role, while the read endpoints above need only the
			// library user role.
			hasLibrarianRole(context);
			// Sanitize the name
			checkStringForBadChars(context, newClazzObj.getName());
			Map inputMap = new HashMap();
			inputMap.put("type", newClazzObj.getType());
			inputMap.put("name", newClazzObj.getName());
			// createLBCObjectUsingREST gets the type and name packed in a map and returns the id
			// of the new object as a string.
			String sReturn = (String)JPO.invoke(context,"emxLibraryCentralCommon",null,"createLBCObjectUsingREST",JPO.packArgs(inputMap), String.class);		
			// The reply is 201 Created with a relative Location of "class/<returned id>". JAX-RS
			// resolves a relative location against the application's base URI.
			return Response.created(URI.create("class/"+sReturn)).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}	
	
	/**
	 * Adds existing items to the class at id through ClassificationResourceService and returns
	 * that service's result as the JSON entity. No role check is made here beyond authentication.
	 */
	@POST
	@Path("/{id}/addItemsV2")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response addItemsV2(@Context HttpServletRequest request, @PathParam(value = "id") String id, ObjectIds endItemIds) throws Exception {

		// The locale is built from the first entry of Accept-Language. For example,
		// "fr-FR,fr;q=0.9" gives new Locale("fr-FR"), and a missing or blank header leaves the
		// "en-US" default.
		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}

		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			// A null context is reported as HTTP 200 with a JSON body
			// {"status":"failure","error":message} rather than as an HTTP error status.
			if (context == null) {
				String message = "This content is no longer accessible. Refresh the widget. The object may have been deleted or you may no longer have the required access.";
				JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
				objectBuilder.add("status", "failure");
				objectBuilder.add("error", message);
				return LibraryCentralRESTService.buildResponseWithNoCache(true, objectBuilder.build().toString(),
						HttpURLConnection.HTTP_OK, "");
			}

			List<ObjectId> endItemIdsList = endItemIds.getObjectId();

			// The ids are copied in list order into an array of the same size. An empty list gives
			// an empty array, which is still passed on.
			String[] objectIds = new String[endItemIdsList.size()];
			if (!endItemIdsList.isEmpty()) {
				Iterator<ObjectId> iterator = endItemIdsList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					objectIds[i] = iterator.next().getId();
					i++;
				}
			}
			
			// The service reads the target class from "parentId" and the items from "childIds".
			HashMap inputMap = new HashMap();
			inputMap.put("parentId", id);
			inputMap.put("childIds", objectIds);
			
			return Response.ok(
					ClassificationResourceService.addItems(context,inputMap)
					).build();

		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			// To map the error, this path calls authenticate again for a context, because the one
			// from the try is out of scope here. The "AddContent" key selects the message set in
			// the requested locale.
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping
							.getJsonObject(
									authenticate(request,
											new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM }),
									"AddContent", e, locale)
							.toString(),
					HttpURLConnection.HTTP_OK, "");
		}
	}
	
	/***
	 * Adds an existing list of end items to a class in LBC
	 * @param id Physical Id of the class to which end items need to be added
	 * @param endItemIds Object Ids of the end items
	 * @return Response object
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/addItems")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response addItems(@Context HttpServletRequest request, @PathParam(value = "id") String id, ObjectIds endItemIds) throws Exception {

		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}

		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			if (context == null) {
				String message = "This content is no longer accessible. Refresh the widget. The object may have been deleted or you may no longer have the required access.";
				JsonObject objectBuilder = Json.createObjectBuilder().add("status", "failure")
						.add("error", message).build();
				return LibraryCentralRESTService.buildResponseWithNoCache(true, objectBuilder.toString(),
						HttpURLConnection.HTTP_OK, "");
			}

			List<ObjectId> endItemIdsList = endItemIds.getObjectId();

			// Each ObjectId contributes its id string, in request order.
			String[] endItems = new String[endItemIdsList.size()];
			if (endItemIdsList != null && !endItemIdsList.isEmpty()) {
				Iterator<ObjectId> iterator = endItemIdsList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					endItems[i] = iterator.next().getId();
					i++;
				}
			}

			// The class id is given both to the Classification constructor and, as "classId", to
			// the packed arguments the method reads.
			Classification lcClass = new Classification(id);
			HashMap mpArguments = new HashMap();
			mpArguments.put("classId", id);
			mpArguments.put("endItemIds", endItems);

			lcClass.addClassifiedItemsUsingREST(context, JPO.packArgs(mpArguments));
			// Success returns an empty 200. Failures below come back as a 200 JSON error body from
			// the "AddContent" mapping.
			return Response.ok().build();

		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping
							.getJsonObject(
									authenticate(request,
											new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM }),
									"AddContent", e, locale)
							.toString(),
					HttpURLConnection.HTTP_OK, "");
		}
	}
	
	
	/***
	 * Adds an existing list of end items to a class in LBC, running the addition with a pushed context.
	 * @param id Physical Id of the class to which end items need to be added
	 * @param endItemIds Object Ids of the end items
	 * @return Response object
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/addItemsFromNative")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response addItemsFromNative(@Context HttpServletRequest request, @PathParam(value = "id") String id, ObjectIds endItemIds) 
			throws Exception {

		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		// This flag records whether pushContext ran, so that the finally block pops only a context
		// that was actually pushed.
		Boolean pushedContext = Boolean.valueOf(false);
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}
		
		// The context is declared outside the try so that the catch and finally blocks can still
		// use it.
		matrix.db.Context context = null;
			    
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			if (context == null) {
				String message = "This content is no longer accessible. Refresh the widget. The object may have been deleted or you may no longer have the required access.";
				JsonObject objectBuilder = Json.createObjectBuilder().add("status", "failure")
						.add("error", message).build();
				return LibraryCentralRESTService.buildResponseWithNoCache(true, objectBuilder.toString(),
						HttpURLConnection.HTTP_OK, "");
			}

			List<ObjectId> endItemIdsList = endItemIds.getObjectId();

			String[] endItems = new String[endItemIdsList.size()];
			if (endItemIdsList != null && !endItemIdsList.isEmpty()) {
				Iterator<ObjectId> iterator = endItemIdsList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					endItems[i] = iterator.next().getId();
					i++;
				}
			}

			Classification lcClass = new Classification(id);
			HashMap mpArguments = new HashMap();
			mpArguments.put("classId", id);
			mpArguments.put("endItemIds", endItems);

			// The context is pushed just before the addition, and the flag is set right after. An
			// exception thrown earlier therefore leaves nothing to pop.
			ContextUtil.pushContext(context);
			pushedContext = true;
			lcClass.addClassifiedItemsUsingREST(context, JPO.packArgs(mpArguments));

			return Response.ok().build();

		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			// This path maps the error with the context obtained in the try, unlike addItems,
			// which calls authenticate again.
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping
							.getJsonObject(context, "AddContent", e, locale)
							.toString(),
					HttpURLConnection.HTTP_OK, "");
		}
		finally
		{
			// The pop happens whether the addition succeeded, failed, or an early return was taken
			// after the push.
			if(pushedContext)
				ContextUtil.popContext(context);
				
		}
	}


	
	/***
	 * Adds a list of Attribute groups to a class/library in LBC
	 * @param id Physical Id of LBC object to which attribute groups need to be added
	 * @param ids Object Ids containing Attribute group Object Ids
	 * @return Response object
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/addAttributeGroups")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response addAttributeGroups(@Context HttpServletRequest request, @PathParam(value="id") String id, ObjectIds ids) throws Exception {
		try {
			

			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			// Every id in the body is collected into a StringList, with no check for empty or
			// duplicate ids.
			List<ObjectId> idList = ids.getObjectId();
			Iterator<ObjectId> iterator = idList.iterator();
			StringList attibuteGroupList = new StringList();

			while (iterator.hasNext()) {
				ObjectId objectId = iterator.next();
				attibuteGroupList.add(objectId.getId());
			}

			// This is the Classification class from the classification package, not the library
			// one imported at the top, and it works on attribute groups directly by id.
			com.matrixone.apps.classification.Classification classObj = new com.matrixone.apps.classification.Classification(id);
			classObj.addAttributeGroups(context, attibuteGroupList);
			return Response.ok().build();
		}
		catch (WebApplicationException exception) {
			ResponseBuilder builder = Response.serverError();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity(exception.getMessage());
			throw new WebApplicationException(builder.build());
		}
		catch (Exception exception) {
			throw exception;
		}
	}
	
	
	/***
	 * Remove a list of Attribute groups from a class/library
	 * @param id Physical Id of LBC object from which attribute groups need to be removed
	 * @param ids Object Ids containing Attribute group Object Ids which need to be removed
	 * @return Response object
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/removeAttributeGroups")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response removeAttributeGroups(@Context HttpServletRequest request, @PathParam(value="id") String id, ObjectIds ids) throws Exception {
		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			// The ids are gathered the same way as in addAttributeGroups, and all of them are
			// removed in one call.
			List<ObjectId> idList = ids.getObjectId();
			Iterator<ObjectId> iterator = idList.iterator();
			StringList attibuteGroupList = new StringList();

			while (iterator.hasNext()) {
				ObjectId objectId = iterator.next();
				attibuteGroupList.add(objectId.getId());
			}

			com.matrixone.apps.classification.Classification classObj = new com.matrixone.apps.classification.Classification(id);
			classObj.removeAttributeGroups(context, attibuteGroupList);
			return Response.ok().build();
		}
		catch (WebApplicationException exception) {
			ResponseBuilder builder = Response.serverError();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity(exception.getMessage());
			throw new WebApplicationException(builder.build());
		}
		catch (Exception exception) {
			throw exception;
		}

	}
	
	/**
	 * Attaches existing classes given in the body as children of the class or library at id,
	 * through the library Classification's addClassification. The parent goes in "parentId" and
	 * the child ids in "classIds".
	 */
	@POST
	@Path("/{id}/addClasses")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response addClassification(@Context HttpServletRequest request, @PathParam(value = "id") String id, ObjectIds idList)
			throws Exception {

		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			List<ObjectId> idIterator = idList.getObjectId();
			// The array is sized from the list, so an empty body gives an empty "classIds" array.
			String[] classificationIdList = new String[idIterator.size()];
			if (idIterator != null && !idIterator.isEmpty()) {
				Iterator<ObjectId> iterator = idIterator.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					classificationIdList[i] = iterator.next().getId();
					i++;
				}
			}
			Classification lcClass = new Classification(id);
			HashMap mpArguments = new HashMap();
			mpArguments.put("parentId", id);
			mpArguments.put("classIds", classificationIdList);
			lcClass.addClassification(context, JPO.packArgs(mpArguments));
			return Response.ok().build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Delete a class
	 * @param id : Physical id of class
	 * @return success or failure Response
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/delete")
	public Response deleteClass(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		
		// The locale is only used to localize the "DeleteClass" error body.
		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}

		try {
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibrarianRole(context);
			// deleteLBCObjects returns a status string, and the three branches below handle
			// "true", "false" and anything else.
			String sStatus = (String)JPO.invoke(context,"emxLibraryCentralCommon",null,"deleteLBCObjects",new String[]{id},String.class);
			if(sStatus.equalsIgnoreCase("true")) {
				return Response.ok().build();
			} else if(sStatus.equalsIgnoreCase("false")) {
			
				// A "false" result is mapped as a "DeleteClass" error through a fresh Exception
				// that carries no message, and is sent as a no-cache 200 JSON body.
				return LibraryCentralRESTService.buildResponseWithNoCache(true,
						LibraryAuthServices_errorMapping
								.getJsonObject(context, "DeleteClass",new Exception(), locale)
								.toString(),
						HttpURLConnection.HTTP_OK, "");
			}
			else {
				// Any status other than "true" or "false" is answered with 304 Not Modified.
				return Response.notModified().build();
			}
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/**
	 * Detaches the class at id from the parent named in the body by calling reparent on the
	 * parent's classification object. The class id goes in the third position and null in the
	 * other id positions, with the carryOver flag passed through.
	 */
	@POST
	@Path("/{id}/removeClass")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response removeClassification(@Context HttpServletRequest request, @PathParam(value="id") String id, 
			@QueryParam(value="carryOver") String carryOver, ObjectId parentId) throws Exception {
		try {
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibrarianRole(context);

			com.matrixone.apps.classification.Classification classObj = new com.matrixone.apps.classification.Classification(parentId.getId());
			boolean carryOverFlag = false;

			// Handling incorrect carryOver value
			if (carryOver != null && !carryOver.isEmpty() && !carryOver.equals("") && !carryOver.equalsIgnoreCase("null")) {
				// Only "true" in any case sets the flag. For example, "TRUE" gives true, while
				// "yes", "", "null" or no parameter at all give false.
				carryOverFlag = carryOver.equalsIgnoreCase("true");
			}
			classObj.reparent(context, null, id, null, carryOverFlag);
			return Response.ok().build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***Remove a list of Items from a classification
	 * Remove a list of endItems of a class
	 * @param id Physical Id of LBC object from which endItems need to be removed
	 * @param ids Object Ids containing endItem Object Ids which need to be removed
	 * @return Response object
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/removeClassifiedItems")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response removeClassifiedItems(@Context HttpServletRequest request, @PathParam(value = "id") String id, ObjectIds ids)
			throws Exception {

		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}

		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			if (context == null) {
				String message = "This content is no longer accessible. Refresh the widget. The object may have been deleted or you may no longer have the required access.";
				JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
				objectBuilder.add("status", "failure");
				objectBuilder.add("error", message);
				return LibraryCentralRESTService.buildResponseWithNoCache(true, objectBuilder.build().toString(),
						HttpURLConnection.HTTP_OK, "");
			}

			// The no-arg Classification is enough here because the class id is passed straight to
			// removeClassifiedItems.
			Classification classObj = new Classification();

			List<ObjectId> idList = ids.getObjectId();
			Map resultMap = null;
			String blError  = null;
			String errorMsg = null;
			
			// A null or empty id list skips the removal entirely and is answered with 304 Not
			// Modified.
			if (idList != null && !idList.isEmpty()) {
				String[] endItemIdList = new String[idList.size()];
				Iterator<ObjectId> iterator = idList.iterator();
				int j = 0;
				while (iterator.hasNext()) {
					ObjectId objectId = iterator.next();
					endItemIdList[j] = objectId.getId();
					j++;
				}
				// The result map carries "failedCount" along with the optional "blError" and
				// "errorMsg" strings read below.
				resultMap = classObj.removeClassifiedItems(context, endItemIdList, id);
				// Any client tasks the removal left on the context are scanned for a message. If
				// several tasks carry data, the message of the last one wins.
				ClientTaskList ctList = context.getClientTasks();
				Iterator taskIterator = ctList.iterator();
				String taskMsg = null;
				while (taskIterator.hasNext()) {
					ClientTask objClientTask = (ClientTask) taskIterator.next();
					String sTaskData = objClientTask.getTaskData();
					if (UIUtil.isNotNullAndNotEmpty(sTaskData)) {
						// The task data is split on the "#FSMP#" marker. The second part is parsed
						// as JSON and its data.message value is taken.
						String[] fsmp = sTaskData.split("#FSMP#");
						sTaskData = fsmp[1];
						JSONObject jsonObject = new JSONObject(sTaskData);
						jsonObject = jsonObject.getJSONObject("data");
						taskMsg = jsonObject.getString("message");
					}
				}
				
	        int noOfItemsNotRemoved = ((int)resultMap.get("failedCount"));
	        blError                 = (String)resultMap.get("blError");
	        errorMsg				= (String)resultMap.get("errorMsg");
	        // When some items were not removed, one error message is chosen in priority order:
	        // blError, then errorMsg, then the client task message, then the bundle text for
	        // missing access on the parent library.
	        if(noOfItemsNotRemoved > 0){
	        	JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
				if(UIUtil.isNotNullAndNotEmpty(blError)){
					objectBuilder.add("errorMsg",blError);
	        	}else if(UIUtil.isNotNullAndNotEmpty(errorMsg)){
	        		objectBuilder.add("errorMsg",errorMsg);
	        	}else if(UIUtil.isNotNullAndNotEmpty(taskMsg)){
	        		objectBuilder.add("errorMsg",taskMsg);
	        	}else{
	        		String errorMessage = EnoviaResourceBundle.getProperty(context,
							"emxLibraryCentralStringResource", locale, "RemoveContent.NoAccessPrivilegeOnParentLibrary");		
					objectBuilder.add("errorMsg",errorMessage);
	        	}
				// The failure body looks like
				// {"status":"failure","error":{"errorMsg":...,"itemsNotRemovedCount":n}} and is
				// returned with HTTP 200.
				objectBuilder.add("itemsNotRemovedCount", noOfItemsNotRemoved);
				JsonObjectBuilder finalBuilder = Json.createObjectBuilder();
				finalBuilder.add("status", "failure");
				finalBuilder.add("error", objectBuilder);
				return LibraryCentralRESTService.buildResponseWithNoCache(true,
						finalBuilder.build().toString(),
						HttpURLConnection.HTTP_OK, "");
	        }
				// With no failures, the JPO result map itself is returned as the entity.
				return Response.ok(resultMap).build();
			}
			else{
				return Response.notModified().build();
			}
		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			// This catch maps the error under "RemoveContent" with a null locale, unlike the other
			// add and remove paths, which pass the header locale.
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping
							.getJsonObject(
									authenticate(request,
											new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM }),
									"RemoveContent", e, null)
							.toString(),
					HttpURLConnection.HTTP_OK, "");
		}
	}
	
	
	/***
	 * Update the details of a class.
	 * @param id : Physical id of class
	 * @param LBCObject : Updated LBCObject containing modified details of class. Note that only NAME, Title,  Owner and Description are updatable fields
	 * @return :
	 * @throws Exception
	 */
	@POST 
	@Path("/{id}/update")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response update(@Context HttpServletRequest request, @PathParam(value="id") String id, Class LBCObject) throws Exception {
		try {
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibrarianRole(context);
			// The id is always sent. Each of name, title, owner and description is added only when
			// it is non-null, so a body holding only a title gives the map {id, title} and leaves
			// the other fields unchanged.
			Map inputMap = new HashMap();
			inputMap.put("id", id);
			if(null != LBCObject.getName()) {
				inputMap.put("name", LBCObject.getName());
			}
			if(null != LBCObject.getTitle()) {
				inputMap.put("title", LBCObject.getTitle());
			}
			if(null != LBCObject.getOwner()) {
				inputMap.put("owner", LBCObject.getOwner());
			}
			if(null != LBCObject.getDescription()) {
				inputMap.put("description", LBCObject.getDescription());
			}
			// updateLBCObject is invoked with a null return type, and its result is ignored.
			JPO.invoke(context, "emxLibraryCentralCommon", null, "updateLBCObject", JPO.packArgs(inputMap), null);
			return Response.ok().build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * Moves the class at id under the target in the body, inside one transaction. Because
	 * authenticate runs outside the try, the catch can still abort the transaction with that
	 * context.
	 */
	@POST
	@Path("/{id}/moveClass")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response moveClassification(@Context HttpServletRequest request, @PathParam(value="id") String classificationId, 
			@QueryParam(value="carryOver") String carryOver, ObjectId toPhysicalId) throws Exception {

		matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

		try {
			hasLibrarianRole(context);
			com.matrixone.apps.classification.Classification classObj = new com.matrixone.apps.classification.Classification(classificationId);

			// getParent supplies the class's current parent, whose "physicalid" is passed to
			// reparent as the source location.
			Map libraryLocation = (Map)JPO.invoke(context,"emxLibraryCentralUtil",null,"getParent",new String[]{classificationId},Map.class);
			String currentPhysicalId = (String) libraryLocation.get("physicalid");

			boolean carryOverFlag = false;
			// The carryOver rule is the same as in removeClassification: only "true" in any case
			// sets the flag.
			if (carryOver != null && !carryOver.isEmpty() && !carryOver.equals("") && !carryOver.equalsIgnoreCase("null")) {
				carryOverFlag = carryOver.equalsIgnoreCase("true");	
			} 
			// The transaction starts just before reparent and is committed right after it. If
			// reparent fails, the catch aborts it.
			ContextUtil.startTransaction(context,true);
			classObj.reparent(context, classificationId, currentPhysicalId, toPhysicalId.getId(), carryOverFlag);
			ContextUtil.commitTransaction(context);
			return Response.ok().build();
		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * Serves both a preview and the actual move, depending on carryOver. An empty string only
	 * reports counts and inherited-attribute information. Any other value, including an absent
	 * parameter, performs the move, and "true" also copies the inherited attributes onto the class
	 * first.
	 */
	@POST
	@Path("/{id}/moveClassification")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response moveClassInWidget(@Context HttpServletRequest request, @PathParam(value="id") String classificationId, 
			@QueryParam(value="carryOver") String carryOver, ObjectId toPhysicalId) throws Exception {

		matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

		try {
			hasLibrarianRole(context);
			boolean carryOverFlag = false;
			List<String> inheritedArrray = new ArrayList<String>();
			List<String> lostArray = new ArrayList<String>();

			Locale locale = new Locale("en-US");
			String language = request.getHeader("Accept-Language");
			if (language != null && !language.trim().isEmpty()) {
				locale = new Locale(language.split(",")[0]);
			}

			// The map's "physicalid" is the class's present parent. The reparent below uses it as
			// the source location.
			Map libraryLocation = (Map)JPO.invoke(context,"emxLibraryCentralUtil",null,"getParent",new String[]{classificationId},Map.class);
			String currentPhysicalId = (String) libraryLocation.get("physicalid");

			// Handling incorrect carryOver value
			if (carryOver != null && !carryOver.isEmpty() && !carryOver.equals("") && !carryOver.equalsIgnoreCase("null")) {
				carryOverFlag = carryOver.equalsIgnoreCase("true");	
			}

			JsonObjectBuilder data = Json.createObjectBuilder();

			com.matrixone.apps.classification.Classification classObj = new com.matrixone.apps.classification.Classification(classificationId);
			// The count covers the items classified under this class and its sub-classes, and it
			// is reported in every outcome.
			int classEndItemCount = classObj.getRecursiveEndItemCount(context);
			data.add("noOfClassifiedItemsAffected", classEndItemCount);
			// Despite its name, newParent is built from the current parent id. Inherited
			// attributes are looked up only when that parent is a General Class; under any other
			// parent both lists stay empty.
			DomainObject newParent = new DomainObject(currentPhysicalId);
			if(newParent.isKindOf(context,LibraryCentralConstants.TYPE_GENERAL_CLASS)) {
				inheritedArrray = ClassificationAttributeUtil.getInheritedAttributesOnClassMove(context, classificationId, currentPhysicalId);
				// The lost attributes are the inherited ones that the target parent would not
				// supply. The client decides on carryOver from whether this list is empty.
				lostArray =  ClassificationAttributeUtil.getLostAttributesOnClassMove(context, inheritedArrray, toPhysicalId.getId());
			}

			// Only the preview call (carryOver equal to "") reports hasInheritedAttributes. For
			// example, two lost attributes give true, and none give false.
			if ("".equals(carryOver)) {
				if (lostArray.size() == 0) {
					data.add("hasInheritedAttributes",false);
				} else {   
					data.add("hasInheritedAttributes",true);
				}
			}
			// For a non-null carryOver this condition is the same as carryOver not being "", and a
			// null carryOver also passes it. For example, "false" moves without copying, "true"
			// copies and then moves, and "" moves nothing.
			if (carryOverFlag || (!carryOverFlag && !"".equals(carryOver))) {
				ContextUtil.startTransaction(context,true);
				if ("true".equalsIgnoreCase(carryOver)) {

					if (!inheritedArrray.isEmpty()) {
						// The inherited attributes are added onto the class itself before
						// reparenting, so they remain after it leaves the parent that supplied
						// them.
						ClassificationAttributeUtil.addClassAttributesForWidget(context, classificationId, inheritedArrray, locale);
					}
				}
				classObj.reparentInWidget(context, classificationId, currentPhysicalId, toPhysicalId.getId());
				ContextUtil.commitTransaction(context);
				data.add("classMoveOperation", "Success");
			}
			// Both the preview and the completed move return the built JSON with HTTP 200 and no
			// caching.
			return LibraryCentralRESTService.buildResponseWithNoCache(true, data.build().toString(),
					HttpURLConnection.HTTP_OK, "");

		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			// The transaction is aborted even if the failure came before it started. The error is
			// then returned as a "MoveClass" JSON body with HTTP 200.
			ContextUtil.abortTransaction(context);
			return LibraryCentralRESTService.buildResponseWithNoCache(true, LibraryAuthServices_errorMapping
					.getJsonObject(context, "MoveClass",e, null).toString(), HttpURLConnection.HTTP_OK, "");
		}
	}
	
	/***
	 * Get all the reference documents of a class.
	 * @param id : Physical id of class
	 * @return List of ObjectId objects which has the physical Id of the document
	 * @throws Exception
	 */
	@GET
	@Path("/{id}/getAttachedDocuments")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getAttachedDocument(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			// This read requires the librarian role rather than the library user role.
			hasLibrarianRole(context);
			MapList attachedDocument = new MapList();
			attachedDocument = (MapList)JPO.invoke(context,"emxLibraryCentralUtil",null,"getReferenceDocument",new String[]{id},MapList.class);			
			ObjectIds objIds = new ObjectIds();
			// Each document map becomes an ObjectId bean holding the document's physical id.
			final List<ObjectId> idList = LibraryCentralResourceUtil.convertToJAXBObjects(attachedDocument, ObjectId.class);
			objIds.getObjectId().addAll(idList);
			return Response.ok(objIds).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}		
	}
	
	/***
	 * Connects a class to reference documents.
	 * @param id : Physical id of class
	 * @param ids List of ObjectId (Object Id consists of physical Id of document)
	 * @return success or failure in case of Response
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/setAttachedDocuments")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response setAttachedDocument(@Context HttpServletRequest request, @PathParam(value="id") String classId, ObjectIds ids) throws Exception {
		
		// The context is obtained before the try so the catch can abort the transaction that the
		// loop below runs in.
		matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		
		try {
			hasLibrarianRole(context);
			
			DomainObject classObject = new DomainObject(classId);
			// The type of the class is checked before any transaction starts, so a wrong class id
			// fails without connecting anything.
			if(!classObject.isKindOf(context, LibraryCentralConstants.TYPE_CLASSIFICATION)){
				throw new Exception("The From side object is not of Type Classification");
			}
			// The symbolic relationship name is resolved to the schema's actual relationship name
			// before connecting.
			String strRel_ClassReferenceDocument = PropertyUtil.getSchemaProperty(context, "relationship_ReferenceDocument");
			List<ObjectId> idList = ids.getObjectId();
			Iterator<ObjectId> iterator = idList.iterator();
			
			// All connections share one transaction. For example, with ids [doc1, part1], doc1 is
			// connected, part1 fails the Documents type check, and the abort in the catch undoes
			// the doc1 connection too.
			ContextUtil.startTransaction(context, true);
			while (iterator.hasNext()) {
				ObjectId objId = iterator.next();
				String docId = objId.getId();
				DomainObject documentObject = new DomainObject(docId); 
				if(!documentObject.isKindOf(context, LibraryCentralConstants.TYPE_DOCUMENTS)){
					throw new Exception("The To side object is not of Type DOCUMENTS");
				}
				DomainRelationship.connect(context, classObject, strRel_ClassReferenceDocument, documentObject);
			}
			ContextUtil.commitTransaction(context);
			return Response.ok().build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Get the parent library of a class.
	 * @param id : Physical id of class
	 * @return Library object containing parent library details
	 * @throws Exception
	 */
	@GET
	@Path("/{id}/parentLibrary")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response GetParentLibrary(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception {
		try {		
			matrix.db.Context context= authenticate(request, new String[][]{LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			hasLibraryUserRole(context);
			MapList parentLibrary = new MapList();
			// getParentLibrary returns a MapList, and only its first entry is returned. An empty
			// list makes get(0) throw, and that exception is wrapped by the catch.
			parentLibrary = (MapList)JPO.invoke(context,"emxLibraryCentralUtil",null,"getParentLibrary",new String[]{id},MapList.class);
			final List<Library> libObjects = LibraryCentralResourceUtil.convertToJAXBObjects(parentLibrary, Library.class);
			return Response.ok(libObjects.get(0)).build();
		}catch(WebApplicationException e){
			throw e;
		}catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/***
	 * Post Method to modify classification Attribute values
	 * @param ItemId : String, Physical id of class
	 * @param objects : Objects JAXB bean, Objects having JAXB list of Object which represents Items classified under class
	 * @return String, returns success/failure in response, For failed Object ids, return the reason of failure
	 * @throws Exception
	 */
	@POST
	@Path("/{ItemId}/ModifyClassificationAttributeValues")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response modifyClassificationAttributeValues(@Context HttpServletRequest request, @PathParam(value = "ItemId") String ItemId, Objects objects) throws Exception {
		// The response collects two things: the ids that were changed, and a map from each failed
		// id to a message or the caught exception.
		List<String> Success = new ArrayList();
		HashMap<String, Object> failed = new HashMap<>();
		JSONObject result = new JSONObject();
		String modifyResponse = "";
		// This endpoint sits outside the usual try/catch, so an exception from authenticate or
		// from the setup below reaches the caller unwrapped.
		matrix.db.Context context = authenticate(request,
				new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		String sBundle = "emxLibraryCentral";
		// The access-denied text is read once, in the session language. It is reused for each
		// object that lacks modify access.
		String lang = context.getSession().getLanguage();
		String errorMessage = EnoviaResourceBundle.getProperty(context, sBundle,
				new Locale(lang), "emxLibraryCentral.AllowedAccess.AccessNotAllowed");
		try {
			// The JPO receives the class id and hiddenAllowed=true, and returns the attribute
			// names the class allows, hidden ones included. Only names found in that list are
			// written.
			Map attributeMap = new HashMap();
			attributeMap.put("objectId", ItemId);
			attributeMap.put("hiddenAllowed", true);
			MapList allPossibleClassAttributes = (MapList) JPO.invoke(context,
					"emxLibraryCentralClassificationAttributes", null, "getListOfAttributesNames",
					JPO.packArgs(attributeMap), MapList.class);

			// The class usage decides what gets modified. For "Standard" classes the attribute
			// values are set on each item's classification connection; otherwise they are set on
			// the item itself.
			boolean isStandardUsage = "Standard"
					.equals(ClassificationUtils.getClassUsage(context, ItemId));
			StringBuffer statementIdentifier;
			List mqlArgsList = new ArrayList();
			// One transaction covers every item, and the finally block at the end commits it.
			ContextUtil.startTransaction(context, true);
			List<com.lanvebex.apps.library.jaxb.Object> objectList = objects.getObject();
			DomainObject loadedObject;
			List<Attribute> attributesList;
			for (int index = 0; index < objectList.size(); index++) {
				String itemId = objectList.get(index).getId();
				statementIdentifier = new StringBuffer();
				// The statement and its arguments are rebuilt for each item, so values never carry
				// over between items.
				mqlArgsList = new ArrayList();
				if (isStandardUsage) {
					// The values sit on the class's own connection, which the pushed context below
					// writes: only a librarian changes them.
					hasLibrarianRole(context);
					// The query looks for the Standard classified-item connection from this class
					// to the item and dumps its physicalId. The line is expected to be
					// comma-separated.
					String classifiedItemRel = MqlUtil.mqlCommand(context,
							"query connection type $1 from $2 to $3 select $4 dump",
							new String[] { LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM, ItemId,
									itemId, "physicalId" });
					// An empty result or one without a comma means the item is not classified
					// here. It is recorded as failed and the next item is processed.
					if (UIUtil.isNullOrEmpty(classifiedItemRel) || !classifiedItemRel.contains(",")) {
						_LOG.error(
								"Object {} is not classified in class {}. The modify operation is being skipped for this object.",
								itemId, ItemId);
						failed.put(itemId, "Object is not classified in class.");
						continue;
					}

					// The second comma-separated field is used as the connection physical id,
					// which becomes $1 of the mod connection statement.
					String classificationRelPhysicalId = classifiedItemRel.split(",")[1];
					statementIdentifier.append("mod connection $1 ");
					mqlArgsList.add(classificationRelPhysicalId);
				} else {
					statementIdentifier.append("modify bus $1");
					mqlArgsList.add(itemId);
				}
				attributesList = objectList.get(index).getAttributes().getAttribute();
				loadedObject = new DomainObject(itemId);
				Access access = loadedObject.getAccessMask(context);

				// Numbering starts at 2 because $1 is the target id. For example, attributes A and
				// B give "modify bus $1 $2 $3 $4 $5" with the arguments [itemId, A, valueA, B,
				// valueB].
				int placeHolderCounter = 2;
				boolean contextPushed = false;
				for (int j = 0; j < attributesList.size(); j++) {
					// An attribute the class does not allow is logged and skipped without using up
					// a placeholder number, so the numbering stays continuous. The value written
					// is taken from each attribute's default field.
					if (allPossibleClassAttributes.contains(attributesList.get(j).getName())) {
						statementIdentifier.append(" $" + placeHolderCounter++);
						mqlArgsList.add(attributesList.get(j).getName());
						statementIdentifier.append(" $" + placeHolderCounter++);
						mqlArgsList.add(attributesList.get(j).getDefault());
					} else {
						_LOG.error("Class {} does not contain attribute {}", ItemId, attributesList.get(j).getName());
					}
				}

				String mqlStatement = statementIdentifier.toString();
				_LOG.info("MQL command to execute {}", mqlStatement);

				// Modify access is checked only for non-Standard classes. On the Standard path,
				// hasLibrarianRole was checked earlier instead.
				if (!isStandardUsage && !access.hasModifyAccess()) {
					failed.put(itemId, errorMessage);
				}
				else {
					try {
						// The statement runs under a pushed context. A failure is recorded against
						// this item only, and the loop moves on to the next item.
						ContextUtil.pushContext(context);
						contextPushed = true;
						MqlUtil.mqlCommand(context, mqlStatement, mqlArgsList);

						Success.add(itemId);
					}
					catch (Exception exception) {
						_LOG.catching(exception);
						failed.put(itemId, exception);
					}
					finally {
						// The pop happens only if the push happened, so a failed push leaves
						// nothing to pop.
						if (contextPushed) {
							ContextUtil.popContext(context);
						}
					}
				}
			}

			// The JSON body has the shape {"Failed":{id:reason},"Success":[ids]}. It is returned
			// as a 200 string even when every item failed.
			result.put("Failed", failed);
			result.put("Success", Success);

			modifyResponse = result.toString();
		}
		finally 
		{

			// The commit sits in finally, so it runs when the loop ends and also when an exception
			// leaves the try.
			ContextUtil.commitTransaction(context);
		}
		return Response.ok(modifyResponse).build();
	}
	
	/***
	 * Get all the attributes of a class/library.
	 * @param id : Physical id of class
	 * @return List of attribute groups
	 * @throws Exception
	 */
	@GET
	@Path("/{id}/getclassificationattributes")
	@Produces({ MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON })
	public Response getAllAttributes(@Context HttpServletRequest request, @PathParam(value="id") String id) throws Exception
	{
		try
		{
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibraryUserRole(context);
			// The locale is the first Accept-Language entry, or "en-US" when the header is missing
			// or empty. It is passed to the JPO in the arguments below.
			Locale locale = new Locale("en-US");
			final String local = request.getHeader("Accept-Language");
			if ((local != null) && !"".equals(local))
			locale = new Locale(local.split(",")[0]);

			MapList attributes = new MapList();
			Map mpArguments = new HashMap();
			mpArguments.put("objectId", id);
			mpArguments.put("locale", locale);
			attributes = (MapList) JPO.invoke(context, "emxLibraryCentralClassificationAttributes", null,
			"getListOfAttributes", JPO.packArgs(mpArguments), MapList.class);
			final List<Attribute> attributeList = LibraryCentralResourceUtil
			.convertToJAXBObjects(attributes, Attribute.class);
			
			// The list is sorted in place by nls_label unless the property
			// emxLibraryCentral.Attributes.EnableSort is "FALSE" in some case. Any other value
			// keeps the sort on.
			if (!"FALSE".equalsIgnoreCase(EnoviaResourceBundle.getProperty(context,
			"emxLibraryCentral.Attributes.EnableSort"))) {
				attributeList.sort(Comparator.comparing(Attribute::getNls_label));
			}
			
			Attributes attrs = new Attributes();
			attrs.getAttribute().addAll(attributeList);

			return Response.ok(attrs).build();
		}
		catch (WebApplicationException exception) {
			throw exception;
		}
		catch (Exception exception) {
			throw new WebApplicationException(sendWebApplicationException(exception));
		}
	}
	
	
	/***
	 * Replace classified items of a class by the given removed and added ids.
	 * @param id : Physical id of class
	 * @param enoviaEntry : JSON holding "IDsRemoved" and "IDsAdded"
	 * @return Response object
	 * @throws Exception
	 */
	
	@POST
	@Path("/{id}/replaceByRevision")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response replaceByRevision(@Context HttpServletRequest request, @PathParam(value = "id") String id,
			  String enoviaEntry) throws Exception {

		Locale locale = new Locale("en-US");
		String language = request.getHeader("Accept-Language");
		if (language != null && !language.trim().isEmpty()) {
			locale = new Locale(language.split(",")[0]);
		}

		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			if (context == null) {
				String message = "This content is no longer accessible. Refresh the widget. The object may have been deleted or you may no longer have the required access.";
				JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
				objectBuilder.add("status", "failure");
				objectBuilder.add("error", message);
				return LibraryCentralRESTService.buildResponseWithNoCache(true, objectBuilder.build().toString(),
						HttpURLConnection.HTTP_OK, "");
			}

			Classification lcClass = new Classification(id);

			// The body is parsed as JSON text. IDsRemoved and IDsAdded are single strings that
			// Classification.splitIds turns into id arrays.
			JsonObject requestJson = JsonServices.getJsonObject(enoviaEntry);

			String[] objectIdsRemoved = Classification.splitIds(JsonServices
					.getString(requestJson, "IDsRemoved"));
			String[] objectIdsAdded = Classification.splitIds(JsonServices
					.getString(requestJson, "IDsAdded"));

			HashMap mpArguments = new HashMap();
			mpArguments.put("classId", id);
			mpArguments.put("splitObjectIdsRemoved", objectIdsRemoved);
			mpArguments.put("splitObjectIdsAdded", objectIdsAdded);

			// Both arrays go to replaceByContentUsingREST together with the class id, in one call.
			lcClass.replaceByContentUsingREST(context,JPO.packArgs(mpArguments));
			
			return Response.ok().build();
			
		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			// Failures are reported through the "AddContent" mapping in the header locale, using a
			// context from a second authenticate call.
			return LibraryCentralRESTService.buildResponseWithNoCache(true,
					LibraryAuthServices_errorMapping
							.getJsonObject(
									authenticate(request,
											new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM }),
									"AddContent", e, locale)
							.toString(),
					HttpURLConnection.HTTP_OK, "");
		}
	}

}
