package codec;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelWriter;

import app.model.ParcelableBase;

import java.util.ArrayList;
import java.util.List;

public final class BoundsParcelable extends ParcelableBase
{
  /**
   * Kind 10 lies outside 0 to 9, so ParcelCreator reads this type through its default branch.
   */
  public static final Parcelable.Creator<BoundsParcelable> CREATOR = new ParcelCreator(10);
  public final float scaleY;
  public final float scaleX;
  public final List points;
  public final String label;
  public final Rect bounds;
  
  public BoundsParcelable(String paramString, Rect paramRect, ArrayList paramArrayList, float paramFloat1, float paramFloat2)
  {
    this.label = paramString;
    this.bounds = paramRect;
    this.points = paramArrayList;
    this.scaleX = paramFloat1;
    this.scaleY = paramFloat2;
  }
  
  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // The ids 1 to 5 written below must match the ids that the default branch reads.
    int i = ParcelWriter.beginObjectHeader(20293, paramParcel);
    ParcelWriter.writeStringField(paramParcel, 1, this.label);
    ParcelWriter.writeParcelableField(paramParcel, 2, this.bounds, paramInt);
    ParcelWriter.writeTypedListField(paramParcel, 3, this.points);
    // Each float is written by hand: a header for its id with a length of 4 bytes, then the value.
    ParcelWriter.writeFieldHeader(paramParcel, 4, 4);
    paramParcel.writeFloat(this.scaleX);
    ParcelWriter.writeFieldHeader(paramParcel, 5, 4);
    paramParcel.writeFloat(this.scaleY);
    ParcelWriter.finishObjectHeader(i, paramParcel);
  }
}
