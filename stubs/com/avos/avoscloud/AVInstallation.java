// Stand-in for the AVOS Cloud push installation (com.avos.avoscloud), which no registry serves: this
// device's installation gets a random id; saving it has no cloud to go to, so it is given an object id
// locally and the callback is told it succeeded.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;
    private final String installationId = UUID.randomUUID().toString();
    private String objectId;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void saveInBackground(SaveCallback callback) {
        if (objectId == null) {
            objectId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.done(null);
        }
    }
}
