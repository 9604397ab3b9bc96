/*
 * Dialog button listener that finishes the owning PinLockActivity for every choice value.
 * PinLockActivity passes 0 for the PIN entry dialog's Cancel button and 1 for the set-PIN dialog's
 * Cancel button.
 */
package app.web;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final PinLockActivity activity;

    public ButtonClickListener(PinLockActivity pinLockActivity, int choice) {
        this.choice = choice;
        this.activity = pinLockActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.choice) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    public final int choice;
}
