/*
 * Stand-in for the server platform: the kind of object a select applies to.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public enum ExpressionType {
	BUS, REL
}
