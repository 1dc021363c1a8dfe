/*
 * Signs the current user into the e-book service inside a dialog that hosts a WebView. onCreate
 * reads the "method" argument and calls loadConfig to gather the account, password and service
 * settings. It then builds an XML login request, encrypts it with AES, Base64-encodes it and
 * stores the resulting address in authUrl. onCreateView must run after onCreate because it loads
 * authUrl into the WebView. onResume sizes the window and sends back-key presses to the WebView's
 * history.
 */
package app.account.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.core.account.session.UserSession;

public class EbookLoginDialog extends DialogFragment {
    public View view = null;
    public WebView mWebView;
    public Button closeBtn = null;
    public ProgressBar progressBar;
    public int dialogWidth;
    public int dialogHeight;
    public String account;
    public String passwd;
    public String homepage = null;
    public String unit;
    public String hyreadType;
    public String returnUrl;
    public String authUrl;
    /**
     * Set from the "method" argument in onCreate; loadConfig maps "myLendHistory" and "myEbook" to
     * their return addresses.
     */
    public String method;

    /**
     * Walks the network interfaces in enumeration order and returns the text form of the first
     * non-loopback address found, which may be IPv4 or IPv6. Returns null when no such address
     * exists or the interfaces can't be listed. The result fills the guestIP element of the login
     * request.
     */
    public final String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (true) {
                boolean hasNext = en.hasMoreElements();
                if (!hasNext) {
                    return null;
                }
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            return null;
        }
    }

    /**
     * Must run after method is set, since the return address depends on it; any method other than
     * the two checked leaves returnUrl null.
     */
    public final void loadConfig() {
        this.account = UserSession.getInstance().userId;
        this.passwd = UserSession.getInstance().getPassword();
        this.homepage = getString(R.string.ebookHomepage);
        this.unit = getString(R.string.ebookUnit);
        this.hyreadType = getString(R.string.ebookHyreadType);
        if ("myLendHistory".equals(this.method)) {
            this.returnUrl = getString(R.string.myLendhistoryUrl);
        } else if ("myEbook".equals(this.method)) {
            this.returnUrl = getString(R.string.myEbookUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.method = args.getString("method");
            try {
                loadConfig();
                // Ensures exactly one slash before the service path appended below, e.g. a
                // homepage ending in "lib" becomes "lib/" and yields "lib/service/authCenter.jsp".
                if (this.homepage != null && !this.homepage.endsWith("/")) {
                    this.homepage += "/";
                }
                Date currentTime = new Date(System.currentTimeMillis());
                // The time is formatted in the device's default time zone as year/month/day with
                // 24-hour time.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String dateString = formatter.format(currentTime);
                // Account and password go inside CDATA sections so characters such as < or & in
                // them don't break the XML; the other values are inserted as they are.
                String dataString = "<request><action>login</action><time><![CDATA[" + dateString + "]]></time>" + ("<hyreadtype>" + this.hyreadType + "</hyreadtype>") + ("<unit>" + this.unit + "</unit>") + "<colibid></colibid>" + ("<account><![CDATA[" + this.account + "]]></account>") + ("<passwd><![CDATA[" + this.passwd + "]]></passwd>") + ("<guestIP>" + getLocalIpAddress() + "</guestIP>") + "</request>";
                // The login request is AES-encrypted, Base64-encoded and passed as the "data" parameter
                SecretKeySpec keySpec = new SecretKeySpec("EBOOK_AES_KEY_16".getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                // Encrypts the XML bytes in the platform default charset; PKCS5 padding fills out
                // the last 16-byte block, so a 100-byte request becomes 112 bytes of ciphertext.
                byte[] ec = cipher.doFinal(dataString.getBytes());
                // NO_WRAP keeps the Base64 text on one line; the URL encoding that follows escapes
                // the '+', '/' and '=' characters Base64 can produce so they survive as a query
                // parameter.
                String nc = Base64.encodeToString(ec, Base64.NO_WRAP);
                String en = URLEncoder.encode(nc, "utf-8");
                // The rdurl value is appended without URL encoding.
                this.authUrl = this.homepage + "service/authCenter.jsp?data=" + en + "&rdurl=" + this.returnUrl;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
            } catch (InvalidKeyException e3) {
                e3.printStackTrace();
            } catch (BadPaddingException e4) {
                e4.printStackTrace();
            } catch (UnsupportedEncodingException e5) {
                e5.printStackTrace();
            } catch (IllegalBlockSizeException e6) {
                e6.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why this comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = inflater.inflate(R.layout.fragment_borrow_history, container, false);
        this.progressBar = (ProgressBar) this.view.findViewById(R.id.progress_history);
        this.mWebView = (WebView) this.view.findViewById(R.id.webView);
        WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        this.mWebView.setWebViewClient(new EbookAuthWebViewClient(this));
        // Loading starts as soon as the view is built, using the address prepared in onCreate.
        this.mWebView.loadUrl(this.authUrl);
        this.closeBtn = (Button) this.view.findViewById(R.id.closeBtn);
        this.closeBtn.setOnClickListener(new CloseButtonClickListener(this));
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window win = getDialog().getWindow();
        // The window is sized from dialogWidth and dialogHeight, and the transparent background
        // replaces the default dialog background.
        win.setLayout(this.dialogWidth, this.dialogHeight);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled. It steps the WebView back when
                // there is history and is consumed either way, so the back key never dismisses the
                // dialog through this path. Other keys and the key-down event return false and get
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (EbookLoginDialog.this.mWebView != null && EbookLoginDialog.this.mWebView.canGoBack()) {
                        EbookLoginDialog.this.mWebView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
