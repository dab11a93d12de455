package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the content portal, a server that is not here: a JDK HttpServer on 127.0.0.1 that
 * answers from the data files in its folder (stubs/portal). msgData.jsp?contentId=C&nodeId=N
 * answers msgData/C_N.json, widgetData.jsp answers widgetData.json (the home-screen widget's items),
 * and images/NAME is served as it is; anything else is 404. "${portal}"
 * in a data file becomes the portal's own address.
 * Start it with: java -cp target/classes portal.ContentPortal [port] [folder]
 */
public class ContentPortal {

	/** Each request's path and query, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer server;
	private final File folder;

	/** Starts the portal on port (0: a free one) with the data files in folder. */
	public ContentPortal(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** The portal's address, such as http://127.0.0.1:8090 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		File file = null;
		if (path.equals("/publish/resource/isj2/widget/msgData.jsp")) {
			Map<String, String> params = params(query);
			file = new File(folder, "msgData/" + params.get("contentId") + "_" + params.get("nodeId") + ".json");
		} else if (path.equals("/publish/resource/isj2/widget/widgetData.jsp")) {
			file = new File(folder, "widgetData.json");
		} else if (path.startsWith("/images/")) {
			file = new File(folder, path.substring(1));
		}
		byte[] body;
		if (file == null || !file.isFile()) {
			body = "not found".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			body = Files.readAllBytes(file.toPath());
			if (file.getName().endsWith(".json")) {
				body = new String(body, "UTF-8").replace("${portal}", url()).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File folder = new File(args.length > 1 ? args[1] : "stubs/portal");
		System.out.println("content portal at " + new ContentPortal(port, folder).url() + " from " + folder);
	}
}
