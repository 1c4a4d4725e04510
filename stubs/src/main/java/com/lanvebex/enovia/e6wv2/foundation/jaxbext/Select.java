/*
 * Stand-in for the server platform: a named select expression.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;

public class Select extends Selectable {
	public Select(String name, String expression, ExpressionType type, Object unused, boolean unused2) {
		setName(name);
		setExpression(expression);
		setType(type);
	}
}
