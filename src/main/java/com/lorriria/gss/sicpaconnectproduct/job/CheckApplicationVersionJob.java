/*
 * Reads this install's version code from the package manager and sends it with platform=android as
 * query parameters. It posts the parsed VersionCheckingResponse as a sticky event, so a screen
 * that registers later still receives it.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Asks the server whether this version of the app must or may be updated.
 */
public class CheckApplicationVersionJob extends ServerJob {

    public static final int JOB_ID = 4;

    public CheckApplicationVersionJob() {
        super(JOB_ID);
    }

    @Override
    protected void call() throws IOException {
        Context context = BaseApplication.getInstance();
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping as IOException sends a missing package to ServerJob's general IOException
            // branch, which posts a skipped ExceptionEvent with job id 4.
            throw new IOException(e);
        }
        String json = get("/app/version?platform=android&versionCode=" + versionCode);
        EventBus.getDefault().postSticky(Util.getGson().fromJson(json, VersionCheckingResponse.class));
    }
}
