/*
 * Handles the result of a call-permission request for a branch detail screen. When permission is
 * granted, it asks the user to confirm dialing the branch number, and confirming hands off to
 * CallConfirmListener. When it is refused, it shows a notice and nothing else.
 */
package app.lbs.branch;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.net.PermissionCallback;

import jaltetix.mobilegip.hylib_mhu.R;

public class CallPermissionListener implements PermissionCallback
{


    public final BranchDetailFragment fragment;


    public CallPermissionListener(BranchDetailFragment fragment)
    {

        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean granted)
    {
        if (granted) {

            BranchDetailFragment fragment = this.fragment;
            final int defaultMode = BranchDetailFragment.defaultMode;

            // The message and the later call both read fragment.branch.tel, so branch must be set
            // before this result arrives. The negative button has a null listener, so it only
            // closes the dialog.
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle("撥打電話").setMessage(
                            new StringBuilder("是否確定要撥號:").append(fragment.branch.tel).
                                    toString()).
                            setPositiveButton("撥號", new CallConfirmListener(fragment)).
                            setNegativeButton("取消", null);

            dialogBuilder.show();
        } else {
            // 權限拒絕,顯示提醒訊息
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(this.fragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                            setMessage("請先提供權限才能撥打電話").
                            setPositiveButton(R.string.common_confirm, new DialogInterface
                                    .OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // 按下確定，無動作
                                }
                            });
            dialogBuilder.show();
        }


    }


}
