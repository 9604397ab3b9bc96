/*
 * Serves many unrelated callbacks through one type: kind picks the role, and the two untyped slots
 * primary and secondary hold that role's state. Each constructor fills the slots for its role.
 * Each interface or helper method casts the slots to what its role needs, so calling a method on a
 * holder built for another role fails with a cast or null error. The kind switches in accept, d
 * and k choose location-service calls and capture-failure handling. The other methods delegate to
 * primary or keep small registries in the slots.
 */
package app.autofill;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Choreographer;
import android.view.Surface;
import android.widget.EditText;

import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzb;
import com.google.android.gms.location.zzo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import app.location2.k0_2;

import mg.g1_2;

import n0.j0_2;
import n0.m0_2;
import n0.z0_2;

import re.a0_2;
import re.a1_2;
import re.d0_2;
import re.g0_2;
import re.i0_2;
import re.t0_2;
import re.u0;
import re.z_2;

import t0.h1_2;
import t0.q0_2;

import ve.b6;
import ve.ea_2;

import app.web.k2_2;

import wd.l0_2;

public final class TaskHolder implements r6.o_2, df.b_2, ud.n_2, d0_2, df.g_2, y0.c_2, h1_2 {
    /**
     * Read by the switches in the int constructor, accept, d and k. The other constructors fix it
     * to a constant.
     */
    public final int kind;
    /**
     * Untyped slot whose type depends on kind. The methods cast it without checking.
     */
    public Object primary;
    public Object secondary;


    /**
     * Sets only primary, and secondary starts null.
     */
    public TaskHolder( int kind, Object value) {
        this.kind = kind;
        primary = value;
    }


    public TaskHolder( int kind, Object first,Object second) {
        this.kind = kind;
        primary = first;
        secondary = second;

    }

    // note the swapped order: the first object goes to secondary
    public TaskHolder( int kind, Object first, Object second, boolean swapped) {
        this.kind = kind;
        secondary = first;
        primary = second;
    }

    /**
     * The flag is not stored, so both slots start null.
     */
    public TaskHolder( int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 11 makes accept send the intent and the sleep request as call 79.
     */
    public TaskHolder(re.f_2 client, PendingIntent intent, SleepSegmentRequest request) {
        kind = 11;
        primary = intent;
        secondary = request;
    }

    /**
     * Leaves exactly one slot non-null: a platform messenger in primary or a compat wrapper in
     * secondary. Any other descriptor, including null, is logged and rejected with
     * RemoteException.
     */
    public TaskHolder(IBinder binder) throws RemoteException {
        kind = 8;
        String descriptor = binder.getInterfaceDescriptor();
        if (Objects.equals(descriptor, "android.os.IMessenger")) {
            primary = new Messenger(binder);
            secondary = null;
        } else {
            if (!Objects.equals(descriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient",
                        "Invalid interface descriptor: ".concat(String.valueOf(descriptor)));
                throw new RemoteException();
            }
            secondary = new rd.g_2(binder);
            primary = null;
        }
    }

    /**
     * Seeds the slots by kind. Kind 2 gives the name list and map used by getOrCreateList and
     * findMatchingTargets. Kind 24 gives the request set used by register and failAll. Kind 4
     * gives the calling thread's Choreographer and Looper, and Choreographer.getInstance throws on
     * a thread with no looper.
     */
    public TaskHolder( int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                primary = new ArrayList<>();
                secondary = new HashMap<>();
                return;
            case 3:
                primary = new t3.d_2(0);
                secondary = new t3.d_2(0);
                return;
            case 4:
                primary = Choreographer.getInstance();
                secondary = Looper.myLooper();
                return;
            case 24:
                primary = new HashSet<>();
                return;
            // Every other kind, including kinds that never read these slots, gets an atomic
            // reference and a k1.e_2.
            default:
                primary = new AtomicReference<>();
                secondary = new k1.e_2(0);
                return;
        }
    }

    public TaskHolder(t.s_2 value) {
        kind = 26;
        secondary = value;
    }

    /**
     * Builds a sparse array that maps each key taken from flags.a(index) to its entry in
     * eventTimes, keeping the flags' order. Sizing it to flagBits avoids regrowth.
     */
    public TaskHolder(i7.n_2 flags, SparseArray eventTimes) {
        kind = 5;
        primary = flags;
        SparseBooleanArray flagBits = flags.a;
        SparseArray selected = new SparseArray<>(flagBits.size());
        for (int index = 0; index < flagBits.size(); index++) {
            int flag = flags.a(index);
            q7.a_2 eventTime = (q7.a_2) eventTimes.get(flag);
            // Throws NullPointerException when a flag has no event time, so every flag must have
            // one.
            eventTime.getClass();
            selected.append(flag, eventTime);
        }
        secondary = selected;
    }

    /**
     * Registers a watcher on the field and installs one process-wide editable factory, creating
     * the factory on first use.
     */
    public TaskHolder(EditText text) {
        kind = 29;
        primary = text;
        t6.i_2 watcher = new t6.i_2(text);
        secondary = watcher;
        text.addTextChangedListener(watcher);
        // the shared editable factory is created once, under its lock
        if (t6.a_2.b == null) {
            Object lock = t6.a_2.a;
            synchronized (lock) {
                // Checked again under the lock so that two threads racing here create only one
                // factory.
                if (t6.a_2.b == null) {
                    t6.a_2 factory = new t6.a_2();
                    // Any failure to load the class is swallowed, which leaves c unset while the
                    // factory is still published.
                    try {
                        t6.a_2.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                t6.a_2.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    t6.a_2.b = factory;
                }
            }
        }
        text.setEditableFactory(t6.a_2.b);
    }

    @Override
    public r6.e_2 a(){

        return  ((r6.e_2)primary);
    }
    @Override
    public void accept(Object api, Object completionSource) {
        df.k_2 completion = (df.k_2) completionSource;
        switch (kind){
            // Wraps the completion in df.r_2 before making the callback and checks that the intent
            // is present. It then writes request, intent and callback binder in that order before
            // call 72.
            case 10: {
                df.r_2 proxy = new df.r_2(completion);
                ActivityTransitionRequest transitionRequest = (ActivityTransitionRequest) primary;
                PendingIntent transitionIntent = (PendingIntent) secondary;
                wd.x_2.h(transitionIntent, "PendingIntent must be specified.");
                re.e_2 callback = new re.e_2(proxy);
                a1_2 service = (a1_2)((u0)(api)).q();
                Parcel parcel = service.zza();
                re.s_2.b(parcel, transitionRequest);
                re.s_2.b(parcel, transitionIntent);
                parcel.writeStrongBinder(callback);
                service.zzc(72,parcel);
                return;
            }
            // Unlike kinds 10 and 12, passes the completion to the callback unwrapped and does not
            // check the intent.
            case 11: {
                re.e_2 callback = new re.e_2(completion);
                a1_2 service = (a1_2)((u0)(api)).q();
                PendingIntent sleepIntent = (PendingIntent) primary;
                SleepSegmentRequest sleepRequest = (SleepSegmentRequest) secondary;
                Parcel parcel = service.zza();
                re.s_2.b(parcel, sleepIntent);
                re.s_2.b(parcel, sleepRequest);
                parcel.writeStrongBinder(callback);
                service.zzc(79,parcel);
                return;
            }
            // Same steps as kind 10, with a zzb request and call 70.
            case 12: {
                df.r_2 proxy = new df.r_2(completion);
                zzb transitionsRequest = (zzb) primary;
                PendingIntent transitionIntent = (PendingIntent) secondary;
                wd.x_2.h(transitionIntent, "PendingIntent must be specified.");
                re.e_2 callback = new re.e_2(proxy);
                a1_2 service = (a1_2)((u0)(api)).q();
                Parcel parcel = service.zza();
                re.s_2.b(parcel, transitionsRequest);
                re.s_2.b(parcel, transitionIntent);
                parcel.writeStrongBinder(callback);
                service.zzc(70,parcel);
                return;
            }
            case 13: {
                g0_2 client = (g0_2)api;
                CurrentLocationRequest currentRequest = (CurrentLocationRequest) primary;
                df.a_2 cancellationToken = (df.a_2) secondary;
                wd.i_2 cancelToken = null;
                // use the newest current-location call the service supports
                if(client.D(zzo.zzj)){
                    a1_2 service = (a1_2)client.q();
                    z_2 proxy = new z_2(1,completion);
                    // Newest path: the proxy travels inside an options object, and call 92 answers
                    // with a cancel-token binder.
                    i0_2 options = new i0_2(4,null,proxy,null,null);
                    Parcel parcel = service.zza();
                    re.s_2.b(parcel, currentRequest);
                    re.s_2.b(parcel,options);
                    Parcel reply = service.zzb(92,parcel);
                    IBinder binder = reply.readStrongBinder();
                    // An in-process binder yields its local token, and a remote one is wrapped in
                    // an l0_2 proxy. With no binder, cancelToken stays null.
                    if (binder != null) {
                        IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                        if (local instanceof wd.i_2) {
                            cancelToken = (wd.i_2)local;
                        } else {
                            cancelToken = new l0_2(binder, "com.google.android.gms.common.internal.ICancelToken", 2);
                        }
                    }
                    // Recycled only after the binder has been read from it.
                    reply.recycle();

                    // Ties the caller's cancellation to the service's token. The listener gets
                    // null if the service returned no token.
                    if(cancellationToken != null){
                        cancellationToken.a(new k0_2(29,cancelToken));
                    }
                }
                else if(client.D(zzo.zze)){
                    a1_2 service = (a1_2)client.q();
                    z_2 proxy = new z_2(1,completion);
                    Parcel parcel = service.zza();
                    re.s_2.b(parcel, currentRequest);

                    parcel.writeStrongBinder(proxy.asBinder());

                    Parcel reply = service.zzb(87,parcel);
                    IBinder binder = reply.readStrongBinder();
                    if (binder != null) {
                        IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                        if (local instanceof wd.i_2) {
                            cancelToken = (wd.i_2)local;
                        } else {
                            cancelToken = new l0_2(binder, "com.google.android.gms.common.internal.ICancelToken", 2);
                        }
                    }

                    reply.recycle();
                    if(cancellationToken != null){
                        cancellationToken.a(new g1_2(16,cancelToken));

                    }
                }else{
                    // fall back to a single high-accuracy location update
                    r6.e_2 tasks = ea_2.b(new a0_2(client,completion),"GetCurrentLocation", t0_2.INSTANCE);
                    // The key must exist because the kind 17 holder built below needs it to
                    // unregister.
                    ud.k_2 listenerKey = (ud.k_2)  (tasks.c);
                    Objects.requireNonNull(listenerKey);
                    // This kind 16 holder, wrapping tasks and the completion, is what client.G
                    // registers.
                    TaskHolder holder = new TaskHolder(16,tasks,completion);
                    df.k_2 registration = new df.k_2();
                    // Turns the one-shot request into a continuous request with a zero interval.
                    // It copies priority, duration, granularity, maximum age and the three zz
                    // values, and waits for an accurate fix.
                    LocationRequest.Builder builder = new LocationRequest.Builder(currentRequest.getPriority(),0L);
                    builder.setMinUpdateIntervalMillis(0L);
                    builder.setDurationMillis(currentRequest.getDurationMillis());
                    builder.setGranularity(currentRequest.getGranularity());
                    builder.setMaxUpdateAgeMillis(currentRequest.getMaxUpdateAgeMillis());
                    builder.zzb(currentRequest.zza());
                    builder.zza(currentRequest.zzb());
                    builder.setWaitForAccurateLocation(true);
                    builder.zzc(currentRequest.zzc());

                    client.G(holder, builder.build(),registration);
                    // Adds an lf.d_2 built from the completion as a listener on the registration's
                    // task.
                    registration.a.a(new lf.d_2(22,completion));

                    if(cancellationToken != null){
                        // On cancellation, this kind 17 holder's e() passes listenerKey to
                        // client.J.
                        cancellationToken.a(new TaskHolder(17,client,listenerKey));

                    }
                }
                return;
            }
            case 14:
                ((g0_2)api).H((PendingIntent)primary,(LocationRequest)secondary,completion);
                return;
            // Any kind not named above is treated as a geofencing request, so a holder of another
            // role that reaches here fails its cast.
            default:
                ((g0_2)api).B((GeofencingRequest)primary,(PendingIntent) secondary ,completion);
                return;
        }


    }

    /**
     * Delegates to primary, which must be an ic.a_2. c, getSurface, h, i and l do the same, and g
     * and p also pass the result through buildResult.
     */
    @Override
    public int b() {
        return  ((ic.a_2)primary).b();
    }

    @Override
    public int c() {
        return  ((ic.a_2)primary).c();
    }

    @Override
    public void close() {
        ((ic.a_2)primary).close();
    }

    /**
     * Kind 19 ignores the value, and every other kind calls h on the session's Y.
     */
    @Override
    public void d(Object value) {
        switch (kind){
            case 19:
                break;
            default:
                ((s0.s_2)secondary).Y.h();
        }
    }
    /**
     * A RemoteException is dropped, so e() never throws it and the caller cannot tell that J
     * failed.
     */
    @Override
    public void e() {
        try {
            ((g0_2)primary).J((ud.k_2)secondary,true,new df.k_2());
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Passes null to d on the df.k_2 held in secondary.
     */
    @Override
    public void f() {
        ((df.k_2)secondary).d(null);
    }
    @Override
    public m0_2 g() {
        return buildResult(((ic.a_2)primary).g());
    }

    /**
     * Null until o() first adds a span.
     */
    @Override
    public Object getResult() {
        return  (r6.y_2)primary;
    }
    @Override
    public Surface getSurface() {
        return  ((ic.a_2)primary).getSurface();
    }

    @Override
    public int h() {
        return  ((ic.a_2)primary).h();
    }

    @Override
    public void i() {
    ((ic.a_2)primary).i();
    }
    /**
     * Wraps the listener in an adapter bound to this holder before registering it with primary.
     */
    @Override
    public void j(t0.g1_2 listener, Executor executor) {
        ((ic.a_2)primary).j(new androidx.work.SharedCallbackAdapter(14,this,listener),executor);
    }
    /**
     * Handles a failed capture submission. Kind 19 and every other kind read the slots
     * differently.
     */
    @Override
    public void k(Throwable t) {
        switch (kind){
            case 19:
                we.x_2.a();


                // Acts only when this request is still the one held in the k2_2's a, so a stale
                // request is ignored.
                if(( s0.o_2)primary == ((s0.o_2)((k2_2)secondary).a)){
                    b6.k("CaptureNode",  "request aborted, id=" + ((s0.o_2)((k2_2)(secondary)).a).a);
                    // Unlinks the companion holder and clears a. A later failure for the same
                    // request then no longer matches, so it is not logged twice.
                    TaskHolder holder = (TaskHolder)((k2_2)(secondary)).f;
                    if(holder != null){
                        holder.secondary = null;
                    }
                    ((k2_2)(secondary)).a = null;
                }
                break;
            default:
                s0.s_2 session = (s0.s_2)secondary ;

                TaskHolder holder = (TaskHolder) (primary);
                // Skipped when the q_2's g flag is set. Otherwise the failure is reported once,
                // under the first request's config id.
                if(!((s0.q_2)holder.secondary).g){
                    // The id comes from the CAPTURE_CONFIG_ID_KEY tag of the first entry and
                    // becomes -1 when absent, so an untagged request reports id -1.
                    Object configTag = ((q0_2)(((ArrayList)holder.primary).get(0))).e.a.get("CAPTURE_CONFIG_ID_KEY");
                    Integer configId = (Integer)configTag;
                    if (configId == null) {
                        configId = -1;
                    }
                    int id =( configId).intValue();

                    // A j0_2 is passed on as it is. Any other throwable is wrapped in a new j0_2
                    // with code 2 and a fixed message, so the consumer always receives an s0.e_2.
                    if(t instanceof j0_2){
                        a7.b_2 handler = session.Z;
                        j0_2 failure = (j0_2)t;
                        s0.e_2 exception = new s0.e_2(id,failure);
                        we.x_2.a();
                        ((s0.a_2)handler.g0_3).k.accept(exception);
                    }else{
                        a7.b_2 handler = session.Z;
                        j0_2 failure = new j0_2(2,"Failed to submit capture request",t);
                        s0.e_2 exception = new s0.e_2(id,failure);
                        we.x_2.a();
                        ((s0.a_2)handler.g0_3).k.accept(exception);
                    }
                    // Runs on both branches, after the error has been handed off.
                    session.Y.h();
                }


        }

    }
    @Override
    public int l() {
        return  ((ic.a_2)primary).l();
    }

    /**
     * Every call throws, so this role must never be given a task here.
     */
    @Override
    public void m(r6.e_2 task) {
        throw new IllegalStateException();
    }


    /**
     * Returns task unchanged unless task.j() is true and its Bundle result holds the key
     * google.messenger. In that case it sends the bundle in secondary again through primary. It
     * returns a new df.s_2 chained to the resent task by a df.p_2 listener.
     */
    @Override
    public Object n(df.j_2 task) {
        if(!task.j()){
            return task;
        }
        Bundle result = (Bundle) task.h();
        if(result == null || !result.containsKey("google.messenger")){
        return task;
        }
        df.s_2 resent = ((rd.b_2)primary).a((Bundle)secondary);
        rd.h_2 executor = rd.h_2.Z;
        rd.d_2 continuation = rd.d_2.e0;
        df.s_2 chained = new df.s_2();
        df.p_2 listener = new df.p_2(executor, continuation, chained);
        resent.b.m(listener);
        resent.q();

        return chained;

    }



    /**
     * Marks the range with an r6.w_2 span and always returns true. Spans whose c has bit 4 set are
     * skipped: c = 6 gives 6 & 4 = 4 and nothing is added, while c = 3 gives 0 and the span is
     * added.
     */
    @Override
    public boolean o(CharSequence text, int start, int end, r6.v_2 span) {
            if( (span.c&4) > 0){
                return true;
            }
        // The spannable is built once, reusing text when it is already Spannable and copying it
        // otherwise, so later calls add to the same result.
        if( (r6.y_2)primary == null){
            Spannable spannable;
            if (text  instanceof Spannable  ) {
                spannable = (Spannable)text;
            } else {
                spannable = (Spannable)(new SpannableString(text));
            }
            primary = new r6.y_2(spannable);
        }

        ((xg.a_2)secondary).getClass();
        // Flags 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow when text is
        // inserted at its ends.
        r6.w_2 emojiSpan = new r6.w_2(span);
        ((r6.y_2)primary).setSpan(emojiSpan,start,end,33);


        return true;
    }

    @Override
    public m0_2 p() {
        return buildResult(((ic.a_2)primary).p());
    }
    /**
     * Scans, in order, the list held in the companion holder's primary. It returns h of the first
     * entry for which s3.w_2.d(entry.a, elapsedRealtime) is true, and an empty list or no match
     * gives false.
     */
    public boolean hasFlagFor(long elapsedRealtime){
        List policyList  = (List)((TaskHolder)secondary).primary;
        Object candidate;
        Iterator iterator = policyList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
            s3.p_2 entry = (s3.p_2)candidate;
            if(s3.w_2.d(entry.a,elapsedRealtime)){
              break;
            }
        }
        s3.p_2 match = (s3.p_2)candidate;


        if(match != null){
            return match.h;
        }else{
            return false;
        }

    }
    /**
     * SparseBooleanArray.get returns false for a flag that was never stored.
     */
    public boolean hasFlag(int flag){
        return ((i7.n_2)primary).a.get(flag);
    }

    /**
     * Wraps a non-null input with its size, width c() and height b(), plus a tag bundle. The
     * bundle is the default t0.k2_2.b when secondary is null, or else one entry mapping
     * secondary's i to the first element of its j. A null input returns null and leaves secondary
     * untouched.
     */
    public z0_2 buildResult(m0_2 input){
        if(input == null){
            return  null;
        }else{
            t0.k2_2 tagBundle;
            if(((s0.o_2)secondary) == null){
                tagBundle = t0.k2_2.b;
            }else{
            Pair pair = new Pair(((s0.o_2)(secondary)).i, ((s0.o_2)(secondary)).j.get(0));

               ArrayMap tags = new ArrayMap();
               tags.put((String)pair.first, pair.second);
               tagBundle = new t0.k2_2(tags);
         }
        // Cleared after use, so only the first result after secondary is set carries its tag, and
        // later results get the default bundle.
        secondary = null;
            return new z0_2(input, new Size(input.c(),input.b()), new z0.b_2(new h1.i_2(null,tagBundle,  input.Y().g())));
        }

    }

    /**
     * Records name once, in first-seen order, which findMatchingTargets follows. It returns the
     * list stored for the name, creating an empty one on the first call. It is synchronized with
     * findMatchingTargets because both touch the same list and map.
     */
    public synchronized List getOrCreateList(String name) {
        if ( !( (ArrayList)primary).contains(name) )
        {
            ( (ArrayList)primary).add(name);
        }

        List list = (List) ( (HashMap)secondary).get(name);
        if ( list == null )
        {
            list = new ArrayList<>();
            ((HashMap)secondary).put(name, list);
        }

        return list;
    }

    /**
     * An entry matches when its a is cls or a supertype of cls, and its b is cls2 or a subtype of
     * cls2. For example, with cls Integer, an entry whose a is Number and whose b implements cls2
     * adds b. Each b is added once, in name order and then list order.
     */
    public synchronized ArrayList findMatchingTargets(Class cls, Class cls2) {
        ArrayList targets;
        List<pb.d_2> list;
        targets = new ArrayList<>();

        for ( String name : (ArrayList<String>)primary )
        {
            list = (List<pb.d_2>) ( (HashMap)secondary ).get( name );
            if ( list != null )
            {
                for ( pb.d_2 entry : list )
                {
                    boolean matches = entry.a.isAssignableFrom( cls ) && cls2.isAssignableFrom( entry.b );

                    if ( matches && !targets.contains( entry.b ) )
                    {
                        targets.add( entry.b );
                    }
                }
            }
        }

        return targets;
    }

    /**
     * A negative pid means the caller's process is unknown, so the package manager checks by
     * package name. Otherwise the context checks the exact pid and uid.
     */
    public boolean checkPermission(CallerIdentity callerIdentity, String perm){
        Context context = (Context)primary;
        int pid = callerIdentity.pid;
        boolean granted;
        if(pid < 0){
           granted =  context.getPackageManager().checkPermission(perm, callerIdentity.packageName) == PackageManager.PERMISSION_GRANTED;
        }else{
            granted = context.checkPermission(perm,pid,callerIdentity.uid)==PackageManager.PERMISSION_GRANTED;
        }
        if(granted){
            return true;
        }else{
            return  false;
        }

    }
    /**
     * Clears the current request and empties the set before calling j on each request from
     * snapshot. Requests registered during these calls therefore stay in the set, and the first of
     * them becomes current. isVideo selects action 1, and otherwise the action is 3.
     */
    public void failAll(Exception exception, boolean isVideo) {
        secondary = null;
        HashSet<s7.c_2> pending = (HashSet<s7.c_2>) primary;
        mg.l0_2 snapshot = mg.l0_2.m(pending);
        pending.clear();

        mg.a_2 iterator = snapshot.listIterator(0);
        while(iterator.hasNext()){
            s7.c_2 request = (s7.c_2)iterator.next();

            int action = isVideo ? 1 : 3;
            request.getClass();
            request.j(exception,action);
        }

    }

    /**
     * A result.b of 0 delivers the typeface in result.a, and any other value is passed on as a
     * code. Both paths hand the callback to executor rather than calling it directly.
     */
    public void onFontRetrieved(t5.e_2 result) {
        j0.e_2 executor = (j0.e_2)secondary;
        lf.d_2 callback = (lf.d_2)primary;
    if(result.b == 0){
        Typeface typeface = (Typeface)result.a;
        executor.execute(new y0.e_2(19,callback,typeface));
    }else{
        executor.execute(new com.google.android.material.datepicker.g_2(result.b,2,callback));
    }
    }
    /**
     * Every request joins the set, but only one that arrives while secondary is empty becomes
     * current. It gets a tracker and posts message 1 to its own handler with a fresh id from the
     * shared counter. Later requests only join the set until failAll clears secondary.
     */
    public void register(s7.c_2 request) {
        ((HashSet)primary).add(request);
        if (((s7.c_2)secondary) != null) {
            return;
        }
        secondary = request;


        s7.r_2 tracker = request.b.g();
        request.z = tracker;
        Handler handler = request.s;
        // The getClass calls fail with NullPointerException if tracker or handler is null, before
        // the message is built.
        tracker.getClass();
        handler.getClass();

        handler.obtainMessage(1, new s7.b_2(x7.r_2.f.getAndIncrement(), true, SystemClock.elapsedRealtime(), tracker))
                .sendToTarget();
    }


}
