/*
 * Holds two nullable strings, the attendee and the reason, and writes them to and reads them from
 * a Parcel so the pair can travel in an Intent or saved state.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Hospitality details of an expense: who was entertained and why. Passed between the expense form
 * and the hospitality form.
 */
public class Bewirtung implements Parcelable {

    private String attendee;
    private String reason;

    public String getAttendee() {
        return attendee;
    }

    public void setAttendee(String attendee) {
        this.attendee = attendee;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order, attendee then reason; changing one order
        // without the other swaps the two fields.
        dest.writeString(attendee);
        dest.writeString(reason);
    }

    public static final Parcelable.Creator<Bewirtung> CREATOR = new Parcelable.Creator<Bewirtung>() {

        public Bewirtung createFromParcel(Parcel in) {
            Bewirtung out = new Bewirtung();
            out.setAttendee(in.readString());
            out.setReason(in.readString());
            return out;
        }

        public Bewirtung[] newArray(int size) {
            return new Bewirtung[size];
        }
    };
}
