package test.testapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A test server on a free port that keeps what each request sent and answers as the speech server
 * does: a session cookie, and on z=1 the given answer after the given delay.
 */
public final class RecordingServer {

	public final List<String> queries = new CopyOnWriteArrayList<>();
	public final List<Integer> bodySizes = new CopyOnWriteArrayList<>();
	public volatile String answer = "heard";
	public volatile int delayMs = 0;
	private final HttpServer server;

	public RecordingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			bodySizes.add(exchange.getRequestBody().readAllBytes().length);
			queries.add(query);
			byte[] body = new byte[0];
			if (query.contains("z=1")) {
				body = answer.getBytes(StandardCharsets.UTF_8);
				try {
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					return;
				}
			}
			exchange.getResponseHeaders().add("Set-Cookie", "SID=recorded-session; Path=/");
			exchange.getResponseHeaders().add("s2s_service_version", "1");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
