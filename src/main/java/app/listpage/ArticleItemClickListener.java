/*
 * Handles taps on article rows in the two-level list page. It looks up the tapped article in the
 * fragment's selected category and acts on the article's target type. A "cp" target becomes a
 * Bundle holding the target type and id. A "hylibForm" target that has both module and method
 * attributes pushes a FormFragment onto the back stack, with its action set to "module:method".
 * Any Bundle built this way also gets all the article's fields and is passed to
 * ConstantClass.openTarget. Other target types are only logged.
 */
package app.listpage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.absence.ArticleListParser.Article;
import app.account.ui.FormFragment;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.Map;

public class ArticleItemClickListener implements AdapterView.OnItemClickListener {

    public final TwoLevelsListFragment fragment;

    public ArticleItemClickListener(TwoLevelsListFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position indexes the list returned by getArticles(selectedCategory), so it matches
        // the shown rows only while the adapter's rows come from that same call, as the search
        // watcher and the tab buttons arrange.
        Article clicked = fragment.pageData.getArticles(fragment.selectedCategory).get(position);
        String targetId = clicked.targetId;
        Bundle bundle = null;
        // The comparison ignores case, so "CP" and "Cp" match as well.
        if( clicked.targetType.equalsIgnoreCase("cp") ) {
            bundle = new Bundle();
            bundle.putString("targetType", "cp");
            bundle.putString("targetId", targetId);
        } else if( clicked.targetType.equalsIgnoreCase("hylibForm") ) {
			Map<String, String> attributes = clicked.attributes;
			for(Map.Entry<String, String> entry : attributes.entrySet()) {
				ConstantClass.logDebug("TargetTypeTwoLevelsLP", "hylibform with " + entry.getKey().toString() + ":" + entry.getValue().toString());
            }
			// If either key is missing, bundle stays null and the tap only produces the debug log
			// lines. For example, module "vote" with method "list" gives the action "vote:list".
			if(attributes.containsKey("module") && attributes.containsKey("method")){
				String method = clicked.attributes.get("module") + ":" + clicked.attributes.get("method");
                FragmentTransaction transaction1 = this.fragment.getActivity().getSupportFragmentManager()
		    			.beginTransaction();
                bundle = new Bundle();
                bundle.putString("title","票選活動");
                bundle.putString("action", method);
                bundle.putString("name", "票選活動");
                Fragment currentFragment = new FormFragment();
                currentFragment.setArguments(bundle);
                transaction1.replace(R.id.realtabcontent, currentFragment);
                transaction1.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Adding to the back stack lets Back return from the form to this list.
                transaction1.addToBackStack(null);
                transaction1.commit();
                
            }
        } else {
        	ConstantClass.logDebug("TargetTypeTwoLevelsLP", "article.targetType = " + clicked.targetType);
        }
        // The fields are copied after the type-specific keys, so a field named "targetType" or
        // "targetId" replaces the value set above.
        if( bundle != null ) {
	        for (Map.Entry<String,String> entry : clicked.fields.entrySet()) {
	        	bundle.putString(entry.getKey().toString(), entry.getValue().toString());
	        }
	        ConstantClass.openTarget(this.fragment.getActivity(), bundle);
        }
    }
}
