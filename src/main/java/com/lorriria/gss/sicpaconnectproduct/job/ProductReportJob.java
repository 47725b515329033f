package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.event.ReportEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequestSubmission;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingSuccessResponse;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Submits a report; the server answers its incident number and, for a product field, the product's new status.
 */
public class ProductReportJob extends ServerJob {

    public static final int JOB_ID = 6;
    private final ReportingRequestSubmission submission;

    public ProductReportJob(ReportingRequestSubmission submission) {
        super(JOB_ID);
        this.submission = submission;
    }

    @Override
    protected void call() throws IOException {
        // The body is the submission's toString, not Gson output. The success event is posted
        // non-sticky, so only current subscribers see it.
        EventBus.getDefault().post(new ReportEvent.ReportSuccessEvent(ReportingSuccessResponse.fromJson(post("/report", submission.toString()))));
    }
}
