/*
 * Parcelable record of timestamps, sizes, two Uris, text fields and a priority. writeToParcel
 * flattens it, and TypedCreator type 0, exposed as CREATOR, rebuilds it by reading the same fields
 * in the same order.
 */
package app.parcel2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class RecordEntry  implements Parcelable{
    public long createdAt, updatedAt, expiresAt, sizeBytes, offset, length;
    public Uri imageUri, iconUri;
    public String title, key, label, author, description;
    public int priority;

    public static final Parcelable.Creator<RecordEntry> CREATOR = new TypedCreator(0);

    /**
     * Equality rests on imageUri alone, so two entries with equal image Uris are equal whatever
     * their other fields hold; hashCode uses the same field to stay consistent.
     */
    @Override
    public final boolean equals(Object obj){
        if(this == obj) return true;
        if(obj instanceof RecordEntry) return imageUri.equals(((RecordEntry)obj).imageUri);
        return false;
    }

    @Override
    public final int hashCode(){
        return imageUri.hashCode();
    }

    @Override
    public final int describeContents(){return 0;}

    /**
     * Write order is the wire format and must stay in step with the reads in TypedCreator case 0,
     * or every later field shifts.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags){
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeLong(expiresAt);
        dest.writeLong(sizeBytes);
        dest.writeLong(offset);
        dest.writeLong(length);
        dest.writeString(title);
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(iconUri, flags);
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeInt(priority);
    }
}
