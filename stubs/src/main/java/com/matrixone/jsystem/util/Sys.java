/*
 * Stand-in for the server platform: environment settings.
 */
package com.matrixone.jsystem.util;

public class Sys {
	public static String getEnvEx(String name) {
		return System.getenv(name);
	}
}
