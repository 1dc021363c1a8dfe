/*
 * Opens the page named by the website_forget_pw string resource with an ACTION_VIEW intent, so
 * whichever app handles that URI, usually a browser, shows it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * 點選忘記密碼的OnClickListener，以瀏覽器開啟忘記密碼頁面 <br/>
 */
public final class ForgetPasswordListener implements View.OnClickListener {
	public final Context context;

	public ForgetPasswordListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		String forgetPwURL = context.getString(R.string.website_forget_pw);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgetPwURL));
		// Nothing is caught here, so ActivityNotFoundException from startActivity propagates when
		// no installed app can view the URI.
		context.startActivity(intent);
	}

}
