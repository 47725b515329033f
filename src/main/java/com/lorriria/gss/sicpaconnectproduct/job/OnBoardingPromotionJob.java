/*
 * Gets /app/promotion through ServerJob, parses it with Promotion.fromJson and posts the result
 * sticky, so the slider receives it even if it registers after the job ends.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.model.Promotion;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Fetches the promotion shown by the on-boarding slider.
 */
public class OnBoardingPromotionJob extends ServerJob {

    public static final int JOB_ID = 5;

    public OnBoardingPromotionJob() {
        super(JOB_ID);
    }

    @Override
    protected void call() throws IOException {
        EventBus.getDefault().postSticky(Promotion.fromJson(get("/app/promotion")));
    }
}
