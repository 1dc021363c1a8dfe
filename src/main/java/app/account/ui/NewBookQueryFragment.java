/*
 * A FormFragment that loads its own form definition. onCreate starts a LibraryCardTask for the
 * module and method in the arguments; on success it opens the first returned page through
 * openFormPage and sets the main title to 新到圖書. A stop cancels an unfinished load, and onStart
 * runs a fresh task with the same callbacks, so the result is handled only after the fragment
 * starts again. The options menu holds a single confirm item with id 1.
 */
package app.account.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.core.parser.ListPageData;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import app.util.ConstantClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewBookQueryFragment extends FormFragment {

	public LibraryCardTask loadTask;

	public String module;
	public String methodName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
        module = bundle.getString("module");
        methodName = bundle.getString("method");

        loadTask = new LibraryCardTask(getActivity(), null, module+":"+methodName);
		loadTask.callbacks.add(new ResultCallback() {
			@Override
			public void onResult() {

				// finishLoading is called after any successful result, whether or not a page came
				// back.
				if(loadTask.handler != null && loadTask.succeeded) {
					ListPageData data = (ListPageData)loadTask.handler;
					//get tabList
					ArrayList<Map<String, Object>> tabList = data.tabList;
					//get tabAttr
					HashMap<String, Object> tabAttributes = data.tabListAttributes;
					//get page data
					List<Map<String, String>> pages = data.pages;

					if(pages!=null && pages.size()!=0){
						Map<String, String> page = pages.get(0);

						//put tabList
						Bundle bundle = new Bundle();
                        // A page named NewBookQueryItem gets the 新到圖書 title; any other name is
                        // used as the title as it stands.
                        if(page.get("name").toString().equals("NewBookQueryItem")) {
                            bundle.putString("title", "新到圖書");
                        } else {
                            bundle.putString("title", page.get("name").toString());
                        }
						bundle.putString("action", page.get("submitModule").toString()+":"+page.get("submitMethod").toString());
						bundle.putString("name", page.get("name").toString());
                        // submitType is also required in the page map, alongside name,
                        // submitModule and submitMethod.
                        bundle.putString("submitType", page.get("submitType").toString());
						bundle.putSerializable("tabList", tabList);
						//put tabAttr
						bundle.putSerializable("tabListAttributes", tabAttributes);
						openFormPage(bundle);
						ConstantClass.setMainTitle(getActivity(), "新到圖書", null);
					}
					finishLoading();
				}
			}
		});

		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Single confirm action, item id 1, shown in the action bar with its text when there is
		// room.
		menu.add(Menu.NONE, 1, Menu.NONE, "確定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled on both stop and destroy if unfinished. A load cancelled by a stop starts
		// again in onStart.
		if(loadTask!=null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// An AsyncTask runs only once, so a cancelled task is replaced by a new one for the same
		// module:method, and the old callbacks are copied over so the result still reaches the
		// handler set in onCreate.
		if(loadTask!=null && loadTask.isCancelled()){
			ArrayList<ResultCallback> callbacks = loadTask.callbacks;
			loadTask = new LibraryCardTask(getActivity(), null, module+":"+methodName);
			loadTask.callbacks.addAll(callbacks);
			loadTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(loadTask!=null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}
	}
}
