/*
 * Runs HTTPConnection against a local HttpServer that echoes the method, Content-Type, the X-Test
 * header and the body. Each test gets a new server on a free port. One connection object is reused
 * across calls, so the headers set on it carry over until setHeaders is called again. An error
 * status comes back as the body text and return code, not as an exception.
 */
package com.brivibex.connections.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HTTPConnectionTest {

	private HttpServer server;
	private String url;

	/**
	 * Answers method|content type|X-Test header|body; /missing answers 404 with an error body, /empty
	 * 500 with none.
	 */
	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below for the url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
					+ exchange.getRequestHeaders().getFirst("X-Test") + "|" + body;
			int code = 200;
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				answer = "not here";
				code = 404;
			}
			if (exchange.getRequestURI().getPath().equals("/empty")) {
				// A length of -1 sends the status with no body at all.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// Lets the test see that response headers are kept, read back through
			// getResponseHeaders.
			exchange.getResponseHeaders().add("Answer", "yes");
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void postGetAndDeleteSendTheirBodyAndHeaders() throws Exception {
		HTTPConnection connection = new HTTPConnection(url + "/call");
		// With no Content-Type given, each call below still arrives as
		// application/x-www-form-urlencoded.
		connection.setHeaders(Map.of("X-Test", "h1"));

		assertEquals("POST|application/x-www-form-urlencoded|h1|a=1&b=2", connection.post("a=1&b=2"));
		assertEquals(200, connection.getReturnCode());
		assertEquals(List.of("yes"), connection.getResponseHeaders().get("Answer"));

		HashMap<String, String> form = new HashMap<>();
		form.put("key", "a&b=c");
		// A map is form-encoded, so & and = inside a value become %26 and %3D.
		assertEquals("POST|application/x-www-form-urlencoded|h1|key=a%26b%3Dc", connection.post(form));
		assertEquals("GET|application/x-www-form-urlencoded|h1|", connection.get());
		assertEquals("DELETE|application/x-www-form-urlencoded|h1|id=7", connection.delete("id=7"));

		// The new map replaces the old one, so X-Test is gone (echoed as null) and the given
		// Content-Type is used instead of the default.
		connection.setHeaders(Map.of("Content-Type", "application/json"));
		assertEquals("POST|application/json|null|{}", connection.post("{}"));
	}

	@Test
	void anErrorAnswerReturnsItsBodyAndCode() throws Exception {
		HTTPConnection connection = new HTTPConnection(url + "/missing");
		// The 404 body is returned as the text, with no exception.
		assertEquals("not here", connection.get());
		assertEquals(404, connection.getReturnCode());

		connection = new HTTPConnection(url + "/empty");
		// No body gives an empty string, not null.
		assertEquals("", connection.get());
		assertEquals(500, connection.getReturnCode());
	}
}
