/*
 * Maintains two JSON index files under the app's files directory, each an object whose "items"
 * array holds one entry per CDN item keyed by its "index" path, and answers WebView requests
 * against the local one. A request URI carries an "index" query parameter with an encoded JSON
 * array of paths. injectCdnItems returns the matching entries as window.cdnItems, while
 * removeDeletedItems drops them from the index, deletes their files and returns them as
 * window.deletedCdnItems. Paths are compared after normalizePath, both save methods go through
 * writeFileAtomic, and scripts reach the page through view.post.
 */
package app.webbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.web.AppPaths;

/**
 * The local CDN index: localFolder and sharedFolder are folder paths, resolved under
 * context.getFilesDir() by the index methods. (Media3's offload-support code once merged into
 * this class is in AudioOffloadSupport.java, a library copy left out of the build.)
 */
public final class CdnIndexStore {

    public String localFolder;
    public String sharedFolder;

   /**
    * Both paths are read from AppPaths once, here, so a later change to those values does not move
    * an existing store's files.
    */
   public CdnIndexStore() {
     localFolder = AppPaths.rootFolder + "/" + AppPaths.localFolder;
    sharedFolder = AppPaths.rootFolder + "/" + AppPaths.sharedFolder;
    }

    /**
     * Replaces the first entry whose "index" equals the item's, keeping its position, or else
     * appends the item, then rewrites the whole file; synchronized so upserts through one store do
     * not interleave. The match is exact, without normalizePath, so "/a.mp4" and "a.mp4" become
     * two entries here although request lookups treat them as one. An item or stored entry without
     * "index" throws JSONException. Because loadLocalIndex turns read or parse failures into an
     * empty array, the save that follows then writes a file holding only this item.
     */
    public synchronized void upsertLocalItem(Context context, JSONObject item) throws IOException, JSONException {
        JSONArray currentItems = loadLocalIndex(context);
        String incomingName = item.getString("index");

        for (int i = 0; i < currentItems.length(); i++) {
            JSONObject existingItem = currentItems.getJSONObject(i);
            String existingName = existingItem.getString("index");

            if (existingName.equals(incomingName)) {
                currentItems.put(i, item);
                saveLocalIndex(context, currentItems);
                return;
            }
        }

        currentItems.put(item);
        saveLocalIndex(context, currentItems);
    }

    /**
     * Scans a freshly parsed copy of the index, so changes to the returned object are stored only
     * if it is passed back to a save. Entries without "download_id" read as -1, so looking up -1
     * returns the first such entry; non-object entries are skipped and no match gives null.
     */
    public JSONObject findByDownloadId(Context context, long downloadId) {
        JSONArray currentItems = loadLocalIndex(context);
        for (int i = 0; i < currentItems.length(); i++) {
            JSONObject existingItem = currentItems.optJSONObject(i);
            if (existingItem != null && existingItem.optLong("download_id", -1L) == downloadId) {
                return existingItem;
            }
        }
        return null;
    }

     /**
      * For example index=%5B%22%2Fvideos%2Fa.mp4%22%5D decodes to ["/videos/a.mp4"], normalizes to
      * "videos/a.mp4" and matches a stored index of "videos/a.mp4" or "/videos/a.mp4". Results
      * follow request order, only the first matching entry per path is taken, unmatched paths are
      * dropped, and a path listed twice yields its entry twice. A missing or blank parameter, bad
      * JSON or an entry without "index" all publish an empty array.
      */
     public static void injectCdnItems(CdnIndexStore indexStore, Uri requestedUri, WebView view, Context context) {
        try {
            String rawIndex =  requestedUri.getQueryParameter("index");
            if (rawIndex == null || rawIndex.trim().isEmpty()) {
                injectArray("cdnItems", view, new JSONArray());
                return;
            }

            String decodedIndex;
            // The Charset overload of URLDecoder.decode exists only from API 33; older releases
            // use the charset-name form. Either way '+' decodes to a space.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                  decodedIndex = URLDecoder.decode(rawIndex, StandardCharsets.UTF_8);
            } else {
                 decodedIndex = URLDecoder.decode(rawIndex, "UTF-8");
            }

            JSONArray sourcePaths = new JSONArray(decodedIndex);
            JSONArray localIndex = indexStore.loadLocalIndex(context);
            JSONArray resolvedItems = new JSONArray();

            for (int i = 0; i < sourcePaths.length(); i++) {
                String expectedPath =   normalizePath(sourcePaths.getString(i));

                for (int j = 0; j < localIndex.length(); j++) {
                    JSONObject item = localIndex.getJSONObject(j);
 
                    String storedPath = normalizePath(item.getString("index"));
                    if (storedPath.equals(expectedPath)) {
                        String localCdn = item.optString("local_cdn");
                        if (!localCdn.isEmpty()) {
                            Uri localUri = Uri.parse(localCdn);
                            String newCdn = AppPaths.baseUrl() + localUri.getPath();
                            item.put("local_cdn", newCdn);
                        }
                        resolvedItems.put(item);
                        break;
                    }
                }
            }

           injectArray("cdnItems", view, resolvedItems);
        } catch (Exception e) {
            e.printStackTrace();
            injectArray("cdnItems", view, new JSONArray());
        }
    }

     /**
      * Every stored entry whose normalized index appears in the request loses the file named by
      * its local_path under the files directory, is marked "status": "deleted" and is returned as
      * window.deletedCdnItems; all other entries are saved back in order. The index is rewritten
      * even when nothing matched, and since the result of file.delete is not checked, a matched
      * entry leaves the index either way.
      */
     public static void removeDeletedItems(CdnIndexStore store, Uri request, WebView view, Context context) {
        try {

              String rawIndex =  request.getQueryParameter("index");
            if (rawIndex == null || rawIndex.trim().isEmpty()) {
                injectArray("deletedCdnItems", view, new JSONArray());
                return;
            }

            String decodedIndex;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                  decodedIndex = URLDecoder.decode(rawIndex, StandardCharsets.UTF_8);
            } else {
                 decodedIndex = URLDecoder.decode(rawIndex, "UTF-8");
            }
            JSONArray sourcePaths = new JSONArray(decodedIndex);

            JSONArray localIndex = store.loadLocalIndex(context);
            JSONArray nextIndex = new JSONArray();
            JSONArray deletedItems = new JSONArray();

            // If an exception hits partway, for example at an entry without "index", files of
            // earlier matches are already gone while the index file stays as it was, and the page
            // receives an empty array.
            for (int i = 0; i < localIndex.length(); i++) {
                JSONObject item = localIndex.getJSONObject(i);
                String storedPath = normalizePath(item.getString("index"));

                boolean shouldDelete = false;
                for (int j = 0; j < sourcePaths.length(); j++) {
                    String expectedPath =  normalizePath(sourcePaths.getString(j));
                    if (storedPath.equals(expectedPath)) {
                        shouldDelete = true;
                        break;
                    }
                }

                if (shouldDelete) {
                    String localPath  =item.optString("local_path", null);
                    if (localPath != null && !localPath.isEmpty()) {
                        File file = new File(context.getFilesDir(), localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    item.put("status", "deleted");
                    deletedItems.put(item);
                } else {
                    nextIndex.put(item);
                }
            }

            store.saveLocalIndex(context, nextIndex);
            injectArray("deletedCdnItems", view, deletedItems);
        } catch (Exception e) {
            e.printStackTrace();
            injectArray("deletedCdnItems", view, new JSONArray());
        }
    }

   /**
    * Publishes the payload as window.<event>, with event inserted into the script as given, and as
    * the argument to window.contentServerChange. For event "progress" and payload {"id":3} the
    * scripts are window.progress = {"id":3}; and window.contentServerChange({"id":3});, since
    * JSONObject.toString is a valid JavaScript object literal.
    */
   public static void acknowledgeChange(String event, WebView view, JSONObject payload) {

         String json = payload.toString();
        String changeScript = "window.contentServerChange(" + json + ");";

          String js = "window." + event + " = " + json + ";";

          // The whole script, payload included, is logged at error level under the tag ">>>>>".
          Log.e(">>>>>", "acknowledge: " + js);
 
         // Both scripts run in this order and their results are discarded.
         view.post(() -> {
             view.evaluateJavascript(js, null);
             view.evaluateJavascript(changeScript, null);
         });
   }

    /**
     * Assigns the array to window.<name> and posts a mode-0 JsInjector, so evaluation runs on the
     * WebView's UI thread whichever thread calls this. For name "cdnItems" and an empty array the
     * script is window.cdnItems = [];.
     */
    public static   void injectArray(String name,   WebView view, JSONArray array) {
        String js = "window." + name + " = " + array.toString() + ";";
        Log.e(">>>>>", "inject: " + js);
        view.post(new JsInjector(view, js, 0));

    }

     /**
      * Drops at most one leading slash after trimming, so " /a/b " and "a/b" compare equal but
      * "//a/b" becomes "/a/b"; null becomes "". Case, trailing slashes and inner segments are
      * kept.
      */
     public static String normalizePath(String input) {
        if (input == null) return "";

        String result = input.trim();

        if (result.startsWith("/")) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * A missing file, empty content, no "items" array or any error all yield an empty array. This
     * method never throws.
     */
    public JSONArray loadLocalIndex(Context context) {
        try {
            File file = new File(context.getFilesDir(), localFolder + "/localcdn-index.json");
            if (!file.exists()) {
                return new JSONArray();
            }

            String content = readFile(file).trim();
            if (content.isEmpty()) {
                return new JSONArray();
            }

            JSONObject root = new JSONObject(content);
            if (root.optJSONArray("items") == null) return new JSONArray();
            return new JSONObject(content).getJSONArray("items");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Replaces the whole local index file with {"items": items}, indented two spaces;
     * writeFileAtomic creates any missing folders.
     */
    public void saveLocalIndex(Context context, JSONArray items) throws IOException, JSONException {

        JSONObject root = new JSONObject().put("items" ,items);
        File file = new File(context.getFilesDir(),
                localFolder + "/localcdn-index.json");
        writeFileAtomic(file, root.toString(2));
    }

    /**
     * Same file layout as the local index. A missing "items" key throws inside the try and so,
     * like any other failure, returns an empty array, here without printing the error.
     */
    public  JSONArray loadSharedIndex(Context context) {
        try {
            File file = new File(context.getFilesDir(), sharedFolder + "/shared-index.json");
            if (!file.exists()) return new JSONArray();

            String content = readFile(file).trim();
            if (content.isEmpty()) return new JSONArray();

            JSONObject root = new JSONObject(content);

            return root.getJSONArray("items");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

  /**
   * Overwrites the shared index file with {"items": items} in the same way saveLocalIndex does.
   */
  public  void saveSharedIndex(Context context, JSONArray items) throws IOException, JSONException {
        JSONObject root = new JSONObject().put("items",  items);
         writeFileAtomic(new File(context.getFilesDir(),
                 sharedFolder + "/shared-index.json"), root.toString(2));
    }

   /**
    * readLine drops line terminators and nothing is put back, so "a\nb" reads as "ab"; JSON from
    * toString(2) still parses because its line breaks fall between tokens.
    */
   public static String readFile(File file) throws IOException {
        StringBuilder builder = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file),
                        StandardCharsets.UTF_8))) {

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }

        return builder.toString();
    }

     /**
      * Writes the content as UTF-8 to a sibling ".tmp" file and only then renames it onto the
      * target, so a failed write never leaves the target half-written. The mkdirs result is not
      * checked; a folder that still is missing surfaces as an exception from FileOutputStream. A
      * failed rename throws IOException and leaves the .tmp file, which the next write overwrites.
      */
     public static void writeFileAtomic(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        File tempFile = new File(file.getAbsolutePath() + ".tmp");

        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        }

        if (!tempFile.renameTo(file)) {
            throw new IOException("Failed to rename temp file to target file");
        }
    }
}
