/*
 * Keeps a static reference to the running application object, set in onCreate, and looks up login
 * screen texts stored in the paramsOfService preferences. When a text has not been stored, the
 * matching bundled string resource is used instead.
 */
package jaltetix.phone.gip;

import android.app.Application;
import android.content.SharedPreferences;

import jaltetix.mobilegip.hylib_mhu.R;

public class GipApplication extends Application {

    /**
     * Set only when onCreate runs; IndexCheck reads it when it starts its message tasks.
     */
    public static GipApplication instance;
    public String name;

    /**
     * Only five keys are recognised, and any other key, including null, returns null. A stored
     * value wins over the resource default, and the message key falls back to an empty string.
     */
    public String getServiceParam(String key) {
        SharedPreferences prefs = getSharedPreferences("paramsOfService", MODE_PRIVATE);
        if ("webpac.AppLogin.idHint".equals(key)) {
            return prefs.getString("webpac.AppLogin.idHint", getResources().getString(R.string.hylib_login_id_hint));
        } else if ("webpac.AppLogin.pwdHint".equals(key)) {
            return prefs.getString("webpac.AppLogin.pwdHint", getResources().getString(R.string.hylib_login_pwd_hint));
        } else if ("webpac.AppLogin.btnLink.Message".equals(key)) {
            return prefs.getString("webpac.AppLogin.btnLink.Message", getResources().getString(R.string.hylib_login_forget));
        } else if ("webpac.AppLogin.btnLink.Url".equals(key)) {
            return prefs.getString("webpac.AppLogin.btnLink.Url", getResources().getString(R.string.website_forget_pw));
        } else if ("webpac.AppLogin.Message".equals(key)) {
            return prefs.getString("webpac.AppLogin.Message", "");
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

}
