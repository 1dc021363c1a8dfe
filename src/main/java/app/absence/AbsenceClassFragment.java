/*
 * Fetches the reader's class absence records as a JSON list and shows each row's semester, class
 * name and date/section in a ListView. onCreate keeps the arguments bundle and the shared
 * UserSession. onCreateView inflates the layout and calls loadAbsences. When "needLogin" is
 * exactly "true" and there is no session id, that call waits until the login dialog's callback
 * fires; otherwise it runs at once. loadAbsences downloads on a background thread through
 * KaohsiungFoodsFragment.readJsonList, then binds the rows on the UI thread and stores them in the
 * inherited items field.
 */
package app.absence;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.core.account.session.UserSession;
import app.ui.list.AbsenceAdapter;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.util.List;
import java.util.Map;

/**
 * The reader's class absences from external_api_absence_class_lp (login first when needLogin).
 */
public class AbsenceClassFragment extends AbsenceListHost {
	public String needLogin;
	public View rootView;
	public UserSession session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		needLogin = bundle.getString("needLogin");
		session = UserSession.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.removeAllViews();
		rootView = inflater.inflate(R.layout.absence_class, container, false);
		MainTabActivity.setTitleText(bundle.getString("text"));
		// Only the exact string "true" asks for login. A null or any other value, or an existing
		// session id, loads directly.
		if (needLogin != null && needLogin.equals("true") && session.getSessionId() == null) {
			ConstantClass.showLoginDialog(getActivity(), new ConstantClass.Callback() {
				@Override
				public void onDone() {
					// Runs after the login dialog finishes, so the url built in loadAbsences reads
					// the user id of the session that just logged in.
					loadAbsences();
				}
			}, false, null);
		} else {
			loadAbsences();
		}
		return rootView;
	}

	public void loadAbsences() {
		final String url = ConstantClass.absenceClassApi + session.userId;
		new AsyncTask<Void, Void, List<Map<String, Object>>>() {
			@Override
			protected List<Map<String, Object>> doInBackground(Void... voids) {
				// readJsonList returns an empty list rather than throwing on any failure, so a
				// failed download shows an empty list.
				return KaohsiungFoodsFragment.readJsonList(url);
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				// Runs on the UI thread, where rootView has already been returned from
				// onCreateView and holds the list view.
				items = result;
				ListView listView = (ListView) rootView.findViewById(R.id.absence_class_listview);
				listView.setAdapter(new AbsenceAdapter(getActivity(), items, R.layout.absenceclass_simpleadapter,
						new String[]{"semester", "className", "dateAndSection"},
						new int[]{R.id.semaster, R.id.classsName, R.id.date_and_section}));
			}
		}.execute();
	}
}
