package app.core.account.session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The signed-in reader. LoginTask sets userId and password after a successful login; the login
 * answer fills the rest. One instance for the whole app.
 */
public class UserSession {

	private static final UserSession INSTANCE = new UserSession();

	public String userId;
	public String password;
	public String userName;
	public String cardNumber;
	public String readerName;
	public String readerCode;
	public String message;
	public String errorMessage;
	public String tokenId;
	public String extra;
	public int badgeCount;

	public static UserSession getInstance() {
		return INSTANCE;
	}

	public String getPassword() {
		return this.password;
	}

	/** The password as put in the &pw= parameter of a request. */
	public String getPasswordParam() {
		if (this.password == null) {
			return "";
		}
		try {
			return URLEncoder.encode(this.password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return this.password;
		}
	}

	/** Non-null only while logged in (userId and password set). */
	public String getSessionId() {
		return (this.userId != null && this.password != null) ? this.userId : null;
	}

	public void logout() {
		this.userId = null;
		this.password = null;
		this.userName = null;
		this.cardNumber = null;
		this.readerName = null;
		this.readerCode = null;
		this.message = null;
		this.errorMessage = null;
		this.tokenId = null;
		this.extra = null;
		this.badgeCount = 0;
	}
}
