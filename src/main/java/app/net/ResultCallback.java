package app.net;

/** Receives a JsonRequestTask answer: result is a DOM Document ("XML") or a JSONObject ("JSON"), null on failure. */
public interface ResultCallback {
	void onResult(String function, String action, Object result, Object connection);
}
