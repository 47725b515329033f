/*
 * Checks the activity-history tab of the main screen. Four UserActivity rows (three scans, one
 * report) across three months are written to Realm. MainActivity is opened after the
 * product-selection config it needs has been stored, and the bottom navigation is switched to the
 * tab titled title_activity. The test then checks newest-first order, month headers, the totals
 * grid, filtering by a tapped total, and a refresh when a sticky HistoryEvent is posted after
 * another row is stored.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.productHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.database.Report;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.event.HistoryEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequest;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;
import com.lorriria.gss.sicpaconnectproduct.utils.DateUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import io.realm.Realm;
import io.realm.RealmList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserActivityHistoryFragmentTest {

    /**
     * month is zero-based, as in Calendar.JANUARY. The time is set to noon so the day stays the
     * same in any time zone. Milliseconds keep the clock's current value, which does not affect
     * month grouping.
     */
    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A scan whose icon type is GENUINE only for status VALID and FAKE for anything else. It gets
     * an empty field list so binding its row has a list to read.
     */
    private static UserActivity scan(String hrc, String status, long epochTime) {
        ProductVerification product = new ProductVerification();
        product.setHrc(hrc);
        product.setStatus(status);
        product.setIconType(status.equals("VALID") ? "GENUINE" : "FAKE");
        product.setStatusIcon("#43A047");
        product.setProductFields(new RealmList<>());
        return new UserActivity(product, epochTime);
    }

    /**
     * A report row that carries only an incident number and an empty request.
     */
    private static UserActivity report(String incidentNumber, long epochTime) {
        ReportingResponse response = new ReportingResponse();
        response.setIncidentNumber(incidentNumber);
        return new UserActivity(new Report(epochTime, new ReportingRequest(), response));
    }

    /**
     * Under Robolectric a RecyclerView only creates view holders after measure and layout. A
     * 480x4000 exact size is large enough for every row here. It must be called again after each
     * adapter change, or findViewHolderForAdapterPosition returns null.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static List<String> totals(GridView totals) {
        List<String> counts = new ArrayList<>();
        // getView is called with a null convertView, so each count is read from a freshly bound
        // cell, not from the one on screen.
        for (int i = 0; i < totals.getAdapter().getCount(); i++) {
            counts.add(((TextView) totals.getAdapter().getView(i, null, totals).findViewById(R.id.totalNo)).getText().toString());
        }
        return counts;
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView view = holder.itemView.findViewById(id);
        // Returns null for a hidden view. Rows with no month header therefore compare as null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsScansAndReportsNewestFirstUnderMonthHeadersFiltersByTheTappedTotalAndRefreshesOnHistoryEvent() {
        Realm realm = BaseApplication.getInstance().getRealmInstance();
        // Rows are inserted oldest first. The list is expected to show them in reverse order.
        RealmHelper.insertNewUserActivity(realm, scan("HRC-JAN", "VALID", time(2026, Calendar.JANUARY, 10)));
        RealmHelper.insertNewUserActivity(realm, report("INC-000001", time(2026, Calendar.MARCH, 2)));
        RealmHelper.insertNewUserActivity(realm, scan("HRC-MAR", "INVALID", time(2026, Calendar.MARCH, 20)));
        RealmHelper.insertNewUserActivity(realm, scan("HRC-APR", "VALID", time(2026, Calendar.APRIL, 5)));

        // the product selection the splash keeps for the main screen
        BaseApplication app = BaseApplication.getInstance();
        // MainActivity reads this preference when it is created, so it is filled from the asset
        // file first.
        SharedPreferenceStore.storeValue(app, Const.SCHEMA_PRODUCT_SELECTION, Util.getLoadStringFromAsset(app, "product_selection_config.json"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Finds the tab by its title, not its position, so the test does not depend on the menu
        // order.
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if (navigation.getMenu().getItem(i).getTitle().toString().equals(app.getString(R.string.title_activity))) {
                navigation.setSelectedItemId(navigation.getMenu().getItem(i).getItemId());
            }
        }
        // Lets the fragment transaction from the tab switch run, so the list is in the layout.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv);
        layOut(list);
        // Expected order: APR-5, MAR-20, MAR-2, JAN-10. A header shows only on the first row of
        // each month, so the March report at position 2 has none.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("HRC-APR", text(list, 0, R.id.name));
        assertEquals(DateUtil.getMonth(time(2026, Calendar.APRIL, 5)), text(list, 0, R.id.header));
        assertEquals("HRC-MAR", text(list, 1, R.id.name));
        assertEquals(DateUtil.getMonth(time(2026, Calendar.MARCH, 20)), text(list, 1, R.id.header));
        assertEquals("INC-000001", text(list, 2, R.id.name));
        assertNull(text(list, 2, R.id.header));
        assertEquals("HRC-JAN", text(list, 3, R.id.name));

        // all, scan error, valid scan, report
        GridView totals = activity.findViewById(R.id.headerGV);
        // Traced from the seeded rows: 4 in all, 1 INVALID scan (HRC-MAR), 2 VALID scans (JAN and
        // APR), and 1 report.
        assertEquals(Arrays.asList("4", "1", "2", "1"), totals(totals));
        // Taps the valid-scan cell through a freshly bound copy whose layout carries the click
        // listener. Only the two VALID scans remain, newest first.
        totals.getAdapter().getView(2, null, totals).findViewById(R.id.layout).performClick();
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("HRC-APR", text(list, 0, R.id.name));
        assertEquals("HRC-JAN", text(list, 1, R.id.name));

        // an entry stored elsewhere in the app: the sticky HistoryEvent lists everything again and recounts
        RealmHelper.insertNewUserActivity(realm, report("INC-000002", time(2026, Calendar.MAY, 1)));
        // postSticky followed by idle delivers the event on the main thread. The May report
        // becomes row 0, and only the report count rises, from 1 to 2.
        EventBus.getDefault().postSticky(new HistoryEvent());
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("INC-000002", text(list, 0, R.id.name));
        assertEquals(Arrays.asList("5", "1", "2", "2"), totals(totals));
    }
}
