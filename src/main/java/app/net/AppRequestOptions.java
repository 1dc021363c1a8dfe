package app.net;

/**
 * Overrides each chained option call and casts the superclass result, so a chain keeps the
 * AppRequestOptions type. A cast throws ClassCastException if super returns any other type.
 */
public final class AppRequestOptions extends c.b.a.r.e_2 implements Cloneable {

	@Override
	@androidx.annotation.NonNull
	public c.b.a.r. a h() {
		// Sets t on this instance and returns it without calling super, unlike the other
		// overrides.
		t = true;
		return this;
	}

	@Override
	@androidx.annotation.NonNull
	@androidx.annotation.CheckResult
	public c.b.a.r. a e(
			@androidx.annotation.NonNull c.b.a.n.u.k_2 diskCacheStrategy) {
		return (AppRequestOptions) super.e(diskCacheStrategy);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a i() {
		return (AppRequestOptions) super.i();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a s(
			@androidx.annotation.NonNull c.b.a.n.s strategy) {
		// Goes through t(strategy, true) instead of super.s().
		return (AppRequestOptions) t(strategy, true);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a j() {
		return (AppRequestOptions) super.j();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a k() {
		return (AppRequestOptions) super.k();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a f(
			@androidx.annotation.NonNull c.b.a.n.w.c.l downsampleStrategy) {
		return (AppRequestOptions) super.f(downsampleStrategy);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a d(
			@androidx.annotation.NonNull Class<?> decodeClass) {
		return (AppRequestOptions) super.d(decodeClass);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a m(int overrideWidth, int overrideHeight) {
		return (AppRequestOptions) super.m(overrideWidth, overrideHeight);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a n(
			@androidx.annotation.NonNull c.b.a.f_2 priority) {
		return (AppRequestOptions) super.n(priority);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public <T> c.b.a.r. a p(
			@androidx.annotation.NonNull c.b.a.n.n<T> option, @androidx.annotation.NonNull T value) {
		return (AppRequestOptions) super.p(option, value);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a q(
			@androidx.annotation.NonNull c.b.a.n.m decodeFormat) {
		return (AppRequestOptions) super.q(decodeFormat);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a r(boolean useAnimationPool) {
		return (AppRequestOptions) super.r(useAnimationPool);
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a w(boolean skipMemoryCache) {
		return (AppRequestOptions) super.w(skipMemoryCache);
	}

	@Override
	@androidx.annotation.NonNull
	public c.b.a.r. a b() {
		return (AppRequestOptions) super.b();
	}

	@Override
	@androidx.annotation.CheckResult
	public c.b.a.r. a c_5() {
		return (AppRequestOptions) super.c_5();
	}

	@Override
	@androidx.annotation.CheckResult
	public Object clone() throws CloneNotSupportedException {
		// Returns the same result as c_5(), not a copy made by Object.clone().
		return (AppRequestOptions) super.c_5();
	}

	@Override
	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public c.b.a.r. a a(
			@androidx.annotation.NonNull c.b.a.r.a<?> o) {
		return (AppRequestOptions) super.a(o);
	}

	@androidx.annotation.CheckResult
	@androidx.annotation.NonNull
	public AppRequestOptions applyOptions(
			@androidx.annotation.NonNull c.b.a.r.a<?> options) {
		// Same as a(), but typed as AppRequestOptions so AppRequestManager.r() needs no cast.
		return (AppRequestOptions) super.a(options);
	}
}
