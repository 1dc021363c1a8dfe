/*
 * On click, starts a LibraryCardTask for the owner's module and method and stores it on the owner,
 * so the callback reads the result from that same field. When the task succeeds with a
 * ListPageData that holds at least one page, the first page's name, submit module and method, the
 * tab list and its attributes become arguments for a FormFragment. That fragment replaces the
 * realtabcontent container and goes on the back stack. A failed task or an empty page list leaves
 * the screen as it is.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.parser.ListPageData;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import jaltetix.mobilegip.hylib_mhu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSubmitClickListener implements View.OnClickListener {

    public final UserInfoFragment owner;

    public FormSubmitClickListener(UserInfoFragment owner_) {
        owner = owner_;
    }

    @Override
    public void onClick(View view) {
        // The task key joins module and method with a colon, so module "A" and method "b" give
        // "A:b".
        owner.libraryCardTask = new LibraryCardTask(owner.getActivity(), null, owner.moduleName+":"+owner.methodName);
        owner.libraryCardTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                if(owner.libraryCardTask.handler != null && owner.libraryCardTask.succeeded) {
                    ListPageData data = (ListPageData)owner.libraryCardTask.handler;
                    //get tabList
                    ArrayList<Map<String, Object>> tabList = data.tabList;
                    //get tabAttr
                    HashMap<String, Object> tabAttributes = data.tabListAttributes;
                    //get page data
                    List<Map<String, String>> pages = data.pages;

                    if(pages!=null && pages.size()!=0){
                        Map<String, String> page = pages.get(0);
                        //get fragment transaction
                        FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
                        //put tabList
                        Bundle bundle = new Bundle();
                        // The first page map must hold name, submitModule and submitMethod; the
                        // action is built in the same "module:method" form used to start the task.
                        bundle.putString("title", page.get("name").toString());
                        bundle.putString("action", page.get("submitModule").toString()+":"+page.get("submitMethod").toString());
                        bundle.putString("name", page.get("name").toString());
                        bundle.putSerializable("tabList", tabList);
                        //put tabAttr
                        bundle.putSerializable("tabListAttributes", tabAttributes);
                        Fragment secondPage = new FormFragment();
                        secondPage.setArguments(bundle);
                        ft.replace(R.id.realtabcontent, secondPage);
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        });
        // The callback is registered before execute, so it is in place when the result arrives.
        owner.libraryCardTask.execute();
    }
}
