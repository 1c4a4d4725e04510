package com.lanvebex.apps.library.resource;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.lanvebex.platform.host.Host;
import com.lanvebex.platform.standin.Db;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

/**
 * Starts the service once, on a free port, as the README's start command does, puts the seed data
 * back before each test, and calls the service over HTTP as a client would. Each seed person's
 * password is the name followed by "123".
 */
public abstract class RestTestSupport {
	static final String LIBRARY = "A0000000000000000000000000000001";
	static final String STANDARD_LIBRARY = "A0000000000000000000000000000002";
	static final String FASTENERS = "B0000000000000000000000000000001";
	static final String SCREWS = "B0000000000000000000000000000002";
	static final String RESISTORS = "B0000000000000000000000000000003";
	static final String NORM_BOLTS = "B0000000000000000000000000000004";
	static final String HEX_SCREW = "C0000000000000000000000000000001";
	static final String BOLT = "C0000000000000000000000000000002";
	static final String RESISTOR = "C0000000000000000000000000000003";
	static final String WASHER = "C0000000000000000000000000000004";
	static final String RELEASED_PIN = "C0000000000000000000000000000005";
	static final String SCREW_SPEC = "D0000000000000000000000000000001";
	static final String DATASHEET = "D0000000000000000000000000000002";

	private static final String APPLICATION = LibraryCentralModeler.class.getName();
	private static HttpServer server;
	private static String base;
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	/** The status, body and Location header (or null) of an answer. */
	record Answer(int status, String body, String location) {
		JsonObject json() {
			return Json.createReader(new StringReader(body)).readObject();
		}

		JsonArray array() {
			return Json.createReader(new StringReader(body)).readArray();
		}
	}

	@BeforeAll
	static void startService() throws Exception {
		if (server == null) {
			server = Host.start(APPLICATION, 0);
			base = "http://127.0.0.1:" + server.getListener("grizzly").getPort() + Host.path(APPLICATION);
		}
	}

	@BeforeEach
	void reseed() {
		Db.loadSeed();
	}

	/** Calls the service as the user (password: the name and "123"); a non-null body is sent as JSON. */
	static Answer call(String method, String path, String user, String body) throws Exception {
		return call(method, path, user, user + "123", body);
	}

	static Answer call(String method, String path, String user, String password, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json")
				.header("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (body != null) {
			request.header("Content-Type", "application/json");
		}
		HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Answer(response.statusCode(), response.body(), response.headers().firstValue("Location").orElse(null));
	}

	/** Calls the service as the user with a body (none when null) and headers (name, value, ...); the answer's bytes. */
	static HttpResponse<byte[]> raw(String method, String path, String user, byte[] body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + user + "123").getBytes(StandardCharsets.UTF_8)))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}
}
