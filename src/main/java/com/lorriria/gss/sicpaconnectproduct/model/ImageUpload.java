/*
 * Carries one image to upload: the name of the field it belongs to, the image content as a string
 * in b64Image, and an upload reference. All three are set together in the constructor, and each
 * also has a setter.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

public class ImageUpload {

    private String fieldName;
    private String b64Image;
    private String uploadReference;

    public ImageUpload(String fieldName, String b64Image, String uploadReference) {
        super();
        this.fieldName = fieldName;
        this.b64Image = b64Image;
        this.uploadReference = uploadReference;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getB64Image() {
        return b64Image;
    }

    public void setB64Image(String b64Image) {
        this.b64Image = b64Image;
    }

    public String getUploadReference() {
        return uploadReference;
    }

    public void setUploadReference(String uploadReference) {
        this.uploadReference = uploadReference;
    }

}
