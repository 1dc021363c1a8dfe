package app.account.ui;

import app.util.ConstantClass;
import e.a.d.sync.ResultCallback;
import app.model.ListPageData;

/**
 * Binds the form once the fragment's task succeeds with a result.
 */
public class TaskResultCallback implements ResultCallback {
    public final FormFragment fragment;

    public TaskResultCallback(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void submit() {

        if (fragment.task.result!=null && fragment.task.succeeded) {
            ConstantClass.logDebug( "TargetTypeHyLibForm", "task getHandler != null");
            // Only the first item is used; an empty item list throws IndexOutOfBoundsException.
            fragment.firstItem = ((ListPageData) fragment.task.result).items.get(0);
            fragment.filter = ((ListPageData) fragment.task.result).filter;
            fragment.bindResult();
        }

    }
}
