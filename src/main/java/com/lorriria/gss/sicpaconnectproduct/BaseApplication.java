/*
 * Sets up process-wide services once, when Android creates the application: Realm gets the schema
 * version from resources and a migration, one Realm instance is opened and kept, and a job manager
 * is built. The static accessors work only after onCreate has run; before that, getInstance
 * returns null and addJobInBackground throws NullPointerException.
 */
package com.lorriria.gss.sicpaconnectproduct;

import android.app.Application;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.lorriria.gss.sicpaconnectproduct.model.DatabaseMigration;
import com.lorriria.gss.sicpaconnectproduct.utils.ResourceProvider;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesDefaultProvider;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: its job queue, its Realm and the scanning SDK's prerequisites provider.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static JobManager jobManager;
    private Realm realmInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Realm.init has to run before the default configuration is set and before any instance is
        // opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(getResources().getInteger(R.integer.realm_scheme_version))
                .migration(new DatabaseMigration())
                .build());
        // A Realm instance can be used only on the thread that opened it, which here is the main
        // thread.
        realmInstance = Realm.getDefaultInstance();
        jobManager = new JobManager(new Configuration.Builder(this).build());
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void addJobInBackground(Job job) {
        jobManager.addJobInBackground(job);
    }

    public Realm getRealmInstance() {
        return realmInstance;
    }

    /**
     * Replaces the kept instance, so later getRealmInstance calls return this one.
     */
    public void setRealmTestInstance(Realm realm) {
        realmInstance = realm;
    }

    public NsPrerequisitesProvider getNsPrerequisitesProvider() {
        return NsPrerequisitesDefaultProvider.getUniqueInstance();
    }

    public ResourceProvider getResourceProvider() {
        // Each call builds a new provider.
        return new ResourceProvider(this);
    }
}
