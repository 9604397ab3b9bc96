package app.capture.pipeline;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.pelnorex.leaguesheet.CdnDownloadCompleteReceiver;

import app.webbridge.CdnIndexStore;

/** CdnDownloadCompleteReceiver's work off the main thread: the completion, then the broadcast's release. */
public final class CdnCompletionTask implements Runnable {
    public final CdnIndexStore store;
    public final Context context;
    public final long downloadId;
    public final DownloadManager downloadManager;
    public final BroadcastReceiver.PendingResult pendingResult;

    public CdnCompletionTask(CdnIndexStore store, Context context, long downloadId,
                             DownloadManager downloadManager, BroadcastReceiver.PendingResult pendingResult) {
        this.store = store;
        this.context = context;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        try {
            CdnDownloadCompleteReceiver.processCompletion(context, downloadId, downloadManager, store);
        } finally {
            // goAsync() left the broadcast open until now.
            if (pendingResult != null) pendingResult.finish();
        }
    }
}
