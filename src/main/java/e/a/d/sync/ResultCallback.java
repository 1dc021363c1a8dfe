/*
 * Completion callback without arguments; DateChooser uses one to refill its news list.
 */
package e.a.d.sync;

public interface ResultCallback {
	void onResult();
}
