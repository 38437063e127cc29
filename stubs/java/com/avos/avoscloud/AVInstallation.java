// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: this app's push installation, kept on the device
// (SharedPreferences "stubs.avoscloud.installation") with no network. Its installation id is made once and kept; a save
// stores the fields put, and gives the installation an object id when it has none, as registering with the push server
// does; the callback then runs on the main thread.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVInstallation {
    private static final String OBJECT_ID = "objectId";
    private static final String FIELD = "field.";
    private static AVInstallation current;

    private final SharedPreferences prefs;
    private final Map<String, Object> fields = new HashMap<>();
    private final String installationId;
    private String objectId;

    private AVInstallation(SharedPreferences prefs) {
        this.prefs = prefs;
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("installationId", id).apply();
        }
        installationId = id;
        objectId = prefs.getString(OBJECT_ID, null);
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation(AVOSCloud.context.getSharedPreferences("stubs.avoscloud.installation",
                    Context.MODE_PRIVATE));
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        if (objectId == null || objectId.isEmpty()) {
            objectId = UUID.randomUUID().toString().replace("-", "");
        }
        SharedPreferences.Editor editor = prefs.edit().putString(OBJECT_ID, objectId);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            editor.putString(FIELD + field.getKey(), field.getValue() == null ? null : field.getValue().toString());
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.done(null));
        }
    }
}
