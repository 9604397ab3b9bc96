/*
 * Rebuilds a ParcelModel from marshalled bytes by loading them into a pooled Parcel and handing it
 * to the given creator.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import checks.Checks;
import parcel.ParcelModel;

public abstract class ParcelUtils {
    public static ParcelModel unmarshall(byte[] bytes, Parcelable.Creator creator) {
        Checks.checkNotNull(creator);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewind to 0 so the creator reads from the first byte.
        parcel.setDataPosition(0);
        ParcelModel model = (ParcelModel) creator.createFromParcel(parcel);
        parcel.recycle();
        return model;
    }
}
