/*
 * Runs after a FormFragment's task; only if it succeeded with a handler does it copy the first
 * item and filter of the ListPageData result into the fragment and call bindResult.
 */
package app.account.ui;

import app.util.ConstantClass;
import e.a.d.sync.ResultCallback;
import app.core.parser.ListPageData;

public class TaskResultCallback implements ResultCallback {
    public final FormFragment fragment;

    public TaskResultCallback(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult() {

        if (fragment.task.handler!=null && fragment.task.succeeded) {
            ConstantClass.logDebug( "TargetTypeHyLibForm", "task getHandler != null");
            fragment.firstItem = ((ListPageData) fragment.task.handler).items.get(0);
            fragment.filter = ((ListPageData) fragment.task.handler).filter;
            fragment.bindResult();
        }

    }
}
