// Working replacement of the bus-line server that util/Const.java names, which can't be reached
// from here. It listens on 127.0.0.1 and answers GET ?city=&bus=&direction= as PositionBiz reads it:
// code 1000 with the line's stations and buses when the city has a line of exactly that name, code
// 1002 with the names that contain the asked text, code 1001 with data null otherwise. The lines
// come from a data file (lines.txt beside this file by default), read at each request.
// Start: java stubs/busline/BusLineServer.java [port] [data file]
package busline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusLineServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/busline/lines.txt");
		HttpServer server = start(port, data);
		System.out.println("bus-line server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port, final Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				String direction = query.get("direction");
				byte[] body = answer(Files.readAllLines(data, StandardCharsets.UTF_8), query.get("city"), query.get("bus"),
						"1".equals(direction)).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Each data row: city, line, its stations in direction 0 separated by ",", then the buses of
	 * direction 0 and of direction 1 as station:state separated by spaces ("-" when none run), the
	 * stations numbered from 1 in that direction.
	 */
	static String answer(List<String> rows, String city, String bus, boolean reverse) {
		List<String> names = new ArrayList<String>();
		for (String row : rows) {
			String[] field = row.split("\t");
			if (row.startsWith("#") || field.length < 5 || !field[0].equals(city)) {
				continue;
			}
			if (field[1].equals(bus)) {
				return "{\"code\":1000,\"data\":" + line(field, reverse) + "}";
			}
			if (bus != null && field[1].contains(bus)) {
				names.add(quote(field[1]));
			}
		}
		if (names.isEmpty()) {
			return "{\"code\":1001,\"data\":null}";
		}
		return "{\"code\":1002,\"data\":[" + String.join(",", names) + "]}";
	}

	private static String line(String[] field, boolean reverse) {
		List<String> stations = Arrays.asList(field[2].split(","));
		if (reverse) {
			Collections.reverse(stations);
		}
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < stations.size(); i++) {
			items.add("{\"station\":" + (i + 1) + ",\"stateName\":" + quote(stations.get(i)) + "}");
		}
		String json = "{\"stations\":[" + String.join(",", items) + "],\"buses\":";
		String buses = field[reverse ? 4 : 3];
		if (buses.equals("-")) {
			return json + "null}";
		}
		items.clear();
		for (String bus : buses.split(" ")) {
			String[] at = bus.split(":");
			items.add("{\"station\":" + Integer.parseInt(at[0]) + ",\"state\":" + Integer.parseInt(at[1]) + "}");
		}
		return json + "[" + String.join(",", items) + "]}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
