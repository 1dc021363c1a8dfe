/*
 * Builds an input form from server field entries and sends the filled values back as request
 * parameters. onCreate reads the arguments. When they hold neither data nor tabList, it starts a
 * LibraryCardTask on the action, and bindResult later builds the form from firstItem. buildForm
 * rebuilds the layout together with three parallel lists: fieldNames, inputs and fieldOptions.
 * Index i in all three belongs to the same field. The single menu item calls submit, which turns
 * those lists into parameters and then either opens a BookListFragment or calls performAction.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import e.a.d.sync.LibraryCardTask;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * A form built from server field entries ({field:{name,text,defaultValue}, option:[{text,value}]}):
 * a field with options becomes a Spinner, any other an EditText. Arguments: title, action
 * (submitModule:submitMethod), name, submitType ("list" opens the result list, anything else
 * submits through performAction), and either data (the entries), tabList (tabs with a name and
 * their own "field" entries), or neither, when the form is loaded from the action first.
 */
public class FormFragment extends BaseFormFragment {

    public String title;
    public String action;
    public String name;
    public String submitType;
    public ArrayList<Map<String, Object>> data;
    public ArrayList<Map<String, Object>> tabList;
    public LibraryCardTask task;
    public Map<String, Object> firstItem;
    public Map<String, Object> filter;
    public LinearLayout formLayout;
    public List<String> fieldNames = new ArrayList<String>();
    public List<View> inputs = new ArrayList<View>();
    public List<List<Map<String, String>>> fieldOptions = new ArrayList<List<Map<String, String>>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // NewBookQueryFragment skips this load even without data. With no action nothing loads,
        // and the progress bar stays visible over an empty form.
        if (data == null && tabList == null && action != null && !(this instanceof NewBookQueryFragment)) {
            task = new LibraryCardTask(getActivity(), UserSession.getInstance(), action);
            task.callbacks.add(new TaskResultCallback(this));
            task.execute();
        }
    }

    /**
     * A null bundle leaves every field as it was. Otherwise each key overwrites its field, and a
     * missing key sets it to null, so openFormPage replaces the previous arguments instead of
     * merging with them.
     */
    public void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        title = args.getString("title");
        action = args.getString("action");
        name = args.getString("name");
        submitType = args.getString("submitType");
        // The lists must have been stored as serializable ArrayLists of maps; any other type makes
        // this cast throw.
        data = (ArrayList<Map<String, Object>>) args.getSerializable("data");
        tabList = (ArrayList<Map<String, Object>>) args.getSerializable("tabList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title, null);
        contentView = inflater.inflate(R.layout.hylib_form, container, false);
        formLayout = (LinearLayout) contentView.findViewById(R.id.formLayout);
        // With data or tabList from the arguments the form fills at once. Otherwise this yields an
        // empty layout until bindResult runs.
        buildForm();
        return contentView;
    }

    /** Loaded form definitions: the first item's "field" entries and its submit action. */
    public void bindResult() {
        // firstItem must be set before this call. A "field" value that is not an ArrayList leaves
        // data unchanged.
        if (firstItem.get("field") instanceof ArrayList) {
            data = (ArrayList<Map<String, Object>>) firstItem.get("field");
        }
        if (firstItem.get("submitModule") != null) {
            // A submitModule of "M" and a submitMethod of "Get" give the action "M:Get".
            action = firstItem.get("submitModule") + ":" + firstItem.get("submitMethod");
        }
        buildForm();
        finishLoading();
    }

    public void openFormPage(Bundle bundle) {
        readArguments(bundle);
        buildForm();
    }

    public void finishLoading() {
        if (contentView != null) {
            contentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    public void buildForm() {
        // Before onCreateView has set formLayout this returns at once, without touching the lists,
        // and the form is built on the next call.
        if (formLayout == null) {
            return;
        }
        // Views and lists are cleared together, so a rebuild keeps the same index for each field's
        // name, input and options.
        formLayout.removeAllViews();
        fieldNames.clear();
        inputs.clear();
        fieldOptions.clear();
        // Tab fields come first, each under its tab's name, followed by the data fields. All of
        // them go into the same lists, so submit sends both.
        if (tabList != null) {
            for (Map<String, Object> tab : tabList) {
                TextView header = new TextView(getActivity());
                header.setText((String) tab.get("name"));
                formLayout.addView(header);
                if (tab.get("field") instanceof List) {
                    addFields((List<Map<String, Object>>) tab.get("field"));
                }
            }
        }
        if (data != null) {
            addFields(data);
        }
        // The progress bar is hidden only when something actually defined the form.
        if (data != null || tabList != null) {
            finishLoading();
        }
    }

    public void addFields(List<Map<String, Object>> entries) {
        for (Map<String, Object> entry : entries) {
            Map<String, String> field = (Map<String, String>) entry.get("field");
            // An entry without a "field" map adds no view and no list element, so the indexes stay
            // aligned.
            if (field == null) {
                continue;
            }
            List<Map<String, String>> options = optionsFor(field.get("name"), (List<Map<String, String>>) entry.get("option"));
            TextView label = new TextView(getActivity());
            label.setText(field.get("text") != null ? field.get("text") : field.get("name"));
            formLayout.addView(label);
            View input;
            // A null or empty option list gives a free-text EditText.
            if (options != null && options.size() > 0) {
                List<String> texts = new ArrayList<String>();
                // The selection is the last option whose value equals defaultValue, or the first
                // option when none matches. For values [a, b, c] and a defaultValue of "b",
                // selected is 1.
                int selected = 0;
                for (int i = 0; i < options.size(); i++) {
                    texts.add(options.get(i).get("text"));
                    if (options.get(i).get("value") != null && options.get(i).get("value").equals(field.get("defaultValue"))) {
                        selected = i;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, texts);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner spinner = new Spinner(getActivity());
                spinner.setAdapter(adapter);
                spinner.setSelection(selected);
                input = spinner;
            } else {
                EditText edit = new EditText(getActivity());
                edit.setText(field.get("defaultValue"));
                input = edit;
            }
            formLayout.addView(input);
            fieldNames.add(field.get("name"));
            inputs.add(input);
            // Options are stored even for EditText inputs, where they may be null, so that
            // fieldOptions keeps the same index as inputs.
            fieldOptions.add(options);
        }
    }

    /** The options offered for a field; a subclass may offer others. */
    public List<Map<String, String>> optionsFor(String fieldName, List<Map<String, String>> options) {
        return options;
    }

    /** "&parameter=name:value" for every input, values URL-encoded. */
    public String fieldParameters() {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            String value;
            if (inputs.get(i) instanceof Spinner) {
                // The spinner's position indexes the same option list its adapter texts came from,
                // so the option's value is sent, not its displayed text.
                value = fieldOptions.get(i).get(((Spinner) inputs.get(i)).getSelectedItemPosition()).get("value");
            } else {
                value = ((EditText) inputs.get(i)).getText().toString();
            }
            // Only the value is URL-encoded; the field name goes out as it is. An EditText holding
            // "a b" for field "q" adds "&parameter=q:a+b", and a null value is sent as empty.
            params.append("&parameter=").append(fieldNames.get(i)).append(":").append(URLEncoder.encode(value == null ? "" : value));
        }
        return params.toString();
    }

    public void submit() {
        String params = fieldParameters();
        // A null submitType is not "list" and goes to performAction.
        if ("list".equals(submitType)) {
            Bundle arguments = new Bundle();
            arguments.putString("text", title);
            // The action must contain a colon here. "M:Get" splits into module "M" and method
            // "Get", while the full action keeps the parameters attached.
            arguments.putString("module", action.substring(0, action.indexOf(":")));
            arguments.putString("method", action.substring(action.indexOf(":") + 1));
            arguments.putString("action", action + params);
            arguments.putString("searchBox", "false");
            arguments.putBoolean("zero", true);
            BookListFragment fragment = new BookListFragment();
            fragment.setArguments(arguments);
            // The list replaces the tab content and is put on the back stack, so Back returns to
            // the form.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            performAction(action + params, title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the id that onOptionsItemSelected checks before it calls submit.
        menu.add(Menu.NONE, 1, Menu.NONE, "確定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** After the server's answer has been confirmed the form is left. */
    @Override
    public void reloadData() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
