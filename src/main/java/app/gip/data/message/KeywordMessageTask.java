package app.gip.data.message;

import android.content.Context;

/** MessageModel:GetMessageByKeyWord: every text whose key starts with the keyword. */
public class KeywordMessageTask extends MessageTask
{
	public KeywordMessageTask(Context context, String resource)
	{
		super(context, null, resource);
	}
}
