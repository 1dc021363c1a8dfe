package app.net;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

import jaltetix.phone.gip.GipApplication;

/**
 * A GET or POST whose answer is handed to the callback on the UI thread, parsed as a DOM Document
 * ("XML") or a JSONObject ("JSON").
 */
public class JsonRequestTask {
	public ResultCallback callback;

	public class RequestTask extends AsyncTask<Object, Integer, Object> {
		public JsonRequestTask owner;
		public HttpClient client = new HttpClient();
		public String method;

		public RequestTask(Object tag) {
		}

		/** params: url, "GET"|"POST", "XML"|"JSON"[, body (JSONObject or String)]. */
		@Override
		protected Object doInBackground(Object... params) {
			method = (String) params[1];
			try {
				client.method = method;
				if ("JSON".equals(params[2]))
					client.contentType = "application/json";
				InputStream stream = params.length > 3 && params[3] != null
						? client.request(GipApplication.instance, (String) params[0], params[3].toString())
						: client.request(GipApplication.instance, (String) params[0]);
				try {
					if ("XML".equals(params[2]))
						return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = stream.read(buffer)) > 0; )
						out.write(buffer, 0, n);
					return new JSONObject(out.toString("UTF-8"));
				} finally {
					stream.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (callback != null)
				callback.onResult("JsonRequestTask", method, result, client);
		}
	}
}
