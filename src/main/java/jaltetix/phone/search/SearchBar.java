/*
 * A search bar made of an edit field and two buttons that hands the typed word to a pluggable
 * StringCallback. initViews must be called once the child views exist and before any other method.
 * setSearchStrategy must be called before any search is submitted. Submitting trims the text,
 * hides the cancel button and keyboard, and passes the word on. Cancel clears the field and
 * submits the empty string.
 */
package jaltetix.phone.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.callback.StringCallback;

import jaltetix.mobilegip.hylib_mhu.R;

public class SearchBar extends RelativeLayout {

	public Context context;
	public SearcEditText searchEditText;
	public Button searchButton;
	public Button cancelButton;
	public StringCallback searchStrategy;

	/**
	 * Holds the last submitted, trimmed word; setSearchWord can overwrite it without running a
	 * search.
	 */
	public String searchWord = "";

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initViews() {
		searchEditText = (SearcEditText) findViewById(R.id.searchEditText);
		searchEditText.setSearchBar(this);

		searchButton = (Button) findViewById(R.id.searchIconBtn);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});

		cancelButton = (Button) findViewById(R.id.cancelSearchIconBtn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEditText.setText("");
				submitSearch();
			}
		});
		// The cancel button starts hidden, and collapseSearch hides it again after each search.
		cancelButton.setVisibility(View.GONE);
	}

	public void setHint(String hintText) {
		searchEditText.setHint(hintText);
	}

	public void collapseSearch() {
		cancelButton.setVisibility(View.GONE);
		searchEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	public void submitSearch() {
		searchWord = searchEditText.getText().toString().trim();
		collapseSearch();
		// Called with the empty string after cancel, so the strategy must handle a blank query.
		searchStrategy.onCallback(searchWord);
	}

	public void setSearchStrategy(StringCallback strategy) {
		this.searchStrategy = strategy;
	}

	public void setSearchWord(String s) {
		this.searchWord = s;
	}
}
