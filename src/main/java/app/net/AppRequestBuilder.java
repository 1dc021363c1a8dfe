package app.net;

import android.content.Context;

/**
 * Overrides each chained call and casts the superclass result, so a chain keeps the
 * AppRequestBuilder type. A cast throws ClassCastException if super returns another type.
 */
public class AppRequestBuilder<TranscodeType> extends c.b.a.i_2<TranscodeType> implements Cloneable {

	public AppRequestBuilder(@androidx.annotation.NonNull c.b.a.c_2 glide, @androidx.annotation.NonNull c.b.a.j_2 requestManager, @androidx.annotation.NonNull Class<TranscodeType> transcodeClass, @androidx.annotation.NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> x
			(@androidx.annotation.Nullable c.b.a.r.d_2 requestListener) {
		super.x(requestListener);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> D
			(@androidx.annotation.Nullable c.b.a.r.d_2 requestListener) {
		// Clears field G first and then does what x() does. x() leaves G as it is.
		G = null;
		super.x(requestListener);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> H
			(@androidx.annotation.NonNull c.b.a.k_2<?, ? super TranscodeType> transitionOptions) {
		super.H(transitionOptions);
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> E
			(@androidx.annotation.Nullable Object model) {
		F = model;
		I = true;
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> F
			(@androidx.annotation.Nullable String model) {
		F = model;
		I = true;
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> a
			(@androidx.annotation.NonNull c.b.a.r.a<?> requestOptions) {
		// Routes through super.y_3(), the same path as y_3() below, rather than super.a().
		return (AppRequestBuilder<TranscodeType>) super.y_3(requestOptions);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> e(
			@androidx.annotation.NonNull c.b.a.n.u.k_2 diskCacheStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> i()
	{
		return (AppRequestBuilder<TranscodeType>) super.i();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> s(
			@androidx.annotation.NonNull c.b.a.n.s strategy) {
		// Goes through t(strategy, true) instead of super.s().
		return (AppRequestBuilder<TranscodeType>) t(strategy, true);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> j() {
		return (AppRequestBuilder<TranscodeType>) super.j();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> k() {
		return (AppRequestBuilder<TranscodeType>) super.k();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> f(
			@androidx.annotation.NonNull c.b.a.n.w.c.l downsampleStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> d(
			@androidx.annotation.NonNull Class<?> decodeClass) {
		return (AppRequestBuilder<TranscodeType>) super.d(decodeClass);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> m(int overrideWidth, int overrideHeight) {
		return (AppRequestBuilder<TranscodeType>) super.m(overrideWidth, overrideHeight);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> n(
			@androidx.annotation.NonNull c.b.a.f_2 priority) {
		return (AppRequestBuilder<TranscodeType>) super.n(priority);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public <T> AppRequestBuilder<TranscodeType> p(
			@androidx.annotation.NonNull c.b.a.n.n<T> option, @androidx.annotation.NonNull T value) {
		return (AppRequestBuilder<TranscodeType>) super.p(option, value);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> q(
			@androidx.annotation.NonNull c.b.a.n.m decodeFormat) {
		return (AppRequestBuilder<TranscodeType>) super.q(decodeFormat);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> r(boolean useAnimationPool) {
		return (AppRequestBuilder<TranscodeType>) super.r(useAnimationPool);
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> w(boolean skipMemoryCache) {
		return (AppRequestBuilder<TranscodeType>) super.w(skipMemoryCache);
	}

	@Override
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> c_5() {
		return (AppRequestBuilder<TranscodeType>) super.c_5();
	}

	@Override
	@androidx.annotation.CheckResult
	public Object clone() throws CloneNotSupportedException {
		// Uses c_5(), so the result has this builder's type.
		return c_5();
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public AppRequestBuilder<TranscodeType> y_3(
			@androidx.annotation.NonNull c.b.a.r.a<?> requestOptions) {
		return (AppRequestBuilder<TranscodeType>) super.y_3(requestOptions);
	}

}
