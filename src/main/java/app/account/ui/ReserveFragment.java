/*
 * Shows a reservation form built from a serialized list of field maps passed in the fragment
 * arguments, and submits the user's choices by running an action string with parameters appended.
 * onCreate reads the title, hint, action and data, and onCreateView looks fields up by name to
 * fill the book header, the pickup-site spinner and the multi-choice volume list. The spinner
 * keeps currentIndex up to date. The save item checks that at least one volume is checked, asks
 * about changing the default site when currentIndex differs from defaultIndex, and then calls
 * submitReserve.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.list.MultiChoiceAdapter;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReserveFragment extends BaseFormFragment
{
  public static final int ZERO_INDEX = 0;
  public MenuItem saveMenuItem;
  public ArrayList<Map<String, Object>> dataList;
  public String operationHint;
  public String title;
  public String action;
  public Spinner siteSpinner;
  public ArrayList<String> pickupTexts;
  public ArrayList<String> pickupValues;
  public List<Map<String, String>> pickupOptions;
  /**
   * Position in pickupOptions whose value equals defaultPickupCode; stays 0 when no option matches
   * or no default code is given.
   */
  public int defaultIndex = ZERO_INDEX;
  /**
   * Updated by the spinner listener and used in submitReserve to index pickupOptions, which works
   * because pickupTexts is filled in the same order as pickupOptions.
   */
  public int currentIndex = ZERO_INDEX;
  public String defaultPickupCode;
  public TextView siteView;
  public TextView hintView;
  public List<Map<String, String>> volumeOptions;
  public MultiChoiceAdapter volumeAdapter;
  /**
   * Set to true by the click listener handed to the volume adapter.
   */
  public boolean dirty = false;
  public View rootView;

  /**
   * rootView supplies the window token, so onCreateView must have run before this is called or the
   * call throws a NullPointerException.
   */
  @Override
  public void reloadData()
  {
    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    getActivity().getSupportFragmentManager().popBackStack();
  }
  
  /**
   * Scans dataList in order and returns the "field" map of the first entry whose "name" equals
   * fieldName; entries without a field map are skipped, and the result is null when dataList is
   * null or nothing matches. A field with a null name throws a NullPointerException.
   */
  public final Map<String, String> findField(String fieldName) {
    if (dataList != null) {
      for (int i = 0; i < dataList.size(); ++i) {
        Map field = (Map)((Map)dataList.get(i)).get("field");
        if ((field != null) && 
          (((String)field.get("name")).toString().equals(fieldName))) {
          return field;
        }
      }
    }

    return null;
  }
  /**
   * Uses the same scan as findField but returns the sibling "option" list of the first match,
   * which is null if that entry has no options.
   */
  public final List<Map<String, String>> findFieldOptions(String fieldName) {
    if (dataList != null) {
      for (int i = 0; i < dataList.size(); ++i) {
        Map field = (Map)((Map)dataList.get(i)).get("field");
        if ((field != null) && 
          (((String)field.get("name")).toString().equals(fieldName))) {
          return (List)((Map)dataList.get(i)).get("option");
        }
      }
    }

    return null;
  }

  public final void loadHeaderImage()
  {
    // An IOException is swallowed, so a missing asset leaves the action bar background as it was.
    try {
      InputStream inputStream = getActivity().getAssets().open("tpml/images/header.png");
      ConstantClass.setActionBarBackground(getActivity(), Drawable.createFromStream(inputStream, null));
      inputStream.close();
    } catch (IOException e) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstState)
  {
    super.onCreate(savedInstState);
    // Requires arguments to be set; "data" must hold an ArrayList of maps shaped as findField
    // expects.
    Bundle bundle = getArguments();
    this.title = bundle.getString("title");
    this.operationHint = bundle.getString("operationHint");
    this.action = bundle.getString("action");
    this.dataList = ((ArrayList)bundle.getSerializable("data"));
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Item ids 1 (save) and 2 (cancel) must match onOptionsItemSelected.
    this.saveMenuItem = menu.add(0, 1, 0, "0" + this.title);
    this.saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    // Cancel item with id 2.
    menu.add(0, 2, 0, "取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstState)
  {
    MainTabActivity.setTitleText(this.title);
    ConstantClass.setMainTitle(getActivity(), this.title, null);
    // Clears the container before inflating; the view is inflated without attaching so the
    // framework can attach it.
    container.removeAllViews();
    this.rootView = inflater.inflate(R.layout.hylib_reserve_for_tpml, container, false);

    LinearLayout infoWrapper = (LinearLayout)this.rootView.findViewById(R.id.infoWrapper);
    // Rounded light-grey box with a 20px corner radius behind the info section.
    GradientDrawable infoWrapperBg = new GradientDrawable();
    infoWrapperBg.setCornerRadius(20.0F);
    infoWrapperBg.setStroke(1, Color.LTGRAY);
    infoWrapperBg.setColor(Color.LTGRAY);
    infoWrapper.setBackgroundDrawable(infoWrapperBg);

    this.hintView = ((TextView)this.rootView.findViewById(R.id.txt_operation_hint));
    if (this.operationHint != null) {
      this.hintView.setText(this.operationHint);
    }

    TextView bookTitle = (TextView)this.rootView.findViewById(R.id.reserv_book_title);
    Map field = findField("title");
    // Without a defaultValue, the text from the layout is kept.
    if ((field != null) && (field.get("defaultValue") != null)) {
      bookTitle.setText((CharSequence)field.get("defaultValue"));
    }

    TextView bookAuth = (TextView)this.rootView.findViewById(R.id.reserv_book_auth);
    field = findField("anthor");
    if ((field != null) && (field.get("defaultValue") != null)) {
      bookAuth.setText((CharSequence)field.get("defaultValue"));
    }

    this.siteView = ((TextView)this.rootView.findViewById(R.id.reserv_book_getsite));
    field = findField("pickupksCode");
    if ((field != null) && (field.get("defaultValue") != null)) {
      this.defaultPickupCode = (String)field.get("defaultValue");
    }

    // Stays empty when no option matches the default code, so siteView then shows an empty string.
    String tmp = "";
    this.pickupTexts = new ArrayList();
    this.pickupValues = new ArrayList();
    this.pickupOptions = findFieldOptions("pickupksCode");
    if (this.pickupOptions != null) {
      for (int i = 0; i < this.pickupOptions.size(); ++i) {
        Map optionData = (Map)this.pickupOptions.get(i);
        // A null option value throws here. With duplicate values the last match wins, e.g. values
        // [A, B, A] with default A give defaultIndex 2 and the text of the third option.
        if (((String)optionData.get("value")).equals(this.defaultPickupCode)) {
          tmp = (String)optionData.get("text");
          this.defaultIndex = i;
        }
        this.pickupTexts.add(optionData.get("text").toString());
        this.pickupValues.add(optionData.get("value").toString());
      }
    }

    ArrayAdapter adapter;
    this.siteView.setText(tmp);
    this.siteSpinner = ((Spinner)this.rootView.findViewById(R.id.reserv_book_choose_spinner));
    adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, this.pickupTexts.toArray(new String[0]));
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.siteSpinner.setAdapter(adapter);
    this.siteSpinner.setSelection(this.defaultIndex);
    this.siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ReserveFragment.this.currentIndex = position;
      }

      public void onNothingSelected(AdapterView<?> paramAdapterView) {
      }
    });
    Button confirmBtn = (Button)this.rootView.findViewById(R.id.reserv_book_choose_site_btn);
    confirmBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // The button only opens the spinner's dropdown.
        ReserveFragment.this.siteSpinner.performClick();
      }
    });
    field = findField("itemId");
    this.volumeOptions = findFieldOptions("itemId");
    if (this.volumeOptions != null) {
      final ListView chooseVolumnListView = (ListView)this.rootView.findViewById(R.id.chooseVolumnListView);
      this.volumeAdapter = new MultiChoiceAdapter(getActivity());
      this.volumeAdapter.items = this.volumeOptions;
      // Assumes that whenever itemId has options its field map also exists and has a
      // multiValueSeperator entry; otherwise this line throws.
      this.volumeAdapter.separator = field.get("multiValueSeperator").toString();
      this.volumeAdapter.listener = new View.OnClickListener()
      {
        public void onClick(View v)
        {
          ReserveFragment.this.dirty = true;
        }
      };
      chooseVolumnListView.setAdapter(this.volumeAdapter);

      LinearLayout containerPanel = (LinearLayout)this.rootView.findViewById(R.id.hylib_reserve_for_tpml_layout);

      // Push the volume list down so it does not overlap the content above it
      ViewTreeObserver vto = chooseVolumnListView.getViewTreeObserver();
      // The listener is never removed, so the margin is recomputed on every global layout pass.
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
          int[] infoLocs = new int[2];
          ReserveFragment.this.hintView.getLocationOnScreen(infoLocs);
          int infoWrapperY = infoLocs[1];
          int contentHeight = chooseVolumnListView.getHeight();
          int parentHeight = ReserveFragment.this.rootView.getHeight();
          // Example: list height 400, hint at screen y 900 and root height 1000 give a top margin
          // of 400 + 900 - 1000 = 300; any negative result is clamped to 0.
          int finalHeight = contentHeight + infoWrapperY - parentHeight;
          if (finalHeight < 0) {
            finalHeight = 0;
          }
          ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)chooseVolumnListView.getLayoutParams();
          lp.setMargins(0, finalHeight, 0, 0);
          chooseVolumnListView.setLayoutParams(lp);
        }
      });
    }

    return this.rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == 1) {
      // Blocks submission when there is no volume list or nothing in it is checked, so
      // submitReserve always sees a non-null volumeAdapter.
      if ((this.volumeAdapter == null) || ((this.volumeAdapter != null) && (this.volumeAdapter.checkedCount == 0))) {
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity()).setMessage("請選擇需要的卷期");
        alertDialog1.setPositiveButton(R.string.common_confirm, null).show();
      } else if (this.currentIndex != this.defaultIndex) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getActivity()).setMessage("您選擇的取書館與預設取書館不相同，是否設定為預設取書館？");
        alertDialog2.setPositiveButton("是", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            ReserveFragment.this.submitReserve(true);
          }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            ReserveFragment.this.submitReserve(false);
          }
        }).show();
      }
      else {
        submitReserve(false);
      }
    }
    else if (item.getItemId() == 2) {
      // Restores the header image on the action bar before leaving the form.
      loadHeaderImage();
      getActivity().getSupportFragmentManager().popBackStack();
    }
    // Both menu items still fall through to the superclass handler.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Requires a titleId field with a defaultValue and a non-null pickupOptions list, or a
   * NullPointerException is thrown.
   */
  public final void submitReserve(boolean isNewPickup) {
    StringBuffer paramsBuffer = new StringBuffer();
    if (isNewPickup) {
      // Parameters are appended to the action as "&parameter=name:value", e.g. action +
      // "&parameter=titleId:X&parameter=pickupksCode:Y&parameter=itemId:Z".
      paramsBuffer.append("&parameter=updateDefault:T");
    }

    Map bookUid = findField("titleId");
    paramsBuffer.append("&parameter=titleId:" + bookUid.get("defaultValue").toString());
    // The pickup code comes from the option at currentIndex, not from defaultPickupCode.
    paramsBuffer.append("&parameter=pickupksCode:" + this.pickupOptions.get(this.currentIndex).get("value").toString());
    // The adapter's checkedValues is appended as-is, with no extra encoding.
    paramsBuffer.append("&parameter=itemId:" + this.volumeAdapter.checkedValues);

    // The original action string is prefixed, so the parameters extend whatever query it already
    // carries.
    performAction(this.action + paramsBuffer.toString(), this.title);
  }
}
