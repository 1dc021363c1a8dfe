package c.c.a.a;

/** Stand-in for AppUpdater's check callback: forwards the answer to the holder's listener. */
public class c_2 {
	public final d_2 owner;

	public c_2(d_2 owner) {
		this.owner = owner;
	}

	public void a(boolean updateAvailable) {
		if (owner.b != null) {
			owner.b.onUpdateChecked(updateAvailable);
		}
	}
}
