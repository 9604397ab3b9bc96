package app.web;

import android.content.DialogInterface;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

import java.util.ArrayList;
import java.util.Arrays;

/** Click listener for the file chooser's options: scan a document, take a photo, capture a video or pick from the gallery. */
public final class ChooserClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList items;
    public final String[] mimeTypes;

    public ChooserClickListener(MainActivity activity, ArrayList items, String[] mimeTypes) {
        this.activity = activity;
        this.items = items;
        this.mimeTypes = mimeTypes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity instance = MainActivity.instance;
        // Options are matched by their displayed title, so the list must use these same strings. A
        // title that matches none does nothing.
        String title = (String) this.items.get(which);
        MainActivity activity = this.activity;
        if (title.equals(activity.getString(R.string.scan_document))) {
            p7.f_2 scanner = activity.jsBridge;
            gh.a_2 options = new gh.a_2();
            options.a = true;
            options.b = 5;
            (options.c = Arrays.copyOf(new int[0], 1))[0] = 102;
            options.a();
            gh.b_2 builtOptions = new gh.b_2(options);
            // Start the document scanner and attach its success and failure handlers.
            df.s_2 register = new hh.b_2(builtOptions).a((MainActivity) scanner.Y);
            p7.n_2 onSuccess = new p7.n_2(14, scanner);
            register.d(df.l.a, onSuccess);
            DocumentScanHandler handler = (DocumentScanHandler) scanner.Z;
            register.k(new p7.n_2(15, handler));
        } else if (title.equals(activity.getString(R.string.take_photo))) {
            activity.launchImageCapture();
        } else if (title.equals(activity.getString(R.string.capture_video))) {
            activity.launchVideoCapture();
        } else if (title.equals(activity.getString(R.string.choose_from_gallery))) {
            // The chooser's accepted MIME types are passed through to the gallery picker.
            activity.openGalleryChooser(this.mimeTypes);
        }
    }
}
