/*
 * Places a phone call to the branch shown by a BranchDetailFragment once the user confirms the
 * call dialog.
 */
package app.lbs.branch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class CallConfirmListener implements DialogInterface.OnClickListener
{


    public final BranchDetailFragment fragment;


    public CallConfirmListener(BranchDetailFragment fragment)
    {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {


        // ACTION_CALL dials at once with no dialer screen, so the call permission must already be
        // granted; CallPermissionListener only offers this button after a grant.
        Uri number = Uri.parse( new StringBuilder("tel:").append(fragment.branch.tel).toString());
       Intent intent =  new Intent(Intent.ACTION_CALL, number);

       fragment.startActivity(intent);

    }


}
