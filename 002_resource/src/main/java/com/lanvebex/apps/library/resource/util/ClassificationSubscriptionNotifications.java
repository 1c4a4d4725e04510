/*
 * Builds the JSON payload for one classification notification event and sends nothing itself. The
 * constructor fixes the context, notification service id and app id, and `getJSONObject` hands the
 * event and a positional `params` array to `getJsonForConnection`. That method opens the
 * classification object, collects the distinct recipients other than the current user, and reads
 * the class title and physical id. It then encodes a deep link and returns one of two item shapes,
 * chosen by the length of `params`. It returns null when no recipient is left.
 */
package com.lanvebex.apps.library.resource.util;

import com.lanvebex.basicServicesClasses.ContextHelper;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class ClassificationSubscriptionNotifications {
	private String notificationService = null;
	private String appID = "ENOCLRE_AP";
	private Context context = null;

	/**
	 * Each constant carries the event name that forms the middle of the message keys. For example,
	 * ConnectContent gives "enoClassificationNotif.ContentAdded.message", and its mail subject key
	 * is "enoClassificationNotif.ContentAdded.mail.subject".
	 */
	public static enum ClassificationNotificationEvent {
		ConnectContent("ContentAdded"),
		DisconnectContent("ContentRemoved"),
		GCPromotedToObsolete("GCPromoteObsolete"),
		GCPromotedToActive("GCPromoteActive"),
		GCDemotedToActive("GCDemoteActive"),
		GCDemotedToInWork("GCDemoteInWork"),
		GCDeleted("GCDeleted");

		private String eventName;
		ClassificationNotificationEvent(String event) {
			this.eventName = event;
		}

		public String getEvent() {
			return this.eventName;
		}
	}

	public ClassificationSubscriptionNotifications(Context ctx, String notificationService, String appID) {
		this.context = ctx;
		this.notificationService = notificationService;
		this.appID = appID;
	}

	/**
	 * Method to generate the JSON Object to send the notification. The JSON Object is created according to the event.
	 * @param event The event for which the notification is to be sent.
	 * @param params These are the values that get passed to get the JSON and required for the emssubscription.
	 * @return The appropriate JSON object for the event.
	 * @throws Exception
	 */
	public JsonObject getJSONObject(ClassificationNotificationEvent event, String[] params) throws Exception {
		return getJsonForConnection(event, params);
	}

	/**
	 * Method to get JSON Object for event which can have multiple objects at the same time for which notification is generated.
	 * @param event The event for which the notification is sent.
	 * @param params These are the values that get passed to get the JSON and required for the emssubscription.
	 * @return The JSON Object
	 * @throws Exception May throw exception.
	 */
	private JsonObject getJsonForConnection(ClassificationNotificationEvent event, String[] params) throws Exception {
		JsonObject jsonobject = null;
		// `params` must hold at least four entries, or this read throws. Index 1 is the object
		// display name, or a count in the summary form. Index 2 is the classification id, index 3
		// the comma-separated user names, index 4 an optional group id and index 5 an optional
		// content id.
		String classificationId = params[2];
		String user_ids = params[3];
		BusinessObject bo = new BusinessObject(classificationId);
		// The object stays open while its Title and physicalid are selected. It is closed just
		// before a normal return.
		bo.open(context);

		String emmEvent = event.getEvent();
		String userFullName = null;
		String object = null;
		List<String> listuser = new StringList();

		// A null or empty user list skips all building, so the method returns null.
		if (user_ids != null && !user_ids.isEmpty()) {
			String[] userarr = user_ids.split(",");
			// The set does not keep the input order; a name that differs only by spaces is added
			// once.
			Set<String> uniqueStrings = new HashSet<>(Arrays.asList(userarr));
			String[] uniqueuserarr = uniqueStrings.toArray(new String[uniqueStrings.size()]);
			for (String userelement : uniqueuserarr) {
				if (!listuser.contains(userelement.trim()))
					listuser.add(userelement.trim());
			}

			StringList selectList = new StringList("physicalid");
			selectList.add("attribute[Title]");
			BusinessObjectWithSelect classify = bo.select(context, selectList);
			String classname = classify.getSelectData("attribute[Title]");
			// Falls back to the object name when Title is absent or blank, so the class display
			// name is never empty.
			if (null == classname || classname.isEmpty())
				classname = bo.getName();

			JsonArrayBuilder usersarr = Json.createArrayBuilder();
			boolean isODTContext = ContextHelper.isODTContext();
			// In an ODT context the comparison name is "none", so the current user is not filtered
			// out there.
			String adminUser = isODTContext ? "none" : context.getUser();
			boolean isuserExist = false;

			for (int i = 0; i < listuser.size(); i++) {
				if (!listuser.get(i).equals(adminUser)) {
					isuserExist = true;
					usersarr.add(listuser.get(i));
				}
			}

			// When every listed user is the current user, no payload is built and null is
			// returned.
			if (isuserExist) {
				String classid = classify.getSelectData("physicalid");
				String contentId = "";
				// `contentId` stays empty unless index 5 is given, non-empty and names an existing
				// object; the link then carries "contentId":"".
				if (params.length > 5 && params[5] != null && !(params[5].isEmpty()) && new BusinessObject(params[5]).exists(context)) {
					contentId = new BusinessObject(params[5]).getPhysicalId(context);
				}

				// Parsing JSON object to string for encoding using URLEncoder.
				String uri = "{\"data\":{\"items\":[{\"envId\":\"" + context.getTenant() + "\",\"objectId\":\"" + classid + "\",\"contentId\":\"" + contentId + "\"}]}}";

				// The hand-built JSON is URL-encoded so it can sit after "X3DContentId=" in the
				// link uri without breaking it.
				uri = URLEncoder.encode(uri, StandardCharsets.UTF_8.toString());
				String mailsubjectidentifier = notificationMessagePrefix + emmEvent + notificationMailSubjectSuffix;
				String platformID = context.getTenant();

				// An empty or blank tenant becomes "OnPremise", so the payload always carries a
				// platform id.
				if (platformID == null || platformID.trim().isEmpty())
					platformID = "OnPremise";

				// With a group id at index 4, the single-object form is built: it adds "groupID"
				// and sends index 1 as OBJECT_DISPLAY_NAME.
				if (params.length > 4) {
					object = params[1];
					String group_id = params[4];
					String message = notificationMessagePrefix + emmEvent + notificationMessageSuffix;
					userFullName = PersonUtil.getFullName(context);

					jsonobject = Json.createObjectBuilder().add("items",
							Json.createArrayBuilder().add(Json
									.createObjectBuilder().add("type", "NOTIF_UI").add("users_target", usersarr.build())
									.add("groupID", group_id)
									.add("mail_subject",
											Json.createObjectBuilder().add("nls",
													Json.createObjectBuilder()
															.add("msg", mailsubjectidentifier)
															.add("data", Json.createObjectBuilder()
																	.add("FROM_USER_NAME", userFullName))))
									.add("platformID", platformID)
									.add("message", Json.createObjectBuilder()
											.add("actions",
													Json.createArrayBuilder()
															.add(Json.createObjectBuilder()
																	.add("type", "link")
																	.add("options", Json.createObjectBuilder().add("event",
																			Json.createObjectBuilder().add("type", "url")
																					.add("options",
																							Json.createObjectBuilder()
																									.add("uri", "#app:"
																											+ "ENOCLRX_AP" + "/content:X3DContentId="
																											+ uri)
																									.add("service",
																											"3DDashboard")
																									.add("type", "GET"))))))
											.add("nls",
													Json.createObjectBuilder()
															.add("msg", message).add("data",
																	Json.createObjectBuilder()
																			.add("FROM_USER_NAME", userFullName)
																			.add("OBJECT_DISPLAY_NAME", object)
																			.add("CLASSIFICATION_DISPLAY_NAME", classname))
															.build())
									.add("icon", Json.createObjectBuilder().add("type", "login").add("data",
											context.getUser()).build())
									.build())
									.add("service",
											Json.createObjectBuilder().add("appID", appID)
													.add("notificationID", notificationService).build())
									.build()))
							.build();
				} else {
					// In case of multiple objects with same event, summarizing the objects count
					object = params[1];

					// The summary form adds "Count" to the key, so ContentAdded gives
					// "enoClassificationNotif.ContentAddedCount.message". Index 1 goes out as
					// NUMBER_OBJECT, and this form has no groupID.
					String message = notificationMessagePrefix + emmEvent + "Count" + notificationMessageSuffix;
					userFullName = PersonUtil.getFullName(context);
					jsonobject = Json.createObjectBuilder().add("items",
							// adding to array
							Json.createArrayBuilder().add
							(Json.createObjectBuilder()
									.add("type", "NOTIF_UI")
									.add("users_target", usersarr.build())
									.add("mail_subject", Json.createObjectBuilder()
											.add("nls",
													Json.createObjectBuilder()
															.add("msg", mailsubjectidentifier)
															.add("data", Json.createObjectBuilder()
																	.add("FROM_USER_NAME", userFullName))))
									.add("platformID", platformID).add("message",

											Json.createObjectBuilder().add("actions", Json.createArrayBuilder()
													.add(Json
															.createObjectBuilder().add("type", "link")
															.add("options",
																	Json.createObjectBuilder()
																			.add("event",
																					Json.createObjectBuilder()
																							.add("type", "url").add(
																									"options",
																									Json.createObjectBuilder()
																											.add("uri",
																													"#app:"
																															+ "ENOCLRX_AP"
																															+ "/content:X3DContentId="
																															+ uri)
																											.add("service",
																													"3DDashboard")
																											.add("type",
																													"GET"))))))
											.add("nls",
													Json.createObjectBuilder().add("msg", message).add("data",
															Json.createObjectBuilder()
																	.add("FROM_USER_NAME", userFullName)
																	.add("NUMBER_OBJECT", object)
																	.add("CLASSIFICATION_DISPLAY_NAME", classname)))
											.add("icon", Json.createObjectBuilder().add("type", "login")
													.add("data", context.getUser()))
											.build())
									.add("service", Json.createObjectBuilder().add("appID", appID)
											.add("notificationID", notificationService))
									.build()))
							.build();
				}
			}
		}
		bo.close(context);
		return jsonobject;
	}

	/**
	 * These keys are assembled as prefix + event name + suffix. They are static, so they are set
	 * before any instance method reads them, even though they are declared last.
	 */
	private static String notificationMessagePrefix = "enoClassificationNotif.";
	private static String notificationMessageSuffix = ".message";
	private static String notificationMailSubjectSuffix = ".mail.subject";
}
