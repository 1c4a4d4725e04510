/*
 * Stand-in for the server platform: string checks.
 */
package com.matrixone.apps.framework.ui;

public class UIUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	public static boolean isNotNullAndNotEmpty(String s) {
		return !isNullOrEmpty(s);
	}
}
