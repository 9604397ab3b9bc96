package app.web;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the local CDN cache: a download's status, where DownloadManager put it, and its copy into the app's CDN folder. */
public final class CdnFiles {
    private CdnFiles() {}

    /** The DownloadManager status of a download, or -1 when it is unknown. */
    public static int queryStatus(DownloadManager downloadManager, long downloadId) {
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) return -1;
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
    }

    /** A CDN item is downloaded into the app's external files, folder AppPaths.cdnDir, under its index. */
    public static File getDownloadedFile(Context context, String index) {
        return new File(context.getExternalFilesDir(AppPaths.cdnDir), index);
    }

    /** Copies a downloaded item to AppPaths.rootDir/cdnDir/indexFull under getFilesDir(), where the index says it is. */
    public static void copyToCache(Context context, File source, String indexFull) throws IOException {
        File target = new File(context.getFilesDir(), AppPaths.rootDir + "/" + AppPaths.cdnDir + "/" + indexFull);
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
