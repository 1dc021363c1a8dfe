package e.a.d.sync;

import android.content.Context;

import app.core.handler.GenericHandler;

public class GenericRequestTask extends BaseRequestTask 
{
    public GenericRequestTask(Context context, String url)
    {
        super(context, null, url);
    }

    @Override
    public void createHandler()
    {
        this.handler = new GenericHandler();
    }
}
