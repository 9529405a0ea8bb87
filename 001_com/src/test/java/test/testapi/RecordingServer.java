package test.testapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A test server on a free port that keeps what each request sent and answers as the speech server
 * does: a session cookie, and on z=1 the given answer after the given delay, with the given status.
 * With proxyAll() it also takes the requests meant for the code's own hosts.
 */
public final class RecordingServer {

	public final List<String> queries = new CopyOnWriteArrayList<>();
	public final List<String> hosts = new CopyOnWriteArrayList<>();
	public volatile int status = 200;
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
			hosts.add(exchange.getRequestHeaders().getFirst("Host"));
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
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private final ProxySelector direct = ProxySelector.getDefault();

	/** Makes this server the HTTP proxy of every request, until stop(). */
	public void proxyAll() {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port()));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(proxy);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	public void stop() {
		ProxySelector.setDefault(direct);
		server.stop(0);
	}
}
