// Stand-in for the ad servers (config.adhost.example, its backup, the ad backend and the hosts of the
// ad packages), which can't be had here: an HTTP proxy on this machine that answers each request for
// http://<host>/<path> with the file <root>/<host>/<path>, or 404. The code's URLs reach it through
// the JVM's http.proxyHost and http.proxyPort settings.
package adhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class AdHost {
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			File file = new File(root, host + uri.getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator);
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			System.out.println("adhost: GET http://" + host + uri.getPath() + " -> " + (found ? 200 : 404));
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}
}
