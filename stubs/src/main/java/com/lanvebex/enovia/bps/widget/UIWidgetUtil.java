/*
 * Stand-in for the server platform: widget helpers of the web application.
 */
package com.lanvebex.enovia.bps.widget;

import jakarta.servlet.http.HttpServletRequest;

public class UIWidgetUtil {
	/** The web application's folder on disk. */
	public static String getSeverRealPath(HttpServletRequest request) {
		String path = request.getServletContext().getRealPath("/");
		return path == null ? System.getProperty("java.io.tmpdir") : path;
	}
}
