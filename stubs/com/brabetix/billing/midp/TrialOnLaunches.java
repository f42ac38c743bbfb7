package com.brabetix.billing.midp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the billing SDK's launch-count trial check, which no package registry serves. It
 * counts launches in a record store of its own and never grants a purchase or calls a network
 * address. The limits come from MasUrl.
 */
public class TrialOnLaunches {

    private static final String STORE = "MasTrialLaunches";

    private static boolean checkedExpiration = false;

    /**
     * Counts this launch. Returns true, after showing MasUrl.DISPLAY_MESSAGE, when the trial has
     * expired or its count cannot be kept.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        boolean expired;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                int launches = 1;
                if (store.getNumRecords() == 0) {
                    store.addRecord(new byte[] {1}, 0, 1);
                } else {
                    launches = (store.getRecord(1)[0] & 0xff) + 1;
                    if (launches > 255) {
                        launches = 255;
                    }
                    store.setRecord(1, new byte[] {(byte) launches}, 0, 1);
                }
                expired = launches > MasUrl.MAS_EXPIRATION_LAUNCHES
                        || (MasUrl.MAS_EXPIRATION_DATE != -1L
                            && System.currentTimeMillis() > MasUrl.MAS_EXPIRATION_DATE);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            expired = true;
        }
        if (expired) {
            Alert alert = new Alert("", MasUrl.DISPLAY_MESSAGE, null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(midlet).setCurrent(alert);
        }
        return expired;
    }

    /** Records that the check ran. */
    public static void setIsCheckedExpiration() {
        checkedExpiration = true;
    }
}
