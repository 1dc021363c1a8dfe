/*
 * Binds a list of maps, one per row, to a layout with an image, a title, a subtitle and a more
 * icon over a background selector built from the bundle's cellColor and cellImage. Each row reads
 * the keys "title", "subtitle", "image" and "targetType". A missing key makes toString throw a
 * NullPointerException, which is caught and decides which views stay shown.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class Template6Adapter extends BaseListAdapter {
    public Context context;
    public List<Map<String, Object>> items;
    public LayoutInflater inflater;
    public String cellColor;
    public String cellImage;

    /**
     * A null bundle leaves cellColor and cellImage null, and both are still passed to
     * createTabSelector on every bind.
     */
    public Template6Adapter(Context context, List<Map<String, Object>> items, Bundle bundle) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        if (bundle != null) {
            this.cellColor = bundle.getString("cellColor");
            this.cellImage = bundle.getString("cellImage");
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lp_template6, null);
            viewHolder = new ViewHolder((LinearLayout)convertView.findViewById(R.id.listItem), (ImageView)convertView.findViewById(R.id.image), (TextView)convertView.findViewById(R.id.title), (TextView)convertView.findViewById(R.id.subtitle), (TextView)convertView.findViewById(R.id.description), (TextView)convertView.findViewById(R.id.subdescription), (ImageView)convertView.findViewById(R.id.more_icon));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A recycled row starts visible again before the rules below hide parts of it.
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
        // The selector is built anew for each row from the same two fields.
        StateListDrawable stateListDrawable = ConstantClass.createTabSelector(this.context, this.cellImage, this.cellColor);
        viewHolder.container.setBackgroundDrawable(stateListDrawable);
        try {
            // Both texts are set in one try, so a missing title stops the binding before the
            // subtitle is set, and the failure is only logged.
            viewHolder.title.setText(this.items.get(position).get("title").toString());
            viewHolder.subtitle.setText(this.items.get(position).get("subtitle").toString());
        } catch (NullPointerException e) {
            ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
        }
        try {
            // An empty image string keeps the space (INVISIBLE). A missing key or a failed
            // load removes it (GONE).
            if (this.items.get(position).get("image").toString().equals("")) {
                viewHolder.image.setVisibility(View.INVISIBLE);
            } else {
                try {
                    // The stored image string is passed to loadDrawable as it is; a
                    // NullPointerException from the load removes the image.
                    Drawable drawable = ConstantClass.loadDrawable(this.context, this.items.get(position).get("image").toString());
                    viewHolder.image.setImageDrawable(drawable);
                } catch (NullPointerException e) {
                    viewHolder.image.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            viewHolder.image.setVisibility(View.GONE);
        }
        try {
            String targetType = this.items.get(position).get("targetType").toString();
            try {
                // An empty or "none" target type hides the more icon. Any other value keeps the
                // icon shown at the top of this method, and so does a missing key, which is only
                // logged.
                if (targetType.equals("") || targetType.equals("none")) {
                    viewHolder.moreIcon.setVisibility(View.GONE);
                    return convertView;
                }
            } catch (NullPointerException e) {
                ConstantClass.logDebug("more_icon", "listItemsData無targetType資訊");
            }
        } catch (NullPointerException e) {
            ConstantClass.logDebug("more_icon", "targettype is null");
        }
        return convertView;
    }

    /**
     * Caches the views looked up once per inflated row; the holder is kept in the row's tag.
     */
    public class ViewHolder {
        public LinearLayout container;

        public ImageView image;

        public ImageView moreIcon;

        public TextView subtitle;

        public TextView title;

        public ViewHolder(LinearLayout container, ImageView image, TextView title, TextView subtitle, TextView description, TextView subdescription, ImageView moreIcon) {
            this.container = container;
            this.image = image;
            this.title = title;
            this.subtitle = subtitle;
            this.moreIcon = moreIcon;
        }
    }
}
