/*
 * Holds an action's id, display name, icon and extras, and moves them across a Parcel. The
 * constructor reads fields in the same order writeToParcel writes them: string id, char sequence
 * name, int icon, then bundle. Changing the order on one side alone misreads every later field.
 */
package app.autofill;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class ParcelableAction implements Parcelable {
    public final String actionId;
    public final Bundle extras;
    public final int icon;
    public final CharSequence name;

    public ParcelableAction(Parcel in) {
        String id = in.readString();
        // getClass throws NullPointerException on a null id, so such a parcel is rejected before
        // any field is set.
        id.getClass();
        this.actionId = id;
        CharSequence name = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        name.getClass();
        this.name = name;
        this.icon = in.readInt();
        this.extras = in.readBundle(AutofillUtils.class.getClassLoader());
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Action:mName=\'" + this.name + ", mIcon=" + this.icon + ", mExtras=" + this.extras;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.actionId);
        TextUtils.writeToParcel(this.name, out, flags);
        out.writeInt(this.icon);
        out.writeBundle(this.extras);
    }


    public static final Parcelable.Creator<ParcelableAction> CREATOR = new od.l(8);
}
