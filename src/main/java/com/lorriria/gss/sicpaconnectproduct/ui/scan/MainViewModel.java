/*
 * Builds the bottom-navigation tabs and their fragments from the tab_order string array, and
 * tracks each screen's position and title. initConfigurableScreen must run first, because it sets
 * the realm and creates the list and map that every other method reads. Each recognised tab name
 * adds a menu item, adds a fragment to mScreenList, and puts a DynamicScreen in mDynamicScreenMap
 * keyed by the fragment's simple class name. List index and map position stay aligned while those
 * names are unique. updateFragment later swaps the scan slot without changing its position or
 * title, and the realm is closed when the model is cleared.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.DynamicScreen;
import com.lorriria.gss.sicpaconnectproduct.ui.information.InformationFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.productHistory.UserActivityHistoryFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.report.ReportFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainViewModel extends ViewModel {

    private Realm mRealm; // Exists as long as MainViewModel exists
    /**
     * Keyed by fragment simple class name; each value holds that tab's position and title.
     */
    private HashMap<String, DynamicScreen> mDynamicScreenMap;
    private ArrayList<Fragment> mScreenList;

    public void initConfigurableScreen(Menu menu) {
        BaseApplication.getInstance().setRealmTestInstance(Realm.getDefaultInstance());
        mRealm = BaseApplication.getInstance().getRealmInstance();

        mScreenList = new ArrayList<>();
        mDynamicScreenMap = new HashMap<>();

        // Names in tab_order that match no case in addingTab add nothing, so they leave no gap in
        // ids or positions.
        String[] tab_order = BaseApplication.getInstance().getResources().getStringArray(R.array.tab_order);
        for (int i=0; i<tab_order.length ; i++) {
            addingTab(tab_order[i], menu);
        }
    }

    private void addingTab(String tabName, Menu menu) {
        List<String> tabList = Arrays.asList(BaseApplication.getInstance().getResources().getStringArray(R.array.tab_order));

        switch (tabName) {
            case "scan":

                // Scan Fragment
                if (BaseApplication.getInstance().getResources().getBoolean(R.bool.scan_selector_enabled)) {
                    // Both branches add the same scan menu item; only the fragment differs,
                    // ScanSelectorFragment when scan_selector_enabled is true, otherwise
                    // DefaultBlankFragment. Menu id and order are menu.size()+1, counted from 1,
                    // while the DynamicScreen position is the map size before insertion, counted
                    // from 0. Example: order scan, report gives ids 1 and 2 and positions 0 and 1.
                    menu.add(0, menu.size()+1, menu.size()+1, BaseApplication.getInstance().getString(R.string.title_scan)).setIcon(R.drawable.scan_tab_selector);
                    mScreenList.add(ScanSelectorFragment.newInstance());
                    mDynamicScreenMap.put(ScanSelectorFragment.CLASSNAME, new DynamicScreen(mDynamicScreenMap.size(), BaseApplication.getInstance().getString(R.string.title_scan)));
                } else {
                    menu.add(0, menu.size()+1, menu.size()+1, BaseApplication.getInstance().getString(R.string.title_scan)).setIcon(R.drawable.scan_tab_selector);
                    mScreenList.add(DefaultBlankFragment.newInstance());
                    mDynamicScreenMap.put(DefaultBlankFragment.CLASSNAME, new DynamicScreen(mDynamicScreenMap.size(), BaseApplication.getInstance().getString(R.string.title_scan)));
                }
                break;

            case "report":

                // Report Fragment
                if (tabList.contains("report")) {
                    menu.add(0, menu.size()+1, menu.size()+1, BaseApplication.getInstance().getString(R.string.title_report)).setIcon(R.drawable.report_tab_selector);
                    mScreenList.add(ReportFragment.newInstance());
                    // The report tab's screen title comes from report_a_problem_title, not from
                    // the menu label title_report.
                    mDynamicScreenMap.put(ReportFragment.CLASSNAME, new DynamicScreen(mDynamicScreenMap.size(), BaseApplication.getInstance().getString(R.string.report_a_problem_title)));
                }
                break;

            case "info":

                // Info Fragment
                if (tabList.contains("info")) {
                    menu.add(0, menu.size()+1, menu.size()+1, BaseApplication.getInstance().getString(R.string.title_info)).setIcon(R.drawable.info_tab_selector);
                    mScreenList.add(InformationFragment.newInstance());
                    mDynamicScreenMap.put(InformationFragment.CLASSNAME, new DynamicScreen(mDynamicScreenMap.size(), BaseApplication.getInstance().getString(R.string.title_info)));
                }
                break;

            case "activity":

                // Activity Fragment
                if (tabList.contains("activity")) {
                    menu.add(0, menu.size()+1, menu.size()+1, BaseApplication.getInstance().getString(R.string.title_activity)).setIcon(R.drawable.activity_history_tab_selector);
                    mScreenList.add(UserActivityHistoryFragment.newInstance());
                    mDynamicScreenMap.put(UserActivityHistoryFragment.CLASSNAME, new DynamicScreen(mDynamicScreenMap.size(), BaseApplication.getInstance().getString(R.string.title_activity)));
                }
                break;
        }
    }

    /**
     * Every slot holding a DefaultBlankFragment, ScanSelectorFragment or ScanFragment is replaced
     * by fragment, and its map entry moves to the new class name with the same position and title.
     * Example: replacing DefaultBlankFragment with ScanFragment re-keys its DynamicScreen under
     * ScanFragment and drops the old key.
     */
    public void updateFragment(Fragment fragment) {
        for (int i =0; i<mScreenList.size(); i++){
            if (mScreenList.get(i) instanceof DefaultBlankFragment || mScreenList.get(i) instanceof ScanSelectorFragment || mScreenList.get(i) instanceof ScanFragment) {
                String className = mScreenList.get(i).getClass().getSimpleName();
                mScreenList.set(i, fragment);
                // If the new fragment has the same class as the old one, the entry is kept as is.
                mDynamicScreenMap.put(fragment.getClass().getSimpleName(), mDynamicScreenMap.get(className));
                if (!className.equals(fragment.getClass().getSimpleName())) mDynamicScreenMap.remove(className);
            }
        }
    }

    public ArrayList<Fragment> getScreenList(){
        return mScreenList;
    }

    public HashMap<String, DynamicScreen> getDynamicScreenMap(){
        return mDynamicScreenMap;
    }

    /**
     * Throws NullPointerException when screen is not a key, for example a class name that was
     * never added or was replaced by updateFragment.
     */
    public int getDynamicScreenPosition(String screen) {
        return mDynamicScreenMap.get(screen).getPosition();
    }

    /**
     * Looks up the title by the class name of the fragment at position, so it relies on
     * updateFragment keeping the map in step with the list.
     */
    public String getScreenTitle(int position) {
        return mDynamicScreenMap.get(mScreenList.get(position).getClass().getSimpleName()).getScreenTitle();
    }

    public Realm getRealm() { return mRealm; }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Delegates to onDestroy so the realm is closed when the ViewModel is discarded.
        onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (mRealm != null) {
            mRealm.close();
        }
    }

}
