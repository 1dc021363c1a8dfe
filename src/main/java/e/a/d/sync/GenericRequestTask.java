/*
 * Request made without any session, so no credentials are sent; the reply is parsed with
 * GenericHandler.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.handler.GenericHandler;

public class GenericRequestTask extends BaseRequestTask 
{
    public GenericRequestTask(Context context, String resource)
    {
        super(context, null, resource);
    }

    @Override
    public void createHandler()
    {
        this.handler = new GenericHandler();
    }
}
