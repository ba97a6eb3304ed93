/*
 * Carries a user-facing warning as an unchecked exception: a string resource id in text, an
 * optional textParameter and a list of item strings. It implements Parcelable so it can be passed
 * through Android Parcels.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Warning extends RuntimeException implements Parcelable {

    public List<String> items = new ArrayList<>();
    public int text;
    public String textParameter;

    public Warning() {
    }

    /**
     * The copy takes the items, text and parameter but not the exception message, so the copy's
     * message is null.
     */
    public Warning(Warning other) {
        items.addAll(other.items);
        text = other.text;
        textParameter = other.textParameter;
    }

    public Warning(String message, int text) {
        super(message);
        this.text = text;
    }

    public Warning(String message, int text, String textParameter) {
        super(message);
        this.text = text;
        this.textParameter = textParameter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only items, text and textParameter are written, so the exception message does not
        // survive parceling. createFromParcel must read in this same order.
        dest.writeStringList(this.items);
        dest.writeInt(this.text);
        dest.writeString(this.textParameter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel source) {
            // The fields are restored in exactly the order writeToParcel wrote them: the string
            // list, the resource id, then the parameter.
            Warning model = new Warning();
            model.items = source.createStringArrayList();
            model.text = source.readInt();
            model.textParameter = source.readString();
            return model;
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
}
