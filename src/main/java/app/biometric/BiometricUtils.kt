package app.biometric

import a3.k_2
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.versionedparcelable.ParcelImpl
import com.pelnorex.leaguesheet.R
import j0.e_2
import java.util.concurrent.Executor
import app.location2.h_2
import app.callbacks.f_2
import t.q_2
import t.u_2
import ve.b9_2
import ve.c9_2
import w6.f0_2
import kotlin.jvm.internal.Reflection

object BiometricUtils {

    fun createAuthProvider(
        ctx: h_2,
        iface: c9_2
    ): q_2 {
        // Step 1: Create an Executor
        val executor: Executor? = if (Build.VERSION.SDK_INT >= 28) {
            // Below API 28, callbacks run on the main looper through a Handler.
            k_2.h(ctx)
        } else {
            val handler = Handler(ctx.mainLooper)
            e_2(handler, 1)
        }

        // Step 2: Wrap the callback interface
        val callback = ac.a_2(iface)

        // Step 3: Create the prompt
        val prompt = q_2()

        // Only the API 28+ path can yield null, and that case is rejected here.
        if (executor == null) {
            throw IllegalArgumentException("Executor must not be null.")
        }

        val manager: f0_2 = ctx.n()
        val store: ViewModelStore = ctx.d()
        val factory: ViewModelProvider.Factory = ctx.j()
        val defaultExtras: b7.d_2 = ctx.b()
        val provider = ab.d_2(store, factory, defaultExtras)

        val modelClass = Reflection.getOrCreateKotlinClass(u_2::class.java)
        val canonicalName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

        // The key matches ViewModelProvider's default key, so this fetches the same instance
        // ViewModelProvider.get would return.
        val viewModel = provider.E("androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName", modelClass) as u_2?

        // Step 4: Attach the manager to the prompt, and the executor and callback to the view model
        prompt.X = manager
        // If no view model comes back, the executor and callback stay unattached, and the prompt
        // is still returned.
        if (viewModel != null) {
            viewModel.b = executor
            viewModel.c = callback
        }

        return prompt
    }

    fun buildPromptInfo(
        context: h_2
    ): f_2 {
        // Step 1: Fetch all string resources
        val title = context.getString(R.string.prompt_info_title)
        val subtitle = context.getString(R.string.prompt_info_subtitle)
        val description = context.getString(R.string.prompt_info_description)

        // Step 2: No negative button text is set
        var processedNegativeButtonText: CharSequence? = null

        // Step 3: Apply Title
        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }

        // Step 4: Check that BIOMETRIC_WEAK | DEVICE_CREDENTIAL (33023) is supported
        if (!b9_2.b(33023)) {
            val builder = StringBuilder("Authenticator combination is unsupported on API ")
            val errorMsg = xa.a_2.h(Build.VERSION.SDK_INT, ": BIOMETRIC_WEAK | DEVICE_CREDENTIAL", builder)
            throw IllegalArgumentException(errorMsg)
        }

        // Step 5: Negative Button / Credential Allowed check
        val isDeviceCredentialAllowed = b9_2.a(33023)

        // With no negative text, this throws whenever b9_2.a rejects 33023.
        if (TextUtils.isEmpty(processedNegativeButtonText) && !isDeviceCredentialAllowed) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        }
        if (!TextUtils.isEmpty(processedNegativeButtonText) && isDeviceCredentialAllowed) {
            throw IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.")
        }

        // Step 6: Final Build
        return f_2(
            title,
            subtitle,
            description,
            6
        )
    }

    fun getSessionToken(bundle: Bundle?): pa.d_2? {
        try {
            bundle?.let {
                val tokenBundle = it.getParcelable<Parcelable>("android.support.v4.media.session.SESSION_TOKEN2") as Bundle?
                tokenBundle?.let {
                    // Unparcelling the token requires a class loader that can see ParcelImpl.
                    tokenBundle.classLoader = BiometricUtils::class.java.classLoader
                    val parcel = tokenBundle.getParcelable<Parcelable>("a")
                    if (parcel !is ParcelImpl) {
                        // This is caught below, so any malformed token yields null, as does a
                        // missing bundle or a missing token.
                        throw IllegalArgumentException("Invalid parcel")
                    }
                    return parcel.X
                }
            }
            return null
        } catch (e: RuntimeException) {
            return null
        }
    }
}
