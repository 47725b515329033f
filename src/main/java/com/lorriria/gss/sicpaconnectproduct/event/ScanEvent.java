package com.lorriria.gss.sicpaconnectproduct.event;

import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;

/**
 * Events of a scan.
 */
public class ScanEvent {

    /**
     * The server's verification of a scanned or typed code.
     */
    public static class ProductVerify {

        /**
         * Posted sticky, so it stays on the bus for late subscribers until removed.
         */
        private final ProductVerification verifyProduct;

        public ProductVerify(ProductVerification verifyProduct) {
            this.verifyProduct = verifyProduct;
        }

        public ProductVerification getVerifyProduct() {
            return verifyProduct;
        }
    }
}
