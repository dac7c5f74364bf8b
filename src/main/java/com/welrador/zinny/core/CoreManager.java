/*
 * Process-wide holder of the current infodesk; it reads null until NZCore.initialize stores one.
 */
package com.welrador.zinny.core;

import com.welrador.zinny.infodesk.InfodeskData;

public class CoreManager {
    private static final CoreManager instance = new CoreManager();

    /**
     * volatile, so a value set on one thread, such as the main thread, is seen by another, such as
     * a broker's worker.
     */
    private volatile InfodeskData infodesk;

    public static CoreManager getInstance() {
        return instance;
    }

    public InfodeskData getInfodesk() {
        return infodesk;
    }

    public void setInfodesk(InfodeskData infodesk) {
        this.infodesk = infodesk;
    }
}
