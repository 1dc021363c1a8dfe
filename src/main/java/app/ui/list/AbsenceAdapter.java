package app.ui.list;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Three-line rows (semester, class, date and section / or a message's id, time, text).
 */
public class AbsenceAdapter extends SimpleAdapter {

    public AbsenceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
