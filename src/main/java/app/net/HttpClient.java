/*
 * Performs one blocking HTTP call per request(), building a new OkHttpClient each time from the
 * public fields timeoutMillis, method, headers and contentType. When
 * ConstantClass.enableCustomCertificates is true, createTrustManager() builds TLS trust from the
 * bundled CA file. Otherwise, the URL's host may be pinned to hashes taken from resources. The
 * status goes into responseCode, and the body is returned as a stream that the caller should
 * close.
 */
package app.net;

import android.content.Context;
import android.net.Uri;

import jaltetix.mobilegip.hylib_mhu.R;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient {
	/**
	 * 200000 ms, that is 200 seconds, used for both the connect and the read timeout.
	 */
	public int timeoutMillis = 200000; // Timeout in millis.
	public Context context;
	public String method;

	public Map<String, String> headers;
	public String contentType = "text/xml";
	/**
	 * Written only after a response arrives, so after an exception it still holds the previous
	 * call's code.
	 */
	public int responseCode;
	public SSLSocketFactory sslSocketFactory;
	public X509TrustManager trustManager;

	public HttpClient() {
		this.headers = new HashMap<>();
	}

	public java.io.InputStream request(Context context, String url, String... body) throws java.io.IOException{
		this.context = context;
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
		builder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

		builder.followRedirects(true);

		if (app.util.ConstantClass.enableCustomCertificates) { // 使用 App 內附的 CA 憑證
			try {
				// createTrustManager() reads this.context, which is why context is assigned at the
				// top of request().
				trustManager = createTrustManager();
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[]{trustManager}, null);
				sslSocketFactory = sslContext.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new RuntimeException(e);
			}

			if (sslSocketFactory == null) {
				throw new NullPointerException("sslSocketFactory == null");
			}
			if (trustManager == null) {
				throw new NullPointerException("trustManager == null");
			}
			builder.sslSocketFactory(sslSocketFactory, trustManager);

		} else {

			// Pins apply only without the custom certificates, and only when this resource flag is true.
			if (context.getResources().getBoolean(R.bool.enableMultiCertificates)) {
				// 以憑證雜湊值綁定主機 (certificate pinning)
				String[] caHashArray = context.getResources().getStringArray(R.array.ca_hash_array);

				// Pins are tied to this host alone; connections to any other host, such as after a
				// redirect, are not checked against them.
				String pattern = Uri.parse(url).getHost();

				List<CertificatePinner.Pin> pinList= new ArrayList<>();
				// Each array entry becomes one pin for the host, so three hashes give three pins.
				// Entries must be in a form CertificatePinner.Pin accepts, or construction throws.
				for (int index = 0; index < caHashArray.length; index++) {
					String[] hashArray = {caHashArray[index]};
					if (pattern == null) {
						throw new NullPointerException("pattern == null");
					}
					for (String s : hashArray) {
						pinList.add(new CertificatePinner.Pin(pattern, s));
					}
				}

				CertificatePinner.Builder pinner = new CertificatePinner.Builder();
				pinner.getPins().addAll(new LinkedHashSet<>(pinList));
				builder.certificatePinner(pinner.build());
			}
		}

		Request.Builder requestBuilder = new Request.Builder();

		if (url == null) {
			throw new NullPointerException("url == null");
		}
		// WebSocket 網址改為 HTTP 網址
		if (url.regionMatches(true, 0, "ws:", 0, 3)) {
			url = "http:" + url.substring(3);
		} else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
			url = "https:" + url.substring(4);
		}
		requestBuilder.url(url);
		requestBuilder.addHeader("Content-type", contentType);
		if (this.headers != null && !this.headers.isEmpty()) {
			// addHeader() appends, so a Content-type entry in headers becomes a second value next
			// to the one added above.
			for	(String key : this.headers.keySet()) {
				requestBuilder.addHeader(key, headers.get(key));
			}
		}
		// A body is attached only when method is not GET and body has an element, and only body[0]
		// is sent. Example: a null method with one XML string gives a POST of text/xml. The POST
		// default is written back to method, so later calls on this instance keep it.
		if (!"GET".equals(method) && body.length != 0) {
			method = method != null ? method : "POST";
			requestBuilder.method(method, RequestBody.create(MediaType.parse(contentType), body[0]));
		}
		Request request = requestBuilder.build();

		OkHttpClient okHttpClient = builder.build();
		// execute() blocks until the response arrives, so request() must run off the main thread.
		Response response = okHttpClient.newCall(request).execute();

		// Non-2xx statuses do not throw; callers check responseCode themselves.
		responseCode = response.code();
		response.headers().get("Content-Length");
		return response.body().byteStream();
	}

	/**
	 * Loads every X.509 certificate in R.raw.my_ca into an empty in-memory key store under the
	 * aliases "0", "1" and so on. It then returns the single X509TrustManager that a default
	 * TrustManagerFactory builds over that store, so only chains ending at those certificates
	 * pass. An empty file throws IllegalArgumentException, and any other trust-manager result
	 * throws IllegalStateException.
	 */
	private X509TrustManager createTrustManager()
			throws GeneralSecurityException {

		java.io.InputStream caInput = new java.io.BufferedInputStream(
				context.getResources().openRawResource(R.raw.my_ca));

		java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
		java.util.Collection<? extends java.security.cert.Certificate> certificates
				= cf.generateCertificates(caInput);

		if (certificates.isEmpty()) {
			throw new IllegalArgumentException("expected non-empty set of trusted certificates");
		}

		char[] password = "password".toCharArray();
		java.security.KeyStore keyStore;
		try {
			keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
			InputStream in = null; // By convention, 'null' creates an empty key store.
			keyStore.load(in, password);
		} catch (IOException e) {
			throw new AssertionError(e);
		}

		int index = 0;
		for (final java.security.cert.Certificate certificate : certificates) {
			String certificateAlias = Integer.toString(index++);
			keyStore.setCertificateEntry(certificateAlias, certificate);
		}

		// Use it to build an X509 trust manager.
		javax.net.ssl.KeyManagerFactory keyManagerFactory =
				javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);

		javax.net.ssl.TrustManagerFactory
				trustFactory = javax.net.ssl.TrustManagerFactory.getInstance(
						javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		trustFactory.init(keyStore);
		javax.net.ssl.TrustManager[] trustManagers = trustFactory.getTrustManagers();
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof javax.net.ssl.X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:"
					+ Arrays.toString(trustManagers));
		}
		return (javax.net.ssl.X509TrustManager) trustManagers[0];
	}

}
