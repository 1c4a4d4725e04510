/*
 * Serves REST endpoints under /ClassAttribute that read, define, upgrade, register and index
 * classification attributes. Most endpoints follow one path: authenticate with the library product
 * trigram through the inherited helper, check the librarian or library-user role, parse a JSON
 * body or the Accept-Language header, then call ClassificationAttributeUtil or run MQL commands.
 * Endpoints that change schema metadata first push a user-agent context, with the tenant appended
 * on multi-tenant systems. They must pop it on both success and failure, which is why they carry a
 * contextPushed flag. The private helpers work on that pushed context: buildArray turns an
 * uploaded dictionary report into the attribute array that updateAttributeProperties and then
 * updateSearcIndexCustom consume, and several paths end by rebuilding the classification cache.
 */
package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.cainfo.ClassPredicates;
import com.lanvebex.apps.library.cainfo.ClassPredicatesList;
import com.lanvebex.apps.library.cainfo.PredicateRestrictionClasses;
import com.lanvebex.apps.library.cainfo.PredicateRestrictionValues;
import com.lanvebex.apps.library.cainfo.VocabularyPredicateInfo;
import com.lanvebex.apps.library.jaxb.Attribute;
import com.lanvebex.apps.library.jaxb.Attributes;
import com.lanvebex.apps.library.jaxb.ClassAttributeParam;
import com.lanvebex.apps.library.resource.service.DownloadCATNlsService;
import com.lanvebex.apps.library.resource.util.ClassificationAttributeUtil;
import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;
import com.lanvebex.apps.library.resource.util.LibraryCentralResourceUtil;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.matrixone.apps.classification.ClassificationAttributesIndexManager;
import com.matrixone.apps.classification.ClassificationCacheManager;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.RegistrationUtil;
import com.matrixone.apps.framework.ui.UICache;
import com.matrixone.apps.library.ClassificationUtils;
import com.matrixone.apps.library.LibraryCentralConstants;
import com.matrixone.apps.library.LibraryUtil;
import com.matrixone.jsystem.util.Sys;
import com.matrixone.servlet.Framework;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.ServletInputStream;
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
import jakarta.ws.rs.core.StreamingOutput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import matrix.util.Pattern;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Root path for every method below. The methods authenticate, hasLibrarianRole, hasLibraryUserRole
 * and sendWebApplicationException are not declared in this class and come from
 * LibraryCentralRESTService.
 */
@Path("/ClassAttribute")
public class ClassificationAttributeResource extends LibraryCentralRESTService {

	
/**
 * One logger per resource instance. The endpoints use it for start and end tracing and for error
 * reports.
 */
private final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationAttributeResource.class);
	
	/**
	 * Get the list of attributes associated with classes given the librarycentral context
	 * @param request - current HttpServletRequest
	 * @param classId - the id of the class
	 * @param timezoneOffset - the time zone offset of the browser
	 * @return The Response with list of attributes found for the given librarycentral context
	 * @throws Exception if it fails
	 */
	@GET
	@Path("/{id}/getClassAttributes")
	@Produces("application/json")
	public Response getClassAttributes(@Context HttpServletRequest request, @PathParam("id") String classId, @QueryParam("timezoneOffset") String timezoneOffset) throws Exception {
		try {
			// No role check follows authentication here, unlike the endpoints that change data.
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			
			Locale locale = new Locale("en-US");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null  && !"".equals(langStr)) {
				// Only the first entry of Accept-Language is used, so a header of
				// "fr-FR,fr;q=0.9,en" yields "fr-FR". Quality weights are ignored, and an empty or
				// missing header keeps the en-US default.
				locale = new Locale(langStr.split(",")[0]);
			}
			
			// The helper returns two values in one map: the attribute rows under "AttriMapList"
			// and the change-access string under "access". Both keys must match what
			// ClassificationAttributeUtil puts there.
			Map<String, Object> hash = ClassificationAttributeUtil.getClassAttributesForWidget(context, classId, locale, timezoneOffset);
			MapList objList = (MapList) hash.get("AttriMapList");
			String access = (String) hash.get("access");
			
			// Each row map of the MapList becomes a JAXB Attribute so the list can be serialized
			// as JSON.
			List<Attribute> list = LibraryCentralResourceUtil.convertToJAXBObjects(objList, Attribute.class);
			
			Attributes result = new Attributes();
			result.getAttribute().addAll(list);
			// The access string is returned alongside the attribute list as changeaccess.
			result.setChangeaccess(access);
			return Response.ok(result).build();
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	@POST
	@Path("/removeClassificationInterfaces")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeClassificationInterfaces(@Context HttpServletRequest request,String jsonInput) throws Exception{
		
		// Names reported as conflicts are gathered here across all attributes and returned under
		// CONFLICTED_WITH. The array stays empty when the body is empty or nothing conflicts.
		JsonArrayBuilder conflictedAttribute = Json.createArrayBuilder();
		try {
			_LOG.info("removeClassificationInterfaces: start");
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			// Removing attributes from interfaces changes the schema, so the librarian role is
			// checked before the body is parsed.
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				JsonObject recu = reader.readObject();
				reader.close();
				// The body is expected as {"attributes": ["name", ...]} with string entries.
				// getString throws on any non-string element.
				JsonArray jsonAttributes = recu.getJsonArray("attributes");

				List<String> lstParamAttr = new ArrayList();
				
				StringBuffer listAttr = new StringBuffer();
			
				for (int i=0 ; i < jsonAttributes.size(); i++) {
					listAttr.append( jsonAttributes.getString(i)+",");
				}
				// The loop leaves a trailing comma, which is dropped here. The result is one
				// comma-separated argument such as "Bolt Length,Torque" for a single MQL list
				// command.
				listAttr.deleteCharAt(listAttr.length()-1);
				lstParamAttr.add(listAttr.toString());
				lstParamAttr.add("interface");

				// One list command fetches the interface membership of all requested attributes at
				// once. It returns JSON records that each have a "name" and a "selectdata" object.
				String cmdAttr =  MqlUtil.mqlCommand(context, "list attribute $1 select $2 json",lstParamAttr);
				JsonArray recs = null;

				Set<String> interfaceList = new HashSet<String>();

				Map<String,ArrayList<String>> interfaceForAttrNameList = new HashMap<String,ArrayList<String>>();

				// A malformed MQL reply is logged and rethrown, which aborts the request through
				// the outer catch.
				try{
					recs = JsonServices.getJsonArray(cmdAttr);
				}catch (JsonParsingException e){

					_LOG.error("removeClassificationInterfaces: error while parsing JSON " ,e );
					throw e;
				}

				// Each record yields one attribute name. An attribute whose selectdata has no
				// interface entry is skipped entirely, including the symbolic-name step below.
				for (int i=0;i < recs.size(); i++){
					JsonObject jsonObj = recs.getJsonObject(i);
					String attrName = jsonObj.getString("name");
					JsonObject jsonAttribut = jsonObj.getJsonObject("selectdata");
					// The interface value comes back as a plain string when the attribute belongs
					// to one interface and as an array when it belongs to several. Both shapes are
					// normalised into lstInterfaceName.
					JsonValue intrfceName = jsonAttribut.get("interface");
					List<String> lstInterfaceName = new ArrayList<String>();
					if (intrfceName != null ) {
						if (intrfceName.getValueType() == JsonValue.ValueType.STRING ) {
							lstInterfaceName.add(jsonAttribut.getString("interface"));
						}else{
							JsonArray jsonAttrInterfaceList = jsonAttribut.getJsonArray("interface");
							int k = 0;
							// The iterator only counts the elements; each value is read by index
							// k, which advances in step with it.
							for (Iterator iterator = jsonAttrInterfaceList.iterator(); iterator.hasNext();) {
								iterator.next();
								lstInterfaceName.add(jsonAttrInterfaceList.getString(k));
								k++;
							}
						};
						// special case for the special interface 
						lstInterfaceName.remove("ClassificationAttributes") ;
						// Builds two views at once: the set of interfaces to modify and, for each
						// interface, the attributes to drop from it. For example, Bolt Length in
						// I1 and I2 plus Torque in I1 gives I1 -> [Bolt Length, Torque] and I2 ->
						// [Bolt Length].
						lstInterfaceName.forEach(intr ->{
							interfaceList.add(intr);
							ArrayList<String> lstAttrPerIntr = new ArrayList<String>();
							if (interfaceForAttrNameList.containsKey(intr)) {
								ArrayList<String> l =interfaceForAttrNameList.get(intr);
								l.add(attrName);
							}else {
								lstAttrPerIntr.add(attrName);
								interfaceForAttrNameList.put(intr,lstAttrPerIntr);
							}
						});

						// attributes with spaces get a symbolic name without spaces
						if (attrName.contains(" ")){
							// Records whether the push succeeded, so the finally block pops only
							// when needed and only once.
							boolean contextPushed = false;
							try {
								String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");

								// On a multi-tenant system the agent name gets "@@" and the tenant
								// request parameter appended; agent U and tenant T give "U@@T".
								String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
								if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
									userAgent = userAgent + "@@" + request.getParameter("tenant");
								}
								ContextUtil.pushContext(context, userAgent, null, null);
								contextPushed = true;

								RegistrationUtil objRegistrationUtil = new RegistrationUtil();
								String symName = attrName.toUpperCase().replaceAll(" ", "_");
								// For "Bolt Length" this gives BOLT_LENGTH and BoltLength. The
								// space-free form serves both as the conflict probe and as the
								// suffix of the new symbolic name.
								String nameWithoutSpace = attrName.replaceAll(" " , "");
	
								if(symName.indexOf("_")>-1){
									// The probe runs only when the space-free name is not itself
									// among the requested attributes, compared case-insensitively
									// by containsValue. If an attribute with that name, such as
									// BoltLength, already exists, it is reported under
									// CONFLICTED_WITH.
									boolean hasRemovedAttr = !containsValue(jsonAttributes.toArray(new JsonString[0]), nameWithoutSpace);
									if (hasRemovedAttr){
										//check if space attribute exists in database
										String attrCreated = MqlUtil.mqlCommand(context, "list attribute $1 select $2 dump", new String[]{nameWithoutSpace, "name"});
										
										//					add it to the list of rejected attributes 
										if (attrCreated != null && !attrCreated.isEmpty()){
											conflictedAttribute.add(nameWithoutSpace);
										}
									}
								}
								//////// Changing registration for attribute
								Map<String, String> map = new HashMap<String, String>();
								// Form-style keys for RegistrationUtil.updateRegistration: admin
								// type attribute, the registered admin name, and the new symbolic
								// name attribute_ plus the space-free name, for example
								// attribute_BoltLength.
								map.put("lstAdminType","attribute");
								map.put("hdnregisteredadmins",attrName);
								map.put("lstregisteredadmins",attrName);
								map.put("txtSymbolicName","attribute_"+ nameWithoutSpace);
								objRegistrationUtil.updateRegistration(context, map);
							} catch (Exception e) {
								_LOG.error(" Error while registering attribute symbolic name for space attribute");
								e.printStackTrace();
							} finally {
								// Popping in finally restores the caller's context whether
								// registration succeeded or threw.
								if (contextPushed) {
									ContextUtil.popContext(context);
								}
							}
						}

					}
				};
				_LOG.info("removeClassificationInterfaces: start removing attributes from interfaceList");
				// One MQL command per interface removes all of its collected attributes, for
				// example mod interface I1 remove attribute "Bolt Length,Torque", with the joined
				// list passed as a single parameter.
				interfaceList.forEach(inInf -> {
					ArrayList<String> lstinpInterface= new ArrayList<String>();
					lstinpInterface.add(inInf);
					lstinpInterface.add("attribute");
					lstinpInterface.add(String.join(",", interfaceForAttrNameList.get(inInf)));
					String cmdInterface = "mod interface $1 remove $2 $3";
					try {
						MqlUtil.mqlCommand(context, cmdInterface, lstinpInterface);
					} catch (FrameworkException e) {
						// The lambda cannot throw the checked FrameworkException, so it is
						// wrapped. The first failing interface stops the forEach, and the
						// exception propagates through the outer catch.
						throw new WebApplicationException(sendWebApplicationException(e));
					}
				});
				_LOG.info("removeClassificationInterfaces: end removing attributes from interfaceList");
			}

		} catch (Exception e) {
			// Any failure is logged and rethrown, so no CONFLICTED_WITH body is returned when the
			// request fails.
			_LOG.info(String.format("removeClassificationInterfaces : exception with {}", e.getLocalizedMessage()));
			e.printStackTrace();
			throw e; 
		}
		_LOG.info("removeClassificationInterfaces: End");
		JsonObject responseObject = Json.createObjectBuilder()
				.add("CONFLICTED_WITH",conflictedAttribute)
				.build();
		// On success the body is {"CONFLICTED_WITH": [...]}, even when no conflicts were found.
		return Response.ok().entity(responseObject).build();
	}
	
	@POST
	@Path("/getRangeNls")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getRangeNls(@Context HttpServletRequest request,String jsonInput) throws Exception{
		
		// Stays empty when the body is empty, in which case the response is {}.
		JsonObjectBuilder jsonObjectMain = Json.createObjectBuilder();
		try {
			_LOG.info("getRangeNls: start");
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			// Range label lookup requires the librarian role, like the other administrative
			// endpoints.
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				JsonObject recu = reader.readObject();
				reader.close();
				// Required keys are "attribute" (string), "values" (array of strings) and "type"
				// (string). If any is missing, the request fails at the first access.
				String attrName = recu.getString("attribute");
				JsonArray valueRange = recu.getJsonArray("values");
				String typeAttr = recu.getString("type");
				
				JsonObjectBuilder jsonBuilderInner = Json.createObjectBuilder();
				JsonObjectBuilder jsonBuilderData = Json.createObjectBuilder();
				
				for (int i=0 ; i < valueRange.size(); i++) {
					String valueName = valueRange.getString(i);
					JsonObjectBuilder jsonBuilderNlsRange= Json.createObjectBuilder();
			
					// For each language in LANGUAGE_LIST, the translated label of this range value
					// for this attribute is added, giving one entry per listed language under the
					// value's key.
					LibraryCentralConstants.LANGUAGE_LIST.forEach(language -> jsonBuilderNlsRange.add(language, ClassificationUtils.getNlsForRangeValues(context,new Locale(language),valueName,attrName)));
					jsonBuilderData.add(valueName, jsonBuilderNlsRange);
					
				}
				
				jsonBuilderInner.add("Type",typeAttr);
				jsonBuilderInner.add("AuthorizedValues",valueRange);
				jsonBuilderInner.add("rangeValuesNls", jsonBuilderData);
				// Response shape: {attribute: {"Type": type, "AuthorizedValues": the input array,
				// "rangeValuesNls": {value: {language: label}}}}.
				jsonObjectMain.add(attrName,jsonBuilderInner);
			}

		} catch (Exception e) {
			_LOG.info(String.format("getRangeNls: exception with {}", e.getLocalizedMessage()));
			e.printStackTrace();
			// Errors are logged and rethrown rather than mapped to a status here.
			throw e; 
		}
		_LOG.info("getRangeNls: End");
		return Response.ok().entity(jsonObjectMain.build()).build();
	}
	
	@POST
	@Path("/upgradeClassAttributes")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response upgradeClassAttributes(@Context HttpServletRequest request,String jsonInput) {
		
		// Declared outside the try so the catch block can pop a context that was pushed inside it.
		matrix.db.Context context = null;
		boolean contextPushed = false;
		Response response;
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				JsonObject recu = reader.readObject();
				reader.close();
				// Body shape is {"interface": name, "attributes": [names]}. upgradeProperties
				// attaches every listed attribute to that interface.
				String interfaceName = recu.getString("interface");

				JsonArray jsonAttributes = recu.getJsonArray("attributes");

				String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");

				String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
				if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
					userAgent = userAgent + "@@" + request.getParameter("tenant");
				}
				// The page and schema changes below run under the user agent. The success path
				// pops right after the cache invalidation; the catch pops only if this push
				// happened.
				ContextUtil.pushContext(context, userAgent, null, null);
				contextPushed = true;
				
				// Runs first: it writes English labels for the attributes to the custom string
				// page. Failures there are logged inside the helper and do not stop the upgrade.
				addNlsInDictionaryCustoFile(context,jsonAttributes);

				// Sets Indexation and Protection properties on each attribute (plus a predicate
				// property where one is carried over), attaches all of them to the interface in
				// one command, and rebuilds the classification cache.
				this.upgradeProperties(context, interfaceName, jsonAttributes);
				
				// The catalogue cache is invalidated after the interface change, while the
				// user-agent context is still pushed.
				LibraryUtil.invalidateVPLMCatalogueCache(context);
				ContextUtil.popContext(context);
			}
			response = Response.ok().entity("Attribute_Upgrade_Success").build();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns HTTP 500 with a fixed status string instead of throwing. The
			// exception itself is only printed.
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Attribute_Upgrade_Faillure").build();
			try {
				// Pop failures are printed and swallowed so the 500 response is still returned.
				if (contextPushed) {
					ContextUtil.popContext(context);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return response;
	};
	
	@GET
	@Path("/downloadCATNls")
   @Produces({"application/zip","application/json"})
    public Response downloadCATNls(@Context HttpServletRequest request) throws Exception{
		
		matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		
		// A null context is treated as failed authentication and raised as a bare Exception.
		if(context == null){
			_LOG.error("DownloadCATNls: failed to authenticate context");
			throw new Exception();
		}
		
		_LOG.info(String.format("createCATNlszip start = %s ", System.currentTimeMillis()));
		
		// The service writes the archive to a file. From here on this method owns that file and
		// deletes it after streaming.
		File zipFile = DownloadCATNlsService.createCATNlsZip(context);
		
		_LOG.info(String.format("createCATNlszip End = %s ", System.currentTimeMillis()));
		
		// The stream is opened before the response is built, so a missing file fails the request
		// here rather than while writing.
		FileInputStream responseStream = new FileInputStream(zipFile);
		
		// The entity is written by the container through this StreamingOutput. The type is set to
		// application/zip and the download is named CATNls.zip.
		return Response.ok(new StreamingOutput() {
            // Copies the file in 1024-byte chunks; a 2500-byte zip goes out as 1024, 1024 and 452
            // bytes.
            @Override
            public void write(OutputStream output) throws IOException, WebApplicationException {
                int n;
                byte[] buffer = new byte[1024];
                try {
                    while ((n = responseStream.read(buffer)) != -1) {
                        output.write(buffer, 0, n);
                    }
                    output.flush();
                } finally {
                    // Closing and deleting in finally removes the temporary zip even if writing to
                    // the client throws.
                    responseStream.close();
                    boolean isDeleted = zipFile.delete();
                    _LOG.info(String.format("{} :File is deleted: {}", zipFile.getCanonicalPath(), isDeleted));
                }
            }
        }).type("application/zip").header("Content-Disposition", "Attachment; Filename=\"CATNls.zip\"").build();
		
	}
	
	@POST
	@Path("/{id}/removeAttributes")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeClassAttributes(@Context HttpServletRequest request, @PathParam("id") String classId, ClassAttributeParam classAttributeParam) throws Exception {
		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			Locale locale = new Locale("en-US");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null  && !langStr.trim().isEmpty()) {
				locale = new Locale(langStr.split(",")[0]);
			}
			
			List<String> attributes = classAttributeParam.getAttributes();
			// An empty or missing attribute list returns 304 Not Modified without calling the
			// helper.
			if (attributes == null || attributes.isEmpty()) {
				return Response.notModified().build();
			}
			
			// The list returned by the helper is sent back to the client inside a new
			// ClassAttributeParam.
			List<String> updatedAttributes = ClassificationAttributeUtil.removeClassAttributesForWidget(context, classId, attributes, locale);
			ClassAttributeParam classAttributeParamOut = new ClassAttributeParam();
			classAttributeParamOut.setAttributes(updatedAttributes);
			return Response.ok(classAttributeParamOut).build();
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	@POST
	@Path("/{id}/addAttributes")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addClassAttributes(@Context HttpServletRequest request, @PathParam("id") String classId, ClassAttributeParam classAttributeParam) throws Exception {
		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			Locale locale = new Locale("en-US");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null  && !langStr.trim().isEmpty()) {
				locale = new Locale(langStr.split(",")[0]);
			}
			
			List<String> attributes = classAttributeParam.getAttributes();
			if (attributes == null || attributes.isEmpty()) {
				return Response.notModified().build();
			}
			// On success only a bare 200 with no body is returned.
			ClassificationAttributeUtil.addClassAttributesForWidget(context, classId, attributes, locale);
			return Response.ok().build();
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}

	/**
	 * Fetch classification attributes without addition information.
	 * 
	 * @param request
	 *            - current HttpServletRequest
	 * @param timezoneOffset
	 *            - the time zone offset of the browser
	 * @return The Response with list of classification attributes details.
	 * @throws Exception
	 *             if it fails
	 */
	@GET
	@Path("/getDataForClassAttributesTab")
	@Produces("application/json")
	public Response fetchDataForClassAttributesTab(@Context HttpServletRequest request, @QueryParam("timezoneOffset") String timezoneOffset) throws Exception {
		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });

			// This endpoint defaults to the bare language "en", where the others default to
			// "en-US".
			Locale locale = new Locale("en");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null && !"".equals(langStr)) {
				locale = new Locale(langStr.split(",")[0]);
			}
			MapList objList = ClassificationAttributeUtil.fetchDataForClassAttributesTab(context, locale, timezoneOffset);
			List<Attribute> list = LibraryCentralResourceUtil.convertToJAXBObjects(objList, Attribute.class);

			Attributes result = new Attributes();
			result.getAttribute().addAll(list);
			return Response.ok(result).build();
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			// The failure is logged before conversion. A WebApplicationException takes the branch
			// above and skips this log.
			_LOG.info("Error in ClassificationAttributeResource: fetchDataForClassAttributesTab");
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/**
	 * Fetch classification attributes
	 * 
	 * @param request
	 *            - current HttpServletRequest
	 * @param timezoneOffset
	 *            - the time zone offset of the browser
	 * @return The Response with list of classification attributes details.
	 * @throws Exception
	 *             if it fails
	 */
	@GET
	@Path("/fetchAttributes")
	@Produces("application/json")
	public Response getAllAttributes(@Context HttpServletRequest request, @QueryParam("timezoneOffset") String timezoneOffset) throws Exception {
		try {
			matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			// Unlike the tab-data endpoint, listing all attributes requires the librarian role.
			hasLibrarianRole(context);

			Locale locale = new Locale("en-US");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null && !"".equals(langStr)) {
				locale = new Locale(langStr.split(",")[0]);
			}
			// Passes false as the last argument. The definition endpoint calls the same fetch with
			// true and no time zone.
			MapList objList = ClassificationAttributeUtil.fetchClassificationAttributes(context, locale, timezoneOffset, false);
			List<Attribute> list = LibraryCentralResourceUtil.convertToJAXBObjects(objList, Attribute.class);

			Attributes result = new Attributes();
			result.getAttribute().addAll(list);
			return Response.ok(result).build();
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	
	/**
	 * Fetch definition of classification attributes (to query them with SELECT-API)
	 * 
	 * @param request
	 *            - current HttpServletRequest
	 * @return The Response with list of classification attributes definition.
	 * @throws Exception
	 *             if it fails
	 */
	@SuppressWarnings("unchecked")
	@GET
	@Path("/fetchDefinition")
	@Produces("application/json")
	public Response getClassificationAttributesDefinition(@Context HttpServletRequest request) throws Exception {

		try {
			matrix.db.Context context = authenticate(request, new String[][] {LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM});
			// The library-user role is checked here instead of the librarian role.
			hasLibraryUserRole(context);

			Locale locale = new Locale("en-US");
			final String langStr = request.getHeader("Accept-Language");
			if (langStr != null  && !"".equals(langStr)) {
				locale = new Locale(langStr.split(",")[0]);
			}

			// Each returned row is read below for name, predicate, nls_label, valuetype,
			// multiline, type, range, dimension and manipulationUnit.
			MapList attList = ClassificationAttributeUtil.fetchClassificationAttributes(context, locale, null, true);

			// Fill JAXB Structure
			ClassPredicatesList classPredicatesList = new ClassPredicatesList();
			// All attributes are reported under one predicate group named
			// ds6wg:ClassificationAttributes.
			ClassPredicates classPreds = new ClassPredicates();
			classPreds.setClassName("ds6wg:ClassificationAttributes");
			Iterator<Map<String, String>> itAtts = attList.iterator();
			String allDataTypes = "http://www.w3.org/2001/XMLSchema#";
			while (itAtts.hasNext()) {
				Map<String, String> attMap = itAtts.next();
				String attName = attMap.get("name");

				VocabularyPredicateInfo pInfo = new VocabularyPredicateInfo();
				pInfo.setName(attName);
				pInfo.setUri(attMap.get("predicate"));
				pInfo.setNlsName(attMap.get("nls_label"));
				// The language code is the first two characters of the locale string, so a header
				// starting with "fr-FR" gives "fr".
				pInfo.setLang(locale.toString().substring(0, 2));
				pInfo.setValuetype(attMap.get("valuetype"));
				pInfo.setMultiline(attMap.get("multiline"));

				PredicateRestrictionClasses classRest = new PredicateRestrictionClasses();
				classRest.setScope("Range");
				classRest.setOperator("Union");
				String allowedType = attMap.get("type");
				// The range datatype is the XML Schema namespace with the attribute type appended
				// after the '#'. For example, type string yields that namespace followed by
				// string.
				classRest.getDataTypes().add(allDataTypes+allowedType);
				pInfo.setRange(classRest);

				// The range entry is a nested MapList, although the map is typed as String to
				// String, hence the raw cast.
				MapList attValList = (MapList) ((Map) attMap).get("range");

				if (attValList != null) {
					PredicateRestrictionValues predRest = new PredicateRestrictionValues();
					Iterator<Map<String, String>> itAttVal = attValList.iterator();
					while (itAttVal.hasNext()) {
						Map<String, String> attValMap = itAttVal.next();
						// Only equality entries become authorized literal values. Entries with any
						// other operator are skipped.
						if ("=".equals(attValMap.get("operator"))) {
							String attValName = attValMap.get("value");
							PredicateRestrictionValues.LiteralInfo literalInfo = new PredicateRestrictionValues.LiteralInfo();
							literalInfo.setValue(attValName);
							String attValNlsName = EnoviaResourceBundle.getRangeI18NString(context, attName, attValName, langStr);
							// If the resource bundle returns text that still starts with
							// "emxFramework.", no translation was found, and the raw value is used
							// as its label.
							literalInfo.setNlsValue(attValNlsName.startsWith("emxFramework.") ? attValName : attValNlsName);
							predRest.getLiteralInfo().add(literalInfo);
						}
					}
					pInfo.setRangeValues(predRest);
				}

				String strDimension = attMap.get("dimension");
				String strManipUnit = attMap.get("manipulationUnit");
				// A missing dimension or manipulation unit is sent as an empty string. A present
				// dimension has its first six characters removed.
				pInfo.setDimension(strDimension == null ? "" : strDimension.substring(6));
				pInfo.setManipulationUnit(strManipUnit == null ? "" : strManipUnit);

				pInfo.setNature("attribute");
				// The attribute name also serves as the selectable, and every entry gets the
				// nature "attribute".
				pInfo.setSelectable(attName);
				classPreds.getVocabularyPredicateInfo().add(pInfo);
			}
			classPredicatesList.getClassPredicates().add(classPreds);
			// Content-Language carries only the language part of the request locale.
			return Response.ok(classPredicatesList).header("Content-Language", locale.getLanguage()).build();
		} catch (WebApplicationException wae) {
			wae.printStackTrace();
			throw wae;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebApplicationException(sendWebApplicationException(e));
		}
	}
	@GET
	@Path("/fetchClassificationAttributesDefinition")
	@Produces("application/json")
	public Response fetchClassificationAttributesDefinition(@Context HttpServletRequest request) throws Exception{
		// Alias path that returns the same result as /fetchDefinition, including its role check.
		return this.getClassificationAttributesDefinition(request);
	};

	/**
	 * Returns {"Name": AttributeName} when the object built from intfceName has at least one
	 * related object reached through the Subclass or classified-item relationship patterns.
	 * Otherwise it returns null.
	 */
	private JsonObject checkIfAttributeReferenced(matrix.db.Context context, String intfceName, String AttributeName) throws Exception
	{
		JsonObject objJsonCreated = null;
		// The expansion pattern covers Subclass plus both classified-item relationships.
		// relPattern, holding only the two classified-item relationships, is passed further down
		// the call.
		Pattern pattern = new Pattern(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);
		pattern.addPattern(LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM);
		pattern.addPattern(LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM);
		Pattern relPattern = new Pattern(LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM);
		relPattern.addPattern(LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM);


		StringList selects = new StringList(1);
		
		selects.addElement("type[connection]");
		
		DomainObject interfaceBusiness = null;
		try {
			interfaceBusiness = DomainObject.newInstance(context, intfceName);
		} catch (Exception e) {
			// Any failure to build the object counts as "not referenced", so the caller sees null.
			return objJsonCreated;
		}
		
		MapList mlAttr = interfaceBusiness.getRelatedObjects(
				context, // Context
				pattern.getPattern(), // pattern to match
				"*", // object pattern
				false,
				true,
				0, // recursion level
				null,
				selects,
				null,
				null,
				relPattern.getPattern(),
				null,
				null);
		// Only whether rows were found matters; the selected type[connection] values are not read.
		if (mlAttr != null && mlAttr.size()>0) {
			objJsonCreated = Json.createObjectBuilder().add("Name", AttributeName).build();
		};
		return objJsonCreated;
	}

	@POST
	@Path("/restoreSybolicNames")
	public Response restoreSybolicNames(@Context HttpServletRequest request, String jsonInput) {
		matrix.db.Context context = null;
		boolean contextPushed = false;
		Response response;
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				// The body is a JSON array of attribute names, for example ["Bolt Length"].
				JsonArray attrNames = reader.readArray();
				reader.close();
				String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");
				String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
				if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
					userAgent = userAgent + "@@" + request.getParameter("tenant");
				}
				ContextUtil.pushContext(context, userAgent, null, null);
				contextPushed = true;
				RegistrationUtil objRegistrationUtil = new RegistrationUtil();
				for (int i = 0; i < attrNames.size(); i++) {
					//////// Changing registration for attribute
					String attrName = attrNames.getString(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("lstAdminType","attribute");
					map.put("lstunregisteredadmins",attrName);
					map.put("hdnregisteredadmins",attrName);
					map.put("txtOriginalName",attrName);
					// Here the symbolic name is attribute_ followed by the name exactly as given,
					// for example attribute_Bolt Length, with no spaces removed.
					map.put("txtSymbolicName","attribute_"+ attrName);
					// createRegistration is used here, so each name is registered through the
					// create path rather than the update path used elsewhere.
					objRegistrationUtil.createRegistration(context, map);
				}
				ContextUtil.popContext(context);
			}
			response = Response.ok().build();
		} catch (Exception e) {
			e.printStackTrace();
			response =  Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Failled_TO_RESTORE_SYMBOLIC_NAME").build();
			try {
				if (contextPushed) {
					ContextUtil.popContext(context);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return response;
	}

	@POST
	@Path("/hasClassifiedItems")
	public Response hasClassifiedItems(@Context HttpServletRequest request, String jsonInput) {
		matrix.db.Context context = null;
		boolean contextPushed = false;
		Response response;
		try {
			// Two result lists. conflictedAttributes receives {"Name": ...} objects for attributes
			// still used by classified items; conflictedAttribute receives space-free names that
			// clash with existing attributes.
			JsonArrayBuilder conflictedAttributes = Json.createArrayBuilder();
			JsonArrayBuilder conflictedAttribute = Json.createArrayBuilder();
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				// The body is a JSON object whose values are attribute names; the keys serve only
				// to look up the values. Every value must be a string, both for getString and for
				// the JsonString array copy below.
				JsonObject recu = reader.readObject();
				reader.close();
				String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");
				String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
				if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
					userAgent = userAgent + "@@" + request.getParameter("tenant");
				}
				ContextUtil.pushContext(context, userAgent, null, null);
				contextPushed = true;
				for (Map.Entry<String, JsonValue> entry : recu.entrySet()) {
					String attrName = recu.getString(entry.getKey());
					// The dump returns the attribute's interfaces as one comma-separated string,
					// for example "GeneratedBolt,ClassificationAttributes".
					String mqlAttr = MqlUtil.mqlCommand(context, "print attribute $1 select $2 dump", new String[] { attrName, "interface" });
					JsonObject objJson = null;
					if( mqlAttr != null ) {
						String[] InterfacesAssociatedToAttribute = mqlAttr.split(",");
						boolean found = false;
						// Stops at the first interface found to be referenced, so each attribute
						// is reported at most once.
						for (int i=0; !found && i <InterfacesAssociatedToAttribute.length; i++){
							if(InterfacesAssociatedToAttribute[i].startsWith("Generated")) {
								// check for instances
								objJson = this.checkIfAttributeReferenced(context, InterfacesAssociatedToAttribute[i].substring("Generated".length()).trim(), attrName);
								if (objJson != null) {
									found = true;
									conflictedAttributes.add(objJson);
								}
							}
						}
						// Only attributes not in use get the conflict probe and the symbolic-name
						// update; referenced attributes are left untouched.
						if (!found){
							RegistrationUtil objRegistrationUtil = new RegistrationUtil();
							String symName = attrName.toUpperCase().replaceAll(" ", "_");
							String nameWithoutSpace = attrName.replaceAll(" " , "");

							if(symName.indexOf("_")>-1){
								// Same probe as in removeClassificationInterfaces, but the
								// space-free name is compared against all values of this request.
								boolean hasRemovedAttr = !containsValue(recu.values().toArray(new JsonString[0]), nameWithoutSpace);
								if (hasRemovedAttr){
									//check if space attribute exists in database
									String attrCreated = MqlUtil.mqlCommand(context, "list attribute $1 select $2 dump", new String[]{nameWithoutSpace, "name"});
									if (attrCreated != null && !attrCreated.isEmpty()){
										conflictedAttribute.add(nameWithoutSpace);
									}
								}
							}
							//////// Changing registration for attribute
							Map<String, String> map = new HashMap<String, String>();
							map.put("lstAdminType","attribute");
							map.put("hdnregisteredadmins",attrName);
							map.put("lstregisteredadmins",attrName);
							map.put("txtSymbolicName","attribute_"+ nameWithoutSpace);
							objRegistrationUtil.updateRegistration(context, map);
						}
					}
				}
				// Pops before the response is built. If an error occurs after the push, the catch
				// pops instead.
				ContextUtil.popContext(context);
			}

			JsonObject responseObject = Json.createObjectBuilder()
					.add("REFERENCED_ATTRIBUTES",conflictedAttributes)
					.add("CONFLICTED_WITH",conflictedAttribute)
					.build();
			// Response is {"REFERENCED_ATTRIBUTES": [{"Name": ...}], "CONFLICTED_WITH": [names]}.
			// Both arrays are empty for an empty body.
			response = Response.ok().entity(responseObject).build();
		} catch (Exception e) {
			e.printStackTrace();
			response =  Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Failled_TO_CHECK_ATTR_IS_REFERENCED").build();
			try {
				if (contextPushed) {
					ContextUtil.popContext(context);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Returns true as soon as an entry equals value, comparing case-insensitively and trimming
	 * only value. "BoltLength " matches "boltlength"; an empty array gives false.
	 */
	private boolean containsValue(JsonString[] array, String value) {
	    boolean result = false;
	    for (int i = 0; !result && i < array.length; i++) {
	        result =  value.trim().equalsIgnoreCase(array[i].getString());
	    }
	    return result;
	}

	@POST
	@Path("/UpdateAttributeInfos")
	public Response UpdateAttributeInfos(@Context HttpServletRequest request, String jsonInput) {
		matrix.db.Context context = null;
		boolean contextPushed = false;

		Response response;
		try {
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			if (jsonInput != null && !jsonInput.isEmpty()) {
				JsonReader reader = Json.createReader(new StringReader(jsonInput));
				// The body is a JSON array of objects with Name, Type, SixWTag, Parametric (a
				// string) and dimPresent (a boolean), the same shape buildArray produces.
				JsonArray jsonAttr = reader.readArray();
				reader.close();
				String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");
				String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
				if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
					userAgent = userAgent + "@@" + request.getParameter("tenant");
				}
				ContextUtil.pushContext(context, userAgent, null, null);
				contextPushed = true;
				// Attribute properties are written first, then search index entries are updated
				// from the same array, both under the pushed context.
				this.updateAttributeProperties(context,jsonAttr);
				this.updateSearcIndexCustom(context, jsonAttr);
				ContextUtil.popContext(context);
			}
			// Success and failure are signalled by fixed strings, with HTTP 200 or 500.
			response = Response.ok().entity("Search_Index_Success").build();
		} catch (Exception e) {
			e.printStackTrace();
			response =  Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Search_Index_Faillure").build();
			try {
				if (contextPushed) {
					ContextUtil.popContext(context);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return response;
	}
		
	@POST
	@Path("/MassUpdateAttrsInfos")
	public Response MassUpdateAttrsInfos(@Context HttpServletRequest request) {
		matrix.db.Context context = null;
		boolean contextPushed = false;
		

		Response response;
		try {
			
			// The uploaded zip is read before authentication. Its first entry must have a name
			// ending in .json, otherwise the request is rejected.
			ZipInputStream zis = this.parseMultipartZip(request);
			ZipEntry ze = zis.getNextEntry();

			if (ze == null || !ze.getName().endsWith(".json"))
				throw new Exception("Invalid file format '" + (ze == null ? "" : ze.getName()) + "' => JSON is excpected");

			// keep the zip stream open when the JSON reader is closed
			JsonReader rdr = Json.createReader(new FilterInputStream(zis) {
				@Override
				public void close() throws IOException {
				}
			});

			// Thanks to the override, closing the reader leaves zis open, and zis is closed
			// explicitly right after. Entries after the first are ignored.
			JsonObject jsonReport = rdr.readObject();
			rdr.close();
			zis.close();
	
			// An empty report returns success without authenticating or changing anything.
			if (jsonReport == null || jsonReport.isEmpty())
				return Response.ok().entity("Search_Index_Success").build();
			
			// Turns the nested dictionary report into the flat attribute array that
			// UpdateAttributeInfos also accepts.
			JsonArray jsonAttr = buildArray(jsonReport);
			
			// Authentication happens only after the upload is parsed. From here on the flow
			// matches UpdateAttributeInfos.
			context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
			hasLibrarianRole(context);
			String userAgent = PropertyUtil.getSchemaProperty(context,	"person_UserAgent");
			String isMultiT = Sys.getEnvEx("MX_IS_MULTI_TENANT_SYSTEM");
			if (isMultiT != null && isMultiT.equalsIgnoreCase("TRUE")) {
				userAgent = userAgent + "@@" + request.getParameter("tenant");
			}
			ContextUtil.pushContext(context, userAgent, null, null);
			contextPushed = true;
			this.updateAttributeProperties(context,jsonAttr);
			this.updateSearcIndexCustom(context, jsonAttr);
			ContextUtil.popContext(context);

			response = Response.ok().entity("Search_Index_Success").build();
		} catch (Exception e) {
			e.printStackTrace();
			response =  Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Search_Index_Faillure").build();
			try {
				if (contextPushed) {
					ContextUtil.popContext(context);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		return response;
	}
	

	@GET
	@Path("/reloadCachedData")
	public Response clearCachedData(@Context HttpServletRequest request) throws Exception{
		
		// Authentication failures propagate directly because this call is outside the try. Only
		// failures of the cache rebuild become a 500.
		matrix.db.Context context = authenticate(request, new String[][] { LibraryCentralConstants.LIB_LBC_PRODUCT_TRIGRAM });
		
		try {
			_LOG.info("Reloading Tenant Cache after modifying/deleting classification attributes");
			// Rebuilds the classification cache through the manager instance obtained for this
			// context.
			ClassificationCacheManager.getInstance(context).rebuildCache(context);
			
			return Response.ok().entity("Cached_Data_Cleared").build();
		}catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Unable_To_Clear_Cached_Data").build();
		}
	}

	/**
	 * Finds the attribute map at Dictionary.Interfaces.ClassificationAttributes.Attributes under a
	 * top-level entry of the report. It flattens each attribute to {Name, Type, SixWTag,
	 * Parametric, dimPresent}.
	 */
	private JsonArray buildArray(JsonObject jsonReport) {

		JsonObject jsonAttrs = null;
		if ( jsonReport.getJsonObject("Dictionary") == null){
			for (Map.Entry<String, JsonValue> entry : jsonReport.entrySet()) {
				try {
					// Entries that are not JSON objects make getJsonObject throw
					// ClassCastException, and the catch skips them. When several entries contain a
					// Dictionary, the last one wins.
					JsonObject jsonDic = jsonReport.getJsonObject(entry.getKey()).getJsonObject("Dictionary");
					if (jsonDic != null) {
						jsonAttrs = jsonDic.getJsonObject("Interfaces").getJsonObject("ClassificationAttributes").getJsonObject("Attributes");						
					}
				}catch(ClassCastException e) {		
				}
			}	 
		}
		JsonArrayBuilder ab = Json.createArrayBuilder();
		if (jsonAttrs != null) {
			for (Map.Entry<String, JsonValue> entry : jsonAttrs.entrySet()) {	
				JsonObject jsonAttribute = jsonAttrs.getJsonObject(entry.getKey());	
				String sixWTag = "";
				// JsonObject.getString throws NullPointerException for a missing key. These
				// catches turn absent optional fields into defaults: an empty SixWTag, no
				// dimension, and Indexation "No".
				try {
					sixWTag = jsonAttribute.getString("SixWPredicate");
				}catch( NullPointerException e) {
					
				};
				boolean dimPresent = false;
				try {
					dimPresent = jsonAttribute.getString("Dimension") != null && !jsonAttribute.getString("Dimension").isEmpty();
				}catch(NullPointerException e) {
					
				};
				String isSearchedit = "No";
				try {
					isSearchedit = jsonAttribute.getString("Indexation");
				}catch(NullPointerException e) {
					
				};
				// Name and Type are required. For example,
				// {"Name":"Len","Type":"real","Indexation":"YES"} becomes
				// {"Name":"Len","Type":"real","SixWTag":"","Parametric":"true","dimPresent":false}.
				JsonObject objJson = Json.createObjectBuilder().add("Name", jsonAttribute.getString("Name"))
							.add("Type", jsonAttribute.getString("Type"))
							.add("SixWTag", sixWTag)
							.add("Parametric", isSearchedit.equalsIgnoreCase("Yes") ? "true" : "false")
							.add("dimPresent", dimPresent)
				            .build();
				ab.add(objJson);
				
			};		
		}
		return ab.build();
	}
	
	/**
	 * Writes English labels for the given attributes into the custom string-resource page, keeping
	 * that page's existing entries. Names containing a space are skipped; every other name gets
	 * emxFramework.Attribute.<name>. Errors are logged and swallowed, and the tenant UI cache is
	 * cleared afterwards, even after a logged failure.
	 */
	private void addNlsInDictionaryCustoFile(matrix.db.Context context, JsonArray formattedData) throws FrameworkException {
		try {
			StringWriter sw = new StringWriter();
			Properties props = new Properties();
			/*
			 * First we retrieve the custo file for the search parameter
			 * if we see it we will direct use modify command otherwise we will use add 
			 */
			String pageCommand = "add page $1 content '$2';";
			String dicName = "emxFrameworkStringResource_en_Custom.properties";
			String listPageCommand = "list page $1";
			String result = MqlUtil.mqlCommand(context, listPageCommand,
					new String[] { dicName });

			// list page returns the page name when the page exists. In that case the write
			// switches to modify, and the current content is preloaded so existing keys survive.
			if (result != null && dicName.equalsIgnoreCase(result.trim())) {
				pageCommand = "modify page $1 content '$2';";
				String cmd = "print page $1 select content dump";

				String property = MqlUtil.mqlCommand(context, cmd, new String[] { dicName });

				if (property != null) {
					props.load(new StringReader(property));
					// Pre-sizes the writer to one and a half times the current content; 10,000
					// characters reserve 15,000.
					sw.getBuffer().ensureCapacity(property.length() * 3 / 2);
				}
			}
			Map<String, String> nlsUpdates = new HashMap<>();
			for (int i = 0; i < formattedData.size(); i++) {
				String attributeName = formattedData.getString(i);
				if (attributeName.contains(" ")){
					_LOG.info("upgradeAttribute: Attribute contains space "+ attributeName);
				}else {
				String key = "emxFramework.Attribute."+attributeName;
				
				String defaultNLS = EnoviaResourceBundle.getProperty(context,"emxFrameworkStringResource", new Locale("en"), key);
				// An unresolved lookup returns text containing the key prefix, and then the plain
				// attribute name becomes the label: Torque gets the label Torque.
				if (defaultNLS.contains("emxFramework.Attribute.")) {
					defaultNLS = attributeName;
				}							
				nlsUpdates.put("emxFramework.Attribute."+attributeName, defaultNLS);
				}
			}
			/* We then add or modify the key/value or comment which are load in the map */
			StringBuilder builder = new StringBuilder();
			// Non-null values overwrite or add keys in the loaded properties, so an attribute
			// already on the page has its label replaced by the current bundle value.
			nlsUpdates.forEach((key, val) -> {
				if (key.startsWith("#"))
					builder.append(key.substring(1).replaceAll("\r?\n$", "")).append("\n");
				else if (val != null)
					props.setProperty(key, val);
				else
					props.remove(key);
			});
			// Properties.store escapes keys and values and writes the builder text as a header
			// comment, then a date comment, before the entries.
			props.store(sw, builder.toString());
			String ret = MqlUtil.mqlCommand(context, false, pageCommand, true,
					new String[] { dicName, sw.toString() });
			// Any non-blank MQL reply is treated as an error and raised, and the catch below then
			// logs it.
			if (ret != null && !ret.isBlank()) {
				_LOG.error("upgradeAttribute: Failed at updating dictionary custo file");
				throw new FrameworkException(ret);
			}
		} catch (Exception e) {
			_LOG.error("UpgradeAttributes: Failure in updating dictionary custo file {}", e);
		}
		UICache.clearTenantCache(context);
	}
	
	/**
	 * Extracts the uploaded zip from a raw multipart/form-data body and returns a ZipInputStream
	 * over its bytes. The whole body is read into memory, and the file part is located in a
	 * decoded copy. Character positions are then mapped back to byte offsets in the original
	 * buffer.
	 */
	private ZipInputStream parseMultipartZip(HttpServletRequest request)
			throws Exception {

		int fileSize = request.getContentLength();
		ServletInputStream servletInputStream = request.getInputStream();
		String contentTypeString = request.getContentType();
		String encoding = Framework.getCharacterEncoding(request);

		// A missing or non-multipart content type, a missing stream or a zero length is rejected
		// before any reading.
		if (contentTypeString == null
				|| contentTypeString.indexOf("multipart/form-data") < 0
				|| servletInputStream == null || fileSize == 0) {
			throw new Exception("Invalid Content Type.");
		}

		byte[] buffer = new byte[fileSize];
		int offset = 0;
		int b = 0;
		// read may return fewer bytes than requested, so the loop repeats until the buffer is full
		// or the stream ends.
		while (offset < buffer.length && b > -1) {
			b = servletInputStream.read(buffer, offset, fileSize - offset);
			if (b > 0) {
				offset += b;
			}
		}
		// Decoding with the request encoding lets the part headers be searched as text. The zip
		// bytes are later cut from the original byte buffer, not from this string.
		String sentence = new String(buffer, encoding);

		// Takes the filename="..." value up to its closing quote and drops any path up to the last
		// backslash, so filename="C:\tmp\attrs.zip" gives attrs.zip.
		int index = sentence.indexOf("filename=\"");
		String substring = sentence.substring(index + 10);
		int endIndex = substring.indexOf("\n");
		substring = substring.substring(0, endIndex);
		int lastIndex = substring.lastIndexOf("\\");
		endIndex = substring.indexOf("\"");
		String fileName = substring.substring(lastIndex + 1, endIndex);

		int extIndex = fileName.lastIndexOf(".");

		if (extIndex < 0) {
			throw new Exception("Invalid file name for import.");
		}
		// The extension is compared case-insensitively, so ATTRS.ZIP passes and attrs.json fails.
		String extension = fileName.substring(extIndex + 1).toLowerCase(Locale.ROOT);

		if (!extension.equals("zip")) {
			throw new Exception("Invalid file extension for import.");
		}

		// The boundary is whatever follows the last '=' of the content type: "multipart/form-data;
		// boundary=XyZ" gives XyZ.
		String endString = contentTypeString.substring(contentTypeString.lastIndexOf("=") + 1, contentTypeString.length());
		// The file bytes start after the third newline following the filename header. In a
		// standard part these are the ends of the Content-Disposition line, the Content-Type line
		// and the blank separator line.
		int startPos = sentence.indexOf("\n", index);
		startPos = sentence.indexOf("\n", startPos + 1);
		startPos = sentence.indexOf("\n", startPos + 1);
		startPos += 1;

		endIndex = sentence.indexOf(endString, startPos);
		// The part ends four characters before the next boundary, which cuts off the CRLF and the
		// two dashes that precede it.
		substring = sentence.substring(0, endIndex - 4);
		String contentPrefix = sentence.substring(0, startPos);
		// Character indexes are converted to byte offsets by re-encoding the prefixes, because
		// multi-byte characters make the two counts differ.
		int startProp = contentPrefix.getBytes(encoding).length;
		int endProp = substring.getBytes(encoding).length;
		// Capped at the declared content length so the slice cannot run past the end of the
		// buffer.
		int length = Math.min(fileSize, endProp);

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer, startProp, length - startProp);
		// reset returns to the mark, which this ByteArrayInputStream constructor sets at
		// startProp, so the position does not change.
		bais.reset();
		ZipInputStream zis = null;
		try {
			// The request charset is used for zip entry names. An unknown or unsupported charset
			// name falls back to UTF-8.
			Charset charset = Charset.forName(encoding);
			zis = new ZipInputStream(bais, charset);
		} catch (Exception e) {
			zis = new ZipInputStream(bais, StandardCharsets.UTF_8);
		}

		return zis;
	};
	
	/**
	 * Updates the search index one attribute at a time. Each call to
	 * ClassificationAttributesIndexManager.update passes a one-entry map, name -> {SixWTag, Type,
	 * Parametric}, together with that attribute's dimPresent flag.
	 */
	private void updateSearcIndexCustom(matrix.db.Context context,JsonArray atrsInfos) throws Exception{
		for (int i = 0; i < atrsInfos.size(); i++) {
			Map<String, Map> attrs = new HashMap();
			JsonObject jsonAttr = atrsInfos.getJsonObject(i);
			Map<String, String> val = new HashMap();
			String attrName = jsonAttr.getString("Name");
			String sixWTag = jsonAttr.getString("SixWTag");
			// A blank tag defaults to ds6wg: plus the name with spaces turned into underscores.
			// This is the same default that updateAttributeProperties writes as the predicate
			// property.
			if( sixWTag == null || sixWTag.trim().isEmpty())
				sixWTag = "ds6wg:"+attrName.replaceAll(" ", "_");				
			String attrType = jsonAttr.getString("Type");
			// Types are mapped to index types: date/time and date become timestamp, Double becomes
			// real, and anything else is lower-cased, so Integer gives integer.
			if("date/time".equalsIgnoreCase(attrType) || "date".equalsIgnoreCase(attrType)) {
				attrType = "timestamp";

			}else if("Double".equalsIgnoreCase(attrType)){
				attrType = "real";
			}else {
				attrType = attrType.toLowerCase();
			}
			val.put("SixWTag", sixWTag);
			val.put("Type", attrType);
			val.put("Parametric", jsonAttr.getString("Parametric"));
			attrs.put(attrName, val);
			ClassificationAttributesIndexManager.update(context,attrs,false, jsonAttr.getBoolean("dimPresent"));
		}
	}

	/**
	 * Carries each listed attribute's existing parametric and predicate property values over into
	 * new properties. It then attaches all listed attributes to interfaceName in one command and
	 * rebuilds the classification cache.
	 */
	private void upgradeProperties(matrix.db.Context context, String interfaceName, JsonArray attributes) throws Exception {

		// Slot 0 holds the interface and slots 1..n hold the attribute names. The slots are filled
		// even for attributes skipped below, so every listed attribute is attached.
		String[] interfaceParams = new String[attributes.size()+1];
		interfaceParams[0] = interfaceName;
		for (int i = 0; i < attributes.size(); i++) {
			String attrName = attributes.getString(i);
			interfaceParams[i+1] = attrName;
			// One dump returns both existing property values separated by %, for example
			// "true%myns:len".
			String cmdAttr = MqlUtil.mqlCommand(context, "print attribute $1 select $2 $3 dump $4",
					new String[] { attrName, "property[parametric].value", "property[predicate].value", "%" });
			
			if (cmdAttr == null || cmdAttr.isEmpty()) 
				continue;

			// "true%myns:len" gives ["true","myns:len"]. "true%" drops its trailing empty string
			// and gives ["true"]. "%myns:len" leaves params[0] empty, which is read as false.
			String[] params = cmdAttr.split("%");

			String isSearchEdit = (params[0] == null || params[0].isEmpty()) ? "false" : params[0];
			String predicate = "";
			int paramsLength = 5;
			
			// A predicate is carried over only when it is present and not already in the ds6wg:
			// namespace. It then needs two more parameter slots, seven instead of five.
			if (params.length == 2 && params[1] != null && !params[1].trim().isEmpty() && !params[1].startsWith("ds6wg:")) {
				predicate = params[1];
				paramsLength = 7;
			}

			String prop1 = "property $2 value $3 ";
			String prop2 = "property $4 value $5 ";
			String prop3 = "property $6 value $7";

			String addProp = "mod attribute $1 add " +
					prop1 +
					prop2;
			String[] paramsProp = new String[paramsLength];
			paramsProp[0] = attrName;
			paramsProp[1] = "Indexation";
			// The parametric value becomes the Indexation property in upper case, so true gives
			// TRUE. Protection is set to Free for every attribute processed.
			paramsProp[2] = isSearchEdit.toUpperCase();
			paramsProp[3] = "Protection";
			paramsProp[4] = "Free";
			
			if (!predicate.isEmpty()) {
				paramsProp[5] = "IPML.SIXW";
				paramsProp[6] = predicate;
				// With a predicate the command becomes mod attribute A add property Indexation
				// value TRUE property Protection value Free property IPML.SIXW value myns:len.
				addProp += prop3;
			}
			
			MqlUtil.mqlCommand(context, addProp, paramsProp);
		};

		if (interfaceParams.length > 0) {
			String modInterface = "mod interface $1";
			// Adds one placeholder per attribute, so two attributes give "mod interface $1 add
			// attribute $2 add attribute $3".
			for (int i=2; i<=interfaceParams.length; i++) {
				modInterface += " add attribute $"+i;
			}
			MqlUtil.mqlCommand(context, modInterface, interfaceParams);
		}

		try {
			_LOG.info("Reloading Tenant Cache after upgrading classification attributes from webapp to widget");
			// A failed cache rebuild is printed but does not fail the upgrade.
			ClassificationCacheManager.getInstance(context).rebuildCache(context);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes three properties on each attribute in one MQL command: classificationAttributes=true,
	 * predicate set to SixWTag or the ds6wg: default, and parametric copied from the input. It
	 * then rebuilds the classification cache, printing rebuild failures without raising them.
	 */
	private void updateAttributeProperties(matrix.db.Context context,JsonArray atrsInfos) throws Exception{
		String prop1 = "property $2 value $3 ";
		String prop2 = "property $4 value $5 ";
		String prop3 = "property $6 value $7";

		String addProp = "mod attribute $1 add " +
				prop1 +
				prop2 + 
				prop3;

		for(int i=0;i< atrsInfos.size();i++) {
			JsonObject jsonAttr = atrsInfos.getJsonObject(i);
			String sixWTag = jsonAttr.getString("SixWTag");
			String[] paramsProp = new String[7];
			String attrName = jsonAttr.getString("Name");
			paramsProp[0] = attrName;
			paramsProp[1] = "classificationAttributes";
			paramsProp[2] = "true";
			paramsProp[3] = "predicate";
			// Name "Bolt Length" with an empty SixWTag gives the predicate ds6wg:Bolt_Length.
			paramsProp[4] = (sixWTag != null && !sixWTag.trim().isEmpty()) ? sixWTag : "ds6wg:"+attrName.replaceAll(" ", "_") ;
			paramsProp[5] = "parametric";
			// Parametric is written as given; input from buildArray yields "true" or "false".
			paramsProp[6] = jsonAttr.getString("Parametric");
			MqlUtil.mqlCommand(context, addProp, paramsProp);

		}

		try {
			_LOG.info("Reloading Tenant Cache after creating/importing classification attributes");
			ClassificationCacheManager.getInstance(context).rebuildCache(context);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
};
