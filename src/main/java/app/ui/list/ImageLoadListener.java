/*
 * Glide request listener that makes a rank cover view visible once its load finishes, whether it
 * succeeded or failed. Both callbacks return false, so Glide still delivers the loaded or error
 * drawable to the target itself.
 */
package app.ui.list;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 自定義Glide圖片加載监听器
 */

public class ImageLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {

    /**
     * The holder whose cover the callbacks reveal; a new listener is created for each bind.
     */
    public final PopularRankAdapter.RankHolder holder;

    public ImageLoadListener(PopularRankAdapter adapter, PopularRankAdapter.RankHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        holder.cover.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        holder.cover.setVisibility(View.VISIBLE);
        return false;
    }
}
