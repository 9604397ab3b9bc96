/*
 * Holds a label, a rectangle, a point list and two scale floats, and writes them as numbered
 * fields 1 to 5; the default branch of ParcelCreator reads those same numbers back into this
 * constructor's order.
 */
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
   * Kind 10 matches none of the numbered cases, so both creator methods fall through to their
   * BoundsParcelable branch.
   */
  public static final Parcelable.Creator<BoundsParcelable> CREATOR = new ParcelCreator(10);
  public final float scaleY;
  public final float scaleX;
  public final List points;
  public final String label;
  public final Rect bounds;
  
  public BoundsParcelable(String label, Rect bounds, ArrayList points, float scaleX, float scaleY)
  {
    this.label = label;
    this.bounds = bounds;
    this.points = points;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int headerStart = ParcelWriter.beginObjectHeader(20293, parcel);
    ParcelWriter.writeStringField(parcel, 1, this.label);
    ParcelWriter.writeParcelableField(parcel, 2, this.bounds, flags);
    ParcelWriter.writeTypedListField(parcel, 3, this.points);
    // Floats get a bare header for field 4 with size 4, then the raw value; field 5 follows the
    // same pattern.
    ParcelWriter.writeFieldHeader(parcel, 4, 4);
    parcel.writeFloat(this.scaleX);
    ParcelWriter.writeFieldHeader(parcel, 5, 4);
    parcel.writeFloat(this.scaleY);
    ParcelWriter.finishObjectHeader(headerStart, parcel);
  }
}
