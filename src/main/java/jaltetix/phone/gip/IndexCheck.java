/*
 * Runs the start-up screen. onCreate builds a background copy thread and starts a check, and its
 * listener Checker calls setupLayout directly when no update is reported. setupLayout reads the
 * USER_SETTING preferences, places the progress indicators, starts the copy thread and launches
 * location and message tasks. The thread decides whether bundled assets must be copied to storage,
 * copies them recursively and records the outcome in COPY_FILE_STATE. Every UI change goes through
 * the handler, keyed by msg.what, and message 6, sent at the end or on an exception, schedules
 * IndexCheckRunnable after 500 ms.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.c.a.a.b_2;
import c.c.a.a.c_2;
import c.c.a.a.d_2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import app.lbs.branch.KeepSiteInfoTask;
import app.gip.data.message.KeywordMessageTask;
import app.gip.data.message.MessageTask;
import app.gip.util.AppLoginMessageListener;
import app.gip.util.ChargeMessageListener;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.util.IndexCheckDialogListener;
import app.util.IndexCheckRunnable;
import app.gip.util.LbsRefreshListener;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IndexCheck extends Activity {

    public static final int initialState = 0;
    public KeepSiteInfoTask lbsTask;
    /**
     * Built in onCreate but started in setupLayout, after the fields it reads have been set.
     */
    public Thread copyThread;
    /**
     * Assigned in setupLayout before copyThread starts; the thread and handler case 1 use it, so
     * neither may run before that assignment.
     */
    public Context context;
    public d_2 checkTask;
    public b_2 dialogHelper;
    public ProgressBar progressBar;
    public ProgressBar progressCircleBar;
    /**
     * Set from ConstantClass.assetsFileCount in initScreenMetrics and used as the divisor for
     * message 2, so it must be nonzero once copying reports progress.
     */
    public int fileCount;
    /**
     * Counts copied files; each message 2 adds one.
     */
    public int progressCount = 0;
    public int savedVersion = 0;
    /**
     * Starts from COPY_FILE_STATE, which defaults to true so a first run copies. The copy thread
     * also sets it when the folder is missing, the version code rose or the folder is to be
     * deleted.
     */
    public boolean needCopy;
    /**
     * Set by Checker after it shows the update dialog; from then on each onResume restarts the
     * check.
     */
    public boolean needsRecheck;
    public String key;
    /**
     * Cleared by the first failed file copy. copyAssets tests it before every file and child, so
     * later files are skipped, and the thread then stores COPY_FILE_STATE true so the next start
     * copies again.
     */
    public boolean copyOk = true;
    public SharedPreferences prefs;
    /**
     * Created during activity construction on the main thread and bound to its looper, so these
     * cases run on the UI thread even when copyThread sends the messages.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the copy thread once storage is found mounted, before it decides whether
                // to copy.
                case 4:
                    progressCircleBar = (ProgressBar) findViewById(R.id.progress_circle_bar);
                    progressCircleBar.setVisibility(View.INVISIBLE);
                    break;
                // First message of the copy thread; shows the background image loaded from assets.
                case 1:
                    ImageView iv = (ImageView) findViewById(R.id.bg);
                    Drawable bmpDraw = ConstantClass.loadDrawable(context, "images/bg01.png");
                    iv.setImageDrawable(bmpDraw);
                    break;
                // Sent after each copied file. With fileCount 40, the tenth message gives 10 * 100
                // / 40 = 25; integer division rounds down, so 7 of 40 gives 17.
                case 2:
                    progressCount++;
                    final int myProgress = progressCount * 100 / fileCount;
                    progressBar.setProgress(myProgress);
                    ConstantClass.logDebug("myProgress", progressCount + "," + myProgress);
                    break;
                // Sent just before copying starts. progressBar is only looked up here, so every
                // message 2 must follow this one or progressBar would still be null.
                case 3:
                    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressCount);
                    break;
                // Sent when a file copy fails. Storing COPY_FILE_STATE true makes the next start
                // copy again, and the sdcard_no_space string is shown whatever the exception was.
                case 5:
                    ConstantClass.logDebug("555555555", "!false");
                    prefs.edit().putBoolean("COPY_FILE_STATE", true).commit();
                    ConstantClass.showToast(context, getString(R.string.sdcard_no_space));
                    break;
                // Last message of the copy thread, sent both after normal completion and from its
                // catch block; it refreshes metrics and settings, then posts IndexCheckRunnable
                // with a 500 ms delay.
                case 6:
                    initScreenMetrics();
                    new Handler().postDelayed(new IndexCheckRunnable(IndexCheck.this), 500L);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @category 相關設定
     */
    public final void startCheck() {
        // Builds a fresh check object on each call, so onResume can replace one it has cancelled;
        // the Checker attached here is what calls setupLayout when no update is reported.
        checkTask = new d_2(this);
        checkTask.b = new Checker(this);
        checkTask.c = new c.c.a.a.k_2(checkTask.a, Boolean.TRUE, c.c.a.a.o.d_2.GOOGLE_PLAY, null, new c_2(checkTask));
        checkTask.c.execute();
    }

    // 複製asset檔案與資料夾
    public final void copyAsset(String filename) {
        // Copies one asset file to the same relative path under the storage root, 1 KB at a time,
        // then sends message 2. Any failure sets copyOk false and sends message 5 instead; the
        // parent folder has to exist already, which copyAssets ensures.
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            String newFileName = CryptoUtil.getStorageRootPath(this) + filename;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);

        } catch (Exception e) {
            copyOk = false;
            Message msg = new Message();
            msg.what = 5;
            handler.sendMessage(msg);
            ConstantClass.logDebug("IndexCheck copyFile", "Exception:" + e.getMessage());
        }
    }

    /**
     * Walks the asset tree depth first. AssetManager.list returns no entries for a file, so such a
     * path is copied as a file; otherwise the matching folder is created and each child is visited
     * with a slash-joined path.
     */
    public final void copyAssets(String path) {
        AssetManager assetManager = getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                ConstantClass.logDebug("path", path);
                String fullPath = CryptoUtil.getStorageRootPath(this) + path;
                File tar = new File(fullPath);
                // Once a copy has failed, remaining files are skipped; an existing file is deleted
                // first so the new copy replaces it.
                if (copyOk) {
                    if (tar.isFile()) {
                        tar.delete();
                    }
                    copyAsset(path);
                }
            } else {
                String fullPath = CryptoUtil.getStorageRootPath(this) + path;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    // mkdir makes a single level; the walk creates each folder before visiting its
                    // children, so every parent already exists below the storage root.
                    dir.mkdir();
                }
                for (int i = 0; i < assets.length; ++i) {
                    if (copyOk) {
                        copyAssets(path + "/" + assets[i]);
                    }
                }
                try {
                    // A .nomedia file tells media scanners to skip this folder; it is written
                    // after the children, and a failure here is ignored.
                    fullPath += "/.nomedia";
                    FileOutputStream nomediaFos = new FileOutputStream(fullPath);
                    nomediaFos.write((byte) ' ');
                    nomediaFos.flush();
                    nomediaFos.close();
                } catch (Exception ex) {
                    String msg = ex.getLocalizedMessage();
                }
                try {
                    // Creates test.txt in the app's private files folder if absent; failures are
                    // only shown by toast and logged.
                    File dataStorageFile = this.getFileStreamPath("test.txt");
                    if (!dataStorageFile.exists()) {
                        dataStorageFile.createNewFile();
                    }
                } catch (IOException ex) {
                    ConstantClass.showToast(this, ex.getMessage());
                    ConstantClass.logDebug("tag", "I/O Exception:" + ex);
                }
            }
        } catch (IOException e) {
            ConstantClass.showToast(this, e.getMessage());
            ConstantClass.logDebug("tag", "I/O Exception:" + e);
        }
    }

    public final void initScreenMetrics() {
        // Runs from setupLayout before copyThread starts and again for message 6, so fileCount and
        // the static screen size are set before any copy progress is computed.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ConstantClass.screenHeight = displayMetrics.heightPixels;
        ConstantClass.screenWidth = displayMetrics.widthPixels;
        ConstantClass.loadSettings(this);
        fileCount = ConstantClass.assetsFileCount;
    }

    public void setupLayout() {
        // prefs must be set before copyThread starts, because the thread and handler case 5 write
        // COPY_FILE_STATE through it.
        prefs = this.getSharedPreferences("USER_SETTING", Activity.MODE_PRIVATE);
        needCopy = prefs.getBoolean("COPY_FILE_STATE", true);
        ConstantClass.logDebug("IndexCheck", "recordCopyFileState:" + needCopy);
        needCopy = prefs.getBoolean("COPY_FILE_STATE", true);
        try {
            // If the package cannot be found, appVersion keeps its previous value and only a stack
            // trace is printed.
            ConstantClass.appVersion = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Position the progress indicators for the gip_sef layout
        if (getApplicationContext().getString(R.string.assets_folder).equalsIgnoreCase("gip_sef")) {

            // This placement applies only when the assets_folder resource equals gip_sef, compared
            // ignoring case.
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            IndexCheck.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // On a screen 1920 pixels high, 1920 / 2.77 is about 693.1, rounded to 693 pixels of
            // top margin.
            int topMargin = (int) Math.round(displayMetrics.heightPixels / 2.77);

            // With a copy pending, the linear bar is placed and the spinner hidden; otherwise the
            // spinner sits 20 pixels higher and the loading text is moved below it.
            if (needCopy) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                rlParams.setMargins(0, topMargin, 0, 0);
                progressBar.setLayoutParams(rlParams);
                ProgressBar progressCircleBar = (ProgressBar) findViewById(R.id.progress_circle_bar);
                progressCircleBar.setVisibility(View.INVISIBLE);
            } else {
                ProgressBar progressCircleBar = (ProgressBar) findViewById(R.id.progress_circle_bar);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) progressCircleBar.getLayoutParams();
                topMargin -= 20;
                rlParams.setMargins(0, topMargin, 0, 0);
                progressCircleBar.setLayoutParams(rlParams);

                TextView loadingTv = (TextView) findViewById(R.id.progress_bar_text);
                RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingTv.getLayoutParams();
                loadingParams.addRule(RelativeLayout.BELOW, R.id.progress_circle_bar);
                loadingTv.setLayoutParams(loadingParams);
            }
        }


        // Read before copyThread starts, because the thread compares it with the installed version
        // code.
        savedVersion = prefs.getInt("APP_VERSION", 0);
        ConstantClass.logDebug("IndexCheck", "version:" + savedVersion);
        context = this;
        initScreenMetrics();
        ConstantClass.logDebug("ConstantClass.SCREEN_HEIGHT", ConstantClass.screenHeight + "");
        ConstantClass.logDebug("ConstantClass.SCREEN_WIDTH", ConstantClass.screenWidth + "");
        // Thread.start throws IllegalThreadStateException on a thread already started, so
        // setupLayout must run only once per activity instance.
        copyThread.start();

        // Location tasks start only with a network connection and when the isOpenLBS resource
        // reads true, compared ignoring case.
        if (ConstantClass.isNetworkAvailable(IndexCheck.this) && getResources().getString(R.string.isOpenLBS).equalsIgnoreCase("true")) {
            lbsTask = new KeepSiteInfoTask(IndexCheck.this);
            lbsTask.refreshListeners.add(new LbsRefreshListener(IndexCheck.this));
            lbsTask.execute();
        }

        // 取得 MessageRest key="key:webpac.AppLogin"
        GipApplication loginApplication = GipApplication.instance;
        // Application.onCreate runs before any activity, so GipApplication.instance is already
        // set. Both message tasks run on the shared thread pool, in parallel instead of queuing
        // behind other AsyncTasks.
        KeywordMessageTask loginMessageTask = new KeywordMessageTask(loginApplication,
                "MessageModel:GetMessageByKeyWord&parameter=key:webpac.AppLogin");
        loginMessageTask.addCallback(new AppLoginMessageListener(loginApplication, loginMessageTask));
        loginMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // 取得 MessageRest key="key:webpac.personal.pickOtherLib.charge"
        GipApplication chargeApplication = GipApplication.instance;
        MessageTask chargeMessageTask = new MessageTask(chargeApplication, null,
                "MessageModel:GetMessage&parameter=key:webpac.personal.pickOtherLib.charge");
        chargeMessageTask.addCallback(new ChargeMessageListener(chargeApplication, chargeMessageTask));
        chargeMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void finish() {
        ConstantClass.logDebug("IndexCheck", "finish");
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("IndexCheck", "onCreate");
        setContentView(R.layout.index_check);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Only built here; it reads prefs, context and savedVersion, which setupLayout sets before
        // starting it.
        copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    if (ConstantClass.openFcm) {
                        String channel = getString(R.string.all_devices_channel);
                        FirebaseMessaging.getInstance().subscribeToTopic(channel);
                        FirebaseInstanceId.getInstance().i();
                    }
                    // Waits one second on this background thread, not the main thread, before
                    // checking storage.
                    SystemClock.sleep(1000);
                    // Without mounted external storage nothing is copied, COPY_FILE_STATE is left
                    // unchanged and the thread goes straight to message 6.
                    if (ConstantClass.isExternalStorageMounted()) {
                        ConstantClass.logDebug("copyFileOrDir", "start");
                        ConstantClass.logDebug("fileCount", fileCount + "");
                        final String fullPath = CryptoUtil.getAssetsFolderPath(IndexCheck.this);
                        File assetsDir = new File(fullPath);
                        Message msg2 = new Message();
                        msg2.what = 4;
                        handler.sendMessage(msg2);
                        // A missing assets folder forces a copy even when COPY_FILE_STATE said
                        // none was needed.
                        if (!assetsDir.isDirectory()) {
                            needCopy = true;
                        }
                        int currentVersionCode = 0;
                        // If the lookup fails the code stays 0, and savedVersion < 0 is false for
                        // any stored value, so the version check then forces no copy.
                        try {
                            currentVersionCode = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // With savedVersion 12 and an installed code of 13, a copy is forced and
                        // 13 is stored at once. The next start sees no version change, yet it
                        // still copies if this copy fails, because COPY_FILE_STATE is then stored
                        // true.
                        if (savedVersion < currentVersionCode) {
                            needCopy = true;
                            SharedPreferences.Editor editor = prefs.edit();
                            int newVersionCode = 0;
                            try {
                                newVersionCode = context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            editor.putInt("APP_VERSION", newVersionCode).commit();
                        }
                        // When the delete_folder resource is exactly true, any existing folder is
                        // removed and recopied on every start with mounted storage.
                        if (getString(R.string.delete_folder).equals("true")) {

                            if (assetsDir.isDirectory()) {
                                boolean deleteResult = CryptoUtil.deleteDirectory(assetsDir);
                                ConstantClass.logDebug("deleteDirectory result", deleteResult + "");
                            }
                            needCopy = true;
                        }
                        if (needCopy) {
                            Message msg4 = new Message();
                            msg4.what = 3;
                            handler.sendMessage(msg4);
                            // Copies the tree rooted at ConstantClass.assetsFolder; afterwards
                            // copyOk shows whether any file failed.
                            copyAssets(ConstantClass.assetsFolder);
                            // The guide flag is set only when a copy ran and the
                            // should_display_guide resource is true.
                            if (context.getResources().getBoolean(R.bool.should_display_guide)) {
                                ConstantClass.showGuide = true;
                            }
                        }
                        // Stored false whenever no file copy failed, including when no copy was
                        // needed, so the next start skips copying unless another condition above
                        // forces it.
                        if (copyOk) {
                            prefs.edit().putBoolean("COPY_FILE_STATE", false).commit();
                        } else {
                            prefs.edit().putBoolean("COPY_FILE_STATE", true).commit();
                        }
                        ConstantClass.logDebug("copyFileOrDir", "end");
                        // If the assets folder does not exist this stream throws, and the catch
                        // below still sends message 6.
                        final String nomediaPath = fullPath + "/.Nomedia";
                        FileOutputStream nomediaFos = new FileOutputStream(nomediaPath);
                        nomediaFos.write((byte) ' ');
                        nomediaFos.flush();
                        nomediaFos.close();
                    }
                    Message msg3 = new Message();
                    msg3.what = 6;
                    handler.sendMessage(msg3);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }
        });

        startCheck();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ConstantClass.logDebug("IndexCheck", "onDestroy");
        handler.removeCallbacks(copyThread);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; returning true for every key stops the default handling of all
        // keys, not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConstantClass.logDebug("Page", "onKeyDown");
            finish();
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume needsRecheck is false, so the check started in onCreate is not
        // duplicated. Checker assigns dialogHelper before setting needsRecheck, so dialogHelper is
        // non-null on this path.
        if (needsRecheck) {
            if (checkTask.c != null && !checkTask.c.isCancelled()) {
                checkTask.c.cancel(true);
            }
            if (dialogHelper.q != null && dialogHelper.q.isShowing()) {
                dialogHelper.q.dismiss();
            }
            if (dialogHelper.r != null && dialogHelper.r.isShown()) {
                dialogHelper.r.dismiss();
            }
            startCheck();
        }
    }

    /**
     * Listener of the update check: without a newer version the start goes on at once; with one,
     * a dialog asks first and either button goes on (IndexCheckDialogListener).
     */
    public static class Checker implements d_2.a {
        /**
         * The activity whose setupLayout, dialogHelper and needsRecheck this listener uses.
         */
        public final IndexCheck indexCheck;

        public Checker(IndexCheck indexCheck) {
            this.indexCheck = indexCheck;
        }

        @Override
        public void onUpdateChecked(boolean updateAvailable) {
            if (!updateAvailable) {
                indexCheck.setupLayout();
                return;
            }
            // The same listener serves both buttons, and setCancelable(false) stops the back key
            // from closing the dialog without a choice.
            IndexCheckDialogListener listener = new IndexCheckDialogListener(this);
            indexCheck.dialogHelper = new b_2();
            indexCheck.dialogHelper.q = new AlertDialog.Builder(indexCheck)
                    .setMessage("A newer version of the app is available.")
                    .setPositiveButton("Update", listener)
                    .setNegativeButton("Later", listener)
                    .setCancelable(false).show();
            // Until a button is pressed, coming back to the screen checks again.
            indexCheck.needsRecheck = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(copyThread);
    }
}
