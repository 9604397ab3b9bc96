package app.web;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** BackKeyListener — Dismisses the sheet on hardware back. */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final BottomSheetDismissConsumer dismissConsumer;

    public BackKeyListener(BottomSheetDismissConsumer dismissConsumer) {
        this.dismissConsumer = dismissConsumer;
    }

    /** Forwards hardware back key-releases to the dismiss consumer; consumes the event. */
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP makes one back press dismiss once. The matching ACTION_DOWN
        // returns false and passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.dismissConsumer.accept(null);
            return true;
        }
        return false;
    }
}
