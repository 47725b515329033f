/*
 * Stores a product name and numeric id as a Realm object that can also be sent in an Android
 * Parcel through CREATOR.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class SKU extends RealmObject implements Parcelable{

    public String name;
    public long skuid;


    public SKU() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSkuid() {
        return skuid;
    }

    public void setSkuid(long skuid) {
        this.skuid = skuid;
    }


    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // skuid is written after name, and the Parcel constructor reads them in that same order;
        // changing one side without the other puts values into the wrong field.
        dest.writeLong(this.skuid);
    }

    protected SKU(Parcel in) {
        this.name = in.readString();
        this.skuid = in.readLong();
    }

    public static final Parcelable.Creator<SKU> CREATOR = new Parcelable.Creator<SKU>() {
        @Override
        public SKU createFromParcel(Parcel source) {
            return new SKU(source);
        }

        @Override
        public SKU[] newArray(int size) {
            return new SKU[size];
        }
    };
}
