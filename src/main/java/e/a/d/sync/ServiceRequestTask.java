/*
 * Service request parsed with ServiceHandler; the session is not used, so no credentials are sent.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.handler.ServiceHandler;

public class ServiceRequestTask extends BaseRequestTask 
{
    public ServiceRequestTask(Context context, UserSession userSession, String resource)
    {
        // userSession is not forwarded, so the URL carries no id or pw parameters.
        super(context, null, resource);
    }

    @Override
    public void createHandler()
    {
        this.handler = new ServiceHandler();
    }
}
