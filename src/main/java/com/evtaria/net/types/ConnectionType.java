package com.evtaria.net.types;

/**
 * The kind of the active network. The label is the status that JS receives; NetModule sends
 * cellular as "wwan" itself.
 */
public enum ConnectionType {
    NONE("none"),
    WIFI("wifi"),
    CELLULAR("cellular");

    public final String label;

    ConnectionType(String label) {
        this.label = label;
    }
}
