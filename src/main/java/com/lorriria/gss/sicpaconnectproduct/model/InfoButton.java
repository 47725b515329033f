/*
 * Stores the texts of an info button (title, message, button label and phone-list button label) as
 * a Realm object. It can also be passed between Android components as a Parcelable.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class InfoButton extends RealmObject implements Parcelable {

    private String phoneListButtonText;

    private String buttonText;

    private String message;

    private String title;


    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoneListButtonText() {
        return phoneListButtonText;
    }

    public void setPhoneListButtonText(String phoneListButtonText) {
        this.phoneListButtonText = phoneListButtonText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four strings in a fixed order: phoneListButtonText, buttonText, message,
        // title. The Parcel constructor reads them back in exactly this order, so any new field
        // must be added at the same position in both methods.
        dest.writeString(this.phoneListButtonText);
        dest.writeString(this.buttonText);
        dest.writeString(this.message);
        dest.writeString(this.title);
    }

    /**
     * Public no-argument constructor, which Realm requires for creating instances; all four
     * strings start null.
     */
    public InfoButton() {
    }

    /**
     * Rebuilds the object by reading strings in the order writeToParcel wrote them. A Parcel
     * stores no field names, so a mismatch would silently swap texts such as title and message.
     */
    protected InfoButton(Parcel in) {
        this.phoneListButtonText = in.readString();
        this.buttonText = in.readString();
        this.message = in.readString();
        this.title = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild InfoButton objects from a Parcel and
     * to size typed arrays.
     */
    public static final Parcelable.Creator<InfoButton> CREATOR = new Parcelable.Creator<InfoButton>() {
        @Override
        public InfoButton createFromParcel(Parcel source) {
            return new InfoButton(source);
        }

        @Override
        public InfoButton[] newArray(int size) {
            return new InfoButton[size];
        }
    };
}
