/*
 * Stand-in for the server platform: common names of selects and admin objects.
 */
package com.matrixone.apps.domain;

public interface DomainConstants {
	String SELECT_ID = "id";
	String SELECT_NAME = "name";
	String SELECT_TYPE = "type";
	String SELECT_POLICY = "policy";
	String ATTRIBUTE_TITLE = "Title";
	String EMPTY_STRING = "";
}
