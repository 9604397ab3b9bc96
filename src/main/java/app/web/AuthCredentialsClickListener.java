package app.web;

import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

/**
 * AuthCredentialsClickListener
 * Validates credentials and proceeds with the HTTP auth challenge.
 * Dismisses the auth dialog after credentials are submitted.
 */
public final class AuthCredentialsClickListener implements View.OnClickListener {
    public final MainWebViewClient webViewClient;
    public final EditText usernameField;
    public final EditText passwordField;
    public final HttpAuthHandler authHandler;
    public final AlertDialog dialog;

    /**
     * @param webViewClient WebView client of the host activity (provides resources for validation messages).
     * @param usernameField Username input.
     * @param passwordField Password input.
     * @param authHandler WebKit HttpAuthHandler to proceed.
     * @param dialog Auth dialog to dismiss on valid submission.
     */
    public AuthCredentialsClickListener(@NonNull MainWebViewClient webViewClient, @NonNull EditText usernameField,
                                 @NonNull EditText passwordField, @NonNull HttpAuthHandler authHandler,
                                 @NonNull AlertDialog dialog) {
        this.webViewClient = webViewClient;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.authHandler = authHandler;
        this.dialog = dialog;
    }

    /** Validates both fields, proceeds with auth, or sets a validation error message. */
    @Override
    public void onClick(View v) {
        // Validation messages come from webViewClient.activity's resources, so that activity must
        // still be alive when the button is clicked.
        MainActivity activity = webViewClient.activity;
        // The username is checked first, so if both fields are empty only the username error is
        // shown.
        if (TextUtils.isEmpty(usernameField.getText())) {
            usernameField.setError(activity.getResources().getString(R.string.user_name_required));
            return;
        }

        if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setError(activity.getResources().getString(R.string.password_name_required));
            return;
        }
        // Only non-empty values reach proceed(). Whitespace-only input passes TextUtils.isEmpty
        // and is sent exactly as typed.
        authHandler.proceed(
                usernameField.getText().toString(),
                passwordField.getText().toString());
        // The dialog is dismissed only after proceed(), so an invalid submission keeps it open
        // with the error showing.
        dialog.dismiss();
    }
}
