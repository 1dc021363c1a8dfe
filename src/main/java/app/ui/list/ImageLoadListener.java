package app.ui.list;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 自定義Glide圖片加載监听器
 */

public class ImageLoadListener implements c.b.a.r.d_2<Drawable> {

    /**
     * Both callbacks make this holder's cover visible, so it shows whichever one runs. The adapter
     * argument is not kept.
     */
    public final PopularRankAdapter.RankHolder holder;

    public ImageLoadListener(PopularRankAdapter adapter, PopularRankAdapter.RankHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean b(@Nullable c.b.a.n.u.r e, Object model, c.b.a.r.h.h_2<Drawable> target, boolean isFirstResource) {
        e.toString();
        holder.cover.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean a(Drawable resource, Object model, c.b.a.r.h.h_2<Drawable> target, c.b.a.n.a dataSource, boolean isFirstResource) {
        holder.cover.setVisibility(View.VISIBLE);
        return false;
    }
}
