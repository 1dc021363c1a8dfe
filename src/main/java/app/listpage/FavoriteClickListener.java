/*
 * Toggles the current target in the saved favorites when the favorite star is tapped. The
 * fragment's actionItems are scanned for the first item whose type is myFavorite. That item's
 * NodeType names an entry in the MyFavorites preferences file, which holds one JSON object keyed
 * by target id. If the fragment's targetId is already a key it is removed; otherwise a new entry
 * is stored under it, built from the item's properties, the target type and id, and the fragment's
 * string arguments. The object is then written back, a tracking event is sent, and the star image
 * is switched to match.
 */
package app.listpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import jaltetix.mobilegip.hylib_mhu.R;

import app.util.TrackerManager;
import common.text.StringHelper;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// this class handles the click operation on My Favorite star
public class FavoriteClickListener implements View.OnClickListener
{
	/**
	 * All the state used on a click comes from this fragment: actionItems, targetId, targetType,
	 * trackingParams, context, arguments and the star button.
	 */
	public final HtmlTargetFragment fragment;

	public FavoriteClickListener(HtmlTargetFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public void onClick(View arg0)
    {
		if (fragment.actionItems==null)
        	return;

        for (int i=0; i<fragment.actionItems.size(); i++)
        {
            Map<?,?> item = fragment.actionItems.get(i);
            // Every item must carry a type key, since its value is compared without a null check;
            // only the first myFavorite item is handled, because the break below ends the scan.
            if (item.get("type").equals("myFavorite"))
            {
				// action name of the first favorite action item
				String trackingActionName = null;
				for (int j=0; j<fragment.actionItems.size(); j++)
				{
					Map<?,?> actionItem = fragment.actionItems.get(j);
					if (actionItem.get("type").equals("myFavorite"))
					{
						// The first myFavorite item is the same one the outer loop stopped on, so
						// the event name comes from its ActionName, which must be present.
						trackingActionName = actionItem.get("ActionName").toString();
						break;
					}
				}

                 // add to or remove from my favorite group
                if (item.containsKey("NodeType"))
                {
                    final String nodeType = (String)item.get("NodeType");
                    SharedPreferences favorites = fragment.context.getSharedPreferences("MyFavorites", Context.MODE_PRIVATE);
                    JSONObject favorite;
                    // A missing entry and an entry that fails to parse both start from an empty
                    // object; in the second case the unreadable text is overwritten when the
                    // object is saved below.
                    String listStr = favorites.getString(nodeType, null);
                    if (listStr == null)
                    {
                        // list is not existed
                        favorite = new JSONObject();
                    }
                    else
                    {
                        try
                        {
                            favorite = new JSONObject(listStr);
                        }
                        catch (Exception e)
                        {
                            favorite = new JSONObject();
                        }
                    }

                    // if already exists, remove it
                    boolean isAdd = false;
                    // Example: with {"42":{...}} stored and targetId 42 the key is removed, giving
                    // {}; a second click adds it back, so repeated clicks toggle the favorite.
                    if (favorite.has(fragment.targetId))
                    {
                        // A removal is tracked under the same action name with a suffix marking it
                        // as a removal.
                        favorite.remove(fragment.targetId);
                        // tracking
        				if (trackingActionName!=null)
        				{
        					// special action for adding/removing item to favorite
        					TrackerManager.trackEvent( StringHelper.concat("CP_Action_", trackingActionName, "(取消收藏)"), fragment.trackingParams);
        				}
                    }
                    else
                    {
                        JSONObject newEntry = new JSONObject();
                        // copy List Item properties
                        Set<?> entrySet = item.entrySet();
                        for (Object anEntrySet : entrySet) {
                            Map.Entry<?, ?> oItem = (Map.Entry<?, ?>) anEntrySet;
                            String oKey = oItem.getKey().toString();
                            // Every value in the item must be a String; the cast sits outside the
                            // try, so another type throws out of onClick.
                            String oVal = (String) oItem.getValue();
                            try {
                                newEntry.put(oKey, oVal);
                            } catch (Exception e) {
                                // MARK: we shouldn't reach here
                            }
                        }
                        // copy current arguments
                        try
                        {
                            newEntry.put("targetType", fragment.targetType);
                            newEntry.put("targetId", fragment.targetId);
                            Bundle myArg = fragment.getArguments();
                            // Arguments are copied after targetType and targetId, so an argument
                            // with the same key overwrites them in the stored entry.
                            for (String key : myArg.keySet()) {
                                newEntry.put(key, myArg.getString(key));
                            }
                        } catch (Exception e) {
                            // MARK: we shouldn't reach here too
                        }

                        // add it
                        try {
                            favorite.put(fragment.targetId, newEntry);
                            // tracking
			                if (trackingActionName!=null)
			                {
			                	// special action for adding/removing item to favorite
			                	TrackerManager.trackEvent("CP_Action_" + trackingActionName, fragment.trackingParams);
			                }
			                // isAdd becomes true only once the put succeeds; it picks the star
			                // image below, so a failed put leaves the plain star showing.
			                isAdd = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }

                    // save it
                    try
                    {
                        SharedPreferences.Editor editor = favorites.edit();
                        editor.putString(nodeType, favorite.toString());
                        // commit writes to storage synchronously before the icon is changed.
                        editor.commit();

                        // update my favorite icon
                        if (fragment.favoriteBtn!=null)
                        {
                        	fragment.favoriteBtn.setImageDrawable(fragment.context.getResources().getDrawable(isAdd?R.drawable.btn_favorite_added:R.drawable.btn_favorite));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Without a NodeType nothing is stored, but the scan still stops at this first
                // favorite item.
                break;
            }
        }
	}
}
