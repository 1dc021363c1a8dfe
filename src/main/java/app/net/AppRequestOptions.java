/*
 * Subclasses Glide's RequestOptions so that option chains on this type stay AppRequestOptions at
 * runtime. Each override calls the superclass and casts the result, so a ClassCastException is
 * thrown if the superclass returns another class. The declared return type stays RequestOptions,
 * so callers still need their own cast to use the subtype. applyOptions() is the only method typed
 * as AppRequestOptions, and AppRequestManager.setRequestOptions() uses it to copy other options
 * into a fresh instance.
 */
package app.net;

/**
 * Declared final, so no subclass can change the runtime class that every cast below checks for.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

	@Override
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions lock() {
		// Once locked, Glide rejects further changes made directly on this instance; autoClone()
		// instead makes each later change work on a copy.
		return (AppRequestOptions) super.lock();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public com.bumptech.glide.request.RequestOptions diskCacheStrategy(
			@androidx.annotation.NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions transform(
			@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<android.graphics.Bitmap> strategy) {
		return (AppRequestOptions) super.transform(strategy);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
		return (AppRequestOptions) super.optionalFitCenter();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
		return (AppRequestOptions) super.optionalCenterInside();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions downsample(
			@androidx.annotation.NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
		return (AppRequestOptions) super.downsample(downsampleStrategy);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions decode(
			@androidx.annotation.NonNull Class<?> decodeClass) {
		return (AppRequestOptions) super.decode(decodeClass);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions override(int overrideWidth, int overrideHeight) {
		// Both sizes are passed on as given; override(300, 150) records a 300 by 150 target for
		// requests that use these options.
		return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions priority(
			@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public <T> com.bumptech.glide.request.RequestOptions set(
			@androidx.annotation.NonNull com.bumptech.glide.load.Option<T> option, @androidx.annotation.NonNull T value) {
		// The type parameter ties value to option, so a mismatched pair fails at compile time
		// rather than at the cast.
		return (AppRequestOptions) super.set(option, value);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions format(
			@androidx.annotation.NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return (AppRequestOptions) super.format(decodeFormat);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions useAnimationPool(boolean useAnimationPool) {
		return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean skipMemoryCache) {
		return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
	}

	@Override
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions autoClone() {
		return (AppRequestOptions) super.autoClone();
	}

	@Override
	@androidx.annotation.CheckResult
	public com.bumptech.glide.request.RequestOptions clone() {
		// The copy keeps AppRequestOptions as its runtime class, which lets the cast succeed;
		// changing the copy leaves this instance as it was.
		return (AppRequestOptions) super.clone();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public com.bumptech.glide.request.RequestOptions apply(
			@androidx.annotation.NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
		// Merges o into this instance; settings that o has explicitly set take precedence over the
		// ones already held here.
		return (AppRequestOptions) super.apply(o);
	}

	/**
	 * Example: new AppRequestOptions().applyOptions(plain) gives an AppRequestOptions that carries
	 * the settings of plain, the conversion that AppRequestManager.setRequestOptions() relies on.
	 */
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public AppRequestOptions applyOptions(
			@androidx.annotation.NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
		// Same as apply(), but typed as AppRequestOptions so AppRequestManager.setRequestOptions() needs no cast.
		return (AppRequestOptions) super.apply(options);
	}
}
