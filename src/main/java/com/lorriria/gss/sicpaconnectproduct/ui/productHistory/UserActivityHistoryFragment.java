/*
 * Shows the user's activity history from Realm: a header grid of per-type counts and a list of
 * activities below it. Tapping a header cell re-queries Realm for that type and refills the list
 * adapter. A sticky HistoryEvent resets the list to all activities and refreshes the counts.
 * EventBus delivery runs only between onStart and onStop, and since onStart follows onCreateView,
 * both adapters exist before any event arrives.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.productHistory;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivityType;
import com.lorriria.gss.sicpaconnectproduct.databinding.FragmentProductHistoryBinding;
import com.lorriria.gss.sicpaconnectproduct.event.HistoryEvent;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment listing the user's activity history.
 */
public class UserActivityHistoryFragment extends Fragment {
    private FragmentProductHistoryBinding binding;
    private ProductAdapter mAdapter;
    private Realm mRealm;
    public static final String CLASSNAME = "UserActivityHistoryFragment";
    private RealmResults<UserActivity> mResults;
    private CustomHeaderAdapter mHeaderAdapter;

    public UserActivityHistoryFragment() {
    }

    public static UserActivityHistoryFragment newInstance() {
        return new UserActivityHistoryFragment();
    }

    /**
     * Maps a header label back to a query; any label not matched, which among the four is the
     * report label, selects reports. The header counts are not recomputed here.
     */
    updateScreenListener screenListener = new updateScreenListener() {
        @Override
        public void setType(String type) {
            if (type.equals(getString(R.string.all_item))) {
                mResults = RealmHelper.queryAllProduct(mRealm);
            } else if (type.equals(getString(R.string.valid_scan))) {
                mResults = RealmHelper.queryAllProductByStatus(mRealm, UserActivityType.ValidScan.toString());
            } else if (type.equals(getString(R.string.scan_error))) {
                mResults = RealmHelper.queryAllProductByStatus(mRealm, UserActivityType.InvalidScan.toString());
            } else {
                mResults = RealmHelper.queryAllProductByStatus(mRealm, UserActivityType.Report.toString());
            }
            Log.d("TEST", "setType: updateScreenListener ");
            // clear does not notify; addAll then notifies the RecyclerView once.
            mAdapter.clear();
            mAdapter.addAll(getArrayList(mResults));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentProductHistoryBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // Requires the host to be MainActivity and uses its Realm instance for every query in this
        // fragment.
        mRealm = ((MainActivity) getActivity()).getRealm();
        // Counts are computed before the header adapter is built, in the index order its labels
        // expect.
        long[] totalTypeArr = queryTotalTypeActivity();

        mHeaderAdapter = new CustomHeaderAdapter(getActivity(), totalTypeArr, screenListener);
        binding.headerGV.setAdapter(mHeaderAdapter);

        binding.headerGV.setClipToPadding(false);
        // setPadding takes pixels, so this is 20 px per side, and clipToPadding false lets cells
        // draw into that padding.
        binding.headerGV.setPadding(20, 20, 20, 20);

        mResults = RealmHelper.queryAllProduct(mRealm);
        mAdapter = new ProductAdapter(getArrayList(mResults));
        binding.rv.setAdapter(mAdapter);
        binding.rv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        return view;
    }

    // This method will be called when a HistoryEvent is posted
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HistoryEvent event) {
        mResults = RealmHelper.queryAllProduct(mRealm);
        mAdapter.clear();
        mAdapter.addAll(getArrayList(mResults));
        mHeaderAdapter.setTotalTypeArr(queryTotalTypeActivity());
        // Removing the sticky event after handling keeps the next onStart registration from
        // delivering it again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Notifies the fragment when a header type is selected in the adapter.
     */
    interface updateScreenListener {
        void setType(String type);
    }

    /**
     * Gathers the query results into a new standalone RealmList, so later clear and addAll calls
     * act on that list rather than on the results.
     */
    public RealmList<UserActivity> getArrayList(RealmResults<UserActivity> results) {
        RealmList<UserActivity> activityRealmList = new RealmList<>();
        activityRealmList.addAll(results);
        return activityRealmList;
    }

    private long[] queryTotalTypeActivity() {
        // The order must match the header labels: all, scan error (InvalidScan), valid scan,
        // report.
        long[] arr = new long[4];
        arr[0] = RealmHelper.totalAllProduct(mRealm);
        arr[1] = RealmHelper.totalProductCountByStatus(mRealm, UserActivityType.InvalidScan.toString());
        arr[2] = RealmHelper.totalProductCountByStatus(mRealm, UserActivityType.ValidScan.toString());
        arr[3] = RealmHelper.totalProductCountByStatus(mRealm, UserActivityType.Report.toString());
        return arr;
    }
}
