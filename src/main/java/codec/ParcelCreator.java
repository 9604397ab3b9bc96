/*
 * Turns parcels in a numbered-field format into parcelable objects and supplies typed arrays of
 * them. Each branch of createFromParcel runs the same loop: take the end position from the object
 * header, read one header int per field, dispatch on its field number, pass numbers it does not
 * know to the skip helper, and close the object at that end. Nested values are decoded through
 * each type's own CREATOR, so RegionGroupParcel pulls in RegionParcel, then ShapeGroupParcel,
 * ShapeParcel and BoundsParcelable in turn.
 */
package codec;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelReader;

import java.util.ArrayList;

// One creator class shared by several parcelables; "kind" selects which one is built.
public final class ParcelCreator implements Parcelable.Creator {
  /**
   * Final and set once, so one creator instance always builds the same type; any value outside 0
   * to 9 behaves like 10.
   */
  public final int kind;

  public ParcelCreator(int kind) {
    this.kind = kind;
  }
  
  @Override
  public final Object[] newArray(int size) {
    // Maps kind exactly as createFromParcel does: 0 PreviewStats, 1 DetectorRequest, 2
    // EmptyParcel, 3 LabelParcel, 4 ModelParcel, 5 RegionParcel, 6 ShapeParcel, 7
    // ShapeGroupParcel, 8 RegionGroupParcel, 9 StatusParcel, anything else BoundsParcelable. For
    // example, kind 10 passes every inequality and lands on BoundsParcelable, while kind 0 skips
    // the chain entirely.
    int i = kind;
    if (i != 0) {
      return (i != 1) ? ((i != 2) ? ((i != 3) ? ((i != 4) ? ((i != 5) ? ((i != 6) ? ((i != 7) ? ((i != 8) ?
        ((i != 9) ? new BoundsParcelable[size] : new StatusParcel[size]) : new RegionGroupParcel[size])
        : new ShapeGroupParcel[size]) : new ShapeParcel[size]) : new RegionParcel[size]) : new ModelParcel[size])
        : new LabelParcel[size]) : new EmptyParcel[size]) : new DetectorRequest[size];
    } 
    return new PreviewStats[size];
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel) {
    switch (kind) {
      case 0: {
        // Field numbers start at 2 here, so a field 1, or any number above 6, goes to the skip
        // branch; absent fields keep their zero defaults, and a repeated number overwrites the
        // earlier value.
        int end = ParcelReader.readObjectHeader(parcel);
        float field6 = 0.0F;
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        int field5 = 0;
        // The loop is bounded by the end position, not by a field count, so fields may arrive in
        // any order.
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          // The char cast keeps the low 16 bits of the header as the field number; for example,
          // 0x00040006 becomes 6 and is read as the float, while the full header still goes to the
          // reader helpers. Every branch below dispatches the same way.
          switch ((char) header) {
            case '\002':
              field2 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\003':
              field3 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\004':
              field4 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\006':
              field6 = ParcelReader.readFloatField(header, parcel);
              continue;
            default:
              // Unrecognized numbers are handed to skipUnknownField, so the loop moves past them
              // instead of failing.
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        // Called with the same end once the loop has consumed everything up to it.
        ParcelReader.finishObjectHeader(end, parcel);
        return new PreviewStats(field2, field3, field4, field5, field6);
      }
      case 1: {
        // Reads field numbers 2 through 12; the escapes '\b', '\t', '\n', '\013' and '\f' are 8,
        // 9, 10, 11 and 12.
        int end = ParcelReader.readObjectHeader(parcel);
        int field9 = 0;
        boolean field10 = false;
        int field11 = 0;
        int field12 = 0;
        ModelParcel[] field2 = null;
        PreviewStats field3 = null;
        PreviewStats field4 = null;
        PreviewStats field5 = null;
        String field6 = null;
        String field8 = null;
        float field7 = 0.0F;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\002':
              // The array elements are decoded through ModelParcel.CREATOR, so this branch depends
              // on the kind 4 layout.
              field2 = (ModelParcel[]) ParcelReader.readTypedArrayField(parcel, header, ModelParcel.CREATOR);
              continue;
            case '\003':
              // Fields 3, 4 and 5 each hold a nested PreviewStats read through its CREATOR; any of
              // them left out of the parcel stays null.
              field3 = (PreviewStats) ParcelReader.readParcelableField(parcel, header, PreviewStats.CREATOR);
              continue;
            case '\004':
              field4 = (PreviewStats) ParcelReader.readParcelableField(parcel, header, PreviewStats.CREATOR);
              continue;
            case '\005':
              field5 = (PreviewStats) ParcelReader.readParcelableField(parcel, header, PreviewStats.CREATOR);
              continue;
            case '\006':
              field6 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\007':
              field7 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\b':
              field8 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\t':
              field9 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\n':
              field10 = ParcelReader.readBooleanField(header, parcel);
              continue;
            case '\013':
              field11 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\f':
              field12 = ParcelReader.readIntField(header, parcel);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        // The arguments follow the field numbers 2 to 12 in order.
        return new DetectorRequest(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12);
      }
      case 2: {
        // Even with no fields, the header is still read and finished, so the parcel position moves
        // past this object.
        int end = ParcelReader.readObjectHeader(parcel);
        // This parcelable has no fields; every entry is skipped.
        while (parcel.dataPosition() < end) {
          ParcelReader.skipUnknownField(parcel.readInt(), parcel);
        }
        ParcelReader.finishObjectHeader(end, parcel);
        return new EmptyParcel();
      }
      case 3: {
        int end = ParcelReader.readObjectHeader(parcel);
        String field2 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          // This single-field type uses an if instead of a switch: every number other than 2 is
          // skipped, and a missing field 2 leaves the label null.
          if ((char) header != '\002') {
            ParcelReader.skipUnknownField(header, parcel);
            continue;
          }
          field2 = ParcelReader.readStringField(header, parcel);
        }
        ParcelReader.finishObjectHeader(end, parcel);
        return new LabelParcel(field2);
      }
      case 4: {
        // Reads fields 2 to 8: an EmptyParcel array, two nested PreviewStats, two strings around a
        // float, and a boolean.
        int end = ParcelReader.readObjectHeader(parcel);
        boolean field8 = false;
        EmptyParcel[] field2 = null;
        PreviewStats field3 = null;
        PreviewStats field4 = null;
        String field5 = null;
        String field7 = null;
        float field6 = 0.0F;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\002':
              field2 = (EmptyParcel[]) ParcelReader.readTypedArrayField(parcel, header, EmptyParcel.CREATOR);
              continue;
            case '\003':
              field3 = (PreviewStats) ParcelReader.readParcelableField(parcel, header, PreviewStats.CREATOR);
              continue;
            case '\004':
              field4 = (PreviewStats) ParcelReader.readParcelableField(parcel, header, PreviewStats.CREATOR);
              continue;
            case '\005':
              field5 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\006':
              field6 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\007':
              field7 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\b':
              field8 = ParcelReader.readBooleanField(header, parcel);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        // The arguments follow the field numbers 2 to 8 in order.
        return new ModelParcel(field2, field3, field4, field5, field6, field7, field8);
      }
      case 5: {
        // Fields 1 to 5: a string, a Rect, a list of Points, another string, and a list of
        // ShapeGroupParcel decoded by that type's own CREATOR, so each region carries nested shape
        // groups.
        int end = ParcelReader.readObjectHeader(parcel);
        String field1 = null;
        Rect field2 = null;
        ArrayList field3 = null;
        String field4 = null;
        ArrayList field5 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = (Rect) ParcelReader.readParcelableField(parcel, header, Rect.CREATOR);
              continue;
            case '\003':
              field3 = ParcelReader.readTypedListField(parcel, header, Point.CREATOR);
              continue;
            case '\004':
              field4 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readTypedListField(parcel, header, ShapeGroupParcel.CREATOR);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        return new RegionParcel(field1, field2, field3, field4, field5);
      }
      case 6: {
        // Fields 1 to 7; field 7 is a list of BoundsParcelable, read through the kind 10 creator
        // declared on that class.
        int end = ParcelReader.readObjectHeader(parcel);
        Rect field2 = null;
        String field1 = null;
        String field4 = null;
        ArrayList field3 = null;
        ArrayList field7 = null;
        float field5 = 0.0F;
        float field6 = 0.0F;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = (Rect) ParcelReader.readParcelableField(parcel, header, Rect.CREATOR);
              continue;
            case '\003':
              field3 = ParcelReader.readTypedListField(parcel, header, Point.CREATOR);
              continue;
            case '\004':
              field4 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\006':
              field6 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\007':
              field7 = ParcelReader.readTypedListField(parcel, header, BoundsParcelable.CREATOR);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        // The constructor takes the two floats from fields 5 and 6 first, then fields 2, 1, 4, 3
        // and 7. Arguments match by position only, so any reordering here silently swaps values of
        // the same type.
        return new ShapeParcel(field5, field6, field2, field1, field4, field3, field7);
      }
      case 7: {
        // Same layout as ShapeParcel, except that field 5 is a list of ShapeParcel and the floats
        // sit at 6 and 7.
        int end = ParcelReader.readObjectHeader(parcel);
        float field6 = 0.0F;
        float field7 = 0.0F;
        Rect field2 = null;
        String field1 = null;
        String field4 = null;
        ArrayList field3 = null;
        ArrayList field5 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = (Rect) ParcelReader.readParcelableField(parcel, header, Rect.CREATOR);
              continue;
            case '\003':
              field3 = ParcelReader.readTypedListField(parcel, header, Point.CREATOR);
              continue;
            case '\004':
              field4 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readTypedListField(parcel, header, ShapeParcel.CREATOR);
              continue;
            case '\006':
              field6 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\007':
              field7 = ParcelReader.readFloatField(header, parcel);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        // The floats from fields 6 and 7 go first, then fields 2, 1, 4, 3 and 5.
        return new ShapeGroupParcel(field6, field7, field2, field1, field4, field3, field5);
      }
      case 8: {
        // Field 1 is a string and field 2 is a list of RegionParcel, the top of the nested chain.
        int end = ParcelReader.readObjectHeader(parcel);
        String field1 = null;
        ArrayList field2 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = ParcelReader.readTypedListField(parcel, header, RegionParcel.CREATOR);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        // The argument order is swapped relative to the field numbers: the list from field 2 comes
        // before the string from field 1.
        return new RegionGroupParcel(field2, field1);
      }
      case 9: {
        // Fields 1 to 7 hold four strings, two booleans and an int; all are plain values, so
        // nothing nested is read.
        int end = ParcelReader.readObjectHeader(parcel);
        boolean field4 = false;
        int field5 = 0;
        boolean field7 = false;
        String field1 = null;
        String field2 = null;
        String field3 = null;
        String field6 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\003':
              field3 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\004':
              field4 = ParcelReader.readBooleanField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readIntField(header, parcel);
              continue;
            case '\006':
              field6 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\007':
              field7 = ParcelReader.readBooleanField(header, parcel);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        return new StatusParcel(field1, field2, field3, field4, field5, field6, field7);
      }
      default: {
        // Mirrors BoundsParcelable.writeToParcel: a string at 1, a Rect at 2, a Point list at 3
        // and floats at 4 and 5, passed to the constructor in that order.
        int end = ParcelReader.readObjectHeader(parcel);
        float field4 = 0.0F;
        float field5 = 0.0F;
        String field1 = null;
        Rect field2 = null;
        ArrayList field3 = null;
        while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch ((char) header) {
            case '\001':
              field1 = ParcelReader.readStringField(header, parcel);
              continue;
            case '\002':
              field2 = (Rect) ParcelReader.readParcelableField(parcel, header, Rect.CREATOR);
              continue;
            case '\003':
              // The list elements are rebuilt through Point.CREATOR.
              field3 = ParcelReader.readTypedListField(parcel, header, Point.CREATOR);
              continue;
            case '\004':
              field4 = ParcelReader.readFloatField(header, parcel);
              continue;
            case '\005':
              field5 = ParcelReader.readFloatField(header, parcel);
              continue;
            default:
              ParcelReader.skipUnknownField(header, parcel);
              continue;
          }
        }
        ParcelReader.finishObjectHeader(end, parcel);
        return new BoundsParcelable(field1, field2, field3, field4, field5);
      }
    }
  }
}
