package com.lorriria.gss.sicpaconnectproduct.database;

import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;

import io.realm.RealmObject;

/**
 * Realm record of one history entry: a scanned product or a submitted report. The type is stored
 * as the UserActivityType's name, the value the history queries filter on.
 */
public class UserActivity extends RealmObject {

    private long epochTime;
    /**
     * A String because Realm cannot store an enum; the constructors write a UserActivityType name.
     */
    private String activityType;
    private ProductVerification productScanned;
    private Report userReport;

    /**
     * Realm needs a public constructor without arguments; it leaves activityType null.
     */
    public UserActivity() {
    }

    public UserActivity(Report userReport) {
        // The entry takes the report's own time, not the time of storing.
        this.epochTime = userReport.getEpochTime();
        this.activityType = UserActivityType.Report.toString();
        this.userReport = userReport;
    }

    /**
     * A scan is a valid scan when its status is "VALID", otherwise an invalid one.
     */
    public UserActivity(ProductVerification productScanned, long epochTime) {
        this.epochTime = epochTime;
        // Comparing from the constant is null-safe: a null status counts as an invalid scan.
        // productScanned itself must not be null.
        this.activityType = ("VALID".equals(productScanned.getStatus()) ? UserActivityType.ValidScan : UserActivityType.InvalidScan).toString();
        this.productScanned = productScanned;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public UserActivityType getActivityType() {
        // Throws if the stored name is no longer a constant, or is null as after the empty
        // constructor.
        return UserActivityType.valueOf(activityType);
    }

    public ProductVerification getProductScanned() {
        return productScanned;
    }

    public Report getUserReport() {
        return userReport;
    }
}
