/*
 * Realm record for one image: an id, a URL, a file name and an order position, with a copy
 * constructor that builds a new Image from another.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import io.realm.RealmObject;

public class Image extends RealmObject {

    private int imageId;

    private String url;
    private String fileName;
    private int orderOf;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrderOf(int orderOf) {
        this.orderOf = orderOf;
    }

    public String getUrl() {

        return this.url;
    }

    public int getOrderOf() {
        return orderOf;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Image() {
    }

    /**
     * Copies the id, URL and order, but not fileName, which stays null on the new object.
     */
    public Image(Image img) {
        setImageId(img.getImageId());
        setUrl(img.getUrl());
        setOrderOf(img.getOrderOf());
    }
}
