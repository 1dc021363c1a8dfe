/*
 * Shows each Book in books as a fixed-height row that holds only its title; the layout's image and
 * subtitle views are always hidden. The count and the rows come from books alone, not from the
 * items list passed in.
 */
package app.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lbs.branch.Book;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows come from books, which the constructor creates empty and the menu loader fills.
 */
public class Template2Adapter extends BaseAdapter {

    public List<Book> books;
    public LayoutInflater inflater;
    public int itemHeight;
    public List<Map<String, Object>> items;

    /**
     * bundle must not be null, since getString is called on it without a check.
     */
    public Template2Adapter(Context context, List<Map<String, Object>> items, Bundle bundle) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        String cellColor = bundle.getString("cellColor");
        String cellImage = bundle.getString("cellImage");
        Map bundleItem = (Map)bundle.getSerializable("bundleItem");
        // Every row is a seventh of the screen height: 1920 pixels give 274, after truncating
        // 274.28.
        this.itemHeight = context.getResources().getDisplayMetrics().heightPixels / 7;
        this.books = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.books.size();
    }

    @Override
    public Object getItem(int position) {
        return this.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lp_template2, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Book book = this.books.get(position);
        viewHolder.title.setText(book.title);
        viewHolder.image.setVisibility(View.GONE);
        viewHolder.subtitle.setVisibility(View.GONE);
        // The layout params are set again on each bind, so recycled rows keep the fixed height and
        // fill the list's width.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight));
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;

        public TextView subtitle;

        public TextView title;

        private ViewHolder() {}
    }
}
