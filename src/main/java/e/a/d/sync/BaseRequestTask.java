/*
 * Runs one GET request in the background and hands the XML reply to a SAX handler that each
 * subclass supplies through createHandler. The constructor builds the URL, adding the session's id
 * and password when a user is logged in. doInBackground fetches and parses the reply.
 * onPostExecute then runs every registered callback only when parsing finished and the HTTP status
 * was 200; otherwise it clears the callbacks and shows an error toast. A progress indicator on
 * MainTabActivity is shown while the task runs and hidden when it ends or finds no network.
 */
package e.a.d.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import app.net.HttpClient;

public abstract class BaseRequestTask extends AsyncTask<Void, Integer, Boolean> 
{
	/**
	 * HTTP status of the request; it stays 0 when no request was made, and onPostExecute treats
	 * any value but 200 as an error.
	 */
	public int responseCode;
	/**
	 * Set by createHandler during construction; callbacks read the parsed data from the subclass's
	 * handler.
	 */
	public DefaultHandler handler;
	public ArrayList<ResultCallback> callbacks;
	public String url;
	public boolean succeeded = false;
	/**
	 * Cleared by onProgressUpdate once the no-network toast is shown, so onPostExecute does not
	 * show a second error for the same failure.
	 */
	public boolean showErrors = true;
	/**
	 * A weak reference lets a closed screen be collected while the task runs, so get() may return
	 * null later.
	 */
	public WeakReference<Context> contextRef;

	public BaseRequestTask(
		                   Context context,
		                   UserSession userSession,
		                   final String resource)
	{	
		this.contextRef = new WeakReference<Context>(context);
		this.callbacks = new ArrayList<ResultCallback>();
		
		// With a logged-in user the credentials go into the query. Example: resource "X" and
		// userId "u" give dataSource + "X&id=u&pw=" + getPasswordParam().
		if (userSession != null && userSession.userId != null) 
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstantClass.dataSource);
			strBuilder.append(resource);
			strBuilder.append("&id=");
			strBuilder.append(userSession.userId);
			strBuilder.append("&pw=");
			strBuilder.append(userSession.getPasswordParam());
			this.url = strBuilder.toString();
		}
		else
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstantClass.dataSource);
			strBuilder.append(resource);
			this.url = strBuilder.toString();
		}
		
		// Runs inside the super constructor, before any subclass constructor body, so
		// createHandler must not rely on fields that the subclass sets itself.
		this.createHandler();
		ConstantClass.logDebug("de HylibSynchronizeTask action", "action=" + resource);
		// Logged without the id and password parameters
		Log.d("HylibSynchronizeTask", "request=" + ConstantClass.dataSource + resource);
		
		if (context instanceof MainTabActivity)
			MainTabActivity.setProgressVisible(true);
        
	}

	public abstract void createHandler();

	public void addCallback(ResultCallback callback) {
		this.callbacks.add(callback);
	}

	@Override
	public Boolean doInBackground(Void... params) 
	{
		// A subclass whose createHandler left handler unset fails here rather than inside the
		// parser.
		if (this.handler == null) {
			throw new NullPointerException("handler is null in HylibSynchronizeTask");
		}
		
		// Without network no request is made: progress value 0 triggers the toast, and the method
		// still returns true with responseCode left at 0.
		if (ConstantClass.isNetworkAvailable(this.contextRef.get()))
		{
			try
			{
				final HttpClient client = new HttpClient();
				client.timeoutMillis = 30000;
				
				final String userAgent = this.getUserAgent();
				client.headers.put("User-Agent", userAgent);
				
				// The User-Agent header must be in place before request() sends the call; the
				// status is copied right after so onPostExecute can check it.
				final InputStream stream = client.request(this.contextRef.get(), url);
				this.responseCode = client.responseCode;
				
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				parserFactory.setNamespaceAware(true);
				SAXParser parser = parserFactory.newSAXParser();				
				final InputSource inputSource = new InputSource(stream);
				inputSource.setEncoding("UTF-8");
				parser.parse(inputSource, this.handler);
				
				// succeeded becomes true only when parse returned normally; any exception from the
				// request or the parse returns false instead.
				this.succeeded = true;
				stream.close();
			}
			catch (Exception e) 
			{	
				ConstantClass.logDebug("de", "HylibSynchronizeTask exception..." + e.getMessage());
				return false;
			}
		}
		else
		{
			this.publishProgress(0);
		}
		
		return true;
	}
	
	public String getUserAgent()
	{
		String userAgent;
		// On API 17 and later the WebView default agent is used; the http.agent system property is
		// the fallback there and on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try 
			{
				userAgent = WebSettings.getDefaultUserAgent(this.contextRef.get());
			}
			catch (Exception e) 
			{
				userAgent = System.getProperty("http.agent");
			}
		}
		else
		{
			userAgent = System.getProperty("http.agent");
		}

		final StringBuffer sb = new StringBuffer();
		final int length = userAgent.length();
		
		for (int i = 0; i < length; i++) 
		{
			final char c = userAgent.charAt(i);
			if (c > 0x1f && c < 0x7f) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public void onProgressUpdate(Integer... values) 
	{
		// 0 is the only value doInBackground publishes, and it means no network.
		if (values[0] == 0) 
		{
			 final String message = contextRef.get().getResources().getText(R.string.common_networkDisconnectkMsg).toString();
             GipApplication app = GipApplication.instance;
             if (app != null)
                 Toast.makeText(app, message, Toast.LENGTH_SHORT).show();

             // Progress updates are delivered before onPostExecute, so this flag is already false
             // when the result arrives.
             showErrors = false;
             
             if (this.contextRef.get() instanceof MainTabActivity) 
            	 MainTabActivity.setProgressVisible(false);
		}
	}
	
	@Override
	public void onPostExecute(Boolean success) 
	{	
		if (this.contextRef.get() instanceof MainTabActivity)
			MainTabActivity.setProgressVisible(false);

		// A cancelled task runs no callbacks and shows no error; the progress indicator was
		// already hidden above.
		if (this.isCancelled()) {
			// Do nothing.
            return;
        }
		
		if (success)
		{
			// Both a failed parse and a non-200 status clear the callbacks, so none of them runs
			// for a bad reply.
			if (responseCode == 200){
				for (ResultCallback callback :  this.callbacks) {
					callback.onResult();
				}
			}
			else
			{
				callbacks.clear();
				if (showErrors)
					ConstantClass.showErrorToast(responseCode);
			}
		}
		else
		{	
			
			callbacks.clear();
			if (showErrors)
				ConstantClass.showErrorToast(responseCode);
		}
	}

	@Override
	public void onPreExecute() 
	{
		// Shows the indicator again at execute time, in addition to the constructor.
		if (this.contextRef.get() instanceof MainTabActivity) 
			MainTabActivity.setProgressVisible(true);
	}
	
	@Override
	public void onCancelled() 
	{
		super.onCancelled();
	}
}
