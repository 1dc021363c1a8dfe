/*
 * Logs a user in: it appends the URL-encoded id and password to the login URL, parses the XML
 * reply with LoginHandler, and on a "success" status stores the decoded credentials in the
 * UserSession singleton. If keep-login is set, it writes the encrypted credentials to the private
 * file tmp.data; otherwise it removes that file. A non-cancelable progress dialog stays up from
 * onPreExecute until onPostExecute or onCancelled. Failures raise dialogs from onProgressUpdate,
 * which also suppress the later error toast, and callbacks run only for a completed request with
 * status 200.
 */
package e.a.d.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.core.handler.LoginHandler;
import app.net.CipherUtil;
import app.net.HttpClient;

public class LoginTask extends AsyncTask<Void, Integer, Boolean> 
{
	public int responseCode;
	/**
	 * true only after the server reported "success".
	 */
	public boolean loggedIn = false;
	public boolean keepChecked = false;
	public WeakReference<Context> contextRef;
	public ProgressDialog progressDialog;
	public List<ResultCallback> callbacks;
	/**
	 * Read by LoginCancelListener to decide whether closing the failure dialog navigates away.
	 */
	public boolean cancelNavigates;
	public String url;
	/**
	 * Holds the URL-encoded form until login succeeds, then is replaced by the decoded value.
	 */
	public String encodedUsername;
	public String encodedPassword;
	public boolean showErrors = true;

	public LoginTask(final Context context, final String userName, 
		             final String password, final String loginUrl, 
		             final boolean cancelNavigates, final boolean keepsUserNameAndPw) 
	{
		this.contextRef = new WeakReference<Context>(context);
		this.progressDialog = new ProgressDialog(context);
		this.callbacks = new ArrayList<ResultCallback>();

		ConstantClass.logDebug("url", loginUrl);
	
		// Encoding keeps characters like & or space from breaking the query; for example "a&b"
		// becomes "a%26b".
		this.encodedUsername = URLEncoder.encode(userName);
		this.encodedPassword = URLEncoder.encode(password);
		this.url = loginUrl + "&id=" + this.encodedUsername + "&pw=" + this.encodedPassword;
		this.cancelNavigates = cancelNavigates;
		this.keepChecked = keepsUserNameAndPw;
	}

	@Override
	public void onPreExecute() 
	{
        this.progressDialog.setTitle(R.string.common_wait);
        this.progressDialog.setMessage(this.contextRef.get().getString(R.string.logining));
		// The dialog cannot be dismissed by the user; only onPostExecute or onCancelled close it.
		this.progressDialog.setCancelable(false);
        
        this.progressDialog.show();
	}

	@Override
	public Boolean doInBackground(Void... params) 
	{
		if (ConstantClass.isNetworkAvailable(this.contextRef.get()))
		{
			try
			{
				final HttpClient client = new HttpClient();
				final InputStream stream = client.request(this.contextRef.get(), this.url);
				this.responseCode = client.responseCode;
				
			    final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				final SAXParser parser = parserFactory.newSAXParser();

				final LoginHandler handler = new LoginHandler();
				final InputSource is = new InputSource(stream);
				is.setEncoding("UTF-8");
				parser.parse(is, handler);

				stream.close();
				
				ConstantClass.logDebug("LoginSynchronizeTask", "login status" + handler.status);
				// The status is compared case-insensitively. Any other value shows the failure
				// dialog through progress 1 and returns true, leaving onPostExecute to act on
				// responseCode with showErrors already false. A null status throws and is caught
				// below, returning false.
				if (!handler.status.toLowerCase().equals("success")) 
				{	
					this.publishProgress(1);
					return true;
				}

				this.loggedIn = true;
				
				ConstantClass.logDebug("LoginSynchronizeTask", "login status success 1");
				UserSession userSession = UserSession.getInstance();
				// Decoding restores what the user typed, for example "a%26b" back to "a&b", before
				// it is stored in the session.
				this.encodedUsername = URLDecoder.decode(this.encodedUsername);
				userSession.userId = this.encodedUsername;
				this.encodedPassword = URLDecoder.decode(this.encodedPassword);
				userSession.password = this.encodedPassword;
				ConstantClass.logDebug("LoginSynchronizeTask", "login status success 2");
				ConstantClass.logDebug("LoginSynchronizeTask", "login status success 4");
				
				/* encryTargetFilePath = 使用者密碼加密後的目標檔案路徑 */
				String encryTargetFilePath = this.contextRef.get().getFilesDir().getAbsolutePath() + "/tmp.data";
				ConstantClass.logDebug("encryTargetFilePath", "isKeepChecked = " + this.keepChecked);
                // Keeping login stores credentials; otherwise any earlier tmp.data is deleted so
                // no saved credentials remain.
                if (this.keepChecked) // 有"保持登入狀態"
				{
					try
	    			{
						String responseUserAndPw = this.encodedUsername + "," + this.encodedPassword;
						String encodedAndEncrypted;
		    			// Both branches encrypt the text "username,password" built from the
		    			// decoded values with CryptoUtil, then encode the cipher bytes with
		    			// CipherUtil; the isPwUrlEncode resource only selects which branch builds
		    			// the string.
		    			if (this.contextRef.get().getString(R.string.isPwUrlEncode).equals("true")) // url encode
		    			{	
		    				encodedAndEncrypted = this.encodedPassword;
		    				encodedAndEncrypted = this.encodedUsername + "," + encodedAndEncrypted;
		    				encodedAndEncrypted = new String(CipherUtil.encode(CryptoUtil.encrypt(encodedAndEncrypted.getBytes())));
		    			}
		    			else // no url encode
		    			{
		    				encodedAndEncrypted = new String(CipherUtil.encode(CryptoUtil.encrypt(responseUserAndPw.getBytes())));
		    			}
		    			
						// The old file is deleted first; openFileOutput with MODE_PRIVATE writes
						// to the app's files directory, which is the same path as
						// encryTargetFilePath.
						File file = new File(encryTargetFilePath);
						if(file.exists())
						{
							file.delete();
							ConstantClass.logDebug("de", "tmpFile delete in LoginSynchronizeTask");
						}
						
						FileOutputStream outStream;
						outStream = this.contextRef.get().openFileOutput("tmp.data", Context.MODE_PRIVATE);
						outStream.write(encodedAndEncrypted.getBytes());
		        		outStream.close();
		        		ConstantClass.logDebug("encryTargetFilePath", "pwd file written");
		        		
						ConstantClass.logDebug("de", "tmpFile replace in LoginSynchronizeTask");
					}
					catch (Exception e)
					{
						// A failure to write the file is only logged, so the login still counts as
						// successful.
						ConstantClass.logDebug("de", e.toString());
						ConstantClass.logDebug("encryTargetFilePath", "error @ writing pwd file:" + e.getLocalizedMessage());
					}
				} 
                else if(new File(encryTargetFilePath).exists()) 
				{
					File file = new File(encryTargetFilePath);
					file.delete();
					ConstantClass.logDebug("de", "tmpFile delete in LoginSynchronizeTask");
				}
			}
			catch (Exception e) 
			{	
				ConstantClass.logDebug("de", "Login Synchronize Task exception..." + e.getMessage());
				return false;
			}
		}
		else
		{
			this.publishProgress(0);
		}
		
		return true;
	}

	@Override
	public void onProgressUpdate(Integer... values) 
	{
		// 0 means no network and 1 means the server rejected the login; each shows a dialog and
		// clears showErrors so no toast follows.
		if (values[0] == 0) 
		{
			new AlertDialog.Builder(this.contextRef.get())
			     .setTitle(this.contextRef.get().getResources().getText(R.string.common_networkDisconnectTitle).toString())
			     .setMessage(this.contextRef.get().getResources().getText(R.string.common_networkDisconnectkMsg).toString())
			     .setPositiveButton(R.string.common_confirm, null)
			     .show();

			this.showErrors = false;
		}
		else if (values[0] == 1)
		{
			String loginFailedMessage = "";
			// A server message held in the session takes priority over the generic login_failed
			// text.
			if (!TextUtils.isEmpty(UserSession.getInstance().errorMessage))
			{
				loginFailedMessage = UserSession.getInstance().errorMessage;
			}
			else
			{
				loginFailedMessage = this.contextRef.get().getResources().getText(R.string.login_failed).toString();
			}
			
			new AlertDialog.Builder(this.contextRef.get())
			     .setTitle(this.contextRef.get().getResources().getText(R.string.common_sorry).toString())
			     .setMessage(loginFailedMessage)
			     .setPositiveButton(R.string.common_confirm, new LoginCancelListener(this))
			     .show();

			this.showErrors = false;
		}
	}

	@Override
	public void onPostExecute(Boolean success) 
	{	
		// AsyncTask calls onCancelled instead of this method for cancelled tasks, and onCancelled
		// closes the dialog.
		if (this.isCancelled()) {
			// Do nothing.
            return;
        }
		
        if (this.progressDialog != null && this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		
		if (success)
		{
			// A 200 reply runs the callbacks even after a rejected login, so callbacks should
			// check loggedIn.
			if (responseCode == 200)
			{	
				for (ResultCallback callback : this.callbacks)
					callback.onResult();
			}
			else
			{
				callbacks.clear();
				if (this.showErrors)
					ConstantClass.showErrorToast(responseCode);
			}
		}
		else
		{	
			callbacks.clear();
			if (this.showErrors)
				ConstantClass.showErrorToast(responseCode);
		}
	}
	
	@Override
	public void onCancelled() 
	{
		// Closes the dialog here because onPostExecute is not called after cancellation.
		if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
		
		super.onCancelled();
	}
}
