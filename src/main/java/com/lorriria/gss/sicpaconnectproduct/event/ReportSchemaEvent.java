package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * Events of the report schema.
 */
public class ReportSchemaEvent {

    /**
     * The server sent a report schema; the flag tells whether the scanner's timeout dialog asked for it.
     */
    public static class ReportSchemaSuccessEvent {

        /**
         * The schema JSON as received, already stored under its key by GetReportSchemaJob.
         */
        private final String reportSchema;
        /**
         * Always false for a product-field schema request.
         */
        private final boolean fromScanScreenTimeOut;

        public ReportSchemaSuccessEvent(String reportSchema, boolean fromScanScreenTimeOut) {
            this.reportSchema = reportSchema;
            this.fromScanScreenTimeOut = fromScanScreenTimeOut;
        }

        public String getReportSchema() {
            return reportSchema;
        }

        public boolean isFromScanScreenTimeOut() {
            return fromScanScreenTimeOut;
        }
    }
}
