/*
 * Item request parsed with ItemDataSource; no session is used, so no credentials are sent.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.handler.ItemDataSource;

public class ItemLoader extends BaseRequestTask 
{
    public ItemLoader(final Context context,
                      final UserSession userSession,
                      final String extraParams)
    {
        // userSession is not forwarded, so the URL carries no id or pw parameters.
        super(context, null, extraParams);
    }

    @Override
    public void createHandler()
    {
        this.handler = new ItemDataSource();
    }
}
