/*
 * Shows ranked books in a horizontal RecyclerView. onCreateView sets up a PopularRankAdapter whose
 * listener is the parent BookNavigator, then starts a task for the ranking. When the task
 * succeeds, its rows become both rankItems and the adapter's items. openRankItem later reads that
 * same list by position to open a book's detail through ConstantClass.openTarget.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.core.parser.ListPageData;
import app.ui.list.PopularRankAdapter;
import app.util.ConstantClass;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.ResultCallback;
import jaltetix.mobilegip.hylib_mhu.R;

/**
 * The popular-lending ranking (BookSearchModel:PopularLendRank) as a row of covers inside
 * BookNavigator; a cover opens the book's detail.
 */
public class RankFragment extends Fragment {

    public List<Map<String, Object>> rankItems;
    public PopularRankAdapter adapter;
    public LibraryCardTask rankTask;

    /** Opens the record of the ranked book at position (its marcId, title). */
    public static void openRankItem(RankFragment fragment, int position) {
        // position must be a valid index into rankItems, which stays null until the ranking task
        // succeeds.
        Map<String, Object> item = fragment.rankItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("targetType", "hylib");
        bundle.putString("module", "BookSearchModel");
        bundle.putString("method", "GetBookDetail");
        // An item with marcId 123 gives the action
        // "BookSearchModel:GetBookDetail&parameter=id:123".
        bundle.putString("action", "BookSearchModel:GetBookDetail&parameter=id:" + item.get("marcId"));
        bundle.putString("text", (String) item.get("title"));
        ConstantClass.openTarget(fragment.getActivity(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hylib_rank, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PopularRankAdapter(getActivity());
        // The parent fragment must be a BookNavigator, or this cast throws.
        adapter.listener = (BookNavigator) getParentFragment();
        list.setAdapter(adapter);

        // The ranking is requested with a null session.
        rankTask = new LibraryCardTask(getActivity(), null, "BookSearchModel:PopularLendRank");
        rankTask.callbacks.add(new ResultCallback() {
            @Override
            public void onResult() {
                // A failed task leaves the adapter without items and rankItems as it was.
                if (rankTask.succeeded) {
                    rankItems = ((ListPageData) rankTask.handler).rowItems;
                    adapter.items = rankItems;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The task starts on every onCreateView, so recreating the view loads the ranking again.
        rankTask.execute();
        return view;
    }
}
