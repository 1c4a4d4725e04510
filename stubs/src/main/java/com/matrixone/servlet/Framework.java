/*
 * Stand-in for the server platform: request helpers of the web application.
 */
package com.matrixone.servlet;

import jakarta.servlet.http.HttpServletRequest;

public class Framework {
	public static String getCharacterEncoding(HttpServletRequest request) {
		return request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
	}
}
