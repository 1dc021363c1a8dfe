/*
 * Shows the entries under one menu node as a two-level list that always stays expanded. onCreate
 * reads the node id and title from the arguments. onCreateView loads the menu XML, finds every
 * "Node" element with that id, and turns each element child into a group header and each
 * grandchild element into a row. The two lists go to ExpandableMenuAdapter. Groups are expanded at
 * once and expanded again whenever they collapse. Child taps are reported as unhandled.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import app.util.ConstantClass;
import app.util.MenuXmlLoader;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuGroupFragment extends Fragment{
    /**
     * This field is static, so the latest parsed root is shared by all instances of this class,
     * and each onCreateView overwrites it.
     */
    public static Element menuDoc;
    
    public MenuXmlLoader config;
    public NodeList nodes;

    public String menuId;
    public String title;
    
    public View rootView = null;
    
	/**
	 * The two lists stay aligned: childItems.get(i) holds the rows of the group at
	 * groupItems.get(i), and ExpandableMenuAdapter relies on this.
	 */
	public List<Map<String, String>> groupItems = new ArrayList<Map<String,String>>();
	public List<List<Map<String, String>>> childItems = new ArrayList<List<Map<String,String>>>();

    public MenuGroupFragment()
    {
        new Bundle();
        new HashMap<String, String>();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ConstantClass.logDebug("MenuTypeGroup", "onCreate");
        Bundle bundle = getArguments();


        // The arguments must be present; a null bundle throws here. The id read here selects the
        // Node later.
        menuId = bundle.getString("id");

        title = bundle.getString("text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        // container is used without a null check, so this fragment must be added to a parent view.
        // The old children are removed before inflating.
        container.removeAllViews();
        rootView = inflater.inflate(R.layout.expandlist, container, false);
        // The lists are fields: a view rebuilt after a back press starts them again.
        groupItems.clear();
        childItems.clear();
        
        config = MenuXmlLoader.getInstance();
        MenuGroupFragment.menuDoc = config.getXmlRoot(getActivity());
        nodes = MenuGroupFragment.menuDoc.getElementsByTagName("Node");
        
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) nodes.item(i);
                String id = element.getAttribute("id");
                
                // The id must match exactly. If several Node elements share it, their groups are
                // appended in document order. If none match, the list is empty.
                if (id.equals(menuId)) 
                {
                    NodeList subNodes = element.getChildNodes();
                    for (int j = 0; j < subNodes.getLength(); j++)
                    {
                        // Only element children count. Whitespace text and comments between tags
                        // are skipped, so positions follow element order alone.
                        if (subNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element subElement = (Element) subNodes.item(j);
                            Map<String, String> curGroupMap = new HashMap<String, String>();
                            // A group with no "text" attribute shows an empty label rather than
                            // null.
                            String groupName = subElement.getAttribute("text");
                            curGroupMap.put("group", groupName);
                            groupItems.add(curGroupMap);
                            
                            
                            NodeList rowNodes = subElement.getChildNodes();
                            List<Map<String, String>>  children = new ArrayList<Map<String, String>>();
                            for (int k = 0; k < rowNodes.getLength(); k++)
                            {
                                if (rowNodes.item(k).getNodeType() == Node.ELEMENT_NODE)
                                {
                                    Element rowElement = (Element) rowNodes.item(k);

                                    Map<String, String> curChildMap = new HashMap<String, String>();

                                    String childName = rowElement.getAttribute("text");
                                    curChildMap.put("child", childName);
                                    children.add(curChildMap);
                                }
                            }//end of for
                            // The row list is added even when it is empty, which keeps both lists
                            // the same length.
                            childItems.add(children);
                        }
                    }//end of for
                }
            }
        }//end of for
       
        ExpandableListView mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.mExpandableListView);
        
        ExpandableMenuAdapter mAdapter = new ExpandableMenuAdapter(getActivity(), groupItems, childItems);

        mExpandableListView.setAdapter(mAdapter);
        // With the indicator removed and every group kept open, there is no arrow and no way to
        // hide rows.
        mExpandableListView.setGroupIndicator(null);      

        //展开所有group,使没有indicator圖示
          for(int i = 0, count = mAdapter.getGroupCount(); i < count; i++){
              mExpandableListView.expandGroup(i);
          }
        
        // The same group is expanded again right away, so a tap on a header has no lasting effect.
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
            @Override
            public void onGroupCollapse(int groupPosition){
                // 在此做group收縮事件要進行的動作
                mExpandableListView.expandGroup(groupPosition);
            }
        });


        // Returning false marks the click as unhandled; nothing is opened from a row here.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        
        MainTabActivity.setTitleText(title);
        return rootView;
    }
}
