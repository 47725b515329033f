package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Fetches the stamp configuration: the brands, their code regex and colour-shift version.
 */
public class InitialStampConfigurationJob extends ServerJob {

    public static final int JOB_ID = 7;

    public InitialStampConfigurationJob() {
        super(JOB_ID);
    }

    @Override
    protected void call() throws IOException {
        // Posted sticky, so screens that subscribe later still receive the configuration until it
        // is removed.
        EventBus.getDefault().postSticky(InitialStampConfiguration.fromJson(get("/stamp/configuration")));
    }
}
