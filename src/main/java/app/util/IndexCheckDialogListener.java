/*
 * Dialog button handler that makes the owning Checker's IndexCheck rebuild its layout and then
 * clears its needsRecheck flag, whichever button was pressed.
 */
package app.util;

import android.content.DialogInterface;

import jaltetix.phone.gip.IndexCheck;

public class IndexCheckDialogListener implements DialogInterface.OnClickListener {
	public final IndexCheck.Checker owner;
	
	public IndexCheckDialogListener(IndexCheck.Checker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.indexCheck.setupLayout();
		owner.indexCheck.needsRecheck = false;
	}

}
