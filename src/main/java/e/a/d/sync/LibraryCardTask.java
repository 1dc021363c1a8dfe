/*
 * Library card request: it sends the resource with the session's credentials and parses the reply
 * with ListPageData.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.parser.ListPageData;

public class LibraryCardTask extends BaseRequestTask 
{
    public LibraryCardTask(final Context context,
    		               final UserSession userSession,
    		               final String resource)
    {
        // The session is forwarded, so id and pw are appended when a user is logged in.
        super(context, userSession, resource);
    }

    @Override
    public void createHandler()
    {
        this.handler = new ListPageData();
    }
}
