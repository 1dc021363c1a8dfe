/*
 * Base for paged list and form fragments: subclasses implement reloadData, and this class drives
 * it from swipe paging, action results and dialogs. pageNumber, pageSize and totalCount are shared
 * state; the touch listener moves pageNumber by one and sets reloading and loadingPrevious before
 * calling reloadData. performAction runs a RequestTask, shows its message in a dialog and reloads
 * on confirm. Permission requests use permissionHelper, created in onCreate, and a launcher
 * registered at construction; a running task is cancelled in onStop and onDestroy.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.net.PermissionCallback;
import app.net.PermissionHelper;
import app.util.ConstantClass;
import app.core.account.session.UserSession;
import e.a.d.sync.RequestTask;
import e.a.d.sync.ResultCallback;
import app.core.handler.ApiResponse;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

public abstract class BaseFormFragment extends Fragment {
    /**
     * Set to true just before paging calls reloadData; nothing in this class sets it back to
     * false.
     */
    public boolean reloading;
    public View contentView;

    public int pageNumber;
    /**
     * True when the page being loaded is the one before the current page, false for the next one.
     */
    public boolean loadingPrevious = false;
    public int pageSize;
    public int totalCount;

    //for permission
    public PermissionCallback permissionCallback;
    public PermissionHelper permissionHelper;
    public RequestTask task;

    /**
     * Registered in a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires; results go to PermissionResultCallback with this
     * fragment.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            this.registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new PermissionResultCallback(this)
            );


    /**
     * Below API 23, or when the permissions are already held, permissionCallback gets true at
     * once. Otherwise the system dialog's result goes to PermissionResultCallback. With a null
     * callback, an immediate grant is not reported.
     */
    public void requestPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permissionHelper is only created in onCreate, so this method must not run before it.
            if (permissionHelper.hasPermissions(permissions)) {
                if (permissionCallback != null) {
                    permissionCallback.onResult(true);
                }
            } else {
                if (permissionHelper.shouldShowRationale(permissions)) {
                    permissionLauncher.launch(permissions);
                } else {
                    permissionLauncher.launch(permissions);
                }
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onResult(true);
            }
        }
    }




    /**
     * Pages count from 1; scrolling back stops at page 1.
     */
    public BaseFormFragment() {
        this.pageNumber = 1;
        this.reloading = false;
    }

    public abstract void reloadData();

    /**
     * Always returns false, so the ListView still receives every touch event and scrolls normally.
     */
    public View.OnTouchListener scrollListener = new View.OnTouchListener() {
        private float lastTouchY = 0;
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {

            // While a relogin is pending, swipes load nothing.
            if(ConstantClass.needRelogin){
                return false;
            }

            // The listener must be set on a ListView; any other view fails this cast.
            ListView listview = (ListView)arg0;
            // Lifting the finger more than 200 pixels above where it went down, with the last row
            // visible, asks for the next page. Example: pageNumber 2, pageSize 20 and 20 rows give
            // index 20 + 20 = 40; with totalCount 45 page 3 is loaded, with 40 nothing is.
            if(arg1.getAction() == MotionEvent.ACTION_UP && arg1.getY() < lastTouchY - 200) {
                if(listview.getAdapter().getCount() == listview.getLastVisiblePosition() + 1) {
                    int index = (pageNumber - 1) * pageSize + listview.getAdapter().getCount();
                    if(totalCount > index) {

                        ConstantClass.logDebug("de","need to load next data");
                        pageNumber++;
                        loadingPrevious = false;
                        reloading = true;
                        reloadData();
                    } else if(totalCount == index) {

                        ConstantClass.logDebug("de","no next data");
                    }
                }
            } else if(arg1.getAction() == MotionEvent.ACTION_UP && arg1.getY() - 200 > lastTouchY){

                // A drag of more than 200 pixels downward with the first row visible goes back one
                // page, but never below page 1.
                if(listview.getFirstVisiblePosition() == 0) {

                    if(pageNumber > 1) {
                        ConstantClass.logDebug("de","need to load before data");
                        pageNumber--;
                        loadingPrevious = true;
                        reloading = true;
                        reloadData();
                    }
                }
            } else if(arg1.getAction() == MotionEvent.ACTION_DOWN){

                // Only ACTION_DOWN records the start point; moves in between do not change it.
                lastTouchY = arg1.getY();
            }

            return false;
        }
    };

    public void performAction(final String actionUrl, final String title) {

        if(actionUrl == null || actionUrl.length() == 0) {

        } else {
            ConstantClass.logDebug("de", "DO ACTION, actionUrl = " + actionUrl);

            // task holds only the latest request, so a second call replaces the reference that
            // onStop and onDestroy cancel.
            task = new RequestTask(
                    this.getActivity(), UserSession.getInstance(),actionUrl, title);
            task.callbacks.add(new ResultCallback() {
                @Override
                public void onResult() {

                    ApiResponse result;
                    // Defaults are the generic failure text and code "normal"; they are replaced
                    // only when the task succeeded and its ApiResponse status is "success" or
                    // "fail". Example: status "fail", code "error" and message "x" show "x" in the
                    // red dialog.
                    String message = getResources().getText(R.string.common_faild).toString();
                    String code = "normal";//預設

                    if (task.succeeded && task.handler != null &&
                            (((ApiResponse) task.handler).status.equals("success") || ((ApiResponse) task.handler).status.equals("fail"))) {
                        result = (ApiResponse) task.handler;
                        message = result.message;
                        code = result.code;
                    }

                    if (code.equalsIgnoreCase("error")) {
                        // Code "error", in any letter case, shows the message as HTML in red;
                        // every other code shows it as plain text.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setCancelable(false)
                                .setMessage(Html.fromHtml("<font color='#FF0000'>"+message+"</font>"))
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {

                                            // Neither dialog can be cancelled, so confirming is
                                            // the only way out, and it always reloads the data.
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                //update view
                                                reloadData();
                                            }
                                        })
                                .show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                //update view
                                                reloadData();
                                            }
                                        })
                                .show();
                    }

                }

            });
            task.execute();

        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        FragmentActivity activity = getActivity();
        // The host activity must be a MainTabActivity, or this cast throws.
        AppCompatActivity appCompatActivity = (MainTabActivity) activity;
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }

        // The page size comes from a string resource and must parse as an int.
        pageSize = Integer.parseInt(getString(R.string.pagesize));
        permissionHelper = new PermissionHelper(getActivity(), this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may also interrupt the worker thread; a finished task is left alone.
        if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

    }
}
