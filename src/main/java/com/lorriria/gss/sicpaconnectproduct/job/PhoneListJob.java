/*
 * Gets /devices/supported, parses it with PhonePlatform.fromJson and posts the result sticky.
 * Failures reach listeners as ServerJob's events tagged with job id 6.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.model.PhonePlatform;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Fetches the phones that support the full check, by platform.
 */
public class PhoneListJob extends ServerJob {

    public static final int JOB_ID = 6;

    public PhoneListJob() {
        super(JOB_ID);
    }

    @Override
    protected void call() throws IOException {
        EventBus.getDefault().postSticky(PhonePlatform.fromJson(get("/devices/supported")));
    }
}
