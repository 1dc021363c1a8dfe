/*
 * Lets a ConstantClass.Callback completion make the given BaseFormFragment run reloadData again.
 */
package app.account.ui;

import app.util.ConstantClass;

public class FormTaskCallback implements ConstantClass.Callback {
    public final BaseFormFragment fragment;

    public FormTaskCallback(BaseFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        fragment.reloadData();
    }
}
