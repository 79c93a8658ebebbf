package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publisher's app-list server (apps.example, which stubs/hosts points at this
 * machine), started in the JVM that runs the app, on 127.0.0.1:80. A POST to /www/top_app.php
 * with form field pid answers {"app_list": [...]} from apps.json beside this file, leaving out the
 * requester's own package; any other path serves the file of that name here (the icons).
 */
public class AppListServer {

	private static final File DIR = new File("stubs/appserver");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				if (path.equals("/www/top_app.php")) {
					String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
					body = appList(requester(form)).getBytes("UTF-8");
				} else {
					body = Files.readAllBytes(new File(DIR, path).toPath());
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static String requester(String form) throws IOException {
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair[0].equals("pid") && pair.length == 2) {
				return URLDecoder.decode(pair[1], "UTF-8");
			}
		}
		return "";
	}

	private static String appList(String requester) throws IOException {
		try {
			JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(DIR, "apps.json").toPath()), "UTF-8"));
			JSONArray others = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (!all.getJSONObject(i).getString("package_name").equals(requester)) {
					others.put(all.getJSONObject(i));
				}
			}
			return new JSONObject().put("app_list", others).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
