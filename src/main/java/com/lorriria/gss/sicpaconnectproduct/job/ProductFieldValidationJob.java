/*
 * Posts the verification id and schema as a JSON body to that verification's field-validate
 * endpoint and reads the status from the answer. The outcome goes straight to the row's listener,
 * from within the job's run, not through the event bus.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.google.gson.JsonObject;
import com.lorriria.gss.sicpaconnectproduct.model.FieldValidation;
import com.lorriria.gss.sicpaconnectproduct.model.ValidationResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ProductFieldStatus;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ProductResultBindingHolder;

import java.io.IOException;

/**
 * Confirms one product field of a verification; the row is told VERIFIED, or ACTIONABLE (left open) when the
 * server did not verify it.
 */
public class ProductFieldValidationJob extends ServerJob {

    public static final int JOB_ID = 2;
    private final ProductResultBindingHolder.ValidateIconListener listener;
    private final String verificationId;
    private final String schema;

    public ProductFieldValidationJob(ProductResultBindingHolder.ValidateIconListener listener, String verificationId, String schema) {
        super(JOB_ID);
        this.listener = listener;
        this.verificationId = verificationId;
        this.schema = schema;
    }

    @Override
    protected void call() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("verificationId", verificationId);
        body.addProperty("schema", schema);
        ValidationResponse response = FieldValidation.fromJson(post("/verification/" + verificationId + "/field/validate", body.toString())).getValidationResponse();
        // A null validation response, or any status other than the VERIFIED constant's name,
        // counts as not verified; for example, status "REJECTED" leads to ACTIONABLE.
        boolean verified = response != null && ProductFieldStatus.VERIFIED.name().equals(response.getStatus());
        // The second argument is always null here. A failed call throws before this line, so the
        // listener is not called at all and only ServerJob's failure event is posted.
        listener.isUpdate(verified ? ProductFieldStatus.VERIFIED.getValue() : ProductFieldStatus.ACTIONABLE.getValue(), null);
    }
}
