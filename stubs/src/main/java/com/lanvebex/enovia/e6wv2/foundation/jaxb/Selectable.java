/*
 * Stand-in for the server platform: a select expression, named by its expression unless it has a name.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public class Selectable {
	private String name, expression;
	private ExpressionType type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public ExpressionType getType() {
		return type;
	}

	public void setType(ExpressionType type) {
		this.type = type;
	}

	/** The key of its value in an object's data elements. */
	public String key() {
		return name == null ? expression : name;
	}
}
