/*
 * Shows the signed-in reader's digital library card as a barcode or QR code sized to the screen,
 * with an optional countdown after which the page pops itself. Arguments give the title, card
 * format and time limit; resource flags choose what is encoded and how. Drawing waits for the
 * first global layout because the code's size comes from the measured main layout. That pass also
 * hides the tabs, starts an HttpLoadTask with MyQrCodeResultCallback, raises window brightness and
 * starts the countdown. onDestroy undoes these, and isPaused, set by onResume and onStop, keeps an
 * expired timer from popping the page while stopped.
 */
package app.account.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.QrCodeGenerator;
import e.a.d.sync.HttpLoadTask;
import app.core.account.session.UserSession;
import app.util.ConstantClass;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MyQrCodeFragment extends Fragment {
    public String title ;
    public TextView txtTimeLimit;

    public RelativeLayout mainLayout;
    public ImageView logoIV;
    /**
     * True between onStop and onResume; while true an expired countdown does nothing, and the
     * first tick after resuming pops the page.
     */
    public boolean isPaused=false;
    public View rootView;
    public HttpLoadTask loadTask;

    public UserSession userSession;
    public boolean useHyLibAlgorithmForLibraryCard;
    public boolean useReaderCodeToEncode;

    public String cardFormat;

    /**
     * Countdown length; 0 from the arguments means no countdown unless the
     * timeLimitDynamicInSecond resource is non-zero, which replaces it.
     */
    public int timeLimitInSecond;
    public Date startDate ;

    /**
     * System brightness setting read just before the window brightness is raised.
     */
    public int restoreScreenBrightness;

    public Timer timer;
    public TimerTask timerTask;
    /**
     * Created in startCountDown on the calling thread, so ticks posted from the Timer's background
     * thread are handled there and may update the countdown text.
     */
    public Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentData = getArguments();

        // The "text" argument wins; "title" is used only when "text" is absent.
        title = fragmentData.getString("text");
        if(title==null)
            title = fragmentData.getString("title");
        //set User session
        userSession = UserSession.getInstance();
        useHyLibAlgorithmForLibraryCard = getActivity().getResources().getBoolean(R.bool.useHyLibAlgorithmForLibraryCard);
        useReaderCodeToEncode = getActivity().getResources().getBoolean(R.bool.useReaderCodeToEncode);
        // Defaults to 0, meaning no countdown, when the argument is missing.
        timeLimitInSecond = fragmentData.getInt("timeLimitInSecond", 0);
        cardFormat = fragmentData.getString("libraryCardFormat");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstantClass.setMainTitle(getActivity(), title, null);
        // Removes any views the container already holds before this page's view is added to it.
        container.removeAllViews();
        rootView = inflater.inflate(R.layout.hylib_my_qrcode, container, false);
        mainLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);
        txtTimeLimit = (TextView) rootView.findViewById(R.id.txt_count_down);
        // Hidden at once when there is no argument limit; the layout pass may show it again if the
        // dynamic resource limit is set.
        if(timeLimitInSecond==0)
            txtTimeLimit.setVisibility(View.GONE);

        logoIV = (ImageView) rootView.findViewById(R.id.logoIV);
        if(getResources().getBoolean(R.bool.showBarcodeLogo)) {
            logoIV.setVisibility(View.VISIBLE);
        }
        // Runs after the layout is measured, because the width and height used for sizing are zero
        // before then; the listener removes itself at the end so this runs once per view.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MainTabActivity.setTabViewVisible(false);

                String method = "ReaderOperationsModel:openDigitalLibraryCard&id="+UserSession.getInstance().userId;
                loadTask = new HttpLoadTask(getActivity(), null, method);
                loadTask.callbacks.add(new MyQrCodeResultCallback(MyQrCodeFragment.this));
                loadTask.execute();

                int width = mainLayout.getWidth();
                int height = mainLayout.getHeight();
                // Example: a 1080 by 1600 layout gives 1080, so a barcode is drawn 1080 by 540 and
                // a QR code 810 by 810.
                int shortSideLength = width<height?width:height;
                TextView txt_user = (TextView) rootView.findViewById(R.id.txtLoggedInUser);
                String readerCode = "";
                // Label: the reader name, else the reader code, when useReaderCodeToEncode is set,
                // otherwise the card number; then the user name, or the user id if the name is
                // empty, in parentheses.
                if(useReaderCodeToEncode){
                    if(!TextUtils.isEmpty(UserSession.getInstance().readerName)){
                        readerCode = UserSession.getInstance().readerName;
                    }else{
                        readerCode = UserSession.getInstance().readerCode;
                    }
                }else{
                    readerCode = UserSession.getInstance().cardNumber;
                }
                String nickName = "";
                if(!TextUtils.isEmpty(UserSession.getInstance().userName)){
                    nickName = UserSession.getInstance().userName;
                }else{
                    nickName = UserSession.getInstance().userId;
                }
                txt_user.setText(readerCode+ "("+nickName+")");
                // Any format other than "barcode", including a missing one, draws a QR code.
                if("barcode".equals(cardFormat)){
                    int imageWidth = shortSideLength ;
                    int imageHeight = imageWidth/2;
                    String code = "";
                    // The barcode encodes the reader code or the card number, never the reader
                    // name, and is drawn only when that value is non-empty.
                    if(useReaderCodeToEncode){
                        code = userSession.readerCode;
                    }else {
                        code = userSession.cardNumber;
                    }
                    if(!TextUtils.isEmpty(code)){
                        Bitmap bMap = encodeBitmap(code, BarcodeFormat.CODE_128, imageWidth, imageHeight);
                        ImageView encode_qrcode = (ImageView) rootView.findViewById(R.id.image_barcode);
                        encode_qrcode.setImageBitmap(bMap);
                        encode_qrcode.setVisibility(View.VISIBLE);
                    }

                }else{
                    int imageLength = shortSideLength * 3/ 4;
                    String content = "";
                    // HyLib format: "HYAPP", a 14-digit timestamp and the card number, followed by
                    // the first 8 hex digits of an MD5 over the resource hash header, the same
                    // timestamp and the card number.
                    if (useHyLibAlgorithmForLibraryCard) {
                        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        DateFormat dFormat = DateFormat.getDateInstance();
                        // One timestamp feeds both the visible text and the hash input, so they
                        // always match.
                        String date = sdFormat.format(Calendar.getInstance().getTime());

                        //HYAPP + 日期yyyyMMddHHmmss + cardNumber + md5MessageDigest[:8]
                        content = "HYAPP" + date + userSession.cardNumber;

                        //hashMd5 (自定)Header + 日期yyyyMMddHHmmss + cardNumber
                        String encryptString =
                                getActivity().getResources().getString(R.string.hash_header) +
                                        date +
                                        userSession.cardNumber;
                        /*
                         * MessageDigest.getInstance(“MD5”) 獲一實現了 MD5 Hash 演算法的 MessageDigest 實作。
                         * md.update(encryptString.getBytes()) 將要 Hash 的參數作為 byte 陣列餵給 MessageDigest 實作處理。
                         * byte[] messageDigest = md.digest() 執行通知實作執行 MD5 的步驟，將 MD5 的結果放在回傳陣列中。
                         * */
                        byte[] strTemp = encryptString.getBytes();
                        char[] HEX       = {'0', '1', '2','3',
                                '4', '5', '6', '7','8',
                                '9', 'a', 'b', 'c',
                                'd', 'e', 'f'};
                        String md5 = null;
                        try {
                            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
                            mdTemp.update(strTemp);
                            byte[] messageDigest = mdTemp.digest();
                            char[] toHex = new char[32];
                            // Each of the 16 digest bytes becomes two lowercase hex characters,
                            // high nibble first; masking with 0xf drops the sign bits a negative
                            // byte carries after the shift, so byte 0xA7 gives "a7".
                            for (int i = 0, j = 0; i < 16 ;i++) {
                                byte b = messageDigest[i];

                                toHex[j++] = HEX[b>>4&0xf];
                                toHex[j++] = HEX[b&0x0f];
                            }
                            md5 = new String(toHex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        content = content + md5.substring(0, 8);
                        String producerIdentity         = getActivity().getResources().getString(R.string.hash_header);
                    } else {
                        // Other format: card number, "~~" and a Taiwan-locale timestamp, then ";;"
                        // and a four-digit check code from a weighted sum of the Base64 bytes of
                        // that text.
                        String cardNumber                     = userSession.cardNumber;
                        Date date                             = new Date();
                        SimpleDateFormat sdFormat             = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                        String time                           = sdFormat.format(date);
                        String mixString                      = cardNumber + "~~" + time;
                        byte[] mixStrBAs                      = mixString.getBytes();
                        // Base64.DEFAULT inserts newline bytes (value 10) at line breaks and at
                        // the end; the loop below stops at the first one, so no newline is
                        // weighted.
                        byte[] encodeStrBAs                   = Base64.encode(mixStrBAs, Base64.DEFAULT);
                        int[] qrCodeModule                 = {13, 17, 19, 23, 29, 31, 37, 41, 43, 47};
                        int codeCheck                        = 0;
                        for(int i=0;i<encodeStrBAs.length;i++){
                            if(encodeStrBAs[i]==10){
                                break;
                            }
                            // Weights cycle through the ten primes by position: byte 0 times 13,
                            // byte 1 times 17, and byte 10 is back to 13.
                            codeCheck                    += encodeStrBAs[i]*qrCodeModule[i%10];
                        }
                        // Keeps the last four digits and left-pads with zeros: 12042 gives "2042"
                        // and 42 gives "0042".
                        String codeStr                    = String.valueOf(codeCheck%10000);
                        while(codeStr.length()<4){
                            codeStr                       = "0"+codeStr;
                        }
                        content                           = mixString + ";;" + codeStr;
                    }
                    if(!TextUtils.isEmpty(content)){
                        QrCodeGenerator qrCodeUtil = new QrCodeGenerator(content, null, "TEXT_TYPE",
                                null, imageLength);
                        Bitmap bMap = encodeBitmap(content, BarcodeFormat.QR_CODE, imageLength, imageLength);
                        ImageView encode_qrcode = (ImageView) rootView.findViewById(R.id.imageQRCode);
                        encode_qrcode.setImageBitmap(bMap);
                        encode_qrcode.setVisibility(View.VISIBLE);
                    }
                }

                // The txtCountDownNotShow resource hides the countdown outright. Otherwise a
                // non-zero timeLimitDynamicInSecond replaces the argument limit; failing that,
                // only a positive argument limit starts the countdown.
                boolean txtCountDownNotShow = getActivity().getResources().getBoolean(R.bool.txtCountDownNotShow);
                int timeLimitDynamicInSecond = getActivity().getResources().getInteger(R.integer.timeLimitDynamicInSecond);
                //set count down time
                if(txtCountDownNotShow){
                    txtTimeLimit.setVisibility(View.GONE);
                }else{
                    if(timeLimitDynamicInSecond!=0){
                        timeLimitInSecond = timeLimitDynamicInSecond;
                        txtTimeLimit.setVisibility(View.VISIBLE);
                        startCountDown();
                    }else{
                        if(timeLimitInSecond>0){
                            txtTimeLimit.setVisibility(View.VISIBLE);
                            startCountDown();
                        }else{
                            txtTimeLimit.setVisibility(View.GONE);
                        }
                    }
                }
                // 255 maps to full window brightness.
                setScreenBrightness(255);
                // Removing the listener keeps later layout passes from starting a second load,
                // bitmap and countdown.
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the window back to the system brightness, automatic or not. It also stops the
        // countdown, shows the tabs again and cancels an unfinished load.
        WindowManager.LayoutParams attribute = getActivity().getWindow().getAttributes();
        attribute.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().setAttributes(attribute);
        if(timer!=null)
            timer.cancel();
        MainTabActivity.setTabViewVisible(true);
        if(loadTask!=null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
    }

    /**
     * Renders the ZXing BitMatrix into an ARGB bitmap, set modules black and the rest white; row i
     * fills pixels i*width up to i*width+width-1, matching the stride passed to setPixels.
     */
    public Bitmap encodeBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        Bitmap BM = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix encodeResult = null;
        try {
            encodeResult = writer.encode(contents, format, img_width, img_height, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int width = encodeResult.getWidth();
        int height = encodeResult.getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            int offset = i * width;
            for (int j = 0; j < width; j++) {
                pixels[offset + j] = encodeResult.get(j, i) ? Color.BLACK : Color.WHITE;
            }
        }
        BM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BM.setPixels(pixels, 0, width, 0, 0, width, height);

        return BM;
    }

    /**
     * Reads the system setting into restoreScreenBrightness, then overrides only this window's
     * brightness scaled to 0–1, so 128 gives about 0.502. Any exception, such as an unreadable
     * setting, skips the override entirely.
     */
    public final void setScreenBrightness(int brightnessValue) {
        try {
            restoreScreenBrightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            // 螢幕亮度限制在 0~255
            int brightness = Math.max(Math.min(brightnessValue, 255), 0);
            // 改變配置
            WindowManager.LayoutParams attribute = getActivity().getWindow()
                    .getAttributes();
            attribute.screenBrightness = brightness / (float) 255;
            // 使配置生效
            getActivity().getWindow().setAttributes(attribute);
        } catch (Exception e) {
        }
    }

    /**
     * Records the start time and ticks every 200 ms from a Timer thread, each tick handed to the
     * handler. The remaining time is recomputed from startDate instead of counting ticks, so late
     * ticks cause no drift. Calling it again cancels the previous timer and restarts from zero.
     */
    public final void startCountDown(){
        startDate = new Date();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Date currentDate = new Date();
                long diffMSec = currentDate.getTime() - startDate.getTime();
                long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diffMSec);
                // Time is up: cancel the timer and pop the page, unless stopped, in which case the
                // check repeats on every tick until resume.
                if(diffSecond>=timeLimitInSecond){
                    if(timer!=null && !isPaused){
                        timer.cancel();
                        if(getFragmentManager().getBackStackEntryCount() > 0){
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                }else{
                    // Example: 3725 seconds left shows "1:02:05"; under an hour the hour part is
                    // left out, so 125 shows "02:05".
                    long second = timeLimitInSecond - diffSecond;
                    String h="";
                    String m="";
                    String s="";
                    long hour = 0;
                    long minutes = 0;
                    if(second>=3600) {
                        hour = Math.round(Math.floor(second / 3600));
                        h = hour+":";
                    }
                    second -= (hour*3600)+(minutes*60);
                    minutes = Math.round(Math.floor(second / 60));
                    m = padTwoDigits(minutes)+":";
                    s = padTwoDigits(second % 60);
                    txtTimeLimit.setText("剩餘可用時間 " + h+m+s);
                }
            }
        };
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        if(timer!=null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 0, 200);
    }

    /**
     * Left-pads values under 10 with one zero: 5 gives "05", 12 gives "12".
     */
    public final String padTwoDigits(long digit) {
        if(digit<10)
            return 0+""+digit;
        else
            return String.valueOf(digit);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }
}
