package app.absence;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list screen whose rows ArticleItemClickListener can open: its arguments bundle, rows and list
 * theme.
 */
public abstract class AbsenceListHost extends Fragment {
	public android.os.Bundle bundle;
	public ArrayList<Map<String, Object>> articles;
	public List<Map<String, Object>> items;
	public String template;
	public String backgroundColor;
	public String backgroundImage;
}
