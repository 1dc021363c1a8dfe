/*
 * RecyclerView adapter that shows a cover image for each map in items. It loads each map's
 * "imgUrl" with Glide, fitted to the view and shown with a cross-fade. Each item view carries its
 * position as its tag, and the adapter handles clicks itself. When listener is set, a click treats
 * it as a BookNavigator and opens that position in the navigator's fragment. A null items list
 * shows as empty.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.BookNavigator;
import app.account.ui.RankFragment;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;
import java.util.Map;

public class PopularRankAdapter extends RecyclerView.Adapter implements OnClickListener {

    public ItemClickListener listener = null;
    public Context context;
    public List<Map<String, Object>> items;

    public PopularRankAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankHolder rankHolder = (RankHolder) holder;
        // The position is stored so onClick can tell which row was tapped, and it is rewritten on
        // each bind as views are recycled.
        rankHolder.itemView.setTag(position);
        Map<String, Object> bookItem = items.get(position);
        // Every item needs a non-null "imgUrl"; a missing key makes toString() throw
        // NullPointerException.
        String imgUrl = bookItem.get("imgUrl").toString();
        com.bumptech.glide.Glide.with(context)
                .load(imgUrl)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform())
                .listener(new ImageLoadListener(this, rankHolder))
                .into(rankHolder.cover);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_popular_lend_rank, parent, false);
        RankHolder holder = new RankHolder(view);
        // This adapter is the single click listener for every item view.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = (Integer) v.getTag();
            // listener must be a BookNavigator at runtime, or this cast throws ClassCastException.
            BookNavigator navigator = (BookNavigator) listener;
            List<Map<String, Object>> rankItems = navigator.fragment.rankItems;
            // only open an item when the ranking list has data
            if (rankItems != null && rankItems.size() != 0) {
                RankFragment.openRankItem(navigator.fragment, position);
            }
        }
    }

    /**
     * Holds the cover ImageView, looked up once per inflated item view.
     */
    public class RankHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        public RankHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.image_book);
        }
    }

}
