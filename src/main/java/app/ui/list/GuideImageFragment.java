package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Shows one guide image chosen by pageIndex, which is kept in the saved state so that a fragment
 * the system recreates shows the same page. The package name comes from the host activity.
 */
public class GuideImageFragment extends Fragment{
	public int pageIndex = 1;
	public ViewGroup rootView;
	public Context context;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			pageIndex = savedInstanceState.getInt("pageIndex", pageIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageIndex", pageIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.single_image_layout, container, false);
		String 	assets_prefix = "drawable/start_guide_",
				assets_file_name = assets_prefix + (pageIndex >= 10 ? pageIndex : "0" + pageIndex);
		int imageResId = getResources().getIdentifier(assets_file_name, null, requireContext().getPackageName());
		// getIdentifier returns 0 when no such drawable exists, and the image view then stays as
		// inflated.
		if (imageResId != 0) {		    
		    Drawable drawable = this.getResources().getDrawable(imageResId);
		    ImageView 	imageView = (ImageView)rootView.findViewById(R.id.img_guide_page);		        
	        imageView.setImageDrawable(drawable);
		}
		return rootView;
	}
}
