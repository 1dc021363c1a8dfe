/*
 * Shows a list of link names in rows of the adapter_books_hyperlink layout, each underlined and
 * next to an icon chosen by its position. The holder is kept in the row's tag, so a recycled row
 * is told apart from a new one.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltetix.mobilegip.hylib_mhu.R;

import java.util.List;

public class HyperlinkAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<String> items;

	public class HyperlinkViewHolder{
		public TextView linkName;
		public ImageView linkImage;
	}
	
	public HyperlinkAdapter(Context con, List<String> listItem){
        this.items = listItem;
        inflater = LayoutInflater.from(con);  
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the string, so callers get back the same int
		// they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HyperlinkViewHolder holder;
		if(v == null){
			v = inflater.inflate(R.layout.adapter_books_hyperlink, null);
			holder = new HyperlinkViewHolder();
			v.setTag(holder);
		}else{
			holder = (HyperlinkViewHolder)v.getTag();
		}
		holder.linkImage = (ImageView)v.findViewById(R.id.image_link);
		
		// Only positions 0, 1 and 2 get an icon here; for later positions the code sets no icon.
		if(position == 0){
			holder.linkImage.setImageResource(R.drawable.icon);
		}else if(position == 1){
			holder.linkImage.setImageResource(R.drawable.link_logo2);
		}else if(position == 2){
			holder.linkImage.setImageResource(R.drawable.link_logo3);
		}
		
		holder.linkName = (TextView)v.findViewById(R.id.hyperlinkName);
		holder.linkName.setText(items.get(position));
		// setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
		// turned back on after it; swapping these two lines would lose it.
		holder.linkName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.linkName.getPaint().setAntiAlias(true);
		return v;
	}

}
