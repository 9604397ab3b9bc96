/*
 * Rebuilds Parcelable objects from a Parcel, choosing the class by the int given at construction,
 * and allocates arrays of that class. Types 0 to 5 either read fields here in a fixed order or
 * pass the Parcel to the class's own constructor. Types 6 to 13, and every other value, read a
 * self-delimited object instead: ParcelReader gives the end position, each field starts with an
 * int header whose low 16 bits name the field, unknown fields are skipped, and ensureAtEnd closes
 * the object. writeRequest produces that field layout for ServiceRequest, which is the class read
 * for any type outside 0 to 13.
 */
package app.parcel2;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import app.state.BundleState;
import app.state.EntryState;
import app.state.ManagerState;
import app.state.PendingRequest;
import app.state.SavedItem;

import app.common.AccountRequest;
import app.common.BinderResult;
import app.common.ConfigHolder;
import app.common.ConnectionInfo;
import app.common.EventBatch;
import app.common.EventRecord;
import app.common.FeatureConfig;
import app.common.ServiceRequest;
import app.common.StatusInfo;

import app.api.Feature;
import app.api.ResultInfo;

import app.core.ParcelReader;
import app.core.ParcelWriter;

public final class TypedCreator implements Parcelable.Creator{
    // Selects which class this creator reads and allocates.
    public final int type;

    /**
     * Any int is accepted; values outside 0 to 13, negatives included, make both newArray and
     * createFromParcel handle ServiceRequest.
     */
    public TypedCreator(int type){
        this.type=type;
    }

    @Override
    public final Object[] newArray(int length){
        switch(type){
            case 0: return new RecordEntry[length];
            case 1: return new EntryState[length];
            case 2: return new BundleState[length];
            case 3: return new PendingRequest[length];
            case 4: return new ManagerState[length];
            case 5: return new SavedItem[length];
            case 6: return new StatusInfo[length];
            case 7: return new EventBatch[length];
            case 8: return new EventRecord[length];
            case 9: return new AccountRequest[length];
            case 10: return new BinderResult[length];
            case 11: return new FeatureConfig[length];
            case 12: return new ConnectionInfo[length];
            case 13: return new ConfigHolder[length];
            default: return new ServiceRequest[length];
        }
    }

    @Override
    public final Object createFromParcel(Parcel in){
        switch(type){
            // Reads in the order RecordEntry.writeToParcel writes: six longs, the title, two Uris,
            // four strings, then the priority.
            case 0:
                RecordEntry entry = new RecordEntry();
                entry.createdAt = in.readLong();
                entry.updatedAt = in.readLong();
                entry.expiresAt = in.readLong();
                entry.sizeBytes = in.readLong();
                entry.offset = in.readLong();
                entry.length = in.readLong();
                entry.title = in.readString();
                // readParcelable needs a class loader to locate the Parcelable class, and Uri's
                // own loader is used for both Uri fields.
                entry.imageUri = in.readParcelable(Uri.class.getClassLoader());
                entry.iconUri = in.readParcelable(Uri.class.getClassLoader());
                entry.key = in.readString();
                entry.label = in.readString();
                entry.author = in.readString();
                entry.description = in.readString();
                entry.priority = in.readInt();
                return entry;
            case 1: return new EntryState(in);
            case 2: return new BundleState(in);
            // Two values with no field headers, key then code, read strictly in sequence.
            case 3:
                PendingRequest pending = new PendingRequest();
                pending.key = in.readString();
                pending.code = in.readInt();
                return pending;
            // Fields follow a fixed order with no headers: two string lists, an EntryState array,
            // the index, the primary key, a string list, then typed lists of BundleState and
            // PendingRequest. The writer must emit exactly this sequence.
            case 4:
                ManagerState managerState = new ManagerState();
                managerState.primaryKey = null;
                managerState.resultKeys = new ArrayList<>();
                managerState.results = new ArrayList<>();
                managerState.activeKeys = in.createStringArrayList();
                managerState.addedKeys = in.createStringArrayList();
                managerState.entries = in.createTypedArray(EntryState.CREATOR);
                // The index is a plain int between the EntryState array and primaryKey; reading it
                // anywhere else would misalign every later read.
                managerState.index = in.readInt();
                managerState.primaryKey = in.readString();
                managerState.resultKeys = in.createStringArrayList();
                managerState.results = in.createTypedArrayList(BundleState.CREATOR);
                managerState.requests = in.createTypedArrayList(PendingRequest.CREATOR);
                return managerState;
            case 5: return new SavedItem(in);
            case 6:
                // valueType and fieldId are declared here, but the whole switch body is one scope,
                // so later cases reuse them; each case assigns them before reading them.
                int valueType, fieldId;
                String errMessage = null;
                int errCode = 0;

                // readObjectHeader consumes the object's header and returns the data position
                // where its fields end; the loop stops there.
                int statusEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<statusEnd){
                    valueType = in.readInt();
                    // Casting to char keeps the low 16 bits as the field id: a header of
                    // 0x00040002 gives field 2, while the full header still goes to the reader
                    // call.
                    fieldId = (char)valueType;
                    // Absent fields keep the defaults above (code 0, null message). A repeated id
                    // overwrites the earlier value, and unknown ids are skipped, so objects
                    // carrying extra fields still parse.
                    switch(fieldId){
                        case 1: errCode = ParcelReader.readInt(valueType, in); break;
                        case 2: errMessage = ParcelReader.readString(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                // Checks that reading stopped exactly at the end that the header recorded before
                // the object is built.
                ParcelReader.ensureAtEnd(statusEnd, in);
                return new StatusInfo(errCode, errMessage);
            // Case 12 appears before 7 only in the text; switch matching does not depend on label
            // order. Missing fields leave extras, features and config null and count at 0.
            case 12:
                Bundle connectionExtras = null;
                Feature[] features = null;
                int count = 0;
                ConfigHolder config = null;

                int connectionEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<connectionEnd){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: connectionExtras = ParcelReader.createBundle(valueType, in); break;
                        case 2: features = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 3: count = ParcelReader.readInt(valueType, in); break;
                        // The nested ConfigHolder is parsed by ConfigHolder.CREATOR from bytes
                        // inside this object's range, so its own end must not pass connectionEnd.
                        case 4: config = (ConfigHolder)ParcelReader.createParcelable(in, valueType, ConfigHolder.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(connectionEnd, in);
                ConnectionInfo connection = new ConnectionInfo();
                connection.extras = connectionExtras;
                connection.features = features;
                connection.count = count;
                connection.config = config;
                return connection;
            // Field 1 is the age and field 2 a list whose elements are each read with
            // EventRecord.CREATOR; a missing list stays null, not empty.
            case 7:
                ArrayList<EventRecord> records = null;
                int age = 0;

                int batchEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<batchEnd){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: age = ParcelReader.readInt(valueType, in); break;
                        case 2: records = ParcelReader.createTypedList(in, valueType, EventRecord.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(batchEnd, in);
                return new EventBatch(records, age);
            case 8:
                // preUmbraModeRequested starts at -1 rather than 0, so an object without field 9
                // yields -1; the other fields default to zero or null.
                int preUmbraModeRequested = -1, cState = 0, rCount = 0, rSize = 0, emmChunkMs = 0;
                long emmSize = 0, totalAppAssetSize = 0;
                String curAppAssetSlice = null, libApkPathName = null;

                int recordEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<recordEnd){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: cState = ParcelReader.readInt(valueType, in); break;
                        case 2: rCount = ParcelReader.readInt(valueType, in); break;
                        case 3: rSize = ParcelReader.readInt(valueType, in); break;
                        case 4: emmSize = ParcelReader.readLong(valueType, in); break;
                        case 5: totalAppAssetSize = ParcelReader.readLong(valueType, in); break;
                        case 6: curAppAssetSlice = ParcelReader.readString(valueType, in); break;
                        case 7: libApkPathName = ParcelReader.readString(valueType, in); break;
                        case 8: emmChunkMs = ParcelReader.readInt(valueType, in); break;
                        case 9: preUmbraModeRequested = ParcelReader.readInt(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(recordEnd, in);
                return new EventRecord(cState, rCount, rSize, emmSize, totalAppAssetSize, curAppAssetSlice, libApkPathName, emmChunkMs, preUmbraModeRequested);
            // Reads a version, an Account, a pid and a GoogleSignInAccount. The two Parcelable
            // fields go through each class's CREATOR, and their bytes lie inside this object's
            // range.
            case 9:
                int accountVersion = 0, pid = 0;
                Account requestedAccount = null;
                GoogleSignInAccount signInAccount = null;

                int accountEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<accountEnd){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: accountVersion = ParcelReader.readInt(valueType, in); break;
                        case 2: requestedAccount = (Account)ParcelReader.createParcelable(in, valueType, Account.CREATOR); break;
                        case 3: pid = ParcelReader.readInt(valueType, in); break;
                        case 4: signInAccount = (GoogleSignInAccount)ParcelReader.createParcelable(in, valueType, GoogleSignInAccount.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(accountEnd, in);
                return new AccountRequest(accountVersion, requestedAccount, pid, signInAccount);
            // Field 2 is read as a raw IBinder and fields 4 and 5 through readBoolean. Missing
            // fields leave the binder and ResultInfo null and both flags false.
            case 10:
                int callerUid = 0;
                IBinder binderWrapper = null;
                ResultInfo resultInfo = null;
                boolean forceClientNotification = false, useRealClient = false;

                int binderEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<binderEnd){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: callerUid = ParcelReader.readInt(valueType, in); break;
                        case 2: binderWrapper = ParcelReader.readBinder(valueType, in); break;
                        case 3: resultInfo = (ResultInfo)ParcelReader.createParcelable(in, valueType, ResultInfo.CREATOR); break;
                        case 4: forceClientNotification = ParcelReader.readBoolean(valueType, in); break;
                        case 5: useRealClient = ParcelReader.readBoolean(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(binderEnd, in);
                return new BinderResult(callerUid, binderWrapper, resultInfo, forceClientNotification, useRealClient);
            // Five scalar fields; any field that is missing stays 0 or false.
            case 11:
                int featureVersion=0, displayLocKey=0, heuristicVar=0;
                boolean canUseICU=false, heuristicPlacementVar=false;

                int featureEnd = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<featureEnd){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    switch(fieldId){
                        case 1: featureVersion = ParcelReader.readInt(valueType, in); break;
                        case 2: canUseICU = ParcelReader.readBoolean(valueType, in); break;
                        case 3: heuristicPlacementVar = ParcelReader.readBoolean(valueType, in); break;
                        case 4: displayLocKey = ParcelReader.readInt(valueType, in); break;
                        case 5: heuristicVar = ParcelReader.readInt(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(featureEnd, in);
                return new FeatureConfig(featureVersion, canUseICU, heuristicPlacementVar, displayLocKey, heuristicVar);
            // Field 1 nests a FeatureConfig parsed with FeatureConfig.CREATOR. The two int arrays
            // stay null when absent, and the count stays 0.
            case 13:
                boolean lookVertical=false, lookHorizontal=false;
                int configCount=0;
                FeatureConfig featureConfig=null;
                int[] firstArray=null, secondArray=null;

                int configEnd=ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<configEnd){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    switch(fieldId){
                        case 1: featureConfig = (FeatureConfig)ParcelReader.createParcelable(in, valueType, FeatureConfig.CREATOR); break;
                        case 2: lookVertical = ParcelReader.readBoolean(valueType, in); break;
                        case 3: lookHorizontal = ParcelReader.readBoolean(valueType, in); break;
                        case 4: firstArray = ParcelReader.createIntArray(valueType, in); break;
                        case 5: configCount = ParcelReader.readInt(valueType, in); break;
                        case 6: secondArray = ParcelReader.createIntArray(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(configEnd, in);
                return new ConfigHolder(featureConfig, lookVertical, lookHorizontal, firstArray, configCount, secondArray);
            // Parses a ServiceRequest in the layout that writeRequest produces, using the same
            // field ids.
            default:
                int requestEnd=ParcelReader.readObjectHeader(in);
                // Unlike the other cases, the arrays start from ServiceRequest's DEFAULT constants
                // and extras from a new Bundle instead of null, so a request missing fields 6, 7,
                // 10 or 11 keeps these values. Both feature arrays start from the same
                // DEFAULT_FEATURES reference.
                Scope[] scopes = ServiceRequest.DEFAULT_SCOPES;
                Feature[] requiredFeatures = ServiceRequest.DEFAULT_FEATURES, optionalFeatures = ServiceRequest.DEFAULT_FEATURES;
                Bundle extras = new Bundle();
                IBinder binder = null;
                Account account = null;
                String callerName = null, tag = null;
                int version = 0, serviceId = 0, apiVersion = 0, mode = 0;
                boolean enabled = false, secondaryEnabled = false;

                while(in.dataPosition()<requestEnd){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    // Id 9 has no case, so a field 9 goes to skipField; writeRequest never writes
                    // one.
                    switch(fieldId){
                        case 1: version = ParcelReader.readInt(valueType, in); break;
                        case 2: serviceId = ParcelReader.readInt(valueType, in); break;
                        case 3: apiVersion = ParcelReader.readInt(valueType, in); break;
                        case 4: callerName = ParcelReader.readString(valueType, in); break;
                        case 5: binder = ParcelReader.readBinder(valueType, in); break;
                        case 6: scopes = (Scope[])ParcelReader.createTypedArray(in, valueType, Scope.CREATOR); break;
                        case 7: extras = ParcelReader.createBundle(valueType, in); break;
                        case 8: account = (Account)ParcelReader.createParcelable(in, valueType, Account.CREATOR); break;
                        case 10: requiredFeatures = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 11: optionalFeatures = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 12: enabled = ParcelReader.readBoolean(valueType, in); break;
                        case 13: mode = ParcelReader.readInt(valueType, in); break;
                        case 14: secondaryEnabled = ParcelReader.readBoolean(valueType, in); break;
                        case 15: tag = ParcelReader.readString(valueType, in); break;
                        default: ParcelReader.skipField(valueType,in); break;
                    }
                }
                ParcelReader.ensureAtEnd(requestEnd, in);
                return new ServiceRequest(version, serviceId, apiVersion, callerName, binder, scopes, extras, account, requiredFeatures, optionalFeatures, enabled, mode, secondaryEnabled, tag);
        }
    }

    /**
     * Writes a ServiceRequest in the layout the default case of createFromParcel reads.
     * beginObjectHeader returns a start position that finishObjectHeader needs, so every field
     * write must fall between those two calls.
     */
    public static void writeRequest(ServiceRequest request, Parcel parcel, int flags){
        int headerStart=ParcelWriter.beginObjectHeader(20293, parcel);
        // Scalar fields get an explicit header built from the field id and 4, followed by the raw
        // int; the other ParcelWriter helpers take the field id as an argument.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(request.version);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(request.serviceId);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(request.apiVersion);
        // Field ids here must equal those in the reader's default case; a mismatch would send a
        // value into the wrong variable or to skipField.
        ParcelWriter.writeString(parcel, 4, request.callerName);
        ParcelWriter.writeBinder(parcel, 5, request.binder);
        ParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags);
        ParcelWriter.writeBundle(parcel, 7, request.extras);
        ParcelWriter.writeParcelable(parcel, 8, request.account, flags);
        // Id 9 is left unused, jumping from 8 to 10, which matches the reader.
        ParcelWriter.writeTypedArray(parcel, 10, request.requiredFeatures, flags);
        ParcelWriter.writeTypedArray(parcel, 11, request.optionalFeatures, flags);
        ParcelWriter.writeHeader(parcel, 12, 4);
        // Booleans go out as int 1 or 0 under a header built with 4, and readBoolean consumes them
        // on the reading side.
        parcel.writeInt(request.enabled?1:0);
        ParcelWriter.writeHeader(parcel, 13, 4);
        parcel.writeInt(request.mode);
        ParcelWriter.writeHeader(parcel, 14, 4);
        parcel.writeInt(request.secondaryEnabled?1:0);
        ParcelWriter.writeString(parcel, 15, request.tag);
        // Must run last, after every field, with the position that beginObjectHeader returned.
        ParcelWriter.finishObjectHeader(headerStart, parcel);
    }
}
