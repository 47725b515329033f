/*
 * Realm schema migration for files at version 0. It adds a localeId string field to
 * ReportingRequest, sets it to an empty string on each existing row, and renames
 * concatenatedLocation to location.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // Only a version-0 file is changed; any other old version passes through with no schema
        // change.
        if (oldVersion == 0) {
            RealmObjectSchema reportingRequestSchema = schema.get("ReportingRequest");

            // schema.get returns null when the class is absent, so that case is skipped.
            if (reportingRequestSchema != null) {
                reportingRequestSchema.addField("localeId", String.class).transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setString("localeId", "");
                    }
                }).renameField("concatenatedLocation", "location");
            }
        }
    }
}
