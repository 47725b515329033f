/*
 * Carries a job's failure to listeners: the job's numeric id, a title, a description, and whether
 * the job was skipped.
 */
package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * A job failed. A skipped job (no answer, network failure) lets the screen go on without its result.
 */
public class ExceptionEvent {

    private final int jobId;
    private final String descriptionMessage;
    private final String titleMessage;
    /**
     * ServerJob sets this only for IOExceptions that are neither an error answer nor a timeout.
     * The three-argument constructor leaves it false.
     */
    private final boolean jobSkipped;

    public ExceptionEvent(int jobId, String descriptionMessage, String titleMessage) {
        this(jobId, descriptionMessage, titleMessage, false);
    }

    public ExceptionEvent(int jobId, String descriptionMessage, String titleMessage, boolean jobSkipped) {
        this.jobId = jobId;
        this.descriptionMessage = descriptionMessage;
        this.titleMessage = titleMessage;
        this.jobSkipped = jobSkipped;
    }

    public int getJobId() {
        return jobId;
    }

    public String getDescriptionMessage() {
        return descriptionMessage;
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public boolean isJobSkipped() {
        return jobSkipped;
    }
}
