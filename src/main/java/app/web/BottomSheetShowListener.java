package app.web;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelnorex.leaguesheet.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * BottomSheetShowListener — prepares the bottom sheet and starts its entrance once shown.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final LinearLayout content;
    public final BottomSheetDialog dialog;
    public final BottomSheetDismissConsumer dismissConsumer;

    public BottomSheetShowListener(@NonNull MainActivity activity, @NonNull LinearLayout content,
            @NonNull BottomSheetDialog dialog, @NonNull BottomSheetDismissConsumer dismissConsumer) {
        this.activity = activity;
        this.content = content;
        this.dialog = dialog;
        this.dismissConsumer = dismissConsumer;
    }

    /**
     * Makes the sheet background transparent, disables clipping up the
     * hierarchy, expands the sheet, wires touch-outside to the dismiss
     * consumer, and posts the entrance runnable.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The sheet frame is content's parent. If content is detached, that parent is null, and
        // only content itself is offset below.
        View bottomSheet = (View) content.getParent();
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            // Disable clipping up the hierarchy
            for (View v = bottomSheet; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
                // Clipping is turned off on every ancestor, so the sheet is still drawn while
                // translated outside its parents' bounds.
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).setClipChildren(false);
                    ((ViewGroup) v).setClipToPadding(false);
                }
            }

            // from() throws when the view has no BottomSheetBehavior. The sheet is then shown
            // without forced expansion.
            try {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } catch (Exception e) { /* silent */ }
        }

        // Tap outside sheet = dismiss.
        int touchOutsideId = activity.getResources().getIdentifier("touch_outside", "id", activity.getPackageName());
        // getIdentifier returns 0 when no such id exists, and the outside-tap hook is then
        // skipped.
        if (touchOutsideId != 0) {
            View touchOutside = dialog.findViewById(touchOutsideId);
            if (touchOutside != null) {
                // Outside taps go to the same dismiss consumer as the back key, so its one-shot
                // guard covers both.
                touchOutside.setOnClickListener(v -> dismissConsumer.accept(null));
            }
        }

        // Push the sheet fully below the screen so the entrance slides upward.
        View sheetContent = bottomSheet != null ? bottomSheet : content;
        // The offset is the full screen height in pixels, for example 2400 on a 2400 px display.
        // This places the sheet below the visible area before the entrance starts.
        sheetContent.setTranslationY(activity.getResources().getDisplayMetrics().heightPixels);

        // Posted so the entrance runs after the pending layout pass instead of inside onShow.
        sheetContent.post(new ActionSheetTask(activity, sheetContent, dialog, 29));
    }

}
