/*
 * Android Service with no behaviour of its own: onBind returns null, so clients cannot bind to it.
 */
package com.alnero.isystem.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class BLEService extends Service {

    public BLEService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
