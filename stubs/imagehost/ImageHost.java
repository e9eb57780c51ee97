package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the shop's image hosts (www.catalog.example, www.vendor.example), which can't be
 * had here. An HTTP server on loopback, at the port of the JVM's http.proxyPort setting, so that
 * the proxy settings point those host names at it. It serves stubs/HOST/PATH and answers 404 for
 * anything else. Surefire starts it as a JUnit listener before the tests run.
 */
public class ImageHost extends RunListener {
	private static final File ROOT = new File("stubs");
	private static HttpServer server;

	@Override
	public synchronized void testRunStarted(Description description) throws IOException {
		if (server != null)
			return;
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
				File file = new File(new File(ROOT, host), exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}
}
