package com.lanvebex.apps.library.resource.Notif.beans;

import java.util.HashMap;
import java.util.Map;

public class NotificationThreadBean {
	long lastupdate = 0;
	Map<String,NotifObjectBean> mapObjects = new HashMap<String,NotifObjectBean>();
	
	public NotificationThreadBean() {
	}

	public long getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(long lastupdate) {
		this.lastupdate = lastupdate;
	}

	public Map<String, NotifObjectBean> getMapObjects() {
		return mapObjects;
	}

	public void setMapObjects(Map<String, NotifObjectBean> mapObjects) {
		this.mapObjects = mapObjects;
	}
	
	/**
	 * Add a notification for the object 
	 * 	- if last update is more than 1 hour, clean map
	 *  
	 * @param id
	 * @param notif
	 */
	public void addNotifObject(String id, NotifObjectBean notif)
	{
		// Entries expire together: if nothing was added in the last hour (3,600,000 ms), all
		// earlier entries are dropped first. A new bean has lastupdate 0, so its first add always
		// clears.
		if(lastupdate < System.currentTimeMillis() - 3600000)
			mapObjects.clear();
		
		// A second notification for the same id replaces the first.
		mapObjects.put(id, notif);
		lastupdate = System.currentTimeMillis();
	}
	

}
