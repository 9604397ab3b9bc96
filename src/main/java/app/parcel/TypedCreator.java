/*
 * Rebuilds one of many parcelable request, option and extension objects from an Android Parcel,
 * and allocates arrays of them, with the numeric type fixed at construction choosing which class
 * each call handles. Most types are read as a bounded object. An end position is taken first, then
 * tagged fields are read in a loop until that position: the low 16 bits of each header int select
 * the field, matched fields are read by a typed helper, and unknown ones are skipped. A final
 * position check closes each object. A few types (6, 8, 10, 12, 14, 17) are instead a single bare
 * string or int that is mapped to a value through a static lookup. createFromParcel and newArray
 * switch on the same type numbers, so the two switches must stay aligned.
 */
package app.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.fido.common.Transport;

import java.util.ArrayList;

import app.core.ParcelReader;

/** Shared parcel creator; {@link #type} selects which parcelable class it reads and allocates. */
public final class TypedCreator implements Parcelable.Creator {
    /**
     * Selects the branch in both createFromParcel and newArray. It is final and set only by the
     * constructor, so one instance always produces the same class. Values 0 to 28 have their own
     * branch, and every other value, including negatives, falls to the default branch.
     */
    public final int type;

    /**
     * Performs no range check, so an out-of-range type is not rejected here and later yields the
     * default branch's class.
     */
    public TypedCreator(int type) {
        this.type = type;
    }

    /**
     * Runs exactly one case of the switch per call and returns the newly built object. Fields
     * absent from the parcel keep their initial value: null for objects and boxed numbers, 0 for
     * int and long, and false for boolean. When a field id appears twice, the later value
     * overwrites the earlier one.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Declared outside the switch and reset to 0 on every call. Only case 0 (field 4) and case
        // 22 use it, so its value never carries between calls or types.
        int intField = 0;
        switch (this.type) {
            case 0: {
                // end marks where this object's fields stop. The loop below reads only until the
                // parcel position reaches it, which keeps a nested object from consuming fields
                // that belong to its parent.
                int end = ParcelReader.readObjectEnd(parcel);
                byte[] first = null;
                byte[] second = null;
                byte[] third = null;
                while (parcel.dataPosition() < end) {
                    // Each field starts with a header int, and the whole header is handed to the
                    // reader helper for that field's payload.
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits, and those bits are the field id
                    // compared below. For example, a header whose low half is 0x0003 selects field
                    // 3 whatever its upper bits hold.
                    char field = (char) header;
                    if (field == 1) {
                        first = ParcelReader.readByteArray(header, parcel);
                    } else if (field == 2) {
                        second = ParcelReader.readByteArray(header, parcel);
                    } else if (field == 3) {
                        third = ParcelReader.readByteArray(header, parcel);
                    } else if (field != 4) {
                        // Any id other than 1 to 4 is skipped so that unknown fields do not stop
                        // the read. The final else branch handles id 4 only.
                        ParcelReader.skipField(header, parcel);
                    } else {
                        intField = ParcelReader.readInt(header, parcel);
                    }
                }
                // Runs after the loop so a field that read past end is detected, rather than
                // leaving the parcel positioned inside the next object.
                ParcelReader.ensureAtEnd(end, parcel);
                // A missing array stays null, and each array that is present is passed to copyOf
                // together with its own length.
                return new ByteTripleExtension(first == null ? null : app.bytes.ImmutableBytes.copyOf(first.length, first), second == null ? null : app.bytes.ImmutableBytes.copyOf(second.length, second), third == null ? null : app.bytes.ImmutableBytes.copyOf(third.length, third), intField);
            }
            case 1: {
                int end = ParcelReader.readObjectEnd(parcel);
                byte[][] arrays = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        // size is the payload length of field 1, taken from the header. A size of
                        // 0 means the field holds no array list.
                        int size = ParcelReader.readSize(header, parcel);
                        // The position is saved before the payload so the jump below can be
                        // measured from the field's start.
                        int dataPosition = parcel.dataPosition();
                        if (size == 0) {
                            arrays = null;
                        } else {
                            // The payload starts with an element count, and count byte arrays
                            // follow it, each read by Parcel.createByteArray.
                            int count = parcel.readInt();
                            arrays = new byte[count][];
                            for (int index = 0; index < count; index++) {
                                arrays[index] = parcel.createByteArray();
                            }
                            // Moves to the end of the field by its declared size, not by what the
                            // loop actually consumed. For example, a field starting at 100 with
                            // size 20 resumes at 120 even if the arrays took fewer bytes. When
                            // size is 0 nothing is read, so no jump is needed.
                            parcel.setDataPosition(dataPosition + size);
                        }
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // arrays is null when field 1 is absent or has size 0.
                return new ByteArraysExtension(arrays);
            }
            case 2: {
                // Reads fields 2 to 14. Field 1 is not matched here, so it reaches the default
                // branch and is skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                PartyEntity party = null;
                UserEntity user = null;
                byte[] challenge = null;
                ArrayList parameters = null;
                Double timeout = null;
                ArrayList descriptors = null;
                SelectionCriteria criteria = null;
                Integer requestId = null;
                BindingInfo binding = null;
                String preference = null;
                ExtensionSet extensions = null;
                String json = null;
                ResultReceiver resultReceiver = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Dispatches on the 16-bit field id in the same way as the if chains in the
                    // smaller cases.
                    switch ((char) header) {
                        case 2:
                            party = (PartyEntity) ParcelReader.readParcelable(parcel, header, PartyEntity.CREATOR);
                            break;
                        case 3:
                            user = (UserEntity) ParcelReader.readParcelable(parcel, header, UserEntity.CREATOR);
                            break;
                        case 4:
                            challenge = ParcelReader.readByteArray(header, parcel);
                            break;
                        case 5:
                            parameters = ParcelReader.readTypedList(parcel, header, CredentialParameters.CREATOR);
                            break;
                        case 6:
                            // The timeout is optional. A zero-size field yields a null Double
                            // rather than 0.0, so "absent" and "zero" stay distinct.
                            int size = ParcelReader.readSize(header, parcel);
                            if (size != 0) {
                                // Checks that the declared size fits an 8-byte double before
                                // reading it, then reads the double itself.
                                ParcelReader.checkSize(parcel, size, 8);
                                timeout = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                timeout = null;
                                break;
                            }
                        case 7:
                            descriptors = ParcelReader.readTypedList(parcel, header, CredentialDescriptor.CREATOR);
                            break;
                        case 8:
                            criteria = (SelectionCriteria) ParcelReader.readParcelable(parcel, header, SelectionCriteria.CREATOR);
                            break;
                        case 9:
                            requestId = ParcelReader.readInteger(header, parcel);
                            break;
                        case 10:
                            binding = (BindingInfo) ParcelReader.readParcelable(parcel, header, BindingInfo.CREATOR);
                            break;
                        case 11:
                            preference = ParcelReader.readString(header, parcel);
                            break;
                        case 12:
                            extensions = (ExtensionSet) ParcelReader.readParcelable(parcel, header, ExtensionSet.CREATOR);
                            break;
                        case 13:
                            json = ParcelReader.readString(header, parcel);
                            break;
                        case 14:
                            resultReceiver = (ResultReceiver) ParcelReader.readParcelable(parcel, header, ResultReceiver.CREATOR);
                            break;
                        default:
                            // Unknown ids are skipped so the loop can continue to the next header.
                            ParcelReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // Constructor arguments follow the field ids 2 to 14 in order, with no reordering.
                return new CreationOptions(party, user, challenge, parameters, timeout, descriptors, criteria, requestId, binding, preference, extensions, json, resultReceiver);
            }
            case 3: {
                // Reads a type name (field 2), id bytes (field 3) and a transport list (field 4).
                // Field 1 is skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                String typeName = null;
                byte[] id = null;
                ArrayList transports = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        typeName = ParcelReader.readString(header, parcel);
                    } else if (field == 3) {
                        id = ParcelReader.readByteArray(header, parcel);
                    } else if (field != 4) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        transports = ParcelReader.readTypedList(parcel, header, Transport.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The argument order differs from the field order: the transport list (field 4)
                // comes before the id bytes (field 3). Keep this in mind when adding fields.
                return new CredentialDescriptor(typeName, transports, id);
            }
            case 4: {
                // Field 3 is read as an Integer, so number remains null, not 0, when the field is
                // absent.
                int end = ParcelReader.readObjectEnd(parcel);
                String typeName = null;
                Integer number = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        typeName = ParcelReader.readString(header, parcel);
                    } else if (field != 3) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        // readInteger yields a boxed value, unlike the readInt helper used for
                        // primitive int fields in other cases.
                        number = ParcelReader.readInteger(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new CredentialParameters(typeName, number);
            }
            case 5: {
                // Reads three strings from fields 2, 3 and 4, and passes them in that order. Field
                // 1 is skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                String first = null;
                String second = null;
                String third = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        first = ParcelReader.readString(header, parcel);
                    } else if (field == 3) {
                        second = ParcelReader.readString(header, parcel);
                    } else if (field != 4) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        third = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new PartyEntity(first, second, third);
            }
            case 6: {
                // This type is a bare string in the parcel with no object header, so no end
                // position or position check applies.
                String readString = parcel.readString();
                try {
                    return CredentialType.fromString(readString);
                } catch (UnsupportedCredentialTypeException e) {
                    // fromString throws a checked exception for an unsupported string, which is
                    // rethrown unchecked because createFromParcel cannot declare it.
                    throw new RuntimeException(e);
                }
            }
            case 7: {
                // The id bytes are field 2, but they are passed as the last constructor argument,
                // after the strings from fields 3, 4 and 5.
                int end = ParcelReader.readObjectEnd(parcel);
                byte[] id = null;
                String first = null;
                String second = null;
                String third = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        id = ParcelReader.readByteArray(header, parcel);
                    } else if (field == 3) {
                        first = ParcelReader.readString(header, parcel);
                    } else if (field == 4) {
                        second = ParcelReader.readString(header, parcel);
                    } else if (field != 5) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        third = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new UserEntity(first, second, third, id);
            }
            case 8: {
                String readString = parcel.readString();
                // Only this lookup maps a null string to an empty string before calling
                // fromString. The sibling lookups in cases 6, 10, 12 and 14 pass the string
                // unchanged.
                if (readString == null) {
                    readString = "";
                }
                try {
                    return ResidentKeyPolicy.fromString(readString);
                } catch (UnsupportedResidentKeyPolicyException e) {
                    // As in the other lookup cases, the unsupported-value exception is wrapped as
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
            case 9: {
                int end = ParcelReader.readObjectEnd(parcel);
                // Holds a single string in field 1. Any other id is skipped, and the text stays
                // null if field 1 is absent.
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        text = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new TextExtension(text);
            }
            case 10: {
                // Bare-string lookup with no object header, following the same pattern as case 6.
                String readString = parcel.readString();
                try {
                    return BindingStatus.fromString(readString);
                } catch (UnsupportedBindingStatusException e) {
                    throw new RuntimeException(e);
                }
            }
            case 11: {
                // Reads two strings from fields 2 and 3, in constructor order. Field 1 is skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                String first = null;
                String second = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        first = ParcelReader.readString(header, parcel);
                    } else if (field != 3) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        second = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new BindingInfo(first, second);
            }
            case 12: {
                // Bare-string lookup. An unsupported value ends the read with a RuntimeException.
                String readString = parcel.readString();
                try {
                    return AttachmentType.fromString(readString);
                } catch (UnsupportedAttachmentException e) {
                    throw new RuntimeException(e);
                }
            }
            case 13: {
                int end = ParcelReader.readObjectEnd(parcel);
                // Single boolean in field 1, which defaults to false when absent.
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        flag = ParcelReader.readBoolean(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new FlagExtension(flag);
            }
            case 14: {
                // Bare-string lookup with the same wrapping of the checked exception.
                String readString = parcel.readString();
                try {
                    return VerificationRequirement.fromString(readString);
                } catch (UnsupportedVerificationRequirementException e) {
                    throw new RuntimeException(e);
                }
            }
            case 15: {
                // Each of fields 2 to 13 holds a nested parcelable read through that class's
                // CREATOR, and any of them may be absent and stay null. Field 1 and other ids are
                // skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                IdExtension idExtension = null;
                TimedEntries timedEntries = null;
                FlagExtension flagExtension = null;
                PairingExtension pairingExtension = null;
                OriginExtension originExtension = null;
                DisplayExtension displayExtension = null;
                EmptyExtension emptyExtension = null;
                TransactionExtension transactionExtension = null;
                BlobExtension blobExtension = null;
                ByteArraysExtension byteArraysExtension = null;
                TextExtension textExtension = null;
                ByteTripleExtension byteTripleExtension = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // readParcelable receives the header and the target creator, and the
                            // result is cast to the expected class.
                            idExtension = (IdExtension) ParcelReader.readParcelable(parcel, header, IdExtension.CREATOR);
                            break;
                        case 3:
                            timedEntries = (TimedEntries) ParcelReader.readParcelable(parcel, header, TimedEntries.CREATOR);
                            break;
                        case 4:
                            flagExtension = (FlagExtension) ParcelReader.readParcelable(parcel, header, FlagExtension.CREATOR);
                            break;
                        case 5:
                            pairingExtension = (PairingExtension) ParcelReader.readParcelable(parcel, header, PairingExtension.CREATOR);
                            break;
                        case 6:
                            originExtension = (OriginExtension) ParcelReader.readParcelable(parcel, header, OriginExtension.CREATOR);
                            break;
                        case 7:
                            displayExtension = (DisplayExtension) ParcelReader.readParcelable(parcel, header, DisplayExtension.CREATOR);
                            break;
                        case 8:
                            emptyExtension = (EmptyExtension) ParcelReader.readParcelable(parcel, header, EmptyExtension.CREATOR);
                            break;
                        case 9:
                            transactionExtension = (TransactionExtension) ParcelReader.readParcelable(parcel, header, TransactionExtension.CREATOR);
                            break;
                        case 10:
                            blobExtension = (BlobExtension) ParcelReader.readParcelable(parcel, header, BlobExtension.CREATOR);
                            break;
                        case 11:
                            byteArraysExtension = (ByteArraysExtension) ParcelReader.readParcelable(parcel, header, ByteArraysExtension.CREATOR);
                            break;
                        case 12:
                            textExtension = (TextExtension) ParcelReader.readParcelable(parcel, header, TextExtension.CREATOR);
                            break;
                        case 13:
                            byteTripleExtension = (ByteTripleExtension) ParcelReader.readParcelable(parcel, header, ByteTripleExtension.CREATOR);
                            break;
                        default:
                            // Skipped ids leave all twelve extension slots untouched.
                            ParcelReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The arguments follow field ids 2 to 13 in order.
                return new ExtensionSet(idExtension, timedEntries, flagExtension, pairingExtension, originExtension, displayExtension, emptyExtension, transactionExtension, blobExtension, byteArraysExtension, textExtension, byteTripleExtension);
            }
            case 16: {
                // Reads strings from fields 2, 4 and 5, and an optional boolean from field 3.
                // Field 1 is skipped.
                int end = ParcelReader.readObjectEnd(parcel);
                String first = null;
                Boolean bool = null;
                String second = null;
                String third = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        first = ParcelReader.readString(header, parcel);
                    } else if (field == 3) {
                        // Field 3 is stored as a tri-state Boolean: a zero-size field gives null,
                        // otherwise a true or false value.
                        int size = ParcelReader.readSize(header, parcel);
                        if (size != 0) {
                            // Checks that the declared size covers a 4-byte int before reading it.
                            ParcelReader.checkSize(parcel, size, 4);
                            // Any non-zero int counts as true. For example, 1 and 2 both give
                            // TRUE, and 0 gives FALSE.
                            bool = Boolean.valueOf(parcel.readInt() != 0);
                        } else {
                            bool = null;
                        }
                    } else if (field == 4) {
                        second = ParcelReader.readString(header, parcel);
                    } else if (field != 5) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        third = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new SelectionCriteria(first, bool, second, third);
            }
            case 17: {
                // This type is a bare int code in the parcel, not a string, and it is mapped by
                // fromCode.
                int code = parcel.readInt();
                try {
                    return AlgorithmIdentifier.fromCode(code);
                } catch (UnsupportedAlgorithmException e) {
                    // An unsupported code is rethrown unchecked, as in the string lookups.
                    throw new RuntimeException(e);
                }
            }
            case 18: {
                int end = ParcelReader.readObjectEnd(parcel);
                // time defaults to 0 when field 1 is absent. The three byte arrays in fields 2 to
                // 4 default to null.
                long time = 0;
                byte[] first = null;
                byte[] second = null;
                byte[] third = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        // Field 1 is read as a long, which is the only 64-bit integer field in
                        // this creator.
                        time = ParcelReader.readLong(header, parcel);
                    } else if (field == 2) {
                        first = ParcelReader.readByteArray(header, parcel);
                    } else if (field == 3) {
                        second = ParcelReader.readByteArray(header, parcel);
                    } else if (field != 4) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        third = ParcelReader.readByteArray(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new TimedEntry(time, first, second, third);
            }
            case 19: {
                int end = ParcelReader.readObjectEnd(parcel);
                // Field 1 holds a typed list of timed entries, each built through that class's
                // CREATOR. The list stays null when the field is absent.
                ArrayList entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        entries = ParcelReader.readTypedList(parcel, header, TimedEntry.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new TimedEntries(entries);
            }
            case 20: {
                // Field 1 is consumed but not kept, and other ids are skipped, so the loop still
                // reaches end correctly.
                int end = ParcelReader.readObjectEnd(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        // The flag is read only to advance past it.
                        ParcelReader.readBoolean(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The object is built without arguments, whatever field 1 held.
                return new EmptyExtension();
            }
            case 21: {
                int end = ParcelReader.readObjectEnd(parcel);
                // Reads only field 2 as the id string. Field 1 and other ids are skipped.
                String id = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        id = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new IdExtension(id);
            }
            case 22: {
                // Reads three nested option objects (fields 1, 2, 6 and 7 hold parcelables), a
                // string in field 3, booleans in fields 4 and 8, and an int in field 5.
                int end = ParcelReader.readObjectEnd(parcel);
                app.signin.PasswordOptions passwordOptions = null;
                app.signin.TokenOptions tokenOptions = null;
                String sessionId = null;
                app.signin.PasskeyOptions passkeyOptions = null;
                app.signin.JsonOptions jsonOptions = null;
                // Both flags default to false when their fields are absent.
                boolean firstFlag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            passwordOptions = (app.signin.PasswordOptions) ParcelReader.readParcelable(parcel, header, app.signin.PasswordOptions.CREATOR);
                            break;
                        case 2:
                            tokenOptions = (app.signin.TokenOptions) ParcelReader.readParcelable(parcel, header, app.signin.TokenOptions.CREATOR);
                            break;
                        case 3:
                            sessionId = ParcelReader.readString(header, parcel);
                            break;
                        case 4:
                            firstFlag = ParcelReader.readBoolean(header, parcel);
                            break;
                        case 5:
                            // Field 5 writes into the shared intField, which starts at 0.
                            intField = ParcelReader.readInt(header, parcel);
                            break;
                        case 6:
                            passkeyOptions = (app.signin.PasskeyOptions) ParcelReader.readParcelable(parcel, header, app.signin.PasskeyOptions.CREATOR);
                            break;
                        case 7:
                            jsonOptions = (app.signin.JsonOptions) ParcelReader.readParcelable(parcel, header, app.signin.JsonOptions.CREATOR);
                            break;
                        case 8:
                            secondFlag = ParcelReader.readBoolean(header, parcel);
                            break;
                        default:
                            ParcelReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The argument order is not the field order. intField (field 5) sits between
                // firstFlag (field 4) and passkeyOptions (field 6), and secondFlag (field 8) comes
                // last, after jsonOptions (field 7).
                return new app.signin.SignInRequest(passwordOptions, tokenOptions, sessionId, firstFlag, intField, passkeyOptions, jsonOptions, secondFlag);
            }
            case 23: {
                int end = ParcelReader.readObjectEnd(parcel);
                // Single PendingIntent in field 1, read through the platform's
                // PendingIntent.CREATOR. It stays null when absent.
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new app.signin.SignInResult(pendingIntent);
            }
            case 24: {
                // Strings are read from fields 1 to 4, the boolean from field 5 and the int from
                // field 6, and are passed in that field order.
                int end = ParcelReader.readObjectEnd(parcel);
                String first = null;
                String second = null;
                String third = null;
                String fourth = null;
                int number = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            first = ParcelReader.readString(header, parcel);
                            break;
                        case 2:
                            second = ParcelReader.readString(header, parcel);
                            break;
                        case 3:
                            third = ParcelReader.readString(header, parcel);
                            break;
                        case 4:
                            fourth = ParcelReader.readString(header, parcel);
                            break;
                        case 5:
                            flag = ParcelReader.readBoolean(header, parcel);
                            break;
                        case 6:
                            number = ParcelReader.readInt(header, parcel);
                            break;
                        default:
                            ParcelReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new app.signin.IntentRequest(first, second, third, fourth, flag, number);
            }
            case 25: {
                // Booleans are read from fields 1, 4 and 7, strings from fields 2, 3 and 5, and a
                // list from field 6.
                int end = ParcelReader.readObjectEnd(parcel);
                String first = null;
                String second = null;
                String third = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                boolean thirdFlag = false;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstFlag = ParcelReader.readBoolean(header, parcel);
                            break;
                        case 2:
                            first = ParcelReader.readString(header, parcel);
                            break;
                        case 3:
                            second = ParcelReader.readString(header, parcel);
                            break;
                        case 4:
                            secondFlag = ParcelReader.readBoolean(header, parcel);
                            break;
                        case 5:
                            third = ParcelReader.readString(header, parcel);
                            break;
                        case 6:
                            // Field 6 uses readList, which is given only the header and parcel and
                            // no creator, unlike the typed lists read elsewhere.
                            list = ParcelReader.readList(header, parcel);
                            break;
                        case 7:
                            thirdFlag = ParcelReader.readBoolean(header, parcel);
                            break;
                        default:
                            ParcelReader.skipField(header, parcel);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The arguments follow field ids 1 to 7 in order.
                return new app.signin.TokenOptions(firstFlag, first, second, secondFlag, third, list, thirdFlag);
            }
            case 26: {
                // The boolean is field 1 and the JSON string is field 2.
                int end = ParcelReader.readObjectEnd(parcel);
                String json = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        flag = ParcelReader.readBoolean(header, parcel);
                    } else if (field != 2) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        json = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                // The arguments are reversed relative to the field ids, with the string (field 2)
                // passed before the flag (field 1).
                return new app.signin.JsonOptions(json, flag);
            }
            case 27: {
                // Reads a boolean from field 1, bytes from field 2 and a string from field 3,
                // passed in that order.
                int end = ParcelReader.readObjectEnd(parcel);
                byte[] bytes = null;
                String text = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        flag = ParcelReader.readBoolean(header, parcel);
                    } else if (field == 2) {
                        bytes = ParcelReader.readByteArray(header, parcel);
                    } else if (field != 3) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        text = ParcelReader.readString(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new app.signin.PasskeyOptions(flag, bytes, text);
            }
            case 28: {
                // Single boolean in field 1, defaulting to false.
                int end = ParcelReader.readObjectEnd(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        flag = ParcelReader.readBoolean(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new app.signin.PasswordOptions(flag);
            }
            default: {
                // Every type value outside 0 to 28 reaches this branch and reads a nested
                // saved-password object (field 1), a string (field 2) and an int (field 3).
                int end = ParcelReader.readObjectEnd(parcel);
                app.signin.SavedPassword savedPassword = null;
                String text = null;
                int number = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        savedPassword = (app.signin.SavedPassword) ParcelReader.readParcelable(parcel, header, app.signin.SavedPassword.CREATOR);
                    } else if (field == 2) {
                        text = ParcelReader.readString(header, parcel);
                    } else if (field != 3) {
                        ParcelReader.skipField(header, parcel);
                    } else {
                        number = ParcelReader.readInt(header, parcel);
                    }
                }
                ParcelReader.ensureAtEnd(end, parcel);
                return new app.signin.SavePasswordRequest(savedPassword, text, number);
            }
        }
    }

    /**
     * Allocates an array of size elements, all null, whose component class matches what
     * createFromParcel builds for the same type. A new type needs a matching case here, or the
     * default class is returned instead.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Case numbers mirror createFromParcel one for one. For example, type 15 returns an
        // ExtensionSet array in both methods.
        switch (this.type) {
            case 0:
                return new ByteTripleExtension[size];
            case 1:
                return new ByteArraysExtension[size];
            case 2:
                return new CreationOptions[size];
            case 3:
                return new CredentialDescriptor[size];
            case 4:
                return new CredentialParameters[size];
            case 5:
                return new PartyEntity[size];
            case 6:
                return new CredentialType[size];
            case 7:
                return new UserEntity[size];
            case 8:
                return new ResidentKeyPolicy[size];
            case 9:
                return new TextExtension[size];
            case 10:
                return new BindingStatus[size];
            case 11:
                return new BindingInfo[size];
            case 12:
                return new AttachmentType[size];
            case 13:
                return new FlagExtension[size];
            case 14:
                return new VerificationRequirement[size];
            case 15:
                return new ExtensionSet[size];
            case 16:
                return new SelectionCriteria[size];
            case 17:
                return new AlgorithmIdentifier[size];
            case 18:
                return new TimedEntry[size];
            case 19:
                return new TimedEntries[size];
            case 20:
                return new EmptyExtension[size];
            case 21:
                return new IdExtension[size];
            case 22:
                return new app.signin.SignInRequest[size];
            case 23:
                return new app.signin.SignInResult[size];
            case 24:
                return new app.signin.IntentRequest[size];
            case 25:
                return new app.signin.TokenOptions[size];
            case 26:
                return new app.signin.JsonOptions[size];
            case 27:
                return new app.signin.PasskeyOptions[size];
            case 28:
                return new app.signin.PasswordOptions[size];
            // As in createFromParcel, any type outside 0 to 28 is treated as the saved-password
            // request class.
            default:
                return new app.signin.SavePasswordRequest[size];
        }
    }
}
