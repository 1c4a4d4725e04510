package com.lanvebex.apps.library.resource.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Base of the library REST resources: signs the request's user in, checks the product and the
 * roles, and builds the responses.
 */
public class LibraryCentralRESTService {
	private static final XLogger _LOG = XLoggerFactory.getXLogger(LibraryCentralRESTService.class);
	private static final String ROLE_LIBRARIAN = "Librarian";
	private static final String ROLE_LIBRARY_USER = "Library User";
	/** Characters a name may not hold. */
	private static final String BAD_CHARS = "\"#$@%*,?\\<>[]|:";

	/**
	 * Signs in the user of the request's Basic credentials. The user must hold one of the products
	 * of every array.
	 *
	 * @return the user's context, in the locale of the first Accept-Language entry
	 * @throws JsonWebApplicationException 401 for a wrong user or password, 403 without the product
	 */
	public Context authenticate(HttpServletRequest request, String[]... products) throws Exception {
		String header = request.getHeader("Authorization");
		String[] credentials = {};
		if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8)
					.split(":", 2);
		}
		Context context = new Context("");
		try {
			if (credentials.length != 2) {
				throw new MatrixException("No credentials");
			}
			context.setUser(credentials[0]);
			context.setPassword(credentials[1]);
			context.connect();
		} catch (MatrixException e) {
			_LOG.info("authenticate: {}", e.getMessage());
			throw new JsonWebApplicationException(Response.Status.UNAUTHORIZED, "UNAUTHORIZED", e.getMessage());
		}
		String headerLang = request.getHeader("Accept-Language");
		if (headerLang != null && !headerLang.trim().isEmpty()) {
			context.setLocale(Locale.forLanguageTag(headerLang.split("[,;]")[0].trim()));
		}
		for (String[] productList : products) {
			try {
				ComponentsUtil.checkLicenseReserved(context, productList);
			} catch (MatrixException e) {
				throw new JsonWebApplicationException(Response.Status.FORBIDDEN, "NO_LICENSE", e.getMessage());
			}
		}
		return context;
	}

	/** Refuses (403, NO_ROLE) a user who has neither the librarian nor the library user role. */
	public void hasLibraryUserRole(Context context) {
		StringList roles = PersonUtil.getSCUserRoles(context);
		if (!roles.contains(ROLE_LIBRARIAN) && !roles.contains(ROLE_LIBRARY_USER)) {
			refuse(context, ROLE_LIBRARY_USER);
		}
	}

	/** Refuses (403, NO_ROLE) a user who does not have the librarian role. */
	public void hasLibrarianRole(Context context) {
		if (!PersonUtil.getSCUserRoles(context).contains(ROLE_LIBRARIAN)) {
			refuse(context, ROLE_LIBRARIAN);
		}
	}

	private static void refuse(Context context, String role) {
		throw new JsonWebApplicationException(Response.Status.FORBIDDEN, "NO_ROLE",
				"User '" + context.getUser() + "' does not have the role " + role);
	}

	/** Refuses (400) a name that is empty or holds one of the characters " # $ @ % * , ? \ < > [ ] | : */
	public void checkStringForBadChars(Context context, String name) {
		if (name == null || name.trim().isEmpty() || name.chars().anyMatch(c -> BAD_CHARS.indexOf(c) >= 0)) {
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "BAD_NAME",
					"The name '" + name + "' is empty or has one of the characters " + BAD_CHARS);
		}
	}

	/**
	 * A response that no cache keeps.
	 *
	 * @param isJson  the body is JSON, else plain text
	 * @param body    the body
	 * @param status  the HTTP status
	 * @param message the body to send when body is empty
	 */
	public static Response buildResponseWithNoCache(boolean isJson, String body, int status, String message) {
		return Response.status(status).type(isJson ? MediaType.APPLICATION_JSON : MediaType.TEXT_PLAIN)
				.entity(body == null || body.isEmpty() ? message : body)
				.header("Cache-Control", "no-cache, no-store, must-revalidate").header("Pragma", "no-cache")
				.header("Expires", "0").build();
	}

	/** The response of a failure: 400 for a refusal of the platform, else 500; the message as JSON. */
	public Response sendWebApplicationException(Exception e) {
		_LOG.error("Request failed", e);
		int status = e instanceof MatrixException ? Response.Status.BAD_REQUEST.getStatusCode()
				: Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		return buildResponseWithNoCache(true, error(e.getMessage() == null ? e.toString() : e.getMessage()), status, "");
	}

	private static String error(String message) {
		return Json.createObjectBuilder().add("status", "failure").add("error", message).build().toString();
	}
}
