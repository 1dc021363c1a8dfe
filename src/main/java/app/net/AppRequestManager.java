package app.net;

import android.content.Context;

/**
 * Every builder it creates is an AppRequestBuilder, which the casts in l(), m() and o() depend on.
 */
public class AppRequestManager extends c.b.a.j_2 {

	public AppRequestManager(@androidx.annotation.NonNull c.b.a.c_2 glide, @androidx.annotation.NonNull c.b.a.o.h_2 lifecycle, @androidx.annotation.NonNull c.b.a.o.m treeNode, @androidx.annotation.NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public <ResourceType> c.b.a.i_2<ResourceType> k(
			@androidx.annotation.NonNull Class<ResourceType> resourceClass) {
		// All builders come from here. l(), m() and o() cast what k() returns.
		return new AppRequestBuilder<ResourceType> (a, this, resourceClass, b);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.Bitmap> l() {
		return (AppRequestBuilder<android.graphics.Bitmap>)
				k(android.graphics.Bitmap.class).y_3(c.b.a.j_2.l);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.drawable.Drawable> m() {
		return (AppRequestBuilder<android.graphics.drawable.Drawable>)
				k(android.graphics.drawable.Drawable.class);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.drawable.Drawable>
	o(@androidx.annotation.Nullable String string) {
		// A null string is passed through to F() unchanged, as the parameter allows.
		c.b.a.i_2<android.graphics.drawable.Drawable> requestBuilder = m();
		requestBuilder.F(string);
		return (AppRequestBuilder<android.graphics.drawable.Drawable>)
				requestBuilder;
	}

	@Override
	public void r(
			@androidx.annotation.NonNull c.b.a.r.e_2 options) {
		// Other option types are copied into a new AppRequestOptions, so super.r() only ever
		// receives an AppRequestOptions.
		if (options instanceof AppRequestOptions )  {
			super.r(options);
		} else {
			super.r(new AppRequestOptions().applyOptions(options));
		}
	}

}
