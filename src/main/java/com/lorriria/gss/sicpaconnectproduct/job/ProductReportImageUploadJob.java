/*
 * Serialises the upload with Gson and posts it to /report/image. It copies the upload reference
 * from the parsed answer onto the original object and posts that object in a non-sticky
 * ImageUploadedEvent.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.lorriria.gss.sicpaconnectproduct.event.ReportEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ImageUpload;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Uploads one image of a report and hands the same upload back with the server's reference.
 */
public class ProductReportImageUploadJob extends ServerJob {

    public static final int JOB_ID = 3;
    private final ImageUpload imageUpload;

    public ProductReportImageUploadJob(ImageUpload imageUpload) {
        super(JOB_ID);
        this.imageUpload = imageUpload;
    }

    @Override
    protected void call() throws IOException {
        ImageUpload answer = Util.getGson().fromJson(post("/report/image", Util.getGson().toJson(imageUpload)), ImageUpload.class);
        // This changes the caller's own ImageUpload, so anyone holding it sees the reference.
        imageUpload.setUploadReference(answer.getUploadReference());
        EventBus.getDefault().post(new ReportEvent.ImageUploadedEvent(imageUpload));
    }
}
