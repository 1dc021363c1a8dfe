/*
 * Downloads one image and decodes it into bitmap, trying up to three times until a decode yields a
 * bitmap. doInBackground always returns true, so onPostExecute decides only by responseCode: 200
 * runs the callbacks, which read bitmap, and any other code clears them and shows a toast. A null
 * URL or no network skips the request, which leaves responseCode at 0 and leads to the error
 * toast.
 */
package e.a.d.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.ConstantClass;
import app.net.HttpClient;

public class ImageLoadTask extends AsyncTask<Void, Integer, Boolean> 
{
	public int responseCode;
	/**
	 * Null until a download decodes; callbacks read it once the task finishes.
	 */
	public Bitmap bitmap;
	public WeakReference<Context> contextRef;
	public List<ResultCallback> callbacks;
	public String url;

	public ImageLoadTask(final Context context, final String url) {
		this.contextRef = new WeakReference<Context>(context);
		this.callbacks = new ArrayList<ResultCallback>();
		
		this.url = url;
		ConstantClass.logDebug("de", "url=" + url);
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public Boolean doInBackground(Void... params) 
	{
		InputStream stream = null;
		final int times = 3;
		
		// Both conditions are needed before any request; otherwise the loop is skipped entirely.
		if (this.url != null && ConstantClass.isNetworkAvailable(this.contextRef.get()))
		{
			// The loop stops after three tries or as soon as decodeStream returns non-null. It
			// returns null for undecodable data, so a 200 reply with bad bytes is retried.
			// responseCode holds the last attempt's status.
			for (int i = 0; i < times && this.bitmap == null; i++)
			{
				ConstantClass.logDebug("de", "get image..." + i);
				
				try 
				{
					final HttpClient client = new HttpClient();
					stream = client.request(this.contextRef.get(), url);
					this.responseCode = client.responseCode;
					this.bitmap = BitmapFactory.decodeStream(stream);
				}
				catch (Exception e)
				{
					ConstantClass.logDebug("de", "LoadImgSynchronizeTask exception..." + e.toString());
				}
			}
		}
		
		// true regardless of outcome; failure is signalled only through responseCode and a null
		// bitmap.
		return true;
	}

	@Override
	public void onProgressUpdate(Integer... values) {}

	@Override
	public void onPostExecute(Boolean success) 
	{	
		// Cancelled tasks skip both the callbacks and the error toast.
		if (this.isCancelled())
            return;
		
		if (success)
		{
			if (this.responseCode == 200)
			{	
				for (ResultCallback callback : this.callbacks)
					callback.onResult();
			}
			else
			{
				callbacks.clear();
				ConstantClass.showErrorToast(this.responseCode);
			}
		}
		else
		{	
			callbacks.clear();
			ConstantClass.showErrorToast(this.responseCode);
		}
	}
}
