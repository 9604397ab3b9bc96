/*
 * Saves a file that page script hands over as a base64 data URL, then opens it in whatever app can
 * view it. Script calls getBase64FromBlobData with the full data URL string. On API levels 30 to
 * 32 it is decoded and written straight into the public Downloads folder, and then openFile passes
 * the file to a viewer. On every other level the undecoded string goes to a PermissionGrantTask,
 * which runs only after the storage permission request. The static openFile needs an
 * activity-capable context and a file that the app's FileProvider can serve.
 */
package app.bridge2;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;
import com.karumi.dexter.Dexter;

import base.BaseActivity;

import app.permissions.PermissionErrorHandler;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class DownloadHelper {

    /**
     * Builds a view intent for the file through a content URI, so the receiving app gets only a
     * read grant for that one file. It never throws: any start failure becomes a short toast
     * saying no app is available.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared under "<package>.provider", or this
        // call fails before the try block is reached.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // The extension comes from the path text, so "TMB_x.pdf" gives "pdf". A name with no
        // extension gives a null type, and then the chooser may find no handler.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.download_noapp), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.download_noapp), Toast.LENGTH_SHORT).show();
        }
    }

   
    /**
     * Callable from script when an instance is exposed to a WebView. base64Data is expected as
     * "data:<mime>;base64,<payload>".
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        BaseActivity context = MainActivity.instance;
        // Only these three levels write directly. All others go through the Dexter permission flow
        // below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R || Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) {
            Calendar calendar = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            HashMap<String, String> mimeTypes = new HashMap<>();
            mimeTypes.put("application/pdf", ".pdf");
            mimeTypes.put("image/jpeg", ".jpg");
            mimeTypes.put("image/png", ".png");
            mimeTypes.put("text/plain", ".txt");
            mimeTypes.put("application/msword", ".doc");
            mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
            mimeTypes.put("application/vnd.ms-excel", ".xls");
            mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
            mimeTypes.put("application/zip", ".zip");
            mimeTypes.put("application/x-zip-compressed", ".zip");
            mimeTypes.put("audio/mpeg", ".mp3");
            mimeTypes.put("text/html", ".html");
            mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
            mimeTypes.put("video/mp4", ".mp4");
            mimeTypes.put("application/json", ".json");
            mimeTypes.put("image/gif", ".gif");
            mimeTypes.put("application/xml", ".xml");
            mimeTypes.put("image/bmp", ".bmp");
            mimeTypes.put("audio/wav", ".wav");
            mimeTypes.put("video/avi", ".avi");
            mimeTypes.put("application/epub+zip", ".epub");
            mimeTypes.put("application/x-7z-compressed", ".7z");
            mimeTypes.put("application/x-rar-compressed", ".rar");
            mimeTypes.put("application/x-tar", ".tar");
            mimeTypes.put("audio/ogg", ".ogg");
            mimeTypes.put("video/quicktime", ".mov");
            mimeTypes.put("application/x-msdownload", ".exe");
            mimeTypes.put("video/x-msvideo", ".avi");
            mimeTypes.put("application/x-shockwave-flash", ".swf");
            mimeTypes.put("application/rtf", ".rtf");
            mimeTypes.put("application/x-bzip2", ".bz2");
            mimeTypes.put("text/csv", ".csv");
            mimeTypes.put("application/x-gzip", ".gz");
            mimeTypes.put("audio/x-flac", ".flac");
            mimeTypes.put("image/svg+xml", ".svg");
            mimeTypes.put("application/vnd.ms-powerpoint", ".ppt");
            mimeTypes.put("application/vnd.oasis.opendocument.text", ".odt");
            mimeTypes.put("application/vnd.oasis.opendocument.spreadsheet", ".ods");
            mimeTypes.put("application/vnd.oasis.opendocument.presentation", ".odp");
            mimeTypes.put("application/x-font-ttf", ".ttf");
            mimeTypes.put("application/x-font-otf", ".otf");
            mimeTypes.put("application/vnd.google-earth.kml+xml", ".kml");
            mimeTypes.put("application/vnd.google-earth.kmz", ".kmz");
            mimeTypes.put("application/x-latex", ".latex");
            mimeTypes.put("application/x-lua-bytecode", ".luac");
            mimeTypes.put("text/vtt", ".vtt");
            mimeTypes.put("application/x-yaml", ".yaml");
            mimeTypes.put("application/vnd.apple.keynote", ".key");
            mimeTypes.put("application/x-dvi", ".dvi");
            mimeTypes.put("application/vnd.adobe.photoshop", ".psd");
            byte[] data = null;
            String extension = "";
            // HashMap order is unspecified, but every key is wrapped as "data:<key>;base64,", so
            // at most one entry matches a real prefix. For "data:image/png;base64,iVBO" the
            // extension becomes ".png", the prefix is removed, and "iVBO" is decoded.
            for (Map.Entry<String, String> entry : mimeTypes.entrySet()) {
                if (base64Data.contains("data:" + entry.getKey() + ";base64,")) {
                    extension = entry.getValue();
                    base64Data = base64Data.replaceFirst(Pattern.quote("data:" + entry.getKey() + ";base64,"), "");
                    data = Base64.decode(base64Data, Base64.DEFAULT);
                    break;
                }
            }
            // A type not in the table is saved without an extension.
            if (data == null) data = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
            // The name has one-second precision, like "TMB_<yyyyMMdd_HHmmss>.png". Two blobs saved
            // within the same second share a name, and the second overwrites the first because
            // append is false.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TMB_" + df.format(calendar.getTime()) + extension);

            try (FileOutputStream os = new FileOutputStream(file, false)) {
                os.write(data);
                os.flush();
            } catch (IOException e) {
                Toast.makeText(context, context.getResources().getString(R.string.download_no_permission), Toast.LENGTH_LONG).show();
            }

            // The viewer opens only when a file is actually present afterward, so a write that
            // could not create the file shows just the permission toast.
            if (file.exists()) {
                openFile(context, file);
            }
        } else { // other API levels: ask for storage permissions first
            List<String> permissions = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Dexter reports back on this same thread. The handler receives the original string,
            // because the prefix stripping above happens only in the direct-write branch.
            Dexter.withContext(context)
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionHandler(new PermissionGrantTask(0, base64Data, context)))
                    .withErrorListener(new PermissionErrorHandler(context, false))
                    .onSameThread()
                    .check();

        }
    }
}
