/*
 * Refilters the two-level list on each text change. It stores the typed text in pageData.keyword,
 * shows the clear button only for non-empty text, swaps the adapter's rows for
 * getArticles(selectedCategory) and redraws the list.
 */
package app.listpage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.ui.list.TwoLevelTabAdapter;
import app.absence.ArticleListParser.Article;

import java.util.List;

public class SearchTextWatcher implements TextWatcher {

    public final TwoLevelsListFragment fragment;

    public SearchTextWatcher(TwoLevelsListFragment fragment) {
        this.fragment = fragment;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	String keyword = s.toString();
        // The keyword is stored before getArticles is called below, so the new row list is
        // requested with the current text.
        fragment.pageData.keyword = keyword;
    	fragment.clearSearchButton.setVisibility(keyword.length() > 0 ? View.VISIBLE: View.GONE);
    	TwoLevelTabAdapter adapter = fragment.listAdapter;
    	List<Article> articles = fragment.pageData.getArticles(fragment.selectedCategory);
    	List<Article> previous = adapter.rows;
    	// The old row list is emptied before the adapter is pointed at the new one.
    	if( previous != null ) {
    		previous.clear();
    	}
    	adapter.rows = articles;
        fragment.listAdapter.notifyDataSetChanged();
    }
    public void afterTextChanged(Editable s) {
    }
}
