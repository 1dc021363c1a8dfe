package app.net;

import android.content.Context;

/**
 * Every builder it creates is an AppRequestBuilder, which the casts in asBitmap(), asDrawable() and
 * load() depend on.
 */
public class AppRequestManager extends com.bumptech.glide.RequestManager {

	public AppRequestManager(@androidx.annotation.NonNull com.bumptech.glide.Glide glide, @androidx.annotation.NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @androidx.annotation.NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @androidx.annotation.NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public <ResourceType> AppRequestBuilder<ResourceType> as(
			@androidx.annotation.NonNull Class<ResourceType> resourceClass) {
		// All builders come from here. asBitmap(), asDrawable() and load() cast what as() returns.
		return new AppRequestBuilder<ResourceType> (glide, this, resourceClass, context);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.Bitmap> asBitmap() {
		return (AppRequestBuilder<android.graphics.Bitmap>)
				as(android.graphics.Bitmap.class).apply(com.bumptech.glide.request.RequestOptions.decodeTypeOf(android.graphics.Bitmap.class).lock());
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.drawable.Drawable> asDrawable() {
		return (AppRequestBuilder<android.graphics.drawable.Drawable>)
				as(android.graphics.drawable.Drawable.class);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<android.graphics.drawable.Drawable>
	load(@androidx.annotation.Nullable String string) {
		// A null string is passed through to load() unchanged, as the parameter allows.
		com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = asDrawable();
		requestBuilder.load(string);
		return (AppRequestBuilder<android.graphics.drawable.Drawable>)
				requestBuilder;
	}

	@Override
	protected void setRequestOptions(
			@androidx.annotation.NonNull com.bumptech.glide.request.RequestOptions options) {
		// Other option types are copied into a new AppRequestOptions, so super.setRequestOptions()
		// only ever receives an AppRequestOptions.
		if (options instanceof AppRequestOptions )  {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new AppRequestOptions().applyOptions(options));
		}
	}

}
