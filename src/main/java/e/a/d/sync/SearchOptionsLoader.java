/*
 * Loads search options: it sends the resource with the session's credentials and parses the reply
 * into SearchOptionsData.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.handler.SearchOptionsData;

public class SearchOptionsLoader extends BaseRequestTask 
{
    public SearchOptionsLoader(final Context context,
                               final UserSession userSession,
                               final String extraParams)
    {
        // With a logged-in session, id and pw are appended to the resource.
        super(context, userSession, extraParams);
    }

    @Override
    public void createHandler()
    {
        this.handler = new SearchOptionsData();
    }
}
