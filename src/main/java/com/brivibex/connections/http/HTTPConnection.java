/*
 * Sends GET, POST and DELETE requests over HttpURLConnection to one target address, optionally
 * through an HTTP proxy, with configurable timeouts and extra headers. Each request method builds
 * a LogInfo and opens a connection through createConnection. POST and DELETE write a body first.
 * The method then reads the whole response with readResponse and logs one line whether the call
 * succeeds or fails. The status code and response headers of the latest call are kept in fields,
 * so concurrent calls on one instance overwrite each other's values.
 */
package com.brivibex.connections.http;

import com.brivibex.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTTPConnection {

	private URL url;
	private URI uri;
	private Map<String, String> requestHeaders;
	private Proxy proxy;
	/**
	 * Milliseconds, 30 seconds unless changed; HttpURLConnection treats zero as no timeout, and
	 * unboxing a null set here throws in createConnection.
	 */
	private Integer connectionTimeout = 30000;
	private Integer readTimeout = 30000;
	/**
	 * Written by readResponse and left over from the last call; zero before any request has been
	 * read.
	 */
	private int returnCode;
	private Map<String, List<String>> responseHeaders;
	/**
	 * When false, response bodies are left out of the log line; status and timing are still
	 * logged.
	 */
	private boolean enableResLog;
	/**
	 * Added to every log line by logInfo; setAddedLogParams merges into it, so later keys replace
	 * earlier ones.
	 */
	private HashMap<String, Object> additionalLogs;
	
	private static Logger log = Logger.getLogger(HTTPConnection.class);

	protected URI getUri() {
		return uri;
	}

	protected Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	protected Proxy getProxy() {
		return proxy;
	}

	protected Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	protected Integer getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Parsing here makes bad syntax fail at construction; the URL is converted from uri on first
	 * use by getURL.
	 */
	public HTTPConnection(String url) throws URISyntaxException {
		proxy = null;
		this.uri = new URI(url);
		this.enableResLog = true;
		this.additionalLogs = new HashMap<>();
	}

	/**
	 * Leaves uri null, so getUri returns null for instances built this way.
	 */
	public HTTPConnection(URL url) throws URISyntaxException {
		proxy = null;
		this.url = url;
		this.enableResLog = true;
		this.additionalLogs = new HashMap<>();
	}

	public void setConnectionTimeout(Integer timeout) {
		this.connectionTimeout = timeout;
	}

	public void setReadTimeout(Integer timeout) {
		this.readTimeout = timeout;
	}

	public void setHeaders(Map<String, String> headers) {
		this.requestHeaders = headers;
	}

	public void setProxy(String proxyHost, Integer proxyPort) {
		// InetSocketAddress tries to resolve the host name when created; a null port throws on
		// unboxing.
		this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
	}

	/**
	 * Every request, GET included, is sent with a form-urlencoded content type and output enabled.
	 * Protected so subclasses can reuse the same setup.
	 */
	protected HttpURLConnection createConnection(String method) throws MalformedURLException, IOException, SocketTimeoutException {
		HttpURLConnection connection = null;
		if (proxy != null)
			connection = (HttpURLConnection) getURL().openConnection(proxy);
		else
			connection = (HttpURLConnection) getURL().openConnection();

		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setUseCaches(false);
		connection.setConnectTimeout(this.connectionTimeout);
		connection.setReadTimeout(this.readTimeout);
		connection.setDoOutput(true);
		// Applied after the defaults, so a caller header named Content-Type replaces the
		// form-urlencoded value.
		if (requestHeaders != null) {
			Iterator<Map.Entry<String, String>> it = requestHeaders.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				connection.setRequestProperty(pairs.getKey(), pairs.getValue());
			}
		}
		return connection;
	}

	/**
	 * Converts uri once and caches the result, so later calls reuse the same URL.
	 */
	private URL getURL() throws MalformedURLException {
		if (this.url == null)
			this.url = uri.toURL();
		return this.url;
	}

	private byte[] readResponse(HttpURLConnection connection) throws IOException {

		// Asking for the status code sends the request if it has not gone out yet, so any body
		// must already be written.
		returnCode = connection.getResponseCode();
		this.responseHeaders = connection.getHeaderFields();

		InputStream in = null;
		// Error statuses are read from the error stream, so a 4xx or 5xx body is returned instead
		// of an IOException being thrown. getErrorStream returns null when there is no body, and
		// then the body is empty.
		if (returnCode >= 400 && returnCode <= 599) {
			in = connection.getErrorStream();
		} else {
			in = connection.getInputStream();
		}
		// Copies in 4096-byte chunks until read returns -1, the end of the stream.
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int readLength = 0;
		try {
			while (in != null && (readLength = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, readLength);
			}
		} finally {
			// Disconnect runs even when reading throws.
			connection.disconnect();
		}
		return out.toByteArray();
	}
	
	/**
	 * The body is written with the platform default charset. On any failure the status is logged
	 * as false and the same exception is rethrown unchanged.
	 */
	public byte[] postRequest(String parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		LogInfo info = new LogInfo();
		info.setUrl(getURL().toString());
		info.setField(parameters);
		info.setStartTime(System.currentTimeMillis());
		if (this.requestHeaders != null) {
			info.setHeaders(this.requestHeaders);
		}
		try {
			HttpURLConnection connection = createConnection("POST");
			// The body has to be written and closed before readResponse, because reading the
			// status code ends the request phase.
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(parameters.getBytes());
			outputStream.flush();
			outputStream.close();

			byte[] readResponse = readResponse(connection);
			if (enableResLog) {
				// Decoded with the platform default charset, only for the log line; the caller
				// still gets the raw bytes.
				info.setResponse(new String(readResponse));
			}
			info.setReturnCode(this.returnCode);
			info.setStatus(Boolean.TRUE);
			logInfo(info);
			return readResponse;
		} catch (Exception e) {
			info.setStatus(Boolean.FALSE);
			logInfo(info);
			throw e;
		}
	}
	
	public String post(String parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		return new String(postRequest(parameters));
	}

	/**
	 * Form-encodes the map with urlQueryParams and sends it as the POST body.
	 */
	public String post(HashMap<String, String> parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		String parameterStr = urlQueryParams(parameters);
		return post(parameterStr);
	}

	public String get() throws MalformedURLException, IOException, SocketTimeoutException {
		return new String(getRequest());
	}
	
	/**
	 * Unlike the POST and DELETE paths, only IOException is caught here, so other exceptions
	 * escape without a failure log line.
	 */
	public byte[] getRequest() throws MalformedURLException, IOException, SocketTimeoutException {
		LogInfo info = new LogInfo();
		info.setUrl(getURL().toString());
		info.setStartTime(System.currentTimeMillis());
		if (this.requestHeaders != null) {
			info.setHeaders(this.requestHeaders);
		}
		try {
			HttpURLConnection connection = createConnection("GET");
			byte[] readResponse = readResponse(connection);
			if (enableResLog) {
				info.setResponse(new String(readResponse));
			}
			info.setReturnCode(this.returnCode);
			info.setStatus(Boolean.TRUE);
			logInfo(info);
			return readResponse;
		} catch (IOException e) {
			info.setStatus(Boolean.FALSE);
			logInfo(info);
			throw e;
		}
	}

	public int getReturnCode() {
		return this.returnCode;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return this.responseHeaders;
	}

	/**
	 * Joins entries as key=value with "&", each key and value URL encoded in UTF-8. Order follows
	 * HashMap iteration, and an empty map makes substring throw.
	 */
	private String urlQueryParams(HashMap<String, String> parameters) throws UnsupportedEncodingException {
		String parameterStr = "";
		Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			parameterStr = parameterStr + URLEncoder.encode(pairs.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(pairs.getValue(), "UTF-8") + "&";
		}
		return parameterStr.substring(0, parameterStr.length() - 1);
	}

	/**
	 * Same flow as postRequest with the DELETE method, still sending the parameters as a request
	 * body.
	 */
	public byte[] deleteRequest(String parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		LogInfo info = new LogInfo();
		info.setUrl(getURL().toString());
		info.setField(parameters);
		info.setStartTime(System.currentTimeMillis());
		if (this.requestHeaders != null) {
			info.setHeaders(this.requestHeaders);
		}
		try {
			HttpURLConnection connection = createConnection("DELETE");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(parameters.getBytes());
			outputStream.flush();
			outputStream.close();

			byte[] readResponse = readResponse(connection);
			if (enableResLog) {
				info.setResponse(new String(readResponse));
			}
			info.setReturnCode(this.returnCode);
			info.setStatus(Boolean.TRUE);
			logInfo(info);
			return readResponse;
		} catch (Exception e) {
			info.setStatus(Boolean.FALSE);
			logInfo(info);
			throw e;
		}
	}

	public String delete(String parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		return new String(deleteRequest(parameters));
	}

	public String delete(HashMap<String, String> parameters) throws MalformedURLException, IOException, SocketTimeoutException {
		String parameterStr = urlQueryParams(parameters);
		return delete(parameterStr);
	}

	/**
	 * Copies the extra entries onto the log object just before printing, so an extra key such as
	 * RC would overwrite a standard field.
	 */
	private void logInfo(LogInfo info) {
		info.setMiscData(additionalLogs);
		log.info(String.format("API=%s", info));
	}

	public void enableResponseLogging(boolean value) {
		this.enableResLog = value;
	}
	
	/**
	 * Merges into the existing map instead of replacing it; entries stay for every later call on
	 * this instance.
	 */
	public void setAddedLogParams(HashMap<String,Object> logs) {
		additionalLogs.putAll(logs);
	}
}
