/*
 * Exercises RealmHelper: storing scans and reports as user activities, listing and counting them
 * by activity type, writing a field status and a new summary back to a stored scan, and replacing
 * or removing stamp and colorshift configurations. The helpers product, field and report build
 * unmanaged objects to insert. The first test closes its instance and reads through a second to
 * check the data is shared.
 */
package com.lorriria.gss.sicpaconnectproduct.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFields;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequest;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingResponse;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;

public class RealmHelperTest {

    @Before
    public void newProcess() {
        // Runs before each test; the exact counts asserted below assume each test starts with
        // nothing stored.
        Realm.init(null);
    }

    /**
     * Builds a scan with the given id and status, its fields in a RealmList in argument order.
     */
    static ProductVerification product(String verificationId, String status, ProductFields... fields) {
        ProductVerification product = new ProductVerification();
        product.setVerificationId(verificationId);
        product.setStatus(status);
        product.setProductFields(new RealmList<>(fields));
        return product;
    }

    static ProductFields field(String schema, int status) {
        ProductFields field = new ProductFields();
        field.setSchema(schema);
        field.setStatus(status);
        return field;
    }

    /**
     * The response holds only the incident number; epochTime places the report among the other
     * activities.
     */
    static UserActivity report(long epochTime, String incidentNumber) {
        ReportingResponse response = new ReportingResponse();
        response.setIncidentNumber(incidentNumber);
        return new UserActivity(new Report(epochTime, new ReportingRequest(), response));
    }

    @Test
    public void scansAndReportsAreListedNewestFirstByTypeAndCountedFromEveryInstance() {
        Realm realm = Realm.getDefaultInstance();
        // Inserts, in order: a report at time 1000, two scans, a null scan, and a report one
        // minute in the future.
        RealmHelper.insertNewUserActivity(realm, report(1000L, "INC-1"));
        RealmHelper.insertScannedProduct(realm, product("V-1", "VALID"));
        RealmHelper.insertScannedProduct(realm, product("V-2", "SUSPICIOUS"));
        RealmHelper.insertScannedProduct(realm, null);
        RealmHelper.insertNewUserActivity(realm, report(new Date().getTime() + 60000, "INC-2"));
        realm.close();

        Realm other = Realm.getDefaultInstance();
        RealmResults<UserActivity> all = RealmHelper.queryAllProduct(other);
        // Four entries, two reports and two scans, so the null scan adds nothing.
        assertEquals(4, all.size());
        // Newest first: the future report leads and the report at time 1000 comes last, after both
        // scans.
        assertEquals("INC-2", all.get(0).getUserReport().getReportingResponse().getIncidentNumber());
        assertEquals(UserActivityType.Report, all.get(0).getActivityType());
        assertEquals("INC-1", all.get(3).getUserReport().getReportingResponse().getIncidentNumber());

        // Status VALID is listed under ValidScan and SUSPICIOUS under InvalidScan.
        RealmResults<UserActivity> valid = RealmHelper.queryAllProductByStatus(other, UserActivityType.ValidScan.toString());
        assertEquals(1, valid.size());
        assertEquals("V-1", valid.first().getProductScanned().getVerificationId());
        assertEquals("V-2", RealmHelper.queryAllProductByStatus(other, UserActivityType.InvalidScan.toString()).first().getProductScanned().getVerificationId());

        assertEquals(4, RealmHelper.totalAllProduct(other));
        assertEquals(1, RealmHelper.totalProductCountByStatus(other, UserActivityType.ValidScan.toString()));
        assertEquals(1, RealmHelper.totalProductCountByStatus(other, UserActivityType.InvalidScan.toString()));
        // Both reports count under the Report type.
        assertEquals(2, RealmHelper.totalProductCountByStatus(other, UserActivityType.Report.toString()));
    }

    @Test
    public void aFieldStatusAndTheNewSummaryAreWrittenBackToTheStoredScan() throws InterruptedException {
        Realm realm = Realm.getDefaultInstance();
        // V-1 has two fields at status 3; V-2 shares field a's schema.
        RealmHelper.insertScannedProduct(realm, product("V-1", "VALID", field("sconnect.v4.field.a", 3), field("sconnect.v4.field.b", 3)));
        Thread.sleep(2); // V-2 is the newer scan, listed first
        RealmHelper.insertScannedProduct(realm, product("V-2", "VALID", field("sconnect.v4.field.a", 3)));

        // The screen reopened from history holds a copy of the stored scan, not the stored object.
        ProductVerification shown = product("V-1", "SUSPICIOUS", field("sconnect.v4.field.a", 3));
        shown.setFinalScore(-7);
        shown.setIconType("SUSPICIOUS");
        // Sets field a to 1 on the stored scan whose id matches shown's, and copies shown's
        // status, score and icon into it.
        RealmHelper.updateProductFieldByVerificationId(realm, "sconnect.v4.field.a", shown, 1);

        // V-1 is still listed under ValidScan after its status became SUSPICIOUS, so the listing
        // keeps the type given at insertion; it sits at index 1 because V-2 is newer.
        ProductVerification stored = RealmHelper.queryAllProductByStatus(realm, UserActivityType.ValidScan.toString()).get(1).getProductScanned();
        assertEquals("V-1", stored.getVerificationId());
        assertEquals(1, stored.getProductFields().get(0).getStatus());
        // Only the named field changes; field b keeps 3.
        assertEquals(3, stored.getProductFields().get(1).getStatus());
        assertEquals("SUSPICIOUS", stored.getStatus());
        assertEquals(-7, stored.getFinalScore());
        assertEquals("SUSPICIOUS", stored.getIconType());
        ProductVerification untouched = RealmHelper.queryAllProductByStatus(realm, UserActivityType.ValidScan.toString()).get(0).getProductScanned();
        // V-2's field of the same schema is untouched, so the match is by verification id and not
        // by schema alone.
        assertEquals(3, untouched.getProductFields().get(0).getStatus());
    }

    @Test
    public void stampConfigurationsAreReplacedByVersionAndRemoved() {
        Realm realm = Realm.getDefaultInstance();
        InitialStampConfiguration first = new InitialStampConfiguration();
        first.setVersion(1);
        InitialStampConfiguration again = new InitialStampConfiguration();
        again.setVersion(1);
        RealmHelper.insertStampConfigurations(realm, first);
        RealmHelper.insertStampConfigurations(realm, again);
        // A second insert with the same version replaces the first, leaving one entry that is the
        // very object inserted.
        assertSame(again, RealmHelper.queryStampConfigurations(realm).first());
        assertEquals(1, RealmHelper.queryStampConfigurations(realm).size());

        RealmHelper.removeAllStampConfigurations(realm, RealmHelper.queryStampConfigurations(realm));
        // The removal is also seen through a new instance.
        assertEquals(0, RealmHelper.queryStampConfigurations(Realm.getDefaultInstance()).size());
    }

    @Test
    public void colorshiftConfigurationsAreKeptPerStampIdWhateverTheirVersion() {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.insertColorshiftConfigurations(realm, colorshift(1, 1));
        RealmHelper.insertColorshiftConfigurations(realm, colorshift(2, 1));
        ColorshiftConfiguration newer = colorshift(1, 2);
        // Stamp 1 is stored with version 1, then version 2; stamp 2 is stored once.
        RealmHelper.insertColorshiftConfigurations(realm, newer);

        // The lookup by stamp id returns the last configuration inserted for that id, as the same
        // object.
        assertSame(newer, RealmHelper.queryColorshiftConfigurationById(realm, 1));
        assertEquals(2, RealmHelper.queryColorshiftConfigurationById(realm, 2).getId_colorshift());

        RealmHelper.removeColorshiftConfigurationById(realm, 1);
        // Removing stamp 1 leaves stamp 2's configuration in place.
        assertNull(RealmHelper.queryColorshiftConfigurationById(realm, 1));
        assertEquals(2, RealmHelper.queryColorshiftConfigurationById(realm, 2).getColorShiftId());
    }

    private static ColorshiftConfiguration colorshift(int stampId, int version) {
        ColorshiftConfiguration configuration = new ColorshiftConfiguration();
        configuration.setColorShiftId(stampId);
        configuration.setVersion(version);
        return configuration;
    }
}
