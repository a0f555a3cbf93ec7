// Stand-in for the ad servers (config.adhost.example, its backup, the ad backend and the hosts of the
// ad packages), which can't be had here: an HTTPS proxy on this machine. It opens each CONNECT to
// <host> as a TLS session under the key of the JVM's javax.net.ssl.keyStore (the build makes one for
// *.adhost.example, which the tests also trust) and answers the GET of /<path> in it with the file
// <root>/<host>/<path>, or 404. The code's URLs reach it through the JVM's https.proxyHost and
// https.proxyPort settings.
package adhost;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AdHost {
	public static ServerSocket start(final File root, int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					new Thread(() -> serve(root, client)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void serve(File root, Socket client) {
		try (Socket socket = client) {
			// CONNECT <host>:443 HTTP/1.1
			String host = requestLine(socket.getInputStream()).split(" ")[1].split(":")[0];
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, 443, true);
			tls.setUseClientMode(false);
			String path = URI.create(requestLine(tls.getInputStream()).split(" ")[1]).getPath();
			File file = new File(root, host + path).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator);
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			System.out.println("adhost: GET https://" + host + path + " -> " + (found ? 200 : 404));
			OutputStream out = tls.getOutputStream();
			out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes());
			out.write(body);
			out.flush();
			tls.close();
		} catch (IOException e) {
			System.out.println("adhost: " + e);
		}
	}

	// Reads a request's head to its blank line and returns its first line
	private static String requestLine(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			int c = in.read();
			if (c < 0)
				throw new EOFException("request cut short: " + head);
			head.append((char) c);
		}
		return head.substring(0, head.indexOf("\r\n"));
	}
}
