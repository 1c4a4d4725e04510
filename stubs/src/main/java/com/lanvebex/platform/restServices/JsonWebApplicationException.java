/*
 * Stand-in for the server platform: a REST error answered as {"code","message"} JSON.
 */
package com.lanvebex.platform.restServices;

import jakarta.json.Json;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

public class JsonWebApplicationException extends WebApplicationException {
	private static final long serialVersionUID = 1L;

	public JsonWebApplicationException(Response.Status status, String code, String message) {
		super(message, Response.status(status).type(MediaType.APPLICATION_JSON)
				.entity(Json.createObjectBuilder().add("code", code).add("message", String.valueOf(message)).build().toString())
				.build());
	}
}
