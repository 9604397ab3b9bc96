/*
 * Builds the parts of a biometric prompt and reads a session token out of a Bundle.
 * createAuthProvider binds a BiometricPrompt to the activity, and buildPromptInfo gives the
 * strings and authenticators passed when that prompt is shown; the two can be called in either
 * order. getSessionToken stands apart and returns null instead of throwing on runtime failures.
 */
package app.biometric

import android.os.Bundle
import android.os.Parcelable
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.versionedparcelable.ParcelImpl
import androidx.versionedparcelable.VersionedParcelable
import com.pelnorex.leaguesheet.R
import java.util.concurrent.Executor

object BiometricUtils {

    @JvmStatic
    fun createAuthProvider(
        activity: FragmentActivity,
        callback: BiometricPrompt.AuthenticationCallback
    ): BiometricPrompt {
        // Callbacks run on the main thread.
        val executor: Executor = ContextCompat.getMainExecutor(activity)
        return BiometricPrompt(activity, executor, callback)
    }

    @JvmStatic
    fun buildPromptInfo(
        context: FragmentActivity
    ): BiometricPrompt.PromptInfo {
        val title = context.getString(R.string.prompt_info_title)
        val subtitle = context.getString(R.string.prompt_info_subtitle)
        val description = context.getString(R.string.prompt_info_description)

        // No negative button text is set: BIOMETRIC_WEAK | DEVICE_CREDENTIAL lets the device
        // credential stand in for it. The builder rejects an empty title or an
        // unsupported combination.
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setDescription(description)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
    }

    /**
     * Expects bundle to hold a Bundle under the session-token key whose entry "a" is a ParcelImpl,
     * and returns that parcel's VersionedParcelable. A null bundle, a missing or non-Bundle token,
     * a wrong parcel type or any other RuntimeException while reading all yield null.
     */
    fun getSessionToken(bundle: Bundle?): VersionedParcelable? {
        try {
            bundle?.let {
                val tokenBundle = it.getParcelable<Parcelable>("android.support.v4.media.session.SESSION_TOKEN2") as Bundle?
                tokenBundle?.let {
                    // The nested bundle must unparcel with this class's loader, or the ParcelImpl
                    // class may not resolve when "a" is read.
                    tokenBundle.classLoader = BiometricUtils::class.java.classLoader
                    val parcel = tokenBundle.getParcelable<Parcelable>("a")
                    if (parcel !is ParcelImpl) {
                        // Thrown only to reach the catch below, which turns it into null.
                        throw IllegalArgumentException("Invalid parcel")
                    }
                    return parcel.getVersionedParcel()
                }
            }
            return null
        } catch (e: RuntimeException) {
            return null
        }
    }
}
