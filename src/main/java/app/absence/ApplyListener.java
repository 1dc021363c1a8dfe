package app.absence;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SimpleAdapter;

/**
 * Filters the route list by the text typed into the search box.
 */
public class ApplyListener implements TextWatcher {
	public final KaohsiungBusFragment owner;

	public ApplyListener(KaohsiungBusFragment owner) {
		this.owner = owner;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		((SimpleAdapter) owner.adapter).getFilter().filter(s);
	}
}
