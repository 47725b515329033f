package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * A job's call to the server timed out.
 */
public class TimeOutEvent {

    /**
     * The JOB_ID of the job whose call timed out.
     */
    private final int jobId;

    public TimeOutEvent(int jobId) {
        this.jobId = jobId;
    }

    public int getJobId() {
        return jobId;
    }
}
