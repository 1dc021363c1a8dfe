/*
 * Sorts stop maps in ascending order of the number held in their "distance" entry.
 */
package app.absence;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders stop maps by their "distance" value, nearest first.
 */
public class DistanceComparator implements Comparator<Map<String, Object>> {
	public final NearestStopFragment fragment;

	public DistanceComparator(NearestStopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(Map<String, Object> a, Map<String, Object> b) {
		// Each value goes through toString, so a stored Double and a numeric String both work. For
		// example, "0.8" sorts before 1.2. A missing key throws NullPointerException.
		return Double.compare(Double.parseDouble(a.get("distance").toString()),
				Double.parseDouble(b.get("distance").toString()));
	}
}
