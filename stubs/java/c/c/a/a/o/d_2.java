package c.c.a.a.o;

/** Stand-in for AppUpdater's update source enum. */
public enum d_2 {
	GOOGLE_PLAY
}
