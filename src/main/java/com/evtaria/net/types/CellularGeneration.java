/*
 * Maps the radio subtype of an Android NetworkInfo to a cellular generation from 2g to 5g. A
 * missing NetworkInfo gives null, and so does a subtype not listed. The label is the short
 * lowercase text for each generation.
 */
package com.evtaria.net.types;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import javax.annotation.Nullable;

/**
 * The generation of a cellular network, told by its radio subtype.
 */
public enum CellularGeneration {
    CG_2G("2g"),
    CG_3G("3g"),
    CG_4G("4g"),
    CG_5G("5g");

    /**
     * Lowercase text such as "4g" for CG_4G; the network tests expect these same strings as the
     * cellular details.
     */
    public final String label;

    CellularGeneration(String label) {
        this.label = label;
    }

    /**
     * Null when there is no NetworkInfo or its subtype tells no generation.
     */
    @Nullable
    public static CellularGeneration fromNetworkInfo(@Nullable NetworkInfo networkInfo) {
        // Guarding first means getSubtype is never called on null.
        if (networkInfo == null) {
            return null;
        }
        // getSubtype gives a TelephonyManager NETWORK_TYPE constant, so HSPA falls in the 3G group
        // and LTE in the 4G group, as NetModuleTest checks.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return CG_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return CG_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE, so it reports 4g.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return CG_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return CG_5G;
            // Any subtype not listed, NETWORK_TYPE_UNKNOWN among them, gives null rather than a
            // guess.
            default:
                return null;
        }
    }
}
