/*
 * Implements l as a transform that returns the given resource unchanged for any context and target
 * size, and adds nothing to the message digest.
 */
package app.image;

import app.bridge.i0_2;

import android.content.Context;

import java.security.MessageDigest;

import app.common.l;

public final class IdentityTransform implements l {

    public static final IdentityTransform instance = new IdentityTransform();

    @Override
    public final i0_2 b(Context context, i0_2 resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public final void a(MessageDigest messageDigest) {
        // Stateless: nothing to add to the cache key.
    }
}
