package app.callback;

/**
 * Receives one string, e.g. the word submitted in a SearchBar.
 */
public interface StringCallback {
	void onCallback(String text);
}
