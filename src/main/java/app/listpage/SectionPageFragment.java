/*
 * Fragment that shows an article's title in a centred black text view sized by the width and
 * height fields, and on a tap opens the article through ConstantClass.openTarget. width, height
 * and article are plain fields, so they have to be set before the view is created.
 */
package app.listpage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.absence.ArticleListParser.Article;
import app.util.ConstantClass;

/**
 * One page of a section pager: the article's title, sized width x height; a tap opens the
 * article's target.
 */
public class SectionPageFragment extends Fragment {
	public int width;
	public int height;
	public Article article;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setTextColor(Color.BLACK);
		// With no article the page is a blank view with no click handler.
		if (article != null) {
			view.setText(article.fields.get("title"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("targetType", article.targetType);
					bundle.putString("targetId", article.targetId);
					// Article fields are copied after targetType and targetId, so a field with
					// either name overrides them.
					for (java.util.Map.Entry<String, String> entry : article.fields.entrySet()) {
						bundle.putString(entry.getKey(), entry.getValue());
					}
					ConstantClass.openTarget(getActivity(), bundle);
				}
			});
		}
		return view;
	}
}
