package com.lanvebex.apps.library.resource.Notif.beans;

/**
 * An object a notification is about.
 */
public class NotifObjectBean {
}
