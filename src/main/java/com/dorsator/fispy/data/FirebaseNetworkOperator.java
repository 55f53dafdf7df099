package com.dorsator.fispy.data;

/**
 * A network operator record of the Realtime Database "operators" node, keyed by MCC+MNC. The
 * icons are drawable names without ".png". An operator that is not in the node is unresolved.
 */
public class FirebaseNetworkOperator {
    private final boolean resolved;
    private final String name;
    private final String notifyIcon;
    private final String notifyComboIcon;
    private final String fullSizeIcon;

    public FirebaseNetworkOperator(String name, String notifyIcon, String notifyComboIcon, String fullSizeIcon) {
        this.resolved = true;
        this.name = name;
        this.notifyIcon = notifyIcon;
        this.notifyComboIcon = notifyComboIcon;
        this.fullSizeIcon = fullSizeIcon;
    }

    /** An operator that the database does not know. */
    public FirebaseNetworkOperator() {
        this.resolved = false;
        this.name = null;
        this.notifyIcon = null;
        this.notifyComboIcon = null;
        this.fullSizeIcon = null;
    }

    public boolean isResolved() {
        return resolved;
    }

    public String getName() {
        return name;
    }

    public String getNotifyIcon() {
        return notifyIcon;
    }

    public String getNotifyComboIcon() {
        return notifyComboIcon;
    }

    public String getFullSizeIcon() {
        return fullSizeIcon;
    }

    @Override
    public String toString() {
        return "FirebaseNetworkOperator{resolved=" + resolved + ", name='" + name + "'}";
    }
}
