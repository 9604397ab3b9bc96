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

/**
 * One creator class serves many Parcelable types. The type number picks both the array class in
 * newArray and the reader in createFromParcel, so both switches must agree for every number.
 */
public final class TypedCreator implements Parcelable.Creator{
    // Selects which class this creator reads and allocates.
    public final int type;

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
            // Any type outside 0 to 13 falls through to ServiceRequest here and in
            // createFromParcel.
            default: return new ServiceRequest[length];
        }
    }

    @Override
    public final Object createFromParcel(Parcel in){
        switch(type){
            case 0:
                // This layout has no field ids. Fields are read in exactly the order
                // RecordEntry.writeToParcel writes them, so reordering either side shifts every
                // later field.
                RecordEntry re = new RecordEntry();
                re.createdAt = in.readLong();
                re.updatedAt = in.readLong();
                re.expiresAt = in.readLong();
                re.sizeBytes = in.readLong();
                re.offset = in.readLong();
                re.length = in.readLong();
                re.title = in.readString();
                // Uris are read with the Uri class loader, to match writeParcelable on the writing
                // side.
                re.imageUri = in.readParcelable(Uri.class.getClassLoader());
                re.iconUri = in.readParcelable(Uri.class.getClassLoader());
                re.key = in.readString();
                re.label = in.readString();
                re.author = in.readString();
                re.description = in.readString();
                re.priority = in.readInt();
                return re;
            case 1: return new EntryState(in);
            case 2: return new BundleState(in);
            case 3:
                PendingRequest pending = new PendingRequest();
                pending.key = in.readString();
                pending.code = in.readInt();
                return pending;
            case 4:
                ManagerState managerState = new ManagerState();
                managerState.primaryKey = null;
                managerState.resultKeys = new ArrayList<>();
                managerState.results = new ArrayList<>();
                // The order of these reads is the wire layout for this type: two string lists, the
                // entry array, index, primary key, then the result keys, results and requests.
                managerState.activeKeys = in.createStringArrayList();
                managerState.addedKeys = in.createStringArrayList();
                managerState.entries = in.createTypedArray(EntryState.CREATOR);
                managerState.index = in.readInt();
                managerState.primaryKey = in.readString();
                managerState.resultKeys = in.createStringArrayList();
                managerState.results = in.createTypedArrayList(BundleState.CREATOR);
                managerState.requests = in.createTypedArrayList(PendingRequest.CREATOR);
                return managerState;
            case 5: return new SavedItem(in);
            case 6:
                // valueType and fieldId are declared in this case but used by every later case,
                // since all cases share one switch block. Moving this declaration out of case 6
                // breaks them.
                int valueType, fieldId;
                String errMessage = null;
                int errCode = 0;

                // The returned value is compared directly with dataPosition, so it acts as an end
                // position. Fields are read until the parcel reaches it.
                int cc_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<cc_size){
                    valueType = in.readInt();
                    // Casting to char keeps the low 16 bits of the header as the field id. The
                    // whole header is still passed to each ParcelReader call.
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: errCode = ParcelReader.readInt(valueType, in); break;
                        case 2: errMessage = ParcelReader.readString(valueType, in); break;
                        // Unknown ids are skipped, so a parcel with extra fields still reads. Ids
                        // that never appear keep the defaults set above, for example 0 and null
                        // here.
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(cc_size, in);
                return new StatusInfo(errCode, errMessage);
            // Case 12 sits between 6 and 7 in the source. Case order does not matter because every
            // case returns.
            case 12:
                Bundle cc_args = null;
                Feature[] cc_ml = null;
                int cc_count = 0;
                ConfigHolder cc_status = null;

                int info_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<info_size){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: cc_args = ParcelReader.createBundle(valueType, in); break;
                        case 2: cc_ml = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 3: cc_count = ParcelReader.readInt(valueType, in); break;
                        case 4: cc_status = (ConfigHolder)ParcelReader.createParcelable(in, valueType, ConfigHolder.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(info_size, in);
                ConnectionInfo res = new ConnectionInfo();
                res.extras = cc_args;
                res.features = cc_ml;
                res.count = cc_count;
                res.config = cc_status;
                return res;
            case 7:
                ArrayList<EventRecord> sf = null;
                int sf_Age = 0;

                int sf_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<sf_size){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: sf_Age = ParcelReader.readInt(valueType, in); break;
                        case 2: sf = ParcelReader.createTypedList(in, valueType, EventRecord.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(sf_size, in);
                return new EventBatch(sf, sf_Age);
            case 8:
                // preUmbraModeRequested starts at -1, not 0, so a parcel without field 9 yields
                // -1. The other ints and longs default to 0.
                int preUmbraModeRequested = -1, cState = 0, rCount = 0, rSize = 0, emmChunkMs = 0;
                long emmSize = 0, totalAppAssetSize = 0;
                String curAppAssetSlice = null, libApkPathName = null;

                int sp_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<sp_size){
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
                ParcelReader.ensureAtEnd(sp_size, in);
                return new EventRecord(cState, rCount, rSize, emmSize, totalAppAssetSize, curAppAssetSlice, libApkPathName, emmChunkMs, preUmbraModeRequested);
            case 9:
                int noASJ_ParcelableVersion = 0, noASJ_Pid = 0;
                Account noASJ_Account = null;
                GoogleSignInAccount noASJ_SignInAccount = null;

                int noASJ_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<noASJ_size){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: noASJ_ParcelableVersion = ParcelReader.readInt(valueType, in); break;
                        case 2: noASJ_Account = (Account)ParcelReader.createParcelable(in, valueType, Account.CREATOR); break;
                        case 3: noASJ_Pid = ParcelReader.readInt(valueType, in); break;
                        case 4: noASJ_SignInAccount = (GoogleSignInAccount)ParcelReader.createParcelable(in, valueType, GoogleSignInAccount.CREATOR); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(noASJ_size, in);
                return new AccountRequest(noASJ_ParcelableVersion, noASJ_Account, noASJ_Pid, noASJ_SignInAccount);
            case 10:
                int validCN_CallerUid = 0;
                IBinder validCN_BinderWrapper = null;
                ResultInfo validCN_SCOPES = null;
                boolean validCN_forceClientNotification = false, validCN_useRealClient = false;

                int validCN_size = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<validCN_size){
                    valueType = in.readInt();
                    fieldId = (char)valueType;
                    switch(fieldId){
                        case 1: validCN_CallerUid = ParcelReader.readInt(valueType, in); break;
                        case 2: validCN_BinderWrapper = ParcelReader.readBinder(valueType, in); break;
                        case 3: validCN_SCOPES = (ResultInfo)ParcelReader.createParcelable(in, valueType, ResultInfo.CREATOR); break;
                        case 4: validCN_forceClientNotification = ParcelReader.readBoolean(valueType, in); break;
                        case 5: validCN_useRealClient = ParcelReader.readBoolean(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(validCN_size, in);
                return new BinderResult(validCN_CallerUid, validCN_BinderWrapper, validCN_SCOPES, validCN_forceClientNotification, validCN_useRealClient);
            case 11:
                int impl_Version=0, displayLocKey=0, heuristicVar=0;
                boolean canUseICU=false, heuristicPlacementVar=false;

                int driver1_mark = ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<driver1_mark){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    switch(fieldId){
                        case 1: impl_Version = ParcelReader.readInt(valueType, in); break;
                        case 2: canUseICU = ParcelReader.readBoolean(valueType, in); break;
                        case 3: heuristicPlacementVar = ParcelReader.readBoolean(valueType, in); break;
                        case 4: displayLocKey = ParcelReader.readInt(valueType, in); break;
                        case 5: heuristicVar = ParcelReader.readInt(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(driver1_mark, in);
                return new FeatureConfig(impl_Version, canUseICU, heuristicPlacementVar, displayLocKey, heuristicVar);
            case 13:
                boolean lookVertical=false, lookHorizontal=false;
                int cc2_count=0;
                FeatureConfig cc2_nm=null;
                int[] intArr1=null, intArr2=null;

                // The nested FeatureConfig under id 1 is read through FeatureConfig.CREATOR,
                // inside this object's end position.
                int cc2_mark=ParcelReader.readObjectHeader(in);
                while(in.dataPosition()<cc2_mark){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    switch(fieldId){
                        case 1: cc2_nm = (FeatureConfig)ParcelReader.createParcelable(in, valueType, FeatureConfig.CREATOR); break;
                        case 2: lookVertical = ParcelReader.readBoolean(valueType, in); break;
                        case 3: lookHorizontal = ParcelReader.readBoolean(valueType, in); break;
                        case 4: intArr1 = ParcelReader.createIntArray(valueType, in); break;
                        case 5: cc2_count = ParcelReader.readInt(valueType, in); break;
                        case 6: intArr2 = ParcelReader.createIntArray(valueType, in); break;
                        default: ParcelReader.skipField(valueType, in); break;
                    }
                }
                ParcelReader.ensureAtEnd(cc2_mark, in);
                return new ConfigHolder(cc2_nm, lookVertical, lookHorizontal, intArr1, cc2_count, intArr2);
            default:
                int g_size=ParcelReader.readObjectHeader(in);
                // Scopes and both feature arrays start from ServiceRequest's defaults, and the
                // bundle starts empty. If ids 6, 7, 10 or 11 are absent, those starting values are
                // kept; if present, they are replaced by what ParcelReader returns.
                Scope[] g_Scopes = ServiceRequest.DEFAULT_SCOPES;
                Feature[] g_cs = ServiceRequest.DEFAULT_FEATURES, g_cs2 = ServiceRequest.DEFAULT_FEATURES;
                Bundle GOT_RENDER = new Bundle();
                IBinder g_ib = null;
                Account g_acc = null;
                String g_abcount = null, g_tag = null;
                int g_cc = 0, g_gml = 0, g_ctx = 0, g_maliciousKillerID = 0;
                boolean g_ginfo = false, g_st = false;

                // There is no case for id 9. If present it is skipped, and writeRequest never
                // writes it.
                while(in.dataPosition()<g_size){
                    valueType=in.readInt();
                    fieldId=(char)valueType;
                    switch(fieldId){
                        case 1: g_cc = ParcelReader.readInt(valueType, in); break;
                        case 2: g_gml = ParcelReader.readInt(valueType, in); break;
                        case 3: g_ctx = ParcelReader.readInt(valueType, in); break;
                        case 4: g_abcount = ParcelReader.readString(valueType, in); break;
                        case 5: g_ib = ParcelReader.readBinder(valueType, in); break;
                        case 6: g_Scopes = (Scope[])ParcelReader.createTypedArray(in, valueType, Scope.CREATOR); break;
                        case 7: GOT_RENDER = ParcelReader.createBundle(valueType, in); break;
                        case 8: g_acc = (Account)ParcelReader.createParcelable(in, valueType, Account.CREATOR); break;
                        case 10: g_cs = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 11: g_cs2 = (Feature[])ParcelReader.createTypedArray(in, valueType, Feature.CREATOR); break;
                        case 12: g_ginfo = ParcelReader.readBoolean(valueType, in); break;
                        case 13: g_maliciousKillerID = ParcelReader.readInt(valueType, in); break;
                        case 14: g_st = ParcelReader.readBoolean(valueType, in); break;
                        case 15: g_tag = ParcelReader.readString(valueType, in); break;
                        default: ParcelReader.skipField(valueType,in); break;
                    }
                }
                ParcelReader.ensureAtEnd(g_size, in);
                return new ServiceRequest(g_cc, g_gml, g_ctx, g_abcount, g_ib, g_Scopes, GOT_RENDER, g_acc, g_cs, g_cs2, g_ginfo, g_maliciousKillerID, g_st, g_tag);
        }
    }

    /**
     * Writes the layout that the default branch of createFromParcel reads: ids 1 to 8 and 10 to
     * 15, with no id 9. Ids and value kinds must stay in step with that reader.
     */
    public static void writeRequest(ServiceRequest request, Parcel parcel, int flags){
        // Every field must be written between this call and finishObjectHeader, which takes the
        // returned headerStart.
        int headerStart=ParcelWriter.beginObjectHeader(20293, parcel);
        int version=request.version;
        // Each int field gives 4 with its header, the byte width of the writeInt that follows.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        int serviceId=request.serviceId;
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(serviceId);
        int apiVersion=request.apiVersion;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(apiVersion);
        // Strings, binder, arrays, bundle and account go through ParcelWriter helpers that take
        // the field id themselves.
        ParcelWriter.writeString(parcel, 4, request.callerName);
        ParcelWriter.writeBinder(parcel, 5, request.binder);
        ParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags);
        ParcelWriter.writeBundle(parcel, 7, request.extras);
        ParcelWriter.writeParcelable(parcel, 8, request.account, flags);
        ParcelWriter.writeTypedArray(parcel, 10, request.requiredFeatures, flags);
        ParcelWriter.writeTypedArray(parcel, 11, request.optionalFeatures, flags);
        boolean enabled=request.enabled;
        ParcelWriter.writeHeader(parcel, 12, 4);
        // Booleans go out as int 1 or 0 under a four-byte header. This matches the reader's
        // readBoolean calls at ids 12 and 14.
        parcel.writeInt(enabled?1:0);
        int mode=request.mode;
        ParcelWriter.writeHeader(parcel, 13, 4);
        parcel.writeInt(mode);
        boolean secondaryEnabled=request.secondaryEnabled;
        ParcelWriter.writeHeader(parcel, 14, 4);
        parcel.writeInt(secondaryEnabled?1:0);
        ParcelWriter.writeString(parcel, 15, request.tag);
        // Must run last, after id 15. Fields written later are not part of this object.
        ParcelWriter.finishObjectHeader(headerStart, parcel);
    }
}
