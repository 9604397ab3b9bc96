/*
 * A CallerIdentity subtype that adds no state or behavior.
 */
package app.autofill;

public final class ClientIdentity extends CallerIdentity {
    public ClientIdentity(String packageName, int pid, int uid) {
        super(packageName, pid, uid);
    }

}
