/*
 * Lays out the element children of one menu Node as a three-column grid of icon buttons with
 * captions, placing each view by absolute margins in a RelativeLayout. Tapping an icon either
 * opens its target through ConstantClass or, for targetType "tel", asks for confirmation and hands
 * off to callListener. callListener dials through dialPhone when phone permissions are already
 * granted, or when the OS predates runtime permissions. Otherwise it launches permissionLauncher,
 * whose result goes to PermissionResultCallback.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.net.PermissionHelper;
import app.util.ConstantClass;

import jaltetix.mobilegip.hylib_mhu.R;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuGridFragment extends Fragment {

	public Node menuNode;
	public String phoneNumber;
	public DialogInterface.OnClickListener callListener;
	public PermissionHelper permissionHelper;
	/**
	 * Registering in a field initializer creates the launcher at construction, before the fragment
	 * is created, as androidx requires.
	 */
	public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			new PermissionResultCallback(this));
	
	public MenuGridFragment() {
	}

	@SuppressLint("ValidFragment")
	public MenuGridFragment(Node node) {
		menuNode = node;
		setRetainInstance(false);
		callListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both dialog buttons use this listener; any button but the positive one falls
                // through and does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                	String[] phonePermissions = ConstantClass.phonePermissions;
                	boolean hasPermissions = false;
            		// 判斷 Android Runtime 版本
            		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            			// 取得權限狀態
            			permissionHelper = new PermissionHelper(
            					MenuGridFragment.this.getActivity(), MenuGridFragment.this);

            			if (permissionHelper.hasPermissions(phonePermissions)) {
            				hasPermissions = true;
            			}
            			else if (permissionHelper.shouldShowRationale(phonePermissions)) {
            				// 沒有權限，但顯示提示訊息過，再重新要求
            				permissionLauncher.launch(phonePermissions);
            			}
            			else {
            				// 沒有權限，要求授權
            				permissionLauncher.launch(phonePermissions);
            			}
            		} else {
            			// 非 Android Runtime，直接回傳有權限
            			hasPermissions = true;
            		}
            		
            		if(hasPermissions) {
            			dialPhone();
            		}
                }
            }
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mp_frame_container, container, false);
		
		NodeList nodes = menuNode.getChildNodes();
		// Each column is a third of the screen; e.g. a 1080-pixel screen gives cellWidth 360 and
		// padding 72, so row 0 starts 72 pixels down and row 1 at 432.
		final int cellWidth = ConstantClass.screenWidth / 3;
		double density = this.getResources().getDisplayMetrics().density;
		int padding = (int) (cellWidth/5.0); 
		int top = 0;
		RelativeLayout containerLayout = (RelativeLayout) rootView.findViewById(R.id.menuItemContainer);
		for (int i = 0,cc=0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// cc counts element children only, so text nodes between elements do not shift the
				// grid; top moves to the next row before the 4th, 7th, ... element.
				if (cc>0 && (cc % 3==0))
					top ++;
				Element elem = (Element) node;
				
				String text = elem.getAttribute("text");
				String icon = elem.getAttribute("icon");
				int ns_top = top*cellWidth+padding;
				
				double scale = 0.7;
				if (icon.length() > 0) {
					ImageButton img = new ImageButton(getActivity());
					Drawable d=null;
					try {
						d = ConstantClass.loadDrawable(getActivity(), icon);
						BitmapDrawable bitmapDrawable = (BitmapDrawable)d;		
						Bitmap bitmap = bitmapDrawable.getBitmap();						
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						
						img.setBackgroundDrawable(d);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);											
						
						// E.g. with cellWidth 360 and density 2, a 600-pixel icon gives 300, above
						// 252, so it is drawn 252 wide with its height scaled by the same ratio; a
						// value under 144 gives a width of 216; otherwise the icon keeps its pixel
						// size.
						if ((width/density) > cellWidth*0.7){//Image too large
							lp.width = (int)(cellWidth*scale);
							lp.height = (int)(cellWidth*scale/width*height);
						}else if((width/density)<cellWidth*0.4){//Image too small
							lp.width = (int)(cellWidth*0.6);
							lp.height = (int)(cellWidth*0.6/width*height);
						}else{//正常大小
							lp.width = width;
							lp.height = height;
						}
						
						// Centers the icon in its column: for column 0 and width 252 the left
						// margin is (360-252)/2 = 54.
						lp.leftMargin = cc%3 * cellWidth + (cellWidth - lp.width)/2;
						lp.topMargin = ns_top;
						img.setLayoutParams(lp);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setTag(elem);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The element travels on the view's tag, so this one listener
								// reads the attributes of whichever icon was tapped.
								Element elem = (Element) v.getTag();
								
								if (elem.getAttribute("targetType") != null
										&& elem.getAttribute("targetType")
												.equalsIgnoreCase("tel")) {
									if (elem.getAttribute("targetTel") != null) {
										// The number is kept on the fragment because callListener,
										// and later dialPhone, read it from there.
										MenuGridFragment.this.phoneNumber = elem
												.getAttribute("targetTel");
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"確定要撥打電話到"
																+ MenuGridFragment.this.phoneNumber
																+ "嗎？")
												.setPositiveButton("是",
														callListener)
												.setNegativeButton("否",
														callListener).show();
									}
								} else {
									
									Bundle bd = new Bundle();
									// Non-phone targets are opened from the element's attributes
									// copied into a Bundle.
									ConstantClass.readMenuAttributes(bd, elem);
									ConstantClass.openTarget(getActivity(), bd);

								}
							}
						});
						containerLayout.addView(img);
						// the caption goes below the icon
						ns_top += lp.height + 10;
					} catch (Exception e) {
					}
				}
				
				// Every element gets a caption, with or without an icon; without one it sits at
				// the row's top offset.
				TextView t = new TextView(getActivity());
				t.setMaxLines(2);
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = ns_top;
				// The caption spans the middle 90% of its column, inset by 5% on the left.
				lp.leftMargin = (int) (cc%3 * cellWidth + 0.05*cellWidth);
				lp.width = (int) (0.9*cellWidth);
				t.setGravity(Gravity.CENTER);
				t.setLayoutParams(lp);
				t.setText(text);
				containerLayout.addView(t);
				
				cc++;
			}
		}
		return rootView;
	}
	

	public final void dialPhone() {
		// '#' becomes ',' and dashes are dropped, e.g. "02-1234#5" dials "021234,5".
		String phoneNo = phoneNumber.replace("#", ",").replace("-", "");
		String uriString = "tel:" + phoneNo; 

		// ACTION_CALL starts the call directly instead of opening the dialer, and needs the call
		// permission checked in callListener.
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uriString));
		getActivity().startActivity(i);
	}

}
