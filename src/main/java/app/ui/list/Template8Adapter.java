/*
 * Binds a list of maps to rows with a number, a front image, a title, a subtitle, two footers and
 * a more icon over a background selector. The text keys go through bindText, which hides a view
 * when its value is missing or empty and can apply a colour and a prefix from textStyles. Image
 * values starting with "http" are loaded by Glide into a separate R.id.image view while a progress
 * bar shows. Other image values go into the front image, and an "imageId" resource overrides both.
 * A missing map value surfaces as a caught NullPointerException that decides which views stay
 * shown.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class Template8Adapter extends BaseListAdapter {
    public Context context;
    public List<Map<String, Object>> items;
    public LayoutInflater inflater;
    /**
     * Keyed by map key such as "title", each inner map may hold "textcolor" and "prefix". Nothing
     * in this class sets the field, so while it is null bindText applies no styling.
     */
    public Map<String, Map<String, String>> textStyles;
    public String cellColor;
    public String cellImage;

    public Template8Adapter(Context context, List<Map<String, Object>> items, Bundle bundle) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        if (bundle != null) {
            this.cellColor = bundle.getString("cellColor");
            this.cellImage = bundle.getString("cellImage");
            // Any non-null themeBackground, even an empty one, replaces cellColor with #00000000,
            // whose alpha is zero in Android's #AARRGGBB colour strings.
            String themeBackground = bundle.getString("themeBackground");
            if (themeBackground != null)
                this.cellColor = "#00000000";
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
            convertView = this.inflater.inflate(R.layout.lp_template8, null);
            viewHolder = new ViewHolder((RelativeLayout)convertView.findViewById(R.id.listItem), (TextView)convertView.findViewById(R.id.numberTextView), (ImageView)convertView.findViewById(R.id.frontTitleImg), (TextView)convertView.findViewById(R.id.title), (TextView)convertView.findViewById(R.id.subtitle), (TextView)convertView.findViewById(R.id.leftFooterTextView), (TextView)convertView.findViewById(R.id.rightFooterTextView), (ImageView)convertView.findViewById(R.id.more_icon));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A recycled row starts visible again before the rules below hide parts of it.
        viewHolder.frontImage.setVisibility(View.VISIBLE);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
        // The layout may lack R.id.image, hence the null check. The view is hidden on each bind
        // and shown again only after a Glide load succeeds.
        if (convertView.findViewById(R.id.image) != null)
            convertView.findViewById(R.id.image).setVisibility(View.GONE);
        StateListDrawable stateListDrawable = ConstantClass.createTabSelector(this.context, this.cellImage, this.cellColor);
        viewHolder.container.setBackgroundDrawable(stateListDrawable);
        Map map = this.items.get(position);
        try {
            bindText(viewHolder.numberText, "itemId", map);
            bindText(viewHolder.title, "title", map);
            bindText(viewHolder.subtitle, "subtitle", map);
            bindText(viewHolder.leftFooter, "leftFooter", map);
            bindText(viewHolder.rightFooter, "rightFooter", map);
            TextView titleView = (TextView)convertView.findViewById(R.id.title);
            TextView subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
            // These colours are set after bindText, so they replace any "textcolor" style given
            // for the title or the subtitle. The shadow has radius 5 and is offset 3 pixels right
            // and 3 down.
            titleView.setTextColor(this.context.getResources().getColor(R.color.lp_title_text_color));
            titleView.setShadowLayer(5.0F, 3.0F, 3.0F, this.context.getResources().getColor(R.color.lp_text_shadow_color));
            subtitleView.setTextColor(this.context.getResources().getColor(R.color.lp_subtitle_text_color));
            subtitleView.setShadowLayer(5.0F, 3.0F, 3.0F, this.context.getResources().getColor(R.color.lp_text_shadow_color));
        } catch (NullPointerException e) {
            ConstantClass.logDebug("more_icon", "listItems少了某些資訊");
        }
        try {
            // A null or empty image value hides the front image, and R.id.image stays hidden as
            // well.
            if (((map.get("image") != null) && map.get("image").toString().equals("")) || (map.get("image") == null)) {
                viewHolder.frontImage.setVisibility(View.GONE);
            } else {
                // This branch loads only when the layout has R.id.image; without that view,
                // nothing is loaded for an http value.
                if (map.get("image").toString().startsWith("http")) {
                    String imageUrl = map.get("image").toString();
                    if (convertView.findViewById(R.id.image) != null) {
                        ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
                        if (!imageUrl.contains("http")) {
                            Drawable drawable = ConstantClass.loadDrawable(this.context, imageUrl);
                            imageView.setImageDrawable(drawable);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            // The layout must also hold R.id.progress_bar, which stays shown until
                            // Glide reports back.
                            final ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progress_bar);
                            pb.setVisibility(View.VISIBLE);
                            Context context = this.context;
                            if (context != null)
                                com.bumptech.glide.Glide.with(context)
                                        .load(imageUrl)
                                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                        .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform())
                                        .listener(new com.bumptech.glide.request.RequestListener() {
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                                pb.setVisibility(View.GONE);
                                                imageView.setVisibility(View.VISIBLE);
                                                viewHolder.frontImage.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                                pb.setVisibility(View.GONE);
                                                return false;
                                            }
                                        }).into(imageView);
                        }
                    }
                } else {
                    try {
                        // Values without "http" go to loadDrawable; a NullPointerException from it
                        // removes the front image.
                        Drawable drawable = ConstantClass.loadDrawable(this.context, this.items.get(position).get("image").toString());
                        viewHolder.frontImage.setImageDrawable(drawable);
                    } catch (NullPointerException e) {
                        viewHolder.frontImage.setVisibility(View.GONE);
                    }
                }
            }
            // "imageId" is checked after the branches above and wins over them. It must be an
            // Integer drawable resource id, and it shows the front image again even when an empty
            // image value hid it.
            if (this.items.get(position).get("imageId") != null) {
                try {
                    Drawable drawable = ContextCompat.getDrawable(this.context, (Integer) this.items.get(position).get("imageId"));
                    viewHolder.frontImage.setImageDrawable(drawable);
                    viewHolder.frontImage.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {

                }
            }
        } catch (NullPointerException e) {
            viewHolder.frontImage.setVisibility(View.GONE);
        }
        try {
            // An empty or "none" target type hides the more icon; any other value keeps it shown.
            String targetType = this.items.get(position).get("targetType").toString();
            try {
                if (targetType.equals("") || targetType.equals("none")) {
                    viewHolder.moreIcon.setVisibility(View.GONE);
                    return convertView;
                }
            } catch (NullPointerException e) {
                ConstantClass.logDebug("more_icon", "listItemsData無targetType資訊");
            }
        } catch (NullPointerException e) {
            // A missing targetType also hides the more icon, besides being logged.
            viewHolder.moreIcon.setVisibility(View.GONE);
            ConstantClass.logDebug("more_icon", "targettype is null");
        }
        return convertView;
    }

    /**
     * The view is first reset to blank and hidden, so a recycled row never shows the previous
     * row's value. It is shown again only for a non-null value whose string is not empty. A styled
     * "prefix" starts the text and the value is appended, so prefix "No. " and value 12 give "No.
     * 12". A "textcolor" must be a string that Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    public final void bindText(TextView textView, String key, Map<String, Object> itemMap) {
        Object value = itemMap.get(key);
        textView.setText("");
        textView.setVisibility(View.GONE);
        if (value != null) {
            String text = value.toString();
            if (!text.equals("")) {
                if (this.textStyles != null && this.textStyles.get(key) != null) {
                    Map<String, String> map = this.textStyles.get(key);
                    String textColor = map.get("textcolor");
                    String prefix = map.get("prefix");
                    if (textColor != null && textColor.length() > 0)
                        textView.setTextColor(Color.parseColor(textColor));
                    if (prefix != null && prefix.length() > 0)
                        textView.setText(prefix);
                }
                textView.setText(textView.getText() + text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the eight views looked up once per inflated row, kept in the row's tag.
     */
    public class ViewHolder {
        public TextView leftFooter;
        public ImageView moreIcon;
        public TextView title;
        public RelativeLayout container;
        public ImageView frontImage;
        public TextView numberText;
        public TextView subtitle;
        public TextView rightFooter;

        public ViewHolder(RelativeLayout container, TextView numberText, ImageView frontImage, TextView title, TextView subtitle, TextView leftFooter, TextView rightFooter, ImageView moreIcon) {
            this.container = container;
            this.numberText = numberText;
            this.frontImage = frontImage;
            this.title = title;
            this.subtitle = subtitle;
            this.leftFooter = leftFooter;
            this.rightFooter = rightFooter;
            this.moreIcon = moreIcon;
        }
    }
}
