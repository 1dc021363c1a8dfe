package app.gip.data.message;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.handler.DataHandler;
import e.a.d.sync.BaseRequestTask;

/** MessageModel request: the answer's keyed texts end up in ((DataHandler) handler).values. */
public class MessageTask extends BaseRequestTask
{
	public MessageTask(Context context, UserSession userSession, String resource)
	{
		super(context, userSession, resource);
	}

	@Override
	public void createHandler()
	{
		this.handler = new DataHandler();
	}
}
