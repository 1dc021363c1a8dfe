/*
 * Single-line search field tied to a SearchBar. The IME search action or a hardware Enter key-down
 * calls submitSearch, and gaining focus, or any text change while focused, shows the bar's cancel
 * button. Nothing here hides that button again, and every action is skipped while searchBar is
 * unset.
 */
package jaltetix.phone.search;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text field of a SearchBar: focus or typing shows the bar's cancel button, the IME search
 * action submits the search.
 */
public class SearcEditText extends EditText {

	public SearchBar searchBar;

	public SearcEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setSingleLine(true);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME search action or an Enter key-down submits; key-up events and
				// other actions return false, so the default editor handling still runs for them.
				if (searchBar != null && (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
					searchBar.submitSearch();
					return true;
				}
				return false;
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// hasFocus keeps setText on an unfocused field from showing the cancel button.
				if (searchBar != null && searchBar.cancelButton != null && hasFocus()) {
					searchBar.cancelButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setSearchBar(SearchBar bar) {
		this.searchBar = bar;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// super runs first so that normal focus handling finishes before the button changes;
		// losing focus leaves the button as it is.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && searchBar != null && searchBar.cancelButton != null) {
			searchBar.cancelButton.setVisibility(View.VISIBLE);
		}
	}
}
