/*
 * Checks the payload that ClassificationSubscriptionNotifications builds for a ConnectContent
 * event sent by the connected user librarian. getJSONObject takes the event's values as a string
 * array whose fourth entry is a comma-separated list of users. It answers one item that holds a
 * message key, display names and a link, with those users less the sender as targets. It answers
 * null when no one is left to notify.
 */
package com.lanvebex.apps.library.resource.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.apps.library.resource.util.ClassificationSubscriptionNotifications.ClassificationNotificationEvent;
import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import matrix.db.Context;

/**
 * The notification payload of a classification event, for the listed users but the sender.
 */
class ClassificationSubscriptionNotificationsTest {
	/**
	 * SCREWS is the class the content joins, and HEX_SCREW is the content item.
	 */
	private static final String SCREWS = "B0000000000000000000000000000002", HEX_SCREW = "C0000000000000000000000000000001";

	@Test
	void notifiesTheOtherListedUsersAndNobodyWithoutThem() throws Exception {
		Db.loadSeed();
		Context context = new Context("");
		context.setUser("librarian");
		context.setPassword("librarian123");
		// The connected user is the sender: that name is taken out of the targets and shown as
		// FROM_USER_NAME.
		context.connect();
		ClassificationSubscriptionNotifications notifications = new ClassificationSubscriptionNotifications(context, "CLS_NOTIF", "ENOCLRE_AP");
		JsonObject item = notifications.getJSONObject(ClassificationNotificationEvent.ConnectContent,
				new String[] { "", "Hex Screw M4", SCREWS, "libuser, librarian,libuser", "group1", HEX_SCREW }).getJsonArray("items").getJsonObject(0);
		// From "libuser, librarian,libuser" the spaces are trimmed, the sender librarian is
		// dropped and the repeated libuser is kept once, giving [libuser].
		assertEquals(List.of("libuser"), item.getJsonArray("users_target").getValuesAs(JsonString::getString));
		assertEquals("OnPremise", item.getString("platformID"));
		JsonObject nls = item.getJsonObject("message").getJsonObject("nls");
		assertEquals("enoClassificationNotif.ContentAdded.message", nls.getString("msg"));
		// The class's display name comes from its id SCREWS, not from the item's name in the
		// second entry.
		assertEquals("Screws", nls.getJsonObject("data").getString("CLASSIFICATION_DISPLAY_NAME"));
		assertEquals("Lea Librarian", nls.getJsonObject("data").getString("FROM_USER_NAME"));
		String uri = item.getJsonObject("message").getJsonArray("actions").getJsonObject(0).getJsonObject("options")
				.getJsonObject("event").getJsonObject("options").getString("uri");
		// The link's URI is URL-encoded JSON; decoded, it carries the class as objectId and the
		// item as contentId.
		assertTrue(URLDecoder.decode(uri, StandardCharsets.UTF_8).contains("\"objectId\":\"" + SCREWS + "\",\"contentId\":\"" + HEX_SCREW + "\""));
		// With only the sender listed there is no one to notify and the answer is null; this call
		// passes only four entries, so the later ones are not needed then.
		assertNull(notifications.getJSONObject(ClassificationNotificationEvent.ConnectContent, new String[] { "", "2", SCREWS, "librarian" }));
		// An empty user list also gives null.
		assertNull(notifications.getJSONObject(ClassificationNotificationEvent.ConnectContent, new String[] { "", "2", SCREWS, "" }));
	}
}
