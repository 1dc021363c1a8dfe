package app.menu;

import androidx.fragment.app.Fragment;

/**
 * The common base of the screens shown in MainTabActivity's content area.
 */
public class BaseFragment extends Fragment {
}
