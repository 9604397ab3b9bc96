package com.pelnorex.leaguesheet

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** App lock (J3) and secure vault (J4). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class AppLockTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pin get() = app.getSharedPreferences("auth_prefs", 0)

    @Before
    fun clear() {
        // The vault tests compare against RecordingWebView.scripts.last(), so scripts left from
        // earlier tests must go.
        RecordingWebView.scripts.clear()
    }

    /** MainActivity opened as a notification tap opens it: not from the splash, so behind the lock. */
    private fun open(locked: Boolean = true): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("skipBiometric", !locked)).setup().get()

    /** The host's part: the biometric prompt ends with an error (the user turned to the PIN). */
    private fun usePin() {
        // Lets the activity show its biometric prompt before the session is ended with the error.
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled") // BIOMETRIC_ERROR_USER_CANCELED
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page navigates to url. */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search: returns the view itself if it is an EditText, otherwise the first match
     * among its children in order, or null if there is none.
     */
    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** The user's part: types into the PIN dialog on screen and presses OK (or Cancel). */
    private fun type(text: String, button: Int = AlertDialog.BUTTON_POSITIVE) {
        // Always the newest dialog shown, so after each step this is the next dialog in the PIN
        // flow.
        val d = dialog()
        // Both !! make the test fail at once if no dialog with a text field is showing.
        edit(d.window!!.decorView)!!.setText(text)
        d.getButton(button).performClick()
        idle()
    }

    /**
     * The AppCompat title view shows which PIN step is on screen.
     */
    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun setPinThenUnlock() {
        val first = open()
        usePin()
        // With no PIN stored, falling back from biometrics starts the set-PIN flow, and the
        // content stays hidden until the PIN is confirmed.
        assertEquals(View.INVISIBLE, first.webView.visibility)
        assertEquals("Set an app PIN", title())
        type("2468")
        assertEquals("Confirm your app PIN", title())
        type("2468")
        // The PIN is written only once both entries match.
        assertEquals("2468", pin.getString("app_pin", null))
        assertEquals(View.VISIBLE, first.webView.visibility)

        val next = open()
        usePin()
        // Now that a PIN is stored, the same fallback asks for it instead of setting one.
        assertEquals("Enter your app PIN", title())
        type("2468")
        assertEquals(View.VISIBLE, next.webView.visibility)
    }

    @Test
    fun wrongOrMismatchedPinStaysLockedAndCancelLeaves() {
        val a = open()
        usePin()
        type("1111")
        type("2222")
        // A mismatched pair shows a toast, stores nothing and returns to the first step.
        assertEquals("The PINs do not match", ShadowToast.getTextOfLatestToast())
        assertNull(pin.getString("app_pin", null))
        assertEquals("Set an app PIN", title())

        // commit() writes synchronously, so the next activity already sees the seeded PIN.
        pin.edit().putString("app_pin", "2468").commit()
        val b = open()
        usePin()
        type("0000")
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast())
        assertEquals("Enter your app PIN", title())
        assertEquals(View.INVISIBLE, b.webView.visibility)
        // Cancel on the entry dialog finishes the activity instead of unlocking it, and the
        // earlier activity a stays hidden as well.
        type("", AlertDialog.BUTTON_NEGATIVE)
        assertTrue(b.isFinishing)
        assertEquals(View.INVISIBLE, a.webView.visibility)
    }

    @Test
    fun withoutBiometricsTheLockAsksForThePin() {
        // BiometricManager is made to report that it cannot authenticate, so the activity goes
        // straight to the PIN dialog without waiting for a prompt outcome.
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(false)
        pin.edit().putString("app_pin", "2468").commit()
        val a = open()
        idle()
        assertEquals("Enter your app PIN", title())
        type("2468")
        assertEquals(View.VISIBLE, a.webView.visibility)
    }

    @Test
    fun biometricSuccessShowsTheWebView() {
        val a = open()
        idle()
        // The prompt's result is the host's part: one failed scan keeps the content hidden.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        // A failed scan only shows a toast; the prompt stays open for the later success.
        assertEquals("Error while unlocking", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, a.webView.visibility)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals(View.VISIBLE, a.webView.visibility)

        // bioauth:// forces a new scan even with the content shown.
        a.webView.visibility = View.INVISIBLE
        go(a, "bioauth://")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals(View.VISIBLE, a.webView.visibility)
    }

    @Test
    fun setvaultThenReadvaultOfAnOpenKey() {
        val a = open(locked = false)
        // The value is URL-encoded: %22 decodes to a double quote, so the stored value is abc"1.
        go(a, "setvault://?key=token&value=abc%221&locked=false")
        assertFalse(a.secureVault.isSecureValueLocked("token"))
        assertEquals("abc\"1", a.secureVault.getSecureValue("token"))
        go(a, "readvault://?key=token")
        // readvault answers by assigning window["token"] a JavaScript string literal, with the
        // quote escaped as \".
        assertEquals("window[\"token\"] = \"abc\\\"1\";", RecordingWebView.scripts.last())
        go(a, "readvault://?key=missing")
        // A missing key is answered with null, not with an empty string.
        assertEquals("window[\"missing\"] = null;", RecordingWebView.scripts.last())
    }

    @Test
    fun lockedKeyIsReadOnlyAfterBiometricSuccess() {
        val a = open(locked = false)
        go(a, "setvault://?key=card&value=4111&locked=true")
        // locked=true marks the key as needing a biometric success before it is read.
        assertTrue(a.secureVault.isSecureValueLocked("card"))
        go(a, "readvault://?key=card")
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        // After a failed scan, no script sent to the page contains the value.
        assertFalse(RecordingWebView.scripts.any { it.contains("4111") })
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // The locked value reaches the page only after success, and here it is written as
        // window.card rather than in the bracket form of the open path.
        assertEquals("window.card = \"4111\";", RecordingWebView.scripts.last())
    }
}
