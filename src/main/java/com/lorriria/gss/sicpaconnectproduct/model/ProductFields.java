/*
 * Holds one titled string value of a product, with its type, schema and an int status. It is
 * stored by Realm and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same order of the five values. hasUrlValue tests the value
 * against the platform's web-address pattern.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import io.realm.RealmObject;

public class ProductFields extends RealmObject implements Parcelable{

    private String title;
    private String value;
    private String type;
    private String schema;
    private int status;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ProductFields() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String value) {
        this.schema = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is title, value, type, schema, status. The reading constructor below must match it
     * exactly, or strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.value);
        dest.writeString(this.type);
        dest.writeString(this.schema);
        dest.writeInt(this.status);
    }

    protected ProductFields(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.schema = in.readString();
        this.status = in.readInt();
    }

    /**
     * matches() requires the whole value to be a web address, so any text around an address makes
     * it false. value must not be null, since Pattern.matcher rejects null.
     */
    public boolean hasUrlValue() {
        return Patterns.WEB_URL.matcher(value).matches();
    }

    public static final Parcelable.Creator<ProductFields> CREATOR = new Parcelable.Creator<ProductFields>() {
        @Override
        public ProductFields createFromParcel(Parcel source) {
            return new ProductFields(source);
        }

        @Override
        public ProductFields[] newArray(int size) {
            return new ProductFields[size];
        }
    };
}
