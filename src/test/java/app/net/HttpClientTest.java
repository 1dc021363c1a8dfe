/*
 * Runs HttpClient against an in-process JDK HttpServer that echoes the request method and body.
 * The test sets method, calls request, then reads both the returned stream and responseCode.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import jaltetix.phone.gip.AppTestRunner;

@RunWith(AppTestRunner.class)
public class HttpClientTest {

	/** A POST sends its body and hands back the answer's code and body. */
	@Test
	public void requestReturnsCodeAndBody() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back with getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = ("got " + exchange.getRequestMethod() + " " + new String(readAll(exchange.getRequestBody()), "UTF-8"))
					.getBytes("UTF-8");
			// 201 is used rather than 200, so the test shows the client stores the server's real
			// status.
			exchange.sendResponseHeaders(201, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			HttpClient client = new HttpClient();
			client.method = "POST";
			InputStream in = client.request(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + server.getAddress().getPort() + "/x", "<a/>");
			assertEquals("got POST <a/>", new String(readAll(in), "UTF-8"));
			assertEquals(201, client.responseCode);
		} finally {
			// The server stops even when an assertion fails, so no thread or port is left behind.
			server.stop(0);
		}
	}

	/**
	 * Reads until end of stream in 1024-byte chunks and closes the stream; an empty body gives an
	 * empty array.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
