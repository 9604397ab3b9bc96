package app.task;

import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;

import app.web.AppWebClient;
import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.MediaCaptureService;

/**
 * Small jobs handed to a thread or a Handler, chosen by kind: 25 hands the device's contacts to the
 * page (readcontacts://), 26 is MediaCaptureService's timeout, which stops the service.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public DispatchRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 25: {
                // On a background thread: every contact with its phone numbers, as var contacts.
                MainActivity activity = ((AppWebClient) owner).activity;
                JSONObject byName = new JSONObject();
                JSONArray contacts = new JSONArray();
                try (Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                    while (c != null && c.moveToNext()) {
                        String name = c.getString(0);
                        JSONObject contact = byName.optJSONObject(name);
                        if (contact == null) {
                            contact = new JSONObject().put("name", name).put("phones", new JSONArray());
                            byName.put(name, contact);
                            contacts.put(contact);
                        }
                        contact.getJSONArray("phones").put(c.getString(1));
                    }
                } catch (Exception e) {
                    contacts = null;
                }
                String script = "javascript: var contacts = " + contacts + ";";
                activity.runOnUiThread(() -> MainActivity.getWebView(activity).loadUrl(script));
                return;
            }
            case 26:
                ((MediaCaptureService) owner).stopSelf();
                return;
            default:
                throw new IllegalArgumentException("DispatchRunnable kind " + kind);
        }
    }
}
