/*
 * Stand-in for the server platform: the web server that hosts a REST application. It loads the seed
 * data into the stand-in database and serves the application with Jersey on Grizzly at
 * http://127.0.0.1:<port>/<the application's @ApplicationPath>. The port is the setting "port"
 * (system property, else environment variable PORT, else 8080).
 *
 * Usage: Host <application class name>
 */
package com.lanvebex.platform.host;

import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.servlet.WebappContext;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jsonp.JsonProcessingFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.lanvebex.platform.standin.Db;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

public final class Host {
	private Host() {
	}

	public static void main(String[] args) throws Exception {
		String port = System.getProperty("port", System.getenv().getOrDefault("PORT", "8080"));
		HttpServer server = start(args[0], Integer.parseInt(port));
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + port + path(args[0]) + "/");
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		Thread.currentThread().join();
	}

	/** Loads the seed data and serves the application on the port (0 = any free port). */
	public static HttpServer start(String applicationClass, int port) throws Exception {
		Db.loadSeed();
		Application app = (Application) Class.forName(applicationClass).getDeclaredConstructor().newInstance();
		ResourceConfig config = ResourceConfig.forApplication(app).register(JacksonFeature.class)
				.register(JsonProcessingFeature.class).register(MultiPartFeature.class);
		HttpServer server = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), false);
		WebappContext context = new WebappContext("host", "");
		context.addServlet("application", new ServletContainer(config)).addMapping(path(applicationClass) + "/*");
		context.deploy(server);
		server.start();
		return server;
	}

	/** The application's @ApplicationPath, e.g. "/resources/app", or "". */
	public static String path(String applicationClass) throws ClassNotFoundException {
		ApplicationPath path = Class.forName(applicationClass).getAnnotation(ApplicationPath.class);
		return path == null ? "" : path.value();
	}
}
