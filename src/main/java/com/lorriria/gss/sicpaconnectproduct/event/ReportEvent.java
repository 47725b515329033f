package com.lorriria.gss.sicpaconnectproduct.event;

import com.lorriria.gss.sicpaconnectproduct.model.ImageUpload;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingSuccessResponse;

/**
 * Events of a report submission.
 */
public class ReportEvent {

    /**
     * An image of the report was uploaded; the upload now holds the server's reference.
     */
    public static class ImageUploadedEvent {

        /**
         * This is the same instance the job was given, now with its upload reference set.
         */
        private final ImageUpload imageUpload;

        public ImageUploadedEvent(ImageUpload imageUpload) {
            this.imageUpload = imageUpload;
        }

        public ImageUpload getImageUpload() {
            return imageUpload;
        }
    }

    /**
     * The server registered the report.
     */
    public static class ReportSuccessEvent {

        /**
         * ProductReportJob posts this non-sticky, so only subscribers registered at that moment
         * receive it.
         */
        private final ReportingSuccessResponse response;

        public ReportSuccessEvent(ReportingSuccessResponse response) {
            this.response = response;
        }

        public ReportingSuccessResponse getResponse() {
            return response;
        }
    }
}
