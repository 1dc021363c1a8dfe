package app.core.handler;

import app.core.account.session.UserSession;

/**
 * Answer of ReaderInfoModel:ReaderLogin: &lt;Login status="success|fail" .../&gt; (stubs/server/README.md).
 * Fills the session with the reader's data on success and with the server's error text otherwise.
 */
public class LoginHandler extends DataHandler
{
	public String status;
	public String message;
	public String errorMessage;

	@Override
	public void endDocument()
	{
		super.endDocument();
		UserSession session = UserSession.getInstance();
		session.errorMessage = errorMessage;
		if (status != null && status.equalsIgnoreCase("success"))
		{
			session.message = message;
			session.userName = (String) values.get("userName");
			session.cardNumber = (String) values.get("cardNumber");
			session.readerName = (String) values.get("readerName");
			session.readerCode = (String) values.get("readerCode");
			session.tokenId = (String) values.get("tokenId");
			session.extra = (String) values.get("extra");
			if (values.get("badgeCount") != null)
				session.badgeCount = Integer.parseInt((String) values.get("badgeCount"));
		}
	}
}
