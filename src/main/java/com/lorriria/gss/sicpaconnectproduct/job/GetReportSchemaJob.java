package com.lorriria.gss.sicpaconnectproduct.job;

import android.net.Uri;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.event.ReportSchemaEvent;
import com.lorriria.gss.sicpaconnectproduct.utils.LocaleHelper;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Fetches a report schema: the general report's, or that of one product field of a verification. The schema is
 * kept under its key, so that the report form can open offline.
 */
public class GetReportSchemaJob extends ServerJob {

    public static final int JOB_ID = 2;
    /**
     * The general report's schema key, which is also its storage key.
     */
    private static final String GENERAL_REPORT = "sconnect.v4.report";
    private final String verificationId;
    private final String schemaKey;
    private final boolean fromScanScreenTimeOut;

    /**
     * The general report's schema, asked for by the scanner's timeout dialog (true) or by the report tab.
     */
    public GetReportSchemaJob(boolean fromScanScreenTimeOut) {
        super(JOB_ID);
        this.verificationId = null;
        this.schemaKey = GENERAL_REPORT;
        this.fromScanScreenTimeOut = fromScanScreenTimeOut;
    }

    public GetReportSchemaJob(String verificationId, String schemaKey) {
        super(JOB_ID);
        this.verificationId = verificationId;
        this.schemaKey = schemaKey;
        this.fromScanScreenTimeOut = false;
    }

    @Override
    protected void call() throws IOException {
        // The key is encoded as a single path segment, so a slash in it cannot add segments. For
        // example, with a verification the call is /report/schema/KEY?verificationId=ID&locale=...
        Uri.Builder path = Uri.parse("/report/schema/" + Uri.encode(schemaKey)).buildUpon();
        if (verificationId != null) {
            path.appendQueryParameter("verificationId", verificationId);
        }
        path.appendQueryParameter("locale", LocaleHelper.getLanguageCountryCode());
        String schema = get(path.build().toString());
        // The schema is stored before posting, so a subscriber that reads the store on the event
        // finds it. A failed call leaves the earlier stored copy in place.
        SharedPreferenceStore.storeValue(BaseApplication.getInstance(), schemaKey, schema);
        // Posted non-sticky, unlike the configuration jobs.
        EventBus.getDefault().post(new ReportSchemaEvent.ReportSchemaSuccessEvent(schema, fromScanScreenTimeOut));
    }
}
