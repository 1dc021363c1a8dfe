/*
 * Fetches push messages for this device from a server and shows them in a list. onCreate gathers
 * the session, context, receive URL and an empty messages list. onCreateView inflates the layout
 * and calls loadMessages at once, or after a login dialog when needLogin is true and no user is
 * signed in. loadMessages posts the device token, OS name and account with this fragment as
 * callback, and onResult turns the response or its absence into rows and binds them to the list
 * view. Rows are only appended, so each result adds to what earlier results left.
 */
package app.listpage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonRequestTask;
import app.net.ResultCallback;
import app.ui.list.AbsenceAdapter;
import app.util.ConstantClass;
import app.core.account.session.UserSession;

public class MessageFragment extends Fragment implements ResultCallback {
    public static final int DEFAULT_ID = 0;
    public UserSession session;
    public String text;
    public String loginRequired;
    public View rootView;
    public List<Map<String, Object>> messages;
    public ListView listView;
    public Context context;
    public String receiveUrl;

    public MessageFragment() {
        String key = ConstantClass.defaultKey;
        new ArrayList<>();
        this.receiveUrl = "";
    }

    @Override
    public void onResult(String Function, String Action, Object input, Object output) {
        // The response arrives in input; a null response becomes a single row reporting an empty
        // response. Any exception is swallowed, and the list is not rebound in that case.
        try {
            JSONObject jsonInput = (JSONObject) input;
            if (jsonInput != null) {
                parseMessages(jsonInput);
            } else {
                addMessage("");
            }
            setupListView(this.messages);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Builds a status row stamped with the current local time. NO or false, in any case, gives the
     * failure text with taskId 0, and an empty string gives the empty-response text with taskId 1.
     * Any other value gives a row holding only a time.
     */
    public void addMessage(String success) {
        HashMap<String, Object> message = new HashMap<>();
        if (success.equalsIgnoreCase("NO") || success.equalsIgnoreCase("false")) {
            message.put("message", "推播訊息接收失敗，請檢查相關推播服務");
            message.put("taskId", "0");
        } else if (success.isEmpty()) {
            message.put("message", "推播訊息為空白，請檢查相關推播服務");
            message.put("taskId", "1");
        }
        message.put("time", new SimpleDateFormat("yyyy年-MM月-dd日  HH:mm:ss").format(new Date()));
        this.messages.add(message);
    }

    public final void parseMessages(JSONObject jsonObject) {
        try {
            String success = jsonObject.getString("success");
            // Only a success value of YES, in any case, reads messages; that value is read as text
            // and parsed again as a JSON array, whose elements must be objects with message and
            // time. Any other success value goes to addMessage.
            if (!success.isEmpty() && success.equalsIgnoreCase("YES")) {
                String data = jsonObject.getString("messages");
                JSONArray dataJsonArr = new JSONArray(data);
                if (dataJsonArr.length() != 0) {
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        JSONObject jo = (JSONObject) dataJsonArr.get(i);
                        HashMap<String, Object> message = new HashMap<>();
                        message.put("message", jo.getString("message"));
                        message.put("taskId", "");
                        message.put("time", jo.getString("time"));
                        jo.getString("message");
                        this.messages.add(message);
                    }
                }
            } else {
                addMessage(success);
            }
        } catch (JSONException e) {
            // A missing key or a malformed element stops parsing; rows added before it stay in the
            // list.
            e.printStackTrace();
        }

    }

    public final void setupListView(List<Map<String, Object>> messages) {
        this.listView = (ListView) this.rootView.findViewById(R.id.absence_class_listview);
        // The keys taskId, time and message fill the three views in that order; a new adapter is
        // built over the whole list on each call.
        AbsenceAdapter absenceAdapter = new AbsenceAdapter(this.context, messages, R.layout.absenceclass_simpleadapter,
                new String[]{"taskId", "time", "message"},
                new int[]{R.id.semaster, R.id.classsName,
                        R.id.date_and_section});
        this.listView.setAdapter(absenceAdapter);
    }

    public final void loadMessages() {
        JsonRequestTask requestTask = new JsonRequestTask();
        requestTask.callback = this;
        JSONObject inputParam = new JSONObject();
        // The token defaults to an empty string when none has been saved, and is still sent.
        String token = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString("gcmTokenId", "");
        String OS = "Android";
        try {
            inputParam.put("token", token);
            inputParam.put("OS", OS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // session must be non-null here; account is added only when a user id is known.
        String account = session.userId;
        if (account != null) {
            try {
                inputParam.put("account", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // send the request
        JsonRequestTask.RequestTask task = requestTask.new RequestTask(null);
        task.owner = requestTask;
        // The arguments are URL, method, body format and body; the response is delivered to
        // onResult because callback is this fragment.
        task.execute(this.receiveUrl, "POST", "JSON", inputParam);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("TargetTypeHyLibStudentClass", "onCreate");
        Bundle bundle = getArguments();
        this.loginRequired = bundle.getString("needLogin");
        this.text = bundle.getString("text");
        this.session = UserSession.getInstance();
        this.context = this.getActivity();
        this.receiveUrl = this.getString(R.string.gcm_server_receive_message);
        this.messages = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        ConstantClass.logDebug("PushNotification", "onCreateView");
        this.rootView = inflater.inflate(R.layout.absence_class, container, false);
        MainTabActivity.setTitleText(this.text);
        if (this.loginRequired != null && this.loginRequired.equals("true")) {

            // Login counts as missing when the session, its user id or its session id is null;
            // after the dialog reports done, loading runs on a new thread.
            if (this.session == null || this.session.userId == null || this.session.getSessionId() == null) {
                ConstantClass.logDebug("mydebug", "needs to log in");
                ConstantClass.showLoginDialog(this.getActivity(), new ConstantClass.Callback() {
                    @Override
                    public void onDone() {
                        new Thread() {
                            @Override
                            public void run() {
                                loadMessages();
                            }
                        }.start();
                    }
                }, false, null);
            } else {
                ConstantClass.logDebug("mydebug", "user login OK");
                this.loadMessages();
            }
        } else {
            ConstantClass.logDebug("mydebug", "does't need to log in");
            this.loadMessages();
        }

        return this.rootView;
    }
}
