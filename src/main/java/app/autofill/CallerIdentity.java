/*
 * Identifies an app caller by package name, process id and user id, where a negative pid means the
 * pid is unknown. Equality compares pid only when both sides know it. hashCode leaves pid out so
 * that it agrees with both equality rules.
 */
package app.autofill;

import android.text.TextUtils;

import java.util.Objects;

public class CallerIdentity {
    public final String packageName;
    /**
     * Negative when unknown, and then TaskHolder.checkPermission checks by package name instead of
     * by process.
     */
    public final int pid;
    public final int uid;

    public CallerIdentity(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof CallerIdentity)) {
            return false;
        }
        int otherUid = ((CallerIdentity)o).uid;
        String otherPackage = ((CallerIdentity)o).packageName;
        int pid = this.pid;
        if(pid >= 0) {
            int otherPid = ((CallerIdentity)o).pid;
            if(otherPid >= 0) {
                // #1. If both pids are available, compare package, pid and uid.
                return TextUtils.equals(this.packageName, otherPackage) && pid == otherPid && this.uid == otherUid;
            }
        }
        // #2. Otherwise compare package and uid.
        return TextUtils.equals(this.packageName, otherPackage) && this.uid == otherUid;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{this.packageName, uid});
    }
}
