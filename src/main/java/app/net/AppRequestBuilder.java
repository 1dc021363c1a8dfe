/*
 * Subclasses Glide's RequestBuilder so that chained option calls keep returning AppRequestBuilder
 * instead of the base type. Each override calls the superclass. Most then cast the superclass
 * result, while addListener(), listener() and transition() return this instance. The casts succeed
 * only while the superclass returns an object whose runtime class is AppRequestBuilder, such as
 * this builder or a clone of it. AppRequestManager.as() creates every such builder.
 */
package app.net;

import android.content.Context;

public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Forwards all four arguments unchanged; transcodeClass fixes the resource type the finished
	 * request produces, for example Bitmap for builders from AppRequestManager.asBitmap().
	 */
	public AppRequestBuilder(@androidx.annotation.NonNull com.bumptech.glide.Glide glide, @androidx.annotation.NonNull com.bumptech.glide.RequestManager requestManager, @androidx.annotation.NonNull Class<TranscodeType> transcodeClass, @androidx.annotation.NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> addListener
			(@androidx.annotation.Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
		// The superclass result is not used; returning this keeps the narrowed type, and the
		// listener is added alongside any listeners added before it.
		super.addListener(requestListener);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> listener
			(@androidx.annotation.Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
		// Drops the listeners added before and then does what addListener() does.
		super.listener(requestListener);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> transition
			(@androidx.annotation.NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		// Same pattern as addListener(): the superclass call configures the transition, and this
		// instance is returned so the chain keeps the subtype.
		super.transition(transitionOptions);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> load
			(@androidx.annotation.Nullable Object model) {
		// Used for models typed as Object; a String argument binds to the load(String) overload
		// below at compile time. A null model is passed on unchanged.
		return (AppRequestBuilder<TranscodeType>) super.load(model);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> load
			(@androidx.annotation.Nullable String model) {
		// AppRequestManager.load(String) reaches this override through its asDrawable() builder;
		// the cast holds because AppRequestManager.as() made that builder.
		return (AppRequestBuilder<TranscodeType>) super.load(model);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> diskCacheStrategy(
			@androidx.annotation.NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> optionalCenterCrop()
	{
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> transform(
			@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<android.graphics.Bitmap> strategy) {
		return (AppRequestBuilder<TranscodeType>) super.transform(strategy);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> optionalFitCenter() {
		return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> optionalCenterInside() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> downsample(
			@androidx.annotation.NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> decode(
			@androidx.annotation.NonNull Class<?> decodeClass) {
		return (AppRequestBuilder<TranscodeType>) super.decode(decodeClass);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
		// Both sizes are passed on as given; for example override(200, 100) asks the superclass
		// for a 200 by 100 target instead of the view's measured size.
		return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> priority(
			@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
		return (AppRequestBuilder<TranscodeType>) super.priority(priority);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public <T> AppRequestBuilder<TranscodeType> set(
			@androidx.annotation.NonNull com.bumptech.glide.load.Option<T> option, @androidx.annotation.NonNull T value) {
		// Generic over the option's value type T, so the compiler requires value to match option;
		// an Option<Boolean> only takes a Boolean.
		return (AppRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> format(
			@androidx.annotation.NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return (AppRequestBuilder<TranscodeType>) super.format(decodeFormat);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
		return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
		return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
	}

	@Override
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> clone() {
		// The copy keeps AppRequestBuilder as its runtime class, which lets the cast succeed;
		// later changes to the copy leave this builder unchanged.
		return (AppRequestBuilder<TranscodeType>) super.clone();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> apply(
			@androidx.annotation.NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
		// Merges the settings of requestOptions into this builder's options;
		// AppRequestManager.asBitmap() passes a locked decodeTypeOf(Bitmap) options object here.
		return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

}
