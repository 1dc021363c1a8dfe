/*
 * Sends a statistics request whose reply StatisticsHandler parses. The URL comes from buildUrl
 * rather than the constructor, so buildUrl must be called before execute. No-network progress is
 * ignored, and onPostExecute only hides the progress indicator and reads the result; it never runs
 * callbacks or shows error toasts.
 */
package e.a.d.sync;

import android.content.Context;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import app.core.account.session.UserSession;
import app.core.handler.StatisticsHandler;

public class StatisticsTask extends BaseRequestTask
{
	/**
	 * Kept with a strong reference because buildUrl needs it to read the statistics_api string.
	 */
	public Context context;
	
	public StatisticsTask(final Context context,
						  final UserSession userSession,
						  final String extraParams)
	{
		super(context, null,  null);
		
		this.context = context;
	}
	
	@Override
	public void createHandler()
	{
		this.handler = new StatisticsHandler();
	}

	public void buildUrl(final String userId, final String function) 		                 
	{
		// Replaces the URL built by the base constructor. Example: userId "u" and function "f"
		// give the statistics_api text followed by "id=u&function=f".
		this.url = this.context.getString(R.string.statistics_api) + "id=" + userId + "&function=" + function;
	}	
	
	@Override
    public void onProgressUpdate(Integer... values) 
	{

    }
	
	@Override
    public void onPostExecute(Boolean success) 
	{
		// Unlike the base class, there is no cancellation check and no error handling here.
		if (this.contextRef.get() instanceof MainTabActivity)
			MainTabActivity.setProgressVisible(false);
		if (success)
		{
			String result = ((StatisticsHandler) this.handler).result;
		}
	}
}
