package app.account.ui;

import app.util.ConstantClass;
import e.a.d.sync.ResultCallback;

/**
 * Answer of the "digital library card opened" notice; the card is drawn without waiting for it.
 */
public class MyQrCodeResultCallback implements ResultCallback {
    public final MyQrCodeFragment fragment;

    public MyQrCodeResultCallback(MyQrCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult() {
        ConstantClass.logDebug("MyQrCodeFragment", "openDigitalLibraryCard done: " + fragment.loadTask.succeeded);
    }
}
