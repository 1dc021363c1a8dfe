/*
 * Shows book content from a ContentRepository in one of two modes chosen by showList. In category
 * mode each row is a book category, and a tap reopens this target with arguments asking for an
 * exact CatCode filter. Otherwise the repository's items are filtered by the FILTER_ATTR,
 * FILTER_VALUE and FILTER_IS_LIKE arguments read in onCreate and shown three per row as covers;
 * tapping a cover opens the item's targetUrl in an outside app. When enableLocalSearch is true, a
 * search bar reopens the target with a substring filter on title. resetParser installs the
 * repository that bindListView casts xmlParser to.
 */
package app.listpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.search.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.callback.StringCallback;
import app.net.ListItem;
import app.parser.ContentRepository;
import app.ui.list.BookReaderAdapter;
import app.util.ConstantClass;
import e.a.c.model.BookItem;

public class SearchResultFragment extends ListPageFragment {
	
	public BookReaderAdapter adapter;
	public String searchHint;
	public String localSearchEnabled;
    public ListView listView;
    public int columnCount;
	public String filterAttr;
	public String filterValue;
	/**
	 * True asks for a substring match on filterAttr, false for an exact match.
	 */
	public boolean filterLike = false;

    /**
     * Acts only in item mode: the view's tag holds a cover image URL, and the first item whose
     * image equals it is opened with a VIEW intent on its targetUrl.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!showList) {
                String url = (String) v.getTag();

                List<ListItem> items = adapter.listItems;
                if (items != null) {
                    for (ListItem item : items) {
                        if ((item.image != null) && (item.image.equals(url))) {
                            // open this book with external app
                            String targetUrl = item.targetUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            getActivity().startActivity(intent);
                            break;
                        }
                    }
                }

            }
        }
    };

    @Override
    public void resetParser() {
        // bindListView casts xmlParser to this repository type, so the casts depend on it being
        // installed here.
        xmlParser = new ContentRepository();
    }

    @Override
    public void bindListView() {
        listView = (ListView) rootView.findViewById(R.id.listView);

        columnCount = 3;
        if (showList) {
            // show the categories
            adapter = new BookReaderAdapter(this.getActivity(), columnCount, null);
            adapter.bookItems = ((ContentRepository) this.xmlParser).getBookItems();
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    BookItem book = ((ContentRepository) xmlParser).getBookItems().get(position);
                    // The fragment's own arguments bundle is changed in place and passed on, so
                    // these filter values also remain in this fragment's arguments.
                    final Bundle bundle = arguments;

                    // open submenu
                    bundle.putSerializable("text", book.title);
                    bundle.putBoolean("COME_FROM_CAT", true);
                    bundle.putString("FILTER_VALUE", book.catCode);
                    bundle.putString("FILTER_ATTR", "CatCode");
                    bundle.putBoolean("FILTER_IS_LIKE", false);
                    // The opened screen gets the CatCode filter, an exact match and no local
                    // search box.
                    bundle.putString("enableLocalSearch", "false");
                    // clear the updatable mode
                    if ((updateMode != null) && (updateMode.equals("updatable"))) {
                        // An updateMode of updatable is cleared to null before opening; other
                        // values pass through unchanged.
                        bundle.putString("updateMode", null);
                    }
                    ConstantClass.openTarget(getActivity(), bundle);
                }
            });
        } else {
            // show the filtered items
            adapter = new BookReaderAdapter(this.getActivity(), columnCount, itemClickListener);
            String attr = filterAttr;
            String value = filterValue;
            boolean like = filterLike;
            ArrayList<ListItem> items = new ArrayList<>();
            if (attr != null && value != null) {
                // getItemMaps and getTargetMaps are read at the same index, so the two lists must
                // line up one to one; each item map needs attr, title and image, and each target
                // map needs targetType and targetUrl.
                for (int i = 0; i < ((ContentRepository) xmlParser).getItemMaps().size(); i++) {
                    Map itemMap = ((ContentRepository) xmlParser).getItemMaps().get(i);
                    // exact match, or substring match when filtering "like"
                    if (!like && itemMap.get(attr).equals(value) || like && itemMap.get(attr).toString().indexOf(value) > -1) {
                        Map<String, String> targetMap = ((ContentRepository) xmlParser).getTargetMaps().get(i);
                        ListItem listItem = new ListItem();
                        listItem.catCode = catCode;
                        listItem.targetType = targetMap.get("targetType").toString();
                        listItem.targetUrl = targetMap.get("targetUrl").toString();
                        listItem.title = itemMap.get("title").toString();
                        listItem.image = itemMap.get("image").toString();
                        items.add(listItem);
                    }
                }
            }
            adapter.listItems = items;
            // size the cells from the screen width
            double width = adapter.context.getResources().getDisplayMetrics().widthPixels * 1.0;
            // Example: a 1080-pixel-wide screen gives gap 21, itemWidth 360 - 21 = 339 and
            // itemHeight (int)(339 / 3 * 4) = 452, a 3:4 cover.
            adapter.gap = (int) (width / 100.0 * 2.0);
            adapter.itemWidth = (int) (width / 3.0) - adapter.gap;
            double cellWidth = adapter.itemWidth;
            adapter.itemHeight = (int) (cellWidth * 1.0 / 3.0 * 4.0);
            listView.setAdapter(adapter);
        }

        // searchBar is set only when onCreateView built the local search box; the filter value is
        // shown as the search word and the bar is collapsed.
        if (searchBar != null) {
            // restore search word
            searchBar.setSearchWord(filterValue);
            searchBar.searchEditText.setText(searchBar.searchWord);
            searchBar.collapseSearch();
            searchBar.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localSearchEnabled = this.getArguments().getString("enableLocalSearch");
        this.searchHint = this.getArguments().getString("searchHint");
        this.filterAttr = this.getArguments().getString("FILTER_ATTR");
        this.filterValue = this.getArguments().getString("FILTER_VALUE");
        // getBoolean returns false when FILTER_IS_LIKE is absent, so filtering defaults to an
        // exact match.
        this.filterLike = this.getArguments().getBoolean("FILTER_IS_LIKE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The search box appears only when enableLocalSearch is exactly true; key is the hint
        // shown in it, when one is given.
        if (this.localSearchEnabled != null && this.localSearchEnabled.equals("true")) {
            final String key = searchHint;

            // provide a search box
            StringCallback callback = new StringCallback() {
                @Override
                public void onCallback(String output) {
                    // searched for output
                    arguments.putSerializable("text", title);
                    // A search keeps local search on for the next screen and asks for a substring
                    // match of the typed text against title.
                    arguments.putString("enableLocalSearch", "true");
                    arguments.putBoolean("COME_FROM_CAT", true);
                    arguments.putBoolean("FILTER_IS_LIKE", true);
                    arguments.putString("FILTER_VALUE", output);
                    arguments.putString("FILTER_ATTR", "title");

                    // clear the updatable mode
                    if ((updateMode != null) && (updateMode.equals("updatable"))) {
                        arguments.putString("updateMode", null);
                    }

                    // forward to search
                    ConstantClass.openTarget(getActivity(), arguments);
                }
            };

            LinearLayout layout = (LinearLayout) this.rootView.findViewById(R.id.searchLayout);
            layout.setVisibility(View.VISIBLE);

            this.searchBar = (SearchBar) this.rootView.findViewById(R.id.cabinetSearchBar);
            this.searchBar.initViews();
            if (key != null) {
                this.searchBar.setHint(key);
            }
            this.searchBar.setSearchStrategy(callback);
        }

        return this.rootView;
    }
}
