/*
 * Shows a local HTML page, named by the targetPath argument, in a WebView. The page is taken from
 * the html folder under the app storage path when a file exists there, otherwise from the html
 * folder inside the bundled assets. Its text is read from that same source, the {$$version$$}
 * placeholder is replaced with the app version, and the result is loaded with the file's own URL
 * as base. Link taps go to HtmlLinkClient and touches to WebTouchListener.
 */
package app.listpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.menu.BaseFragment;
import app.util.ConstantClass;
import app.util.CryptoUtil;
import common.text.StringHelper;

public class HtmlFragment extends BaseFragment
{
   public String targetPath;

   public String title;

   public View rootView;

   public ProgressBar progressBar;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      ConstantClass.logDebug("TargetTypeHtml", "onCreate");
      Bundle args = getArguments();
      args.getString("id");
      args.getString("menutype");
      args.getString("targetType");
      // targetPath is a path relative to both html folders; the text argument becomes the screen
      // title.
      this.targetPath = args.getString("targetPath");
      this.title = args.getString("text");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      MainTabActivity.setTitleText(this.title);
      ConstantClass.setMainTitle(getActivity(), this.title, null);

      container.removeAllViews();

      this.rootView = inflater.inflate(R.layout.targettype_html, container, false);

      this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
      this.progressBar.setVisibility(View.VISIBLE);

      Bundle args = getArguments();
      String displayTool = args.getString("displayTool");
      // The toolbar stays only when displayTool is exactly WebviewWithToolbar; a missing value
      // hides it.
      boolean showWebToolbar = (displayTool != null) && (displayTool.equals("WebviewWithToolbar"));
      if (!showWebToolbar)
      {
         // hide toolbar
         LinearLayout toolbar = (LinearLayout) this.rootView.findViewById(R.id.webToolbar);
         toolbar.setVisibility(View.GONE);
      }

      WebView webView = (WebView) this.rootView.findViewById(R.id.web);

      webView.requestFocus(View.FOCUS_DOWN);
      webView.setOnTouchListener(new WebTouchListener(this));

      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setDefaultFontSize(getActivity().getResources().getInteger(R.integer.html_default_size));


      String htmlUrl = CryptoUtil.getStoragePath(getActivity())+"html/" + this.targetPath;
      File htmlFile = new File(htmlUrl);
      if (htmlFile.isFile())
      {
         htmlUrl = StringHelper.concat("file://", htmlUrl);
      }
      else
      {
         htmlUrl = StringHelper.newBuilder("file:///android_asset/")
               .append(ConstantClass.assetsFolder)
               .append("/html/")
               .append(this.targetPath)
               .toString();
      }

      ConstantClass.logDebug("TargetTypeHtml", htmlUrl);

      webView.setWebViewClient(new HtmlLinkClient(this));

      StringBuilder total = new StringBuilder();
      try
      {
          // The reader repeats the isFile test used for the URL, so content and base URL come from
          // the same place; each line gets its newline back because readLine strips it.
          BufferedReader r = new BufferedReader(htmlFile.isFile() ? new FileReader(htmlFile)
                : new InputStreamReader(getActivity().getAssets().open(ConstantClass.assetsFolder + "/html/" + this.targetPath), "UTF-8"));
          String line;
    	  while ((line = r.readLine()) != null) 
    	  {
        	total.append(line).append('\n');
          }
    	  r.close();
      } catch (IOException e) 
      {
          // A read failure keeps whatever lines were read so far, possibly none, and that text is
          // still loaded.
          e.getLocalizedMessage();
      }
      
      String html = total.toString().replace("{$$version$$}", ConstantClass.appVersion);
      
      // Passing the resolved URL as base lets relative links, images and scripts in the page
      // resolve against its folder.
      webView.loadDataWithBaseURL(htmlUrl, html, "text/html", "UTF-8","");
      
      this.progressBar.setVisibility(View.GONE);

      return this.rootView;
   }
}
