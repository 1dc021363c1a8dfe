/*
 * Handles taps on the IndexPage grid: shows the page's progress bar and starts MainTabActivity
 * with the tapped item's "id" and position. The id is read from page.gridItems at the tapped
 * position, so gridItems must follow the grid adapter's order.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jaltetix.phone.gip.IndexPage;
import jaltetix.phone.gip.MainTabActivity;

public class IndexPageItemClickListener implements AdapterView.OnItemClickListener {
	public final IndexPage page;

	public IndexPageItemClickListener(IndexPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// GridView點擊事件
		page.progressBar.setVisibility(View.VISIBLE);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The cast requires the "id" value to be a String or null; any other type throws
		// ClassCastException.
		bundle.putString("id", (String) page.gridItems.get(position).get("id"));

		bundle.putInt("position", position);
		intent.putExtras(bundle);
		intent.setClass(page, MainTabActivity.class);
		page.startActivity(intent);
	}

}
