package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Fetches the colour-shift configuration of a stamp: its version and the frames of its animation.
 */
public class ColorshiftConfigurationJob extends ServerJob {

    public static final int JOB_ID = 3;
    private final int stampId;

    public ColorshiftConfigurationJob(int stampId) {
        super(JOB_ID);
        this.stampId = stampId;
    }

    @Override
    protected void call() throws IOException {
        // The stamp id goes into the path as a plain number; for example, stamp 12 calls
        // /stamp/12/colorshift. The answer is posted sticky.
        EventBus.getDefault().postSticky(ColorshiftConfiguration.fromJson(get("/stamp/" + stampId + "/colorshift")));
    }
}
