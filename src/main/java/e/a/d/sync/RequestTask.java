/*
 * Generic API request: it sends the resource with the session's credentials and parses the reply
 * into ApiResponse for callbacks to read.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.handler.ApiResponse;

public class RequestTask extends BaseRequestTask 
{
    public RequestTask(final Context context,
                       final UserSession userSession,
                       final String extraParams,
                       final String url)
    {
        // Only the context, session and resource are passed on, and the URL is built from them by
        // BaseRequestTask.
        super(context, userSession, extraParams);
    }

    @Override
    public void createHandler()
    {
        this.handler = new ApiResponse();
    }
}
