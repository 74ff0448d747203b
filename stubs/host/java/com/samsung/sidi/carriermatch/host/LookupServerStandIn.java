package com.samsung.sidi.carriermatch.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier lookup server the app asks (not shipped with it): an HTTP server on
 * 127.0.0.1 speaking the protocol of server/ServerResponse. A request
 * <url>?numbers=11987654321,2133334444 is answered with
 * <rsp stat="ok">number|code|type|number|code|type</rsp> for each number found in the data file
 * (numbers it does not know are left out), a request without numbers with
 * <rsp stat="fail"><err code="400" msg="..."/></rsp>.
 *
 * The data file (carriers.txt on the test class path unless another is given) holds one number a
 * line: number,code,type, with '#' starting a comment.
 *
 * Run alone: java -cp target/test-classes com.samsung.sidi.carriermatch.host.LookupServerStandIn
 * [port [data file]].
 */
//===================================================================
public class LookupServerStandIn {

	/**
	 * The app's setting naming the server's URL (server/ServerSettings reads it).
	 */
	public static final String URL_PROPERTY = "persist.cm.server_url";

	private final HttpServer server;
	/**
	 * Area code + number -> "code|type".
	 */
	private final Map<String, String> carriers = new HashMap<String, String>();
	private int failCount = 0;
	private int failCode = 0;

//-------------------------------------------------------------------
	/**
	 * Loads the data file (null: carriers.txt from the class path) and starts serving on port (0:
	 * any free port).
	 */
	public LookupServerStandIn(int port, String dataFile) throws IOException {
		InputStream data = dataFile != null ? new FileInputStream(dataFile)
				: LookupServerStandIn.class.getResourceAsStream("/carriers.txt");
		try {
			load(new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8)));
		} finally {
			data.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/lookup", this::answer);
		server.start();
	}

//-------------------------------------------------------------------
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		LookupServerStandIn lookupServer = new LookupServerStandIn(port, args.length > 1 ? args[1] : null);
		System.out.println("Lookup server stand-in at " + lookupServer.getUrl());
	}

//-------------------------------------------------------------------
	/**
	 * Starts a server on a free port with the sample data and points the app at it.
	 */
	public static LookupServerStandIn startForApp() throws IOException {
		LookupServerStandIn lookupServer = new LookupServerStandIn(0, null);
		lookupServer.pointAppAt();
		return lookupServer;
	}

//-------------------------------------------------------------------
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/lookup";
	}

//-------------------------------------------------------------------
	/**
	 * Sets the app's persist.cm.server_url to this server in the running Robolectric test
	 * (Robolectric drops the setting after each test).
	 */
	public void pointAppAt() {
		ShadowSystemProperties.override(URL_PROPERTY, getUrl());
	}

//-------------------------------------------------------------------
	/**
	 * Test control: the next count requests are answered with a fail response carrying code.
	 */
	public synchronized void failNext(int count, int code) {
		failCount = count;
		failCode = code;
	}

//-------------------------------------------------------------------
	public void stop() {
		server.stop(0);
	}

//-------------------------------------------------------------------
	private void load(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			int comment = line.indexOf('#');
			if (comment >= 0)
				line = line.substring(0, comment);
			line = line.trim();
			if (line.isEmpty())
				continue;
			String[] fields = line.split("\\s*,\\s*");
			carriers.put(fields[0], fields[1] + "|" + fields[2]);
		}
	}

//-------------------------------------------------------------------
	/**
	 * Each number is answered under the form it was sent in, the key the app reads it back with.
	 */
	private void answer(HttpExchange exchange) throws IOException {
		String numbers = null;
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String parameter : query.split("&")) {
				if (parameter.startsWith("numbers="))
					numbers = parameter.substring("numbers=".length());
			}
		}

		String body;
		synchronized (this) {
			if (failCount > 0) {
				failCount--;
				body = fail(failCode, "Lookup service unavailable");
			} else if (numbers == null || numbers.trim().isEmpty()) {
				body = fail(400, "No numbers given");
			} else {
				StringBuilder found = new StringBuilder();
				for (String number : numbers.split(",")) {
					String carrier = carriers.get(areaCodeAndNumber(number));
					if (carrier != null) {
						if (found.length() > 0)
							found.append('|');
						found.append(number).append('|').append(carrier);
					}
				}
				body = "<rsp stat=\"ok\">" + found + "</rsp>";
			}
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String fail(int code, String message) {
		return "<rsp stat=\"fail\"><err code=\"" + code + "\" msg=\"" + message + "\"/></rsp>";
	}

//-------------------------------------------------------------------
	/**
	 * The number as the data file keys it: digits only, without the 55 country code or a leading
	 * 0 with its carrier selection code. E.g. "+5511987654321" and "02111987654321" give
	 * "11987654321".
	 */
	private static String areaCodeAndNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0")) {
			digits = digits.substring(1);
			if (digits.length() >= 12)
				digits = digits.substring(2);
		} else if (digits.startsWith("55") && digits.length() >= 12) {
			digits = digits.substring(2);
		}
		return digits;
	}
}
