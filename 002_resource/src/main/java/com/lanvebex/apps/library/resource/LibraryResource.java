/*
 * Provides the REST endpoints under /library that list, read, create, update, delete, import and
 * export classification libraries and classes, and attach reference documents to a library. Each
 * handler first gets a session context from the inherited authenticate call with the library
 * product trigram, then checks a role on that context before touching data: most reads need the
 * library-user role and changes need the librarian role. Most work is delegated either to
 * server-side JPO programs invoked by name or to platform domain classes, and list results are
 * mapped to JAXB beans through LibraryCentralResourceUtil.convertToJAXBObjects. Most handlers
 * rethrow a WebApplicationException unchanged and wrap any other exception through
 * sendWebApplicationException, while the two create endpoints turn a FrameworkException into a
 * JSON error body sent with status 200.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.jaxb.Classes;
import com.lanvebex.apps.library.jaxb.Libraries;
import com.lanvebex.apps.library.jaxb.Library;
import com.lanvebex.apps.library.jaxb.ObjectId;
import com.lanvebex.apps.library.jaxb.ObjectIds;
import com.lanvebex.apps.library.resource.util.ClassificationTypesPropertiesUtil;
import com.lanvebex.apps.library.resource.util.LibraryAuthServices_errorMapping;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.apps.library.resource.util.LibraryCentralResourceUtil;
import com.lanvebex.basicServicesClasses.ContextHelper;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.matrixone.apps.classification.AttributeGroup;
import com.matrixone.apps.classification.Classification;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.mxType;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.library.LibraryCentralConstants;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessType;
import matrix.db.BusinessTypeList;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.util.StringList;

/**
 * Holds no fields, so every handler works only on the context it obtains for its own request;
 * authentication, role checks, error wrapping and no-cache response building come from
 * LibraryCentralRESTService.
 */
@Path("/library")
public class LibraryResource extends LibraryCentralRESTService {

	/**
	 * getTypesOnRelations: based on a relation and side, returns the list of
	 * businesstypes
	 * 
	 * @param relation The name of the relationship
	 * @param side     from or to side
	 * @return the list of type on the defined side
	 * @throws Exception if any error occurs
	 */
	@GET
	@Path("/getTypesOnRelation")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getTypesOnRelation(@Context HttpServletRequest request,
			@QueryParam(value = "relation") String relation, @QueryParam(value = "side") String side) throws Exception {
		matrix.db.Context context = null;
		try {
			// Every later call reads this context, so the role check must come after authenticate
			// and before any data access.
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibraryUserRole(context);

			// Defaults to en-US; only the first Accept-Language tag is kept, so a header of
			// "fr-FR,fr;q=0.9,en;q=0.8" gives "fr-FR", and the quality weights of later tags are
			// ignored.
			String lang = "en-US";
			String headerLang = request.getHeader("Accept-Language");
			if (headerLang != null && !"".equals(headerLang)) {
				lang = headerLang.split(",")[0];
			}

			// A missing or blank relation falls back to the classified-item relationship constant,
			// so callers can omit the parameter.
			if (relation == null || relation.trim().isEmpty()) {
				// By default Classification
				relation = LibraryCentralResourceConstants.RELATIONSHIP_CLASSIFIED_ITEM;
			}
			// Keyed by type name, each value holds displayName and parent; a HashMap keeps no
			// order, and a later put for the same name replaces the earlier entry.
			Map<String, Map<String, String>> typeMap = new HashMap<>();
			Map<String, Map> shTypeInfoMap = null;

			RelationshipType relationshipType = new RelationshipType(relation);
			// The relationship type is opened before its end types are read and closed right
			// after, once the list is in hand.
			relationshipType.open(context);
			BusinessTypeList listType;
			// The side test ignores case, and any value other than FROM, including a missing
			// parameter, selects the to side.
			if ("FROM".equalsIgnoreCase(side)) {
				listType = relationshipType.getFromTypes(context, false);
			} else {
				listType = relationshipType.getToTypes(context, false);
			}

			relationshipType.close(context);

			IPLMDictionaryPublicItf itfDictionary = new IPLMDictionaryPublicFactory().getDictionary();

			for (Iterator<?> iterator = listType.iterator(); iterator.hasNext();) {
				BusinessType businessType = (BusinessType) iterator.next();

				// Abstract types are skipped.
				if (businessType.isAbstract(context))
					continue;

				String typeName = businessType.getName();

				// Keep only the types known to the dictionary
				if (itfDictionary.getClass(context, typeName) == null) {
					continue;
				}

				// Only the first parent is reported; a type with no parents gets an empty string.
				StringList slTypes = businessType.getParents(context);

				String displayName = EnoviaResourceBundle.getTypeI18NString(context, typeName, lang);

				Map<String, String> mType = new HashMap<>();
				// A result that still starts with emxFramework. is treated as an untranslated
				// resource key, so the raw type name is shown instead.
				if (displayName.startsWith("emxFramework.")) {
					mType.put("displayName", typeName);
				} else {
					mType.put("displayName", displayName);
				}
				mType.put("parent", (slTypes.size() > 0 ? slTypes.get(0) : ""));

				typeMap.put(typeName, mType);
			}

			// Ensure Collection/Class is present by default
			String symbolicName = PropertyUtil.getSchemaProperty(context, "type_GeneralLibrary");

			// These two entries are put after the loop, so they replace any entry of the same name
			// from the relationship and always carry an empty parent.
			Map<String, String> libHashMap = new HashMap<>();
			libHashMap.put("displayName",
					EnoviaResourceBundle.getTypeI18NString(context, symbolicName, lang));
			libHashMap.put("parent", "");

			typeMap.put(symbolicName, libHashMap);

			symbolicName = PropertyUtil.getSchemaProperty(context, "type_GeneralClass");

			Map<String, String> classHashMap = new HashMap<>();
			classHashMap.put("displayName",
					EnoviaResourceBundle.getTypeI18NString(context, symbolicName, lang));
			classHashMap.put("parent", "");

			typeMap.put(symbolicName, classHashMap);

			// The map itself is the response entity and is written in whichever of XML or JSON the
			// request negotiated.
			return Response.ok(typeMap).build();

		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			// This endpoint prints the stack trace before wrapping the failure.
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * Description : get the structure of the Library in JSON format
	 * 
	 * @param request
	 * @param libSelectedId
	 */

	@GET
	@Path("/{id}/exportStructure")
	@Produces(MediaType.APPLICATION_JSON)
	public Response exportLibrary(@Context HttpServletRequest request, @PathParam("id") String libSelectedId)
			throws WebApplicationException {
		matrix.db.Context context = null;

		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);// Check If Current user is Librarian Role
			// The array with one null element fills the JPO constructor-argument slot; the library
			// id travels in the packed map instead.
			String[] args = { null };

			HashMap libHash = new HashMap();
			libHash.put("LibraryObjectId", libSelectedId);

			// The HashMap returned by exportLibraryForWidget is sent as the JSON response. Note
			// that this read also needs the librarian role.
			return Response.ok(JPO.invoke(context,
					"emxMultipleClassificationClassification", args, "exportLibraryForWidget",
					JPO.packArgs(libHash), HashMap.class)).build();

		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * Description :: Import the structure using the JSON file format into the
	 * selected library
	 * 
	 * @param request
	 * @param payloadString
	 */
	@POST
	@Path("/importStructure")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response importLibrary(@Context HttpServletRequest request, final String payloadString)
			throws WebApplicationException {
		matrix.db.Context context = null;
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);// Check If Current user is Librarian Role

			AttributeGroup attrGroupObj = new AttributeGroup();
			Map resultMap = new HashMap();

			// The payload must be a JSON object that carries fileContent and isValidate.
			JsonObject json = JsonServices.getJsonObject(payloadString);

			String fileContent = json.getString("fileContent");

			// Blank content gives a ParserError result map with a message in the session language,
			// still returned with status 200.
			if (fileContent == null || fileContent.trim().isEmpty()) {
				resultMap.put("ErrorType", "ParserError");
				resultMap.put("ErrorDescription",
						EnoviaResourceBundle.getProperty(context, "emxLibraryCentralStringResource",
								new Locale(context.getSession().getLanguage()),
								"emxMultipleClassification.ImportFile.ParserErrorSyntax"));
			} else {
				// isValidate is passed to the AttributeGroup import call, and the map that call
				// returns becomes the response.
				boolean boolValidate = json.getBoolean("isValidate");
				resultMap = attrGroupObj.importAndValidateXMLForWidget(context, fileContent, boolValidate);
			}

			return Response.ok(resultMap).build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}

	}

	/**
	 * getAllLibraries: returns all libraries
	 */
	@GET
	@Path("/libraries")
	@Produces({ MediaType.APPLICATION_XML, "application/json" })
	public Response getAllLibraries(@Context HttpServletRequest request) throws Exception {
		matrix.db.Context ctx = null;
		try {
			ctx = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibraryUserRole(ctx);
			String[] args = null;
			MapList ml = new MapList();
			Libraries libs = new Libraries();

			// getLibraries receives no arguments; each map in the returned MapList becomes a
			// Library bean inside the Libraries wrapper.
			ml = (MapList) JPO.invoke(ctx, "emxLibraryCentralUtil", args, "getLibraries", null,
					MapList.class);

			List<Library> itemsList = LibraryCentralResourceUtil.convertToJAXBObjects(ml, Library.class);
			libs.getLibrary().addAll(itemsList);

			return Response.ok(libs).build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * getClasses: returns the subclasses of a library
	 */
	@GET
	@Path("/{id}/classes")
	@Produces({ MediaType.APPLICATION_XML, "application/json" })
	public Response getClasses(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId)
			throws Exception {
		matrix.db.Context ctx = null;
		try {
			ctx = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			hasLibraryUserRole(ctx);

			String[] args = null;
			MapList ml = new MapList();
			Classes classes = new Classes();

			// The library id goes to the JPO as the only element of a plain string array, not as a
			// packed map.
			ml = (MapList) JPO.invoke(ctx, "emxLibraryCentralUtil", args,
					"getSubClassesUsingREST", new String[] { libraryId }, MapList.class);

			List<com.lanvebex.apps.library.jaxb.Class> itemsList = LibraryCentralResourceUtil
					.convertToJAXBObjects(ml, com.lanvebex.apps.library.jaxb.Class.class);
			classes.getClazz().addAll(itemsList);

			return Response.ok(classes).build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * getLibrary: returns the library attributes info.
	 * 
	 * @param libraryId
	 * @return the information of a library object
	 * @throws Exception
	 */
	@GET
	@Path("/{id}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getLibrary(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId)
			throws Exception {
		matrix.db.Context ctx = null;

		try {
			ctx = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibraryUserRole(ctx);
			// getLBCObject returns a single map; it is wrapped in a one-element MapList so the
			// shared list converter can be reused, and get(0) takes the one bean back out.
			Map mpLibraryObjectDetails = (Map) JPO.invoke(ctx, "emxLibraryCentralUtil", null,
					"getLBCObject", new String[] { libraryId }, Map.class);
			MapList ml = new MapList();
			ml.add(mpLibraryObjectDetails);
			return Response
					.ok(LibraryCentralResourceUtil.convertToJAXBObjects(ml, Library.class).get(0)).build();

		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * createLibrary: create a library
	 * 
	 * @param library
	 */
	@POST
	@Path("/create")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response createLibrary(@Context HttpServletRequest request, Library library) throws Exception {
		// Authentication sits outside the try, so its failures reach the caller unwrapped and the
		// context is already set when the FrameworkException handler needs it.
		matrix.db.Context context = authenticate(request,
				new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		try {
			hasLibrarianRole(context);
			// The requested name is checked for bad characters before any object is created.
			checkStringForBadChars(context, library.getName());
			String sType = library.getType();
			MapList mlPolicies = new MapList();

			// When a type is given and the user has no policy for it, a FrameworkException is
			// thrown and reported below as a JSON error with status 200; an empty type skips this
			// check.
			if (UIUtil.isNotNullAndNotEmpty(sType)) {
				mlPolicies = mxType.getPolicies(context, sType, true);
				if (mlPolicies.size() == 0) {
					throw new FrameworkException("User does not have the access");
				}
			}

			// autoName creates the object with a generated name under the libraries policy and
			// returns its id, which every later write uses.
			String objectId = FrameworkUtil.autoName(context, FrameworkUtil.getAliasForAdmin(context, "type", sType, true), "",
					FrameworkUtil.getAliasForAdmin(context, "policy", LibraryCentralConstants.POLICY_LIBRARIES, true));
			DomainObject objLibraryObject = new DomainObject(objectId);
			String sTitle = library.getTitle();
			// With no title, the generated name is copied into the Title attribute.
			if (UIUtil.isNullOrEmpty(sTitle)) {
				objLibraryObject.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE,
						objLibraryObject.getInfo(context, "name"));
			} else {
				objLibraryObject.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE, sTitle);
			}
			String sClassificationUsage = library.getClassificationUsage();
			// The usage attribute defaults to "Definition" when the body omits it.
			if (UIUtil.isNullOrEmpty(sClassificationUsage)) {
				sClassificationUsage = "Definition";
			}
			objLibraryObject.setAttributeValue(context, LibraryCentralConstants.ATTRIBUTE_LibraryUsage,
					sClassificationUsage);
			// A state is applied only when one is supplied.
			if (UIUtil.isNotNullAndNotEmpty(library.getState())) {
				objLibraryObject.setState(context, library.getState());
			}
			JsonObjectBuilder objLibraryDetailsJson = Json.createObjectBuilder();
			StringList slSelectables = new StringList();
			slSelectables.add(DomainConstants.SELECT_NAME);
			slSelectables.add("physicalid");
			slSelectables.add(DomainConstants.SELECT_ID);
			slSelectables.add("attribute[" + LibraryCentralConstants.ATTRIBUTE_LibraryUsage + "]");
			// The four values are read back in one call after all writes, so the response shows
			// what was stored rather than what was requested.
			Map mpLibraryObjectDetails = objLibraryObject.getInfo(context, slSelectables);

			objLibraryDetailsJson.add("libraryType", sType);
			objLibraryDetailsJson.add("libraryName", (String) mpLibraryObjectDetails.get(DomainConstants.SELECT_NAME));
			objLibraryDetailsJson.add("libraryPhysicalId", (String) mpLibraryObjectDetails.get("physicalid"));
			objLibraryDetailsJson.add("libraryObjId", (String) mpLibraryObjectDetails.get(DomainConstants.SELECT_ID));
			objLibraryDetailsJson.add("classificationUsage", (String) mpLibraryObjectDetails
					.get("attribute[" + LibraryCentralConstants.ATTRIBUTE_LibraryUsage + "]"));

			JsonObjectBuilder objLibraryOutputResult = Json.createObjectBuilder();
			objLibraryOutputResult.add("createdLibraryObj", objLibraryDetailsJson);

			return buildResponseWithNoCache(true, objLibraryOutputResult.build().toString(),
					Response.Status.OK.getStatusCode(), "");

		} catch (FrameworkException exception) {
			return buildResponseWithNoCache(true, LibraryAuthServices_errorMapping
					.getJsonObject(context, "CreateObj", exception, null).toString(),
					Response.Status.OK.getStatusCode(), "");
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * deleteLibrary: delete a Library object
	 */
	@POST
	@Path("/{id}/delete")
	public Response deleteLibrary(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId)
			throws Exception {

		// The locale comes from the first Accept-Language tag and is built before authentication,
		// because only the DeleteLibrary error payload uses it.
		Locale localObj = new Locale("en-US");
		String headerLang = request.getHeader("Accept-Language");
		if (headerLang != null && !headerLang.trim().isEmpty()) {
			localObj = new Locale(headerLang.split(",")[0]);
		}
		matrix.db.Context context = null;

		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);// Check If Current user is Librarian Role
			String[] args = new String[] { libraryId };

			// "true" means deleted, "false" returns an error payload
			String strErrorMsg = (String) JPO.invoke(context, "emxLibraryCentralCommon", null, "deleteLBCObjects",
					args, String.class);

			// "true" gives an empty 200 response, and "false" gives a localized DeleteLibrary
			// error body with 200. Any other string falls through to 304 Not Modified, and a null
			// result fails this comparison and takes the generic exception path.
			if (strErrorMsg.equalsIgnoreCase("true")) {
				return Response.ok().build();
			} else if (strErrorMsg.equalsIgnoreCase("false")) {
				return buildResponseWithNoCache(true,
						LibraryAuthServices_errorMapping
								.getJsonObject(context, "DeleteLibrary", new Exception(), localObj)
								.toString(),
						Response.Status.OK.getStatusCode(), "");

			}
			return Response.notModified().build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * removeClassification: removes classification
	 */
	@POST
	@Path("/{id}/removeClass")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response removeClassification(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId,
			ObjectId objectId) throws Exception {
		matrix.db.Context context = null;

		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			// The body carries the class id; reparent receives the path's library id with null for
			// the other arguments and carries out the removal.
			Classification classification = new Classification(objectId.getId());
			classification.reparent(context, null, libraryId, null, false);

			return Response.ok().build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * addClassification: adds classes under a library
	 * 
	 * @param libraryId
	 * @param objectId
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/addClasses")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response addClassification(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId,
			ObjectIds objectId) throws Exception {
		matrix.db.Context context = null;

		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);

			// The ids are copied into a plain array in list order, because addClassification takes
			// them from the packed map as a String array.
			List<ObjectId> objIds = objectId.getObjectId();
			String[] classIds = new String[objIds.size()];
			if (objIds != null && !objIds.isEmpty()) {
				Iterator<ObjectId> itr = objIds.iterator();
				int idx = 0;
				while (itr.hasNext()) {
					ObjectId tempId = itr.next();
					classIds[idx] = tempId.getId();
					idx++;
				}
			}

			com.matrixone.apps.library.Libraries libraries = new com.matrixone.apps.library.Libraries(libraryId);

			// parentId and classIds are the keys addClassification reads from the packed
			// arguments.
			HashMap libHash = new HashMap();
			libHash.put("parentId", libraryId);
			libHash.put("classIds", classIds);
			libraries.addClassification(context, JPO.packArgs(libHash));

			return Response.ok().build();

		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}

	}

	/**
	 * createClass: create a class object, connect it to the parent and return the
	 * created Class content
	 * 
	 * @param aClass
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/createClass")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response createClassUnderParent(@Context HttpServletRequest request, @PathParam(value = "id") String parentId,
			com.lanvebex.apps.library.jaxb.Class aClass) throws Exception {
		// Authenticated outside the try so the catch blocks always have a context to abort on.
		matrix.db.Context context = authenticate(request,
				new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		// True only between startTransaction and commitTransaction; each catch aborts only when it
		// is set, so a failure before the start or after the commit does not abort.
		boolean contextPushed = false; // flag indicates if a transaction is active

		try {
			hasLibrarianRole(context);

			// The transaction opens before the policy check, so the generated object, its
			// attributes, its state and the link to the parent commit or roll back together.
			ContextUtil.startTransaction(context, true);
			contextPushed = true;

			MapList mlPolicies = new MapList();

			String sClassType = aClass.getType();

			if (UIUtil.isNotNullAndNotEmpty(sClassType)) {
				mlPolicies = mxType.getPolicies(context, sClassType, true);
				if (mlPolicies.size() == 0) {
					throw new FrameworkException("User does not have the access");
				}
			}

			// SELECT_TYPE and SELECT_POLICY serve as the admin kinds for the alias lookups; the
			// class is created under the classification policy.
			String objectId = FrameworkUtil.autoName(context,
					FrameworkUtil.getAliasForAdmin(context, DomainConstants.SELECT_TYPE, aClass.getType(), true),
					DomainConstants.EMPTY_STRING,
					FrameworkUtil.getAliasForAdmin(context, DomainConstants.SELECT_POLICY,
							LibraryCentralConstants.POLICY_CLASSIFICATION, true));
			DomainObject objClassObject = new DomainObject(objectId);
			String sTitle = aClass.getTitle();
			if (UIUtil.isNullOrEmpty(sTitle)) {
				objClassObject.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE,
						objClassObject.getInfo(context, DomainConstants.SELECT_NAME));
			} else {
				objClassObject.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE, sTitle);
			}
			if (UIUtil.isNotNullAndNotEmpty(aClass.getState())) {
				objClassObject.setState(context, aClass.getState());
			}
			JsonObjectBuilder objClassDetailsJson = Json.createObjectBuilder();
			DomainObject objParentObject = new DomainObject(parentId);
			StringList slSelectables = new StringList();
			slSelectables.add(DomainConstants.SELECT_TYPE);
			slSelectables.add("attribute[" + LibraryCentralConstants.ATTRIBUTE_LibraryUsage + "]");
			slSelectables.add("attribute[" + LibraryCentralConstants.ATTRIBUTE_ClassUsage + "]");
			// The parent is read to choose the ClassUsage to inherit: a library parent passes on
			// its LibraryUsage and a class parent passes on its own ClassUsage. A parent of any
			// other type leaves the attribute unset.
			Map mpReturnMapLibraryDetails = objParentObject.getInfo(context, slSelectables);
			String sLibraryType = (String) mpReturnMapLibraryDetails.get(DomainConstants.SELECT_TYPE);
			String sLibraryClassificationUsage = (String) mpReturnMapLibraryDetails
					.get("attribute[" + LibraryCentralConstants.ATTRIBUTE_LibraryUsage + "]");
			String sParentClassClassificationUsage = (String) mpReturnMapLibraryDetails
					.get("attribute[" + LibraryCentralConstants.ATTRIBUTE_ClassUsage + "]");
			if (sLibraryType.equalsIgnoreCase(LibraryCentralConstants.TYPE_GENERAL_LIBRARY)) {
				objClassObject.setAttributeValue(context, LibraryCentralConstants.ATTRIBUTE_ClassUsage,
						sLibraryClassificationUsage);
			} else if (sLibraryType.equalsIgnoreCase(LibraryCentralConstants.TYPE_GENERAL_CLASS)) {
				objClassObject.setAttributeValue(context, LibraryCentralConstants.ATTRIBUTE_ClassUsage,
						sParentClassClassificationUsage);
			}
			slSelectables = new StringList();
			slSelectables.add(DomainConstants.SELECT_NAME);
			slSelectables.add("physicalid");
			slSelectables.add(DomainConstants.SELECT_ID);
			slSelectables.add("attribute[" + LibraryCentralConstants.ATTRIBUTE_ClassUsage + "]");
			// The new class is read back after the usage is set, so the response carries the
			// inherited value.
			Map mpClassObjectDetails = objClassObject.getInfo(context, slSelectables);
			String sPhysicalId = (String) mpClassObjectDetails.get("physicalid");
			// The physical id identifies the new class to addClassification, which links it under
			// parentId inside the same transaction.
			String[] classIds = { sPhysicalId };
			com.matrixone.apps.library.Libraries libraries = new com.matrixone.apps.library.Libraries(parentId);

			HashMap libHash = new HashMap();
			libHash.put("parentId", parentId);
			libHash.put("classIds", classIds);
			libraries.addClassification(context, JPO.packArgs(libHash));
			// The commit happens before the response is built, and the flag is cleared so no later
			// exception aborts a committed transaction.
			ContextUtil.commitTransaction(context);
			contextPushed = false;

			// classType echoes the requested type, while the other fields come from the stored
			// object.
			objClassDetailsJson.add("classType", aClass.getType());
			objClassDetailsJson.add("classPhysicalId", sPhysicalId);
			objClassDetailsJson.add("classObjId", (String) mpClassObjectDetails.get(DomainConstants.SELECT_ID));
			objClassDetailsJson.add("className", (String) mpClassObjectDetails.get(DomainConstants.SELECT_NAME));
			objClassDetailsJson.add("classificationUsage", (String) mpClassObjectDetails
					.get("attribute[" + LibraryCentralConstants.ATTRIBUTE_ClassUsage + "]"));
			objClassDetailsJson.add("classParentId", parentId);

			JsonObjectBuilder objClassOutputResult = Json.createObjectBuilder();
			objClassOutputResult.add("createdClassObj", objClassDetailsJson);

			return buildResponseWithNoCache(true, objClassOutputResult.build().toString(),
					Response.Status.OK.getStatusCode(), "");

		} catch (FrameworkException exception) {
			// The transaction is rolled back first, then the FrameworkException is returned as a
			// JSON error with status 200, as in createLibrary.
			if (contextPushed) {
				ContextUtil.abortTransaction(context);
			}
			return buildResponseWithNoCache(true, LibraryAuthServices_errorMapping
					.getJsonObject(context, "CreateObj", exception, null).toString(),
					Response.Status.OK.getStatusCode(), "");
		} catch (WebApplicationException we) {
			if (contextPushed) {
				ContextUtil.abortTransaction(context);
			}
			throw we;
		} catch (Exception e) {
			if (contextPushed) {
				ContextUtil.abortTransaction(context);
			}
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * update: update the name, title, owner and description of a library
	 * 
	 * @param libraryId
	 * @param library
	 * @throws Exception
	 */
	@PUT
	@Path("/{id}/update")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response update(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId,
			Library library) throws Exception {
		matrix.db.Context context = null;

		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);

			HashMap requestMap = new HashMap();
			requestMap.put("id", libraryId);
			// Only non-null fields enter the request map; an empty string is still sent, since
			// only null is filtered.
			if (null != library.getName())
				requestMap.put("name", library.getName());
			if (null != library.getTitle())
				requestMap.put("title", library.getTitle());
			if (null != library.getOwner())
				requestMap.put("owner", library.getOwner());
			if (null != library.getDescription())
				requestMap.put("description", library.getDescription());

			// The JPO result is ignored (null return class), so success means only that no
			// exception was thrown.
			JPO.invoke(context, "emxLibraryCentralCommon", null, "updateLBCObject",
					JPO.packArgs(requestMap), null);

			return Response.ok().build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}

	}

	/**
	 * returns the documents attached to the Library
	 * 
	 * @param libraryId
	 * @throws Exception
	 */
	@GET
	@Path("/{id}/getAttachedDocuments")
	@Produces({ MediaType.APPLICATION_XML, "application/json" })
	public Response getAttachedDocument(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId)
			throws Exception {
		matrix.db.Context ctx = null;
		try {
			ctx = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			// Although this only reads, it requires the librarian role, like the other document
			// endpoint.
			hasLibrarianRole(ctx);

			String[] args = null;
			MapList ml = new MapList();

			// getReferenceDocument returns one map per attached document, and each becomes an
			// ObjectId bean.
			ml = (MapList) JPO.invoke(ctx, "emxLibraryCentralUtil", args, "getReferenceDocument",
					new String[] { libraryId }, MapList.class);

			ObjectIds objectIds = new ObjectIds();
			List<ObjectId> itemsList = LibraryCentralResourceUtil.convertToJAXBObjects(ml, ObjectId.class);
			objectIds.getObjectId().addAll(itemsList);

			return Response.ok(objectIds).build();
		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * associate Documentation to the Library
	 * 
	 * @param libraryId
	 * @param objectId
	 * @throws Exception
	 */
	@POST
	@Path("/{id}/setAttachedDocuments")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response setAttachedDocument(@Context HttpServletRequest request, @PathParam(value = "id") String libraryId,
			ObjectIds objectId) throws Exception {
		matrix.db.Context ctx = authenticate(request,
				new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		try {
			hasLibrarianRole(ctx);

			// From side object Id
			DomainObject fromDomObj = new DomainObject(libraryId);
			// The path id must be a kind of Libraries; otherwise a plain Exception is thrown, and
			// the response goes through the generic error wrapper.
			if (!fromDomObj.isKindOf(ctx, LibraryCentralConstants.TYPE_LIBRARIES)) {
				throw new Exception("The From side object is not of Type Libraries");
			} else {
				// The relationship name is resolved from its symbolic name once, before the loop.
				String strRelReferenceDocument = PropertyUtil.getSchemaProperty(ctx,
						"relationship_ReferenceDocument");
				// To side object Id
				Iterator<ObjectId> iterator = objectId.getObjectId().iterator();
				// One transaction covers the whole loop, so a non-document id part way through
				// throws, and the catch aborts every connection made so far.
				ContextUtil.startTransaction(ctx, true);
				// An empty id list commits an empty transaction and still returns 200.
				while (iterator.hasNext()) {
					ObjectId toObjectId = iterator.next();
					String tempToId = toObjectId.getId();
					DomainObject tempToDomObj = new DomainObject(tempToId);
					if (!tempToDomObj.isKindOf(ctx, LibraryCentralConstants.TYPE_DOCUMENTS)) {
						throw new Exception("The To side object is not of Type DOCUMENTS");
					} else {
						// Reference Document Relationship with Object Id
						DomainRelationship.connect(ctx, fromDomObj, strRelReferenceDocument, tempToDomObj);
					}
				}
				ContextUtil.commitTransaction(ctx);
			}
			return Response.ok().build();

		} catch (WebApplicationException we) {
			throw we;
		} catch (Exception e) {
			// Every non-WebApplicationException failure aborts, including the type check on the
			// library that fails before any transaction was started.
			ContextUtil.abortTransaction(ctx);
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * This service update classification properties related to a classification
	 * 
	 * @param strBusId the business object ID
	 * @param body     the body contain properties field with the JSON format and a
	 *                 fetchPayload field
	 * @return the result of the set with the physicalId modified (if the set is
	 *         correctly passed)
	 * @throws Exception
	 */
	@POST
	@Path("/{physicalId}/updateClassificationProps")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response setProperties(@Context HttpServletRequest request, @PathParam("physicalId") String strBusId,
			String body) throws Exception {
		matrix.db.Context context = null;
		String fetchPayload = null;
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			// The body must hold two JSON objects: properties with the values to set and
			// fetchPayload, which is passed through to the util.
			JsonObject jsonInput = JsonServices.getJsonObject(body);
			JsonObject jsonProperties = jsonInput.getJsonObject("properties");
			JsonObject jsonFetchPayload = jsonInput.getJsonObject("fetchPayload");
			// Keys in this list are dropped, so properties of {"title":"A","type":"X"} keep only
			// title=A.
			StringList reservedKeys = new StringList(new String[] { "count", "created", "icon", "id", "modified", "policy", "type", "revision" });
			HashMap<String, String> properties = new HashMap<String, String>();
			jsonProperties.forEach((key, value) -> {
					if (!reservedKeys.contains(key))
						properties.put(key, JsonServices.getString(value));
			});
			// ClassificationTypesPropertiesUtil.setProperties applies the values to strBusId, and
			// its JSON result is returned as text with no-cache headers.
			return buildResponseWithNoCache(true,
					ClassificationTypesPropertiesUtil.setProperties(context, strBusId, properties, request, jsonFetchPayload).toString(),
					Response.Status.OK.getStatusCode(), "");
		} catch (Exception e) {
			// Exceptions are rethrown as they are, without the WebApplicationException wrapping
			// used by the other endpoints.
			throw e;
		} finally {
			// The context is shut down in finally, on success and on failure; no other endpoint
			// here calls shutdownContext.
			ContextHelper.shutdownContext(context);
		}
	}

	/**
	 * Description check if a user is allowed to edit or not class/library object
	 * according to his role
	 * 
	 * @param request the request object
	 * @return returns json with isAuthorized object
	 * @throws Exception
	 */
	@GET
	@Path("/canManageClassificationAttributes")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response canManageClassificationAttributes(@Context HttpServletRequest request) throws Exception {

		// This endpoint only authenticates and makes no role check, because reporting the user's
		// permission is its whole purpose.
		matrix.db.Context context = authenticate(request,
				new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		boolean hasManagePermission = false;

		JsonObjectBuilder isAuthorizedJson = Json.createObjectBuilder();
		StringList slRoles = PersonUtil.getSCUserRoles(context);

		JsonObjectBuilder json = Json.createObjectBuilder();

		// Edit permission is granted when the security-context roles include any one of the
		// leader, owner, their restricted variants or the VPLM admin role.
		hasManagePermission = slRoles.contains(LibraryCentralConstants.ROLE_LEADER)
				|| slRoles.contains(LibraryCentralConstants.ROLE_3DSRESTRICTEDLEADER)
				|| slRoles.contains(LibraryCentralConstants.ROLE_OWNER)
				|| slRoles.contains(LibraryCentralConstants.ROLE_3DSRESTRICTEDOWNER)
				|| slRoles.contains(LibraryCentralConstants.ROLE_VPLMADMIN);

		// readOnly is false when permission was found and true otherwise, giving
		// {"isAuthorized":{"readOnly":false}} for a leader.
		if (hasManagePermission) {
			json.add("readOnly", !hasManagePermission);
		} else {
			json.add("readOnly", true);
		}

		isAuthorizedJson.add("isAuthorized", json);

		return buildResponseWithNoCache(true, isAuthorizedJson.build().toString(),
				Response.Status.OK.getStatusCode(), "");

	}

}
