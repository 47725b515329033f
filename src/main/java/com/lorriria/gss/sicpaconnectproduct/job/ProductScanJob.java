/*
 * Posts the verification request, serialised by Gson, to /verification. It unwraps the result from
 * the parsed ProductVerificationObject and posts it sticky in a ScanEvent.ProductVerify, so a
 * result screen opened later can pick it up.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.event.ScanEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerificationObject;
import com.lorriria.gss.sicpaconnectproduct.model.VerificationRequest;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Sends a scanned or typed code to the server for verification and posts its verdict.
 */
public class ProductScanJob extends ServerJob {

    public static final int JOB_ID = 1;
    private final VerificationRequest verificationRequest;

    public ProductScanJob(VerificationRequest verificationRequest) {
        super(JOB_ID);
        this.verificationRequest = verificationRequest;
    }

    @Override
    protected void call() throws IOException {
        String answer = post("/verification", Util.getGson().toJson(verificationRequest));
        // As a sticky event it stays on the bus until removed, so each new ProductVerify
        // subscriber receives the latest verdict.
        EventBus.getDefault().postSticky(new ScanEvent.ProductVerify(
                ProductVerificationObject.fromJson(answer).getProductVerificationResult()));
    }
}
