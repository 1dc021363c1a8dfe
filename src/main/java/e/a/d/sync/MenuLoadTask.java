/*
 * Loads a news list of Book entries from a fixed ReaderInfoModel resource, parses it with
 * LibraryNewsXmlHandler, and shows a progress dialog while it runs. There is no network check, so
 * an offline device fails in the request and returns false. On status 200 the callbacks run and
 * read books; any other outcome clears them and shows a toast with the status code.
 */
package e.a.d.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import app.util.ConstantClass;
import app.lbs.branch.Book;
import app.lbs.branch.LibraryNewsXmlHandler;
import app.net.HttpClient;

public class MenuLoadTask extends AsyncTask<Void, Integer, Boolean> 
{
	public int responseCode;
	public List<Book> books;
	public ProgressDialog progressDialog;
	public WeakReference<Context> contextRef;
	public List<ResultCallback> callbacks;
	public String url;

	public MenuLoadTask(final Context context) {
		this.contextRef = new WeakReference<Context>(context);
		// The URL is fixed at construction and does not use UserSession.
		url = ConstantClass.dataSource + "ReaderInfoModel:GIPNewsLP&id=YOUR_ID&pw=YOUR_PASSWORD";
		this.callbacks = new ArrayList<ResultCallback>();
		books = new ArrayList<Book>();
		// The dialog is built here with the context, so the task should be constructed while that
		// context is alive.
		this.progressDialog = new ProgressDialog(contextRef.get());
	}

	@Override
	public void onPreExecute() 
	{
        this.progressDialog.setTitle(R.string.common_wait);
        this.progressDialog.setMessage(this.contextRef.get().getString(R.string.common_processing));
        
        if (this.progressDialog != null)
            this.progressDialog.show();

	}

	@Override
	public Boolean doInBackground(Void... params) 
	{
		boolean success = true;

		try
		{
			final HttpClient client = new HttpClient();
			
			final InputStream stream = client.request(this.contextRef.get(), url);
			responseCode = client.responseCode;


			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();

			LibraryNewsXmlHandler handler = new LibraryNewsXmlHandler();
			InputSource is = new InputSource(stream);
			is.setEncoding("UTF-8");
			parser.parse(is, handler);
		
			stream.close();
			// books is replaced by the handler's list only after a full parse; until then it is
			// the empty list from the constructor.
			books = handler.items;
		}
		catch (Exception e)
		{
			ConstantClass.logDebug("de", "GetNQULibraryNewsListTask exception..." + e.toString());
			success = false;
		}

		return success;
	}

	/**
	 * After executing the given task, this function is invoked immediately.
	 */
	@Override
	public void onPostExecute(Boolean success) 
	{
		// The dialog is dismissed on every outcome before callbacks run or a toast is shown;
		// unlike the other tasks, cancellation is not checked.
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		
		if (success)
		{
			if (responseCode == 200)
			{	
				for (ResultCallback callback : this.callbacks)
					callback.onResult();
			}
			else
			{
				callbacks.clear();
				ConstantClass.showErrorToast(responseCode);
			}
		}
		else
		{	
			callbacks.clear();
			ConstantClass.showErrorToast(responseCode);
		}
	}
}
