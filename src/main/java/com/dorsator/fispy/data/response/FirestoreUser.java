package com.dorsator.fispy.data.response;

import java.util.HashMap;
import java.util.Map;

/**
 * A users/{id} document: the auth id and the notification settings (fi_referral_1, pro_upgrade,
 * dismiss_updates); key is the document id, not a field.
 */
public class FirestoreUser {
    private String auth_id;
    private Map<String, Object> notifications = new HashMap<>();
    private transient String key;

    public Map<String, Object> getNotifications() {
        return notifications;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
