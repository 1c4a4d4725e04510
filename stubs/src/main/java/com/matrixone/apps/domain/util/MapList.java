/*
 * Stand-in for the server platform: a list of maps (rows of selects).
 */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class MapList extends ArrayList {
	private static final long serialVersionUID = 1L;
}
