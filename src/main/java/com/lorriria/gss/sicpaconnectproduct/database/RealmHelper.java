package com.lorriria.gss.sicpaconnectproduct.database;

import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFields;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

/**
 * Reads and writes of the app's Realm: the history (scans and reports, newest first), the stamp
 * configuration and the colour-shift configurations.
 */
public class RealmHelper {

    /**
     * Names of UserActivity fields, checked by Realm only when a query runs: renaming a field
     * there breaks these queries at run time, not at compile time.
     */
    private static final String EPOCH_TIME = "epochTime";
    private static final String ACTIVITY_TYPE = "activityType";

    public static void insertNewUserActivity(Realm realm, UserActivity userActivity) {
        // Opens its own write transaction, so it must not be called while this Realm is already in
        // one; Realm throws in that case.
        realm.executeTransaction(r -> r.copyToRealm(userActivity));
    }

    /**
     * Stores a scan result as a history entry made now. A missing result is not stored.
     */
    public static void insertScannedProduct(Realm realm, ProductVerification productVerification) {
        if (productVerification != null) {
            // The entry's time is the moment of storing, in milliseconds since the epoch; the
            // history is sorted on it.
            insertNewUserActivity(realm, new UserActivity(productVerification, new Date().getTime()));
        }
    }

    public static RealmResults<UserActivity> queryAllProduct(Realm realm) {
        return realm.where(UserActivity.class).sort(EPOCH_TIME, Sort.DESCENDING).findAll();
    }

    public static RealmResults<UserActivity> queryAllProductByStatus(Realm realm, String type) {
        // The type is matched against stored UserActivityType names such as "Report"; any other
        // string matches nothing.
        return realm.where(UserActivity.class).equalTo(ACTIVITY_TYPE, type).sort(EPOCH_TIME, Sort.DESCENDING).findAll();
    }

    public static long totalAllProduct(Realm realm) {
        // Counts every kind of entry, reports included.
        return realm.where(UserActivity.class).count();
    }

    public static long totalProductCountByStatus(Realm realm, String type) {
        return realm.where(UserActivity.class).equalTo(ACTIVITY_TYPE, type).count();
    }

    /**
     * Writes a field's new status, and the verification's summary as it now stands, back to the
     * stored scans of that verification.
     */
    public static void updateProductFieldByVerificationId(Realm realm, String fieldSchema, ProductVerification productVerification, int fieldStatus) {
        realm.executeTransaction(r -> {
            // Follows the productScanned link, so report entries never match; every stored scan of
            // this verification is updated, not only the latest.
            RealmResults<UserActivity> activities = r.where(UserActivity.class)
                    .equalTo("productScanned.verificationId", productVerification.getVerificationId()).findAll();
            for (UserActivity activity : activities) {
                ProductVerification stored = activity.getProductScanned();
                for (ProductFields field : stored.getProductFields()) {
                    // Every field with this schema is set, not only the first; fieldSchema must
                    // not be null.
                    if (fieldSchema.equals(field.getSchema())) {
                        field.setStatus(fieldStatus);
                    }
                }
                // The summary is taken from the passed verification as it stands, so it must
                // already hold the recalculated values.
                stored.setStatus(productVerification.getStatus());
                stored.setStatusTxt(productVerification.getStatusTxt());
                stored.setStatusAuthTxt(productVerification.getStatusAuthTxt());
                stored.setIconType(productVerification.getIconType());
                stored.setGaugePercentage(productVerification.getGaugePercentage());
                stored.setFinalScore(productVerification.getFinalScore());
                stored.setStatusIcon(productVerification.getStatusIcon());
            }
        });
    }

    public static RealmResults<InitialStampConfiguration> queryStampConfigurations(Realm realm) {
        return realm.where(InitialStampConfiguration.class).findAll();
    }

    /**
     * Stores the configuration, replacing the one of the same version.
     */
    public static void insertStampConfigurations(Realm realm, InitialStampConfiguration configuration) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(configuration));
    }

    public static void removeAllStampConfigurations(Realm realm, RealmResults<InitialStampConfiguration> configurations) {
        // The results must come from this Realm; being live, they are empty afterwards.
        realm.executeTransaction(r -> configurations.deleteAllFromRealm());
    }

    /**
     * @return the colour-shift configuration of the stamp id, or null when none is stored.
     */
    public static ColorshiftConfiguration queryColorshiftConfigurationById(Realm realm, int id) {
        return realm.where(ColorshiftConfiguration.class).equalTo("colorShiftId", id).findFirst();
    }

    public static void removeColorshiftConfigurationById(Realm realm, int id) {
        // Deletes every match; with none stored nothing changes.
        realm.executeTransaction(r -> r.where(ColorshiftConfiguration.class).equalTo("colorShiftId", id).findAll().deleteAllFromRealm());
    }

    /**
     * Stores the configuration, replacing the one of the same stamp id.
     */
    public static void insertColorshiftConfigurations(Realm realm, ColorshiftConfiguration configuration) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(configuration));
    }
}
