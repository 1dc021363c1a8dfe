/*
 * Static settings and helpers shared across the app. loadSettings copies string and bool
 * resources, plus the menu XML's Notification and NavigationBar elements, into static fields and
 * the NavigationBarConfig singleton, and it builds the translation tables. localize, loadDrawable
 * and openTarget read those fields afterwards, so loadSettings has to run first: localize
 * dereferences translations, and openTarget's hylib branches call assetsFolder.equals. openTarget
 * turns a menu Bundle, such as one filled by readMenuAttributes, into a fragment that replaces the
 * tab content area, while loadDrawable, toBitmap and createTabSelector resolve images and build
 * tab state drawables. The remaining methods set titles, show toasts, load remote images with
 * Glide and build the login dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;

import app.account.ui.BookDetailFragment;
import app.account.ui.BookListFragment;
import app.account.ui.BookNavigator;
import app.account.ui.BorrowEntryFragment;
import app.account.ui.EResourceFragment;
import app.account.ui.EbookLoginDialog;
import app.account.ui.ItemListFragment;
import app.account.ui.MyQrCodeFragment;
import app.account.ui.NewBookQueryFragment;
import app.account.ui.QrCodeOptionFragment;
import app.account.ui.TpmlBookDetailFragment;
import app.account.ui.UserInfoFragment;
import app.absence.AbsenceClassFragment;
import app.absence.ChinaCopyQueryWithCertFragment;
import app.absence.ChinaCopyQueryWithoutApplyFragment;
import app.absence.CopyQueryFragment;
import app.absence.TwCopyQueryFragment;
import app.absence.FoodListAdapter;
import app.absence.KaohsiungBusFragment;
import app.absence.KaohsiungFoodsFragment;
import app.absence.NearestStopFragment;
import app.absence.TargetTypeHtmlFragment;
import app.lbs.branch.BranchListFragment;
import e.a.d.sync.LoginTask;
import app.listpage.HtmlFragment;
import app.listpage.HtmlTargetFragment;
import app.listpage.ListPageFragment;
import app.listpage.MessageFragment;
import app.listpage.RssFragment;
import app.listpage.SearchResultFragment;
import app.listpage.TargetTypeFragment;
import app.listpage.TwoLevelsListFragment;
import app.menu.MenuListFragment;
import app.net.LanguageManager;
import app.net.LanguageSetupFragment;
import app.push.PushRegistrar;
import app.ui.list.BaseListAdapter;
import app.ui.list.RichListAdapter;
import app.ui.list.Template6Adapter;
import app.ui.list.Template8Adapter;
import app.ui.list.TemplateFiveAdapter;
import app.ui.list.TemplateFourAdapter;
import app.ui.list.TemplateThreeAdapter;
import app.ui.list.TemplateTwoAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import common.text.StringHelper;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All members are static, so there is one copy per process: a value written by loadSettings, or by
 * any caller, is seen by every other caller until it is overwritten.
 */
public class ConstantClass
{
    /**
     * showLoginDialog passes this to LoginClickListener, so onDone runs on that listener's
     * schedule rather than when the dialog is built.
     */
    public static interface Callback
    {
        void onDone();
    }

    public static boolean displayTextInGridView = true;
    /**
     * These defaults hold only until loadSettings replaces them with R.string.ui_tab_text_color
     * and R.string.ui_tab_text_selected_color.
     */
    public static String tabTextColor = "#FFFFFF";
    public static String tabTextSelectedColor = "#000000";

    public static String packageName = "jaltetix.phone.gip";
    public static String appVersion = "1.0";
    public static Location lastLocation;
    
    /**
     * Both are filled by loadSettings; localize looks up translations.get(currentLanguage), and it
     * throws NullPointerException if translations is still null.
     */
    public static String currentLanguage;
    public static HashMap<String, HashMap<String, String>> translations;
    
    /**
     * Subfolder under assets that loadDrawable reads from; openTarget also compares it with "tpml"
     * and "gip_csu" to pick per-build fragments.
     */
    public static String assetsFolder;
    public static int assetsFileCount;
    public static String kaohsiungBusLpApi;
    public static String kaohsiungBusStopLpApi;
    public static String kaohsiungBusEstimateTimeApi;
    public static String kaohsiungBusStopStaticApi;
    public static String kaohsiungFoodsApi;
    public static String studentClassApi;
    public static String absenceClassApi;
    public static String teacherClassApi;
    public static String websiteCp;
    public static String websiteLp;
    public static String serviceRoot;
    /**
     * Starts as R.string.gcm_server, but loadSettings replaces it with the regURL attribute when
     * the menu XML has exactly one Notification element.
     */
    public static String gcmServer;
    public static String gcmSenderId;
    public static String openGcm;
    public static boolean openFcm;
    public static String dataSource;
    public static String customNavigationBar;
    /**
     * Compared with the exact string "true"; loadSettings replaces it with R.string.isShowLog.
     */
    public static String showLog = "false";
    public static String tag;
    public static String argumentTraget;
    
    public static int tabCount;
    public static int screenWidth;
    public static int screenHeight;
    /** Set by IndexCheck after a copy when R.bool.should_display_guide; IndexCheckRunnable then opens Guide. */
    public static boolean showGuide;
    /** Read (and unused) by MessageFragment. */
    public static String defaultKey;
    public static boolean useCustomTabSelectedImage;
    public static boolean useCustomTabSelectedBg;

    public static int currentTabIndex = 0;
    /**
     * cpSharingTargets stays null until a loadSettings call finds sharing enabled, and a later
     * call that finds it disabled leaves the earlier array in place.
     */
    public static boolean enableCpSharing = false;
    public static String[] cpSharingTargets = null;
    public static boolean needRefresh = false;
    public static boolean needReload = false;
    public static boolean needRelogin = false;
    public static int pendingCount = 0;
    public static boolean enableCustomCertificates;
    public static LoginTask loginTask;

    public static final Integer defaultRequestCode = 123;

    /**
     * Replaced by R.string.index_page_class in loadSettings, so "IndexPage" is only the value
     * before the first call.
     */
    public static String indexPageClass = "IndexPage";

    public static final String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION"
    };

    public static final String[] phonePermissions = {
            "android.permission.CALL_PHONE"
    };

    /**
     * Decodes an image file in two passes. The first reads only its size; the second decodes it
     * with a power-of-two sample size, so a large picture is never loaded at full resolution. A
     * missing file gives null instead of an exception, which lets loadDrawable move on to its next
     * source.
     */
    public static Drawable loadFileDrawable(String fileName, Context context) {   
        Drawable vBackgroundImage = null;
        
        try {
            FileInputStream fis = new FileInputStream(fileName);
            FileInputStream fis2 = new FileInputStream(fileName);

            //計算最適當的ScalSize
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight. It also
            // consumes fis, which is why a second stream, fis2, is opened for the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, opt);       
            int scale = 1;
            // Doubles scale while both sides would still be at least 400 after another halving.
            // For a 1600x1200 file: scale 1 gives 800 and 600, both ≥ 400, so scale becomes 2;
            // then 400 ≥ 400 but 300 < 400, so the loop stops and the image decodes at 800x600.
            while (opt.outWidth / scale / 2 >= 400 && opt.outHeight / scale / 2 >= 400){
                scale *=2;
            }
            // A fresh Options object, so inJustDecodeBounds is false again and the second decode
            // returns pixels.
            opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inSampleSize = scale;
            Bitmap b = BitmapFactory.decodeStream(fis2, null, opt);
            // The ImageView only serves to wrap the decoded bitmap in a Drawable, which
            // getDrawable hands back below.
            ImageView backgroundImage = new ImageView(context);
            backgroundImage.setImageBitmap(b);
            // A failure to close only prints a stack trace; the decoded drawable is still
            // returned.
            try {
                fis.close();
                fis2.close();
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vBackgroundImage = backgroundImage.getDrawable();
            return vBackgroundImage;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Returns null rather than throwing when the class is absent. openTarget checks for that
     * before calling newFragmentInstance.
     */
    public static Class loadClassByName(String name) {
        Class cls = null;
        
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        return cls;
    }
    
    /**
     * Calls the no-argument constructor. It returns null on InstantiationException or
     * IllegalAccessException, but a class that is not a Fragment throws ClassCastException, and a
     * null cls throws NullPointerException.
     */
    public static Fragment newFragmentInstance(Class cls) {
        Fragment ret = null;
        
        try {
            ret = (Fragment) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Looks in three places in order. First the storage copy from CryptoUtil.getStoragePath, then
     * assets/<assetsFolder>/<filePath>, then a drawable resource for .png names. Returns null if
     * all three fail.
     */
    public static Drawable loadDrawable(Context context, String filePath) {
        // The path is plain string concatenation, so filePath is read relative to whatever
        // getStoragePath returns.
        String imgPath = CryptoUtil.getStoragePath(context) + filePath;
        Drawable img = null;
        try {
            // loadFileDrawable returns null for a missing file instead of throwing, so the asset
            // fallback inside the same try still runs.
            img = loadFileDrawable(imgPath, context);
            if (img == null) {
                // An asset that does not exist throws IOException here, which the catch turns into
                // img = null, so the resource lookup below can still try.
                InputStream src = context.getAssets().open(assetsFolder + "/" + filePath);
                img = Drawable.createFromStream(src, null);
                src.close();
            }
        } catch (IOException e) {
            img = null;
        }
        
        // Only names ending in .png reach the resource lookup; any other name that failed both
        // earlier sources returns null.
        if( img == null && filePath != null && filePath.endsWith(".png") ){
            int iResourceID = 0;
            // Keeps the bare file name without its extension. For "icons/home.png",
            // lastIndexOf("/") is 5, so substring(6, 10) gives "home" and res_name becomes
            // "drawable/home". A name with no slash starts at index 0.
            String res_name = StringHelper.newBuilder("drawable/").append(filePath.substring(filePath.lastIndexOf("/")+1,filePath.length()-4)).toString();
            try{
                // The type argument is null because res_name already carries the "drawable/"
                // prefix. An unknown name yields id 0; getDrawable then throws, and the empty
                // catch leaves img null.
                iResourceID = context.getResources().getIdentifier(res_name , null , context.getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    img = ContextCompat.getDrawable(context, iResourceID);
                else
                    //noinspection deprecation
                    img = context.getResources().getDrawable(iResourceID);
            }catch(Exception ex){
            }
            
        }
        
        return img;
    }

    /**
     * Maps a theme code to its list adapter: t1 to t6, t8 and "food". Any other code returns null,
     * and a null theme throws NullPointerException at the first equals.
     */
    public static BaseListAdapter createTabPage(Context context, String theme, List<Map<String, Object>> items, Bundle bundle) {
        BaseListAdapter ret = null;
        
        if(theme.equals("t1")){
            ret = new RichListAdapter(context, items, bundle);
        }else if(theme.equals("t2")){
            ret = new TemplateTwoAdapter(context, items, bundle);
        }else if(theme.equals("t3")){
            ret = new TemplateThreeAdapter(context, items, bundle);
        }else if(theme.equals("t4")){
            ret = new TemplateFourAdapter(context, items, bundle);
        }else if(theme.equals("t5")){
            ret = new TemplateFiveAdapter(context, items, bundle);
        }else if(theme.equals("t6")){
            ret = new Template6Adapter(context, items, bundle);
        }else if(theme.equals("t8")){
            ret = new Template8Adapter(context, items, bundle);
        }else if(theme.equals("food")){
            ret = new FoodListAdapter(context, items, bundle);
        }
        
        return ret;
    }

    /**
     * Returns the translation for the current language, or the key itself. With currentLanguage
     * "zh", "OK" returns the zh table's entry, while "Help" has no entry and comes back unchanged.
     * A language with no table, such as "en", returns every key unchanged.
     */
    public static String localize(String key) {
        HashMap<String, String> table = translations.get(currentLanguage);
        if (table != null) {
            String value = table.get(key);
            if (value != null) {
                return value;
            }
        }
        
        return key;
    }

    /**
     * Copies the menu element's attributes into data under the same keys and returns the same
     * Bundle. DOM getAttribute returns an empty string for an absent attribute, so every key ends
     * up present; an absent selected_icon takes the icon.
     */
    public static Bundle readMenuAttributes(Bundle data, Element atom) {
        data.putString("text", atom.getAttribute("text"));
        data.putString("menutype", atom.getAttribute("menutype"));
        data.putString("targetType", atom.getAttribute("targetType"));
        data.putString("controller", atom.getAttribute("controller"));
        data.putString("targetId", atom.getAttribute("targetId"));
        data.putString("enableLocalSearch", atom.getAttribute("enableLocalSearch"));
        data.putString("targetPath", atom.getAttribute("targetPath"));
        data.putString("id", atom.getAttribute("id"));
        data.putString("updateMode", atom.getAttribute("updateMode"));
        data.putString("targetUrl", atom.getAttribute("targetUrl"));
        data.putString("targetFeed", atom.getAttribute("targetFeed"));
        data.putString("filter", atom.getAttribute("filter"));
        data.putString("action", atom.getAttribute("action"));
        data.putString("method", atom.getAttribute("method"));
        data.putString("module", atom.getAttribute("module"));
        data.putString("needLogin", atom.getAttribute("needLogin"));
        data.putString("getLPCategory", atom.getAttribute("getLPCategory"));
        data.putString("targetCategory", atom.getAttribute("targetCategory"));
        data.putString("icon", atom.getAttribute("icon"));
        data.putString("targetModule", atom.getAttribute("targetModule"));
        data.putString("targetFunction", atom.getAttribute("targetFunction"));
        data.putString("displayTwoLevels", atom.getAttribute("displayTwoLevels"));
        if (atom.getAttribute("themeBackground") != null) {
            data.putString("themeBackground", atom.getAttribute("themeBackground"));
        }
        if (atom.hasAttribute("selected_icon")) {
            data.putString("selected_icon", atom.getAttribute("selected_icon"));
        } else {
            data.putString("selected_icon", atom.getAttribute("icon"));
        }
        data.putString("logoimage", atom.getAttribute("logoimage"));
        data.putString("backgroundimage", atom.getAttribute("backgroundimage"));
        data.putString("hideTabbar", atom.getAttribute("hideTabbar"));
        data.putString("displayTool", atom.getAttribute("displayTool"));
        data.putString("enableBorrowScanner", atom.getAttribute("enableBorrowScanner"));
        data.putString("enableLibraryCard", atom.getAttribute("enableLibraryCard"));
        data.putString("libraryCardFormat", atom.getAttribute("libraryCardFormat"));
        return data;
    }
    
    /**
     * A BitmapDrawable returns the bitmap it already holds. Any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                // Drawables with no intrinsic size, such as ColorDrawable, report -1. createBitmap
                // rejects that with IllegalArgumentException, and the catch falls back to a 10x10
                // bitmap.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the canvas size, so the drawable fills the whole bitmap, including
            // the 10x10 fallback.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
    
    /**
     * Builds the tab icon selector. Selected and pressed states show a half-transparent copy of
     * the icon, and every other state shows the icon itself. If the icon cannot be loaded, a solid
     * color stands in: backgroundColor, or #E3E3E3 when it is null. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static StateListDrawable createTabSelector(Context context, String iconName, String backgroundColor) {
        Drawable d = loadDrawable(context, iconName);
        if (d == null) {
            int color;
            if (backgroundColor != null) {
                color = Color.parseColor(backgroundColor);
            } else {
                color = Color.parseColor("#E3E3E3");
            }
            
            d = new ColorDrawable(color);
        }
        
        // When the fallback ColorDrawable is used, both this bitmap and the one created below end
        // up as 10x10 through the IllegalArgumentException path.
        Bitmap b = toBitmap(d);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
      
        Canvas cans = new Canvas(bitmap);
        Paint p = new Paint();
        // Alpha 126 of 255 draws the copy at roughly half opacity; this is the faded look of the
        // selected and pressed states.
        p.setAlpha(126);
        cans.drawColor(Color.parseColor("#00FFFFFF"));
        cans.drawBitmap(b, 0, 0, p);
        
        BitmapDrawable normal = new BitmapDrawable(context.getResources(), bitmap);
        
        StateListDrawable s = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything. It therefore has to come last, or the faded states would never show.
        s.addState(new int[]{android.R.attr.state_selected}, normal);
        s.addState(new int[]{android.R.attr.state_pressed}, normal);
        s.addState(new int[]{}, d);
        
        return s;
    }

    /**
     * Chooses a fragment from the Bundle, gives it the Bundle as its arguments and swaps it into
     * R.id.realtabcontent on the back stack. A null Bundle, a null or unknown targetType, an
     * unmatched module, or "setting" leaves f null, so no fragment change is committed. "setting"
     * starts an activity instead. A customized target whose module is userInfoManualForEbook shows
     * a dialog and returns early.
     */
    public static void openTarget(FragmentActivity context, final Bundle data) {
        if (data == null) {
            return;
        }

        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = null;
        // menutype "list" takes priority: targetType is not consulted at all when it matches
        // exactly.
        if (data.getString("menutype") != null && data.getString("menutype").equals("list")) {
            f = new MenuListFragment();
        } else {
            String targetType = data.getString("targetType");
            if (targetType != null) {
                if (targetType.equals("lp")) {
                    String displayTwoStr = data.getString("displayTwoLevels");
                    boolean displayTwoLevels = false;
                    // Compared case-insensitively, so "TRUE" also selects TwoLevelsListFragment;
                    // anything else, including a missing value, selects ListPageFragment.
                    if (displayTwoStr != null && displayTwoStr.equalsIgnoreCase("true")) {
                        displayTwoLevels = true;
                    }
                    if (displayTwoLevels) {
                        f = new TwoLevelsListFragment();
                    } else {
                        f = new ListPageFragment();
                    }
                } else if (targetType.equals("html")) {
                    f = new HtmlFragment();
                } else if (targetType.equals("cp")) {
                    f = new HtmlTargetFragment();
                } else if (targetType.equals("url")) {
                    f = new TargetTypeFragment();
                } else if (targetType.equals("rss")) {
                    f = new RssFragment();
                } else if (targetType.equalsIgnoreCase("map")) {
                    f = new app.listpage.MapFragment();
                } else if (targetType.equals("hylib") && data.getString("method") != null && data.getString("method").equals("GetBookDetail") && assetsFolder.equals("tpml")) {
                    f = new TpmlBookDetailFragment();
                } else if (targetType.equals("hylib") && data.getString("method") != null && data.getString("method").equals("GetBookDetail")) {
                    f = new BookDetailFragment();
                } else if (targetType.equalsIgnoreCase("customized")) {
                    String controller = data.getString("controller");

                    if (controller != null) {
                        // controller names a string resource in packageName. That string's value,
                        // prefixed with packageName and a dot, is the class that gets loaded. A
                        // missing resource gives id 0 and skips the load.
                        int id = context.getResources().getIdentifier(controller, "string",
                                packageName);
                        if (id > 0) {
                            try {
                                Class<?> clazz = Class.forName(packageName + "."
                                        + context.getResources().getString(id));
                                try {
                                    f = (Fragment) clazz.newInstance();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } 
                    
                    String module = data.getString("module");
                    // This check runs whether or not the controller produced a fragment. When it
                    // matches, any fragment created above is dropped in favour of the dialog.
                    if ("userInfoManualForEbook".equals(module)) {
                        // The dialog is added, not swapped in, under the tag shown. Because it is
                        // on the back stack, pressing back removes it. The commit is skipped while
                        // the activity is finishing, but the method returns either way.
                        ft.addToBackStack(null);
                        EbookLoginDialog fragment = new EbookLoginDialog();
                        fragment.setArguments(data);
                        // The dialog is sized to the activity's decor view as it measures at this
                        // moment.
                        fragment.dialogWidth = context.getWindow().getDecorView().getWidth();
                        fragment.dialogHeight = context.getWindow().getDecorView().getHeight();
                        
                        ft.add(fragment, "Borrow_History_Dialog_Fragment");
                        if (!context.isFinishing()) {
                            ft.commitAllowingStateLoss();
                        }
                        
                        return;
                    }
                } else if (targetType.equals("hylib")) {
                    if (data.getString("method") != null && data.getString("method").equals("GetBookDetail") && assetsFolder.equals("tpml")) {
                        f = new TpmlBookDetailFragment();
                    } else if (data.getString("method") != null && data.getString("method").equals("GetBookDetail")) {
                        f = new BookDetailFragment();
                    } else if (data.getString("module") != null) {
                        // Module names are case-sensitive; an unmatched name leaves f null until
                        // the BookListFragment fallback below.
                        if (data.getString("module").equals("BookQueryModule")) {
                            f = new BookNavigator();
                        } else if (data.getString("module").equals("LbsBranchModule")) {
                            f = new BranchListFragment();
                        }  else if (data.getString("module").equals("LbsBranchModule")) {
                            f = new BranchListFragment();
                        } else if (data.getString("module").equals("EResource")) {
                            f = new EResourceFragment();
                        } else if (data.getString("module").equals("BorrowCard")) {
                            f = new QrCodeOptionFragment();
                        } else if (data.getString("module").equals("MyQRCode")) {
                            // Per-build QR code fragments are loaded by name, so a build without
                            // that class gets null from loadClassByName and falls through to
                            // BookListFragment.
                            if (assetsFolder.equals("tpml")) {
                                Class cls = loadClassByName("jaltetix.mobilegip.tpml.TargetTypeHyLibMyQRCodeForTPML");
                                if (cls != null) {
                                    f = newFragmentInstance(cls);
                                }
                            } else if (assetsFolder.equals("gip_csu")) {
                                Class cls = loadClassByName("jaltetix.mobilegip.gip_csu.CustomHyLibMyQRCode");
                                if (cls != null) {
                                    f = newFragmentInstance(cls);
                                }
                            } else {
                                f = new MyQrCodeFragment();
                            }
                        } else if(data.getString("module").equals("BorrowScanner")){
                            f = new BorrowEntryFragment();
                        } else if(data.getString("module").equals("BookSearchModel")){
                            // Both the module and the method have to match; BookSearchModel with
                            // any other method ends on BookListFragment.
                            if( data.getString("method") != null ){
                                if (data.getString("method").equals("ReaderRegistrationForm")) {
                                    f = new UserInfoFragment();
                                } else if (data.getString("method").equals("NewBookQueryItems")) {
                                    f = new NewBookQueryFragment();
                                }
                            }
                        }
                    }
                    
                    // Every hylib target therefore opens some fragment, with BookListFragment as
                    // the default.
                    if (f == null) {
                        f = new BookListFragment();
                    }
                } else if (targetType.equals("module")) {
                    // An unknown or missing targetModule leaves f null, so nothing is shown.
                    if (data.getString("targetModule") != null) {
                        if (data.getString("targetModule").equals("KaohsiungBus")) {
                            f = new KaohsiungBusFragment();
                        } else if (data.getString("targetModule").equals("KaohsiungBusNearestStop")) {
                            f = new NearestStopFragment();
                        } else if (data.getString("targetModule").equals("KaohsiungFoods")) {
                            f = new KaohsiungFoodsFragment();
                        } else if (data.getString("targetModule").equals("StudentClass")) {
                            f = new TargetTypeHtmlFragment();
                        } else if (data.getString("targetModule").equals("AbsenceClass")) {
                            f = new AbsenceClassFragment();
                        } else if (data.getString("targetModule").equals("LanguageSetup")) {
                            f = new LanguageSetupFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQuery")) {
                            f = new CopyQueryFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQueryWithCert")) {
                            f = new ChinaCopyQueryWithCertFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQueryWithoutApply")) {
                            f = new ChinaCopyQueryWithoutApplyFragment();
                        } else if (data.getString("targetModule").equals("AllCodeTWCopyQuery")) {
                            f = new TwCopyQueryFragment();
                        }
                    }
                }else if (targetType.equals("syncableLp")) {
                    f = new ItemListFragment();
                }else if (targetType.equals("readerlp")) {
                    f = new SearchResultFragment();
                } else if (targetType.equals("pushNotification")) {
                    // Only the targetFunction "receivedMessages" opens a page; any other push
                    // notification target opens nothing.
                    if (data.getString("targetFunction") != null && data.getString("targetFunction").equals("receivedMessages")) {
                        f = new MessageFragment();
                    }
                } else if (targetType.equals("setting")) {
                    // Starts the settings activity directly; f stays null, so no fragment
                    // transaction is committed for this target.
                    context.startActivity(new android.content.Intent(context, jaltetix.phone.targettype.TargetTypeSetting.class));
                }
            }
        }

        if (f != null) {
            f.setArguments(data);
            // replace removes whatever fragment held the container, and addToBackStack lets back
            // restore it. commitAllowingStateLoss does not throw after the activity's state is
            // saved, but such a change can be lost if the activity is later restored.
            ft.replace(R.id.realtabcontent, f);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * True only when there is a context, a ConnectivityManager and an active network that reports
     * both connected and available. Every other case returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.isAvailable()) {
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * True only for the exact MEDIA_MOUNTED state, so storage mounted read-only
     * (MEDIA_MOUNTED_READ_ONLY) returns false.
     */
    public static final boolean isExternalStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads every setting from resources and then from the menu XML. It then sets up the language
     * manager, push registration, translations, Flurry tracking and the certificate flag. Each
     * call repeats all of this, and the menu root is cleared first so the XML is parsed again.
     * Non-numeric count strings or columnsPerRow values throw NumberFormatException and stop the
     * remaining steps.
     */
    public static void loadSettings(Context context) {
        assetsFolder = context.getString(R.string.assets_folder);
        dataSource = context.getString(R.string.data_source);
        websiteCp = context.getString(R.string.website_cp);
        websiteLp = context.getString(R.string.website_lp);
        kaohsiungBusLpApi = context.getString(R.string.external_api_kaohsiung_bus_lp);
        kaohsiungBusStopLpApi = context.getString(R.string.external_api_kaohsiung_bus_stop_lp);
        kaohsiungBusEstimateTimeApi = context.getString(R.string.external_api_kaohsiung_bus_estimatetime_lp);
        kaohsiungBusStopStaticApi =  context.getString(R.string.external_api_kaohsiung_bus_stop_static_lp);
        kaohsiungFoodsApi = context.getString(R.string.external_api_kaohsiung_foods_lp);
        studentClassApi = context.getString(R.string.external_api_student_class_lp);
        teacherClassApi = context.getString(R.string.external_api_teacher_class_lp);
        absenceClassApi = context.getString(R.string.external_api_absence_class_lp);
        serviceRoot = context.getString(R.string.service_root);
        gcmServer = context.getString(R.string.gcm_server);
        gcmSenderId = context.getString(R.string.gcm_sender_id);
        context.getString(R.string.gcm_application_id);
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer;
        // tabCount below works the same way.
        assetsFileCount = Integer.parseInt(context.getString(R.string.assets_folder_file_count));
        openGcm = context.getString(R.string.open_gcm);
        openFcm = context.getResources().getBoolean(R.bool.open_fcm);
        tabCount = Integer.parseInt(context.getString(R.string.tab_count));
        customNavigationBar = context.getString(R.string.custom_navigation_bar);
        showLog = context.getString(R.string.isShowLog);
        indexPageClass = context.getString(R.string.index_page_class);
        
        // From here on, packageName is the runtime package. The "jaltetix.phone.gip" default applies
        // only before the first call. The customized controller lookup in openTarget builds both
        // the resource id and the class name from it.
        packageName = context.getPackageName();

        // drop the cached menu XML so it is read again
        MenuXmlLoader loader = MenuXmlLoader.getInstance();
        // The cache is cleared so that getXmlRoot below parses the menu XML again instead of
        // returning the previous root.
        MenuXmlLoader.rootElement = null;
        
        // getElementsByTagName searches all descendants of the root, not only its direct children.
        Element atom = MenuXmlLoader.getInstance().getXmlRoot(context);
        NodeList nodes = atom.getElementsByTagName("Notification");
        // The regURL override applies only when there is exactly one Notification element; with
        // none or several, gcmServer keeps its resource value.
        if (nodes != null && nodes.getLength() == 1) {
            gcmServer = ((Element) nodes.item(0)).getAttribute("regURL");
        }
        NavigationBarConfig navbar = NavigationBarConfig.getInstance();
        NodeList navigationBarNodes = atom.getElementsByTagName("NavigationBar");
        // Only the first NavigationBar element is read. Without one, NavigationBarConfig keeps
        // whatever it already held.
        if (navigationBarNodes.getLength() > 0) {
            Element item = (Element) navigationBarNodes.item(0);
            String backgroundColor = item.getAttribute("backgroundcolor");
            String backgroundColorEnd = item.getAttribute("backgroundcolorend");
            String backgroundImage = item.getAttribute("backgroundimage");
            navbar.backgroundColor = backgroundColor;
            navbar.backgroundColorEnd = backgroundColorEnd;
            navbar.backgroundImage = backgroundImage;
            
            String displayGridHome = item.getAttribute("displayGridHome");
            // Anything other than the exact text "false" turns the grid home on. This includes an
            // absent attribute, which getAttribute returns as an empty string.
            if (!displayGridHome.equals("false")) {
                navbar.displayGridHome = Boolean.TRUE;
            } else {
                navbar.displayGridHome = Boolean.FALSE;
            }
            
            String useFirstLevelMenu = item.getAttribute("useFirstLevelMenu");
            if (useFirstLevelMenu.equals("false")) {
            }
            
            String columnsPerRowStr = item.getAttribute("columnsPerRow");
            // columnsPerRow defaults to 3 when the attribute is empty; "4" gives 4.
            int columnsPerRow = 3;
            if (columnsPerRowStr != null && columnsPerRowStr.length() != 0) {
                columnsPerRow = Integer.parseInt(columnsPerRowStr);
            }
            navbar.columnsPerRow = columnsPerRow;
        }

        // Compared case-insensitively, so "True" also enables sharing and loads
        // R.array.cp_sharing_targets.
        enableCpSharing = context.getString(R.string.enable_cp_sharing).equalsIgnoreCase("true") ?
                true : false;
        if (enableCpSharing) {
            cpSharingTargets = context.getResources().getStringArray(R.array.cp_sharing_targets);
        }

        String value = context.getString(R.string.ui_use_custom_tabselected_image);
        if (value != null) {
            useCustomTabSelectedImage = value.equals("true");
        }
        value = context.getString(R.string.ui_use_custom_tabselected_bg);
        if (value != null) {
            useCustomTabSelectedBg = value.equals("true");
        }
        String color = context.getString(R.string.ui_tab_text_color);
        if (color != null) {
            tabTextColor = color;
        }
        color = context.getString(R.string.ui_tab_text_selected_color);
        if (color != null) {
            tabTextSelectedColor = color;
        }

        // LanguageManager is initialized before getCurrentLanguage is read at the next step, and
        // before the translation tables are built.
        LanguageManager.init(context);
        PushRegistrar.registerFavoriteNodes(context);
        
        currentLanguage = LanguageManager.getCurrentLanguage();
        // A new map replaces the previous one on each call. Only "zh" and "gb" get tables, holding
        // "OK" and "Cancel"; localize returns keys unchanged for every other language.
        translations = new HashMap<String, HashMap<String, String>>();
        {
            HashMap<String, String> table = new HashMap<String, String>();
            table.put("OK", "確定");
            table.put("Cancel", "取消");
            translations.put("zh", table);
        }
        {
            HashMap<String, String> table = new HashMap<String, String>();
            table.put("OK", "确定");
            table.put("Cancel", "取消");
            translations.put("gb", table);
        }

        // The flag is set before the key is checked. With an empty API key, Flurry is skipped, and
        // later loadSettings calls in the same process do not try again.
        if (!TrackerManager.initialized) {
            TrackerManager.initialized = true;
            TrackerManager.context = context;
            String flurryApiKey = context.getResources().getString(R.string.flurry_api_key);
            if (flurryApiKey.length() > 0) {
                TrackerManager.apiKey = flurryApiKey;
                FlurryAgent.setLogEnabled(true);
                FlurryAgent.init(TrackerManager.context, TrackerManager.apiKey);
                TrackerManager.enabled = true;
                StringHelper.appendAndLog(StringHelper.newBuilder("Flurry initialized with API KEY"),
                        TrackerManager.apiKey, "TrackerManager");
            }
        }

        enableCustomCertificates = context.getResources().getBoolean(R.bool.enableCustomCertificates);

    }

    /**
     * Loads fileUrl into imageView through Glide. The disk cache keeps both the source and the
     * transformed image, the image fades in and it is fitted to the view's bounds. A null context
     * loads nothing. Both listener methods return false, so Glide still performs its default
     * handling. The progress bar is hidden only on success and stays visible after a failure.
     */
    public static void loadImage(final Context context,String fileUrl, final ImageView imageView,final ProgressBar progressBar){
        if( context != null ){
            Glide.with(context).load(fileUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.fitCenterTransform()).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    context.getClass().toString();
                    e.toString();
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide go on and place the resource in imageView itself.
                    if( progressBar!= null )progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }
    }


    /**
     * Order matters. &lt; and &gt; are replaced before &amp;, so "&amp;lt;" ends as the text
     * "&lt;" rather than "<". Moving the &amp; step changes how double-escaped text decodes. A
     * null argument throws NullPointerException.
     */
    public static String unescapeXml(String xml) {
        // replaceAll takes a regex, but none of these entity strings contains a regex
        // metacharacter, so each call is a literal replacement; the contains checks only skip
        // calls with nothing to replace.
        if(xml.contains("&lt;"))xml = xml.replaceAll("&lt;","<");
        if(xml.contains("&gt;"))xml = xml.replaceAll("&gt;",">");
        if(xml.contains("&amp;"))xml = xml.replaceAll("&amp;","&");
        if(xml.contains("&apos;"))xml = xml.replaceAll("&apos;","'");
        if(xml.contains("&quot;"))xml = xml.replaceAll("&quot;","\"");
        return xml;
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws ClassCastException; a missing
     * action bar is ignored.
     */
    public static void setActionBarBackground(Context context,Drawable d){
        AppCompatActivity activity = (AppCompatActivity)context;
        if( activity.getSupportActionBar() != null ) {
            activity.getSupportActionBar().setBackgroundDrawable(d);
        }
    }

    /**
     * Any context that is not a MainTabActivity is ignored without error. On success the subtitle
     * is cleared, the activity's navigation icon is restored when both it and the toolbar exist,
     * and the tab view is hidden.
     */
    public static void setMainTitle(Context context,String title,String subtitle) {
        MainTabActivity activity = context instanceof MainTabActivity ? (MainTabActivity)context : null;
        if( activity != null && activity.getSupportActionBar() != null ) {
            activity.getSupportActionBar().setTitle(title);
            activity.getSupportActionBar().setSubtitle(null);

            if(MainTabActivity.toolbar != null && activity.navigationIcon != null){
                MainTabActivity.toolbar.setNavigationIcon(activity.navigationIcon);
            }

            MainTabActivity.setTabViewVisible(false);

        }
    }

    /**
     * Unlike setMainTitle, this casts without checking, so any context other than a
     * MainTabActivity throws ClassCastException.
     */
    public static void setActivityTitle(Context context,String title){
        MainTabActivity activity = (MainTabActivity)context;
        if( activity.getSupportActionBar() != null ) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    public static void logDebug(String tag,String msg){
        if( showLog.equals("true") ) {
        }
    }

    /**
     * Uses the application instance, so it works without an activity and does nothing before that
     * instance exists. 200 shows nothing, 302 shows the network error text and 500 shows
     * service_error_msg2. Every other code shows service_error_msg. The code is appended, so 404
     * shows the text followed by "(404)".
     */
    public static void showErrorToast(int statusCode){
        Context context = GipApplication.instance;
        if( context != null ) {
            String msg = "";
            if( statusCode == 200 ){
                return;
            }else if( statusCode == 302 ){
                msg = context.getResources().getText(R.string.network_error_msg).toString() + "("+statusCode+")";
            }else if( statusCode == 500 ) {
                msg = context.getResources().getText(R.string.service_error_msg2).toString() + "("+statusCode+")";
            }else {
                msg = context.getResources().getText(R.string.service_error_msg).toString() + "("+statusCode+")";
            }
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context,CharSequence msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the login dialog from R.layout.login_dialog. If the encrypted tmp.data file exists in
     * the app's files directory, its decrypted contents are split on commas, the fields are
     * prefilled with the first two parts and "remember" is checked. The dialog cannot be dismissed
     * by cancelling, so only its buttons or KeyListener close it.
     */
    public static void showLoginDialog(Context context,final Callback callback,boolean newAccount,final MenuItem item){
        logDebug("ConstantClass","showLoginDialog @1");
        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.login_dialog, null);


        //設定路徑及設定預設值
        File dataDir = context.getFilesDir();
        if (!dataDir.exists()) {
            logDebug("ConstantClass","encryTargetFilePath: file not exists");
            boolean makeDirSuccess = dataDir.mkdirs();
            logDebug("ConstantClass","encryTargetFilePath: makeDirSuccess = " + makeDirSuccess);
        }
        // The saved credentials live at a fixed name inside getFilesDir; this method only reads
        // that file.
        String encryTargetFilePath = dataDir.getAbsolutePath() + "/tmp.data";
        logDebug("ConstantClass","encryTargetFilePath" + encryTargetFilePath + "@2");
        final CheckBox remember = (CheckBox) textEntryView.findViewById(R.id.keepCb);

        String supportForgetPassword = context.getString(R.string.website_forget_pw);
        // The forgot-password link stays hidden unless R.string.website_forget_pw is non-empty.
        boolean showForgetPassword = supportForgetPassword != null && supportForgetPassword.length() > 0;
        if (showForgetPassword) {
            TextView forgetPwd = (TextView)textEntryView.findViewById(R.id.forgetPwd);
            forgetPwd.setVisibility(View.VISIBLE);
            forgetPwd.setOnClickListener(new ForgetPasswordListener(context));
        }

        //encryFile 存在的話就解開來
        File pwdFile = new File(encryTargetFilePath);
        String defaultAcc = "";
        String defaultPwd = "" ;

        if (pwdFile.exists()) {
            logDebug("ConstantClass","encryTargetFilePath: pwdFile exists");
            byte[] encryContent = CryptoUtil.readFile(pwdFile);
            try {
                //取回帳密資料
                String[] accountAndPassword= new String(CryptoUtil.decrypt(encryContent)).split(",");
                defaultAcc = accountAndPassword[0];
                defaultPwd = accountAndPassword[1];
                //設定到對話窗上
                ((EditText) textEntryView.findViewById(R.id.account)).setText(defaultAcc);
                ((EditText) textEntryView.findViewById(R.id.pw)).setText(defaultPwd);
                remember.setChecked(true);
            } catch (Exception e) {
                logDebug("ConstantClass",(StringHelper.newBuilder("encryTargetFilePath: error @ setting password: ").append(e.getLocalizedMessage()).toString()));
                e.printStackTrace();
            }
        } else {
            logDebug("ConstantClass","encryTargetFilePath: pwdFile doesn't exist");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.hylib_login_certain);
        builder.setView(textEntryView);
        // With setCancelable(false), back and outside touches do not dismiss the dialog; key
        // handling goes through KeyListener instead.
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyListener());
        // LoginClickListener receives the form view, the checkbox, the menu item, the prefilled
        // account and password, and the callback, so the positive button's work happens there.
        builder.setPositiveButton(R.string.hylib_login_certain,
                new LoginClickListener(textEntryView,context,remember,item,defaultAcc,defaultPwd,callback));
        // CancelLoginListener receives newAccount and the menu item, so what cancelling does
        // depends on whether this login was for a new account.
        builder.setNegativeButton(R.string.hylib_login_cancel, new CancelLoginListener(newAccount,item,context));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
