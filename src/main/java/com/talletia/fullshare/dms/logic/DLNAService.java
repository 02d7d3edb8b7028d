/*
 * A started, unbound service that keeps three SystemReceiver instances registered for Wi-Fi, call
 * and media broadcasts while it lives. onCreate registers them and onDestroy unregisters them,
 * pairing each registration with one removal per lifetime. Removing the app's task releases
 * resources and exits the app.
 */
package com.talletia.fullshare.dms.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talletia.fullshare.common.receiver.SystemReceiver;
import com.talletia.fullshare.common.ui.AppManager;

public class DLNAService extends Service {
    private SystemReceiver wifiReceiver = null;
    private SystemReceiver callReceiver = null;
    private SystemReceiver mediaReceiver = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        wifiReceiver = new SystemReceiver();
        callReceiver = new SystemReceiver();
        mediaReceiver = new SystemReceiver();
        
        registerReceiver(wifiReceiver, SystemReceiver.createWifiFilter());
        registerReceiver(callReceiver, SystemReceiver.createCallFilter());
        registerReceiver(mediaReceiver, SystemReceiver.createMediaFilter());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(callReceiver);
        unregisterReceiver(mediaReceiver);
        
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppManager.getInstance().releaseResources();
        AppManager.getInstance().exitApp();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, the service is not recreated until it is started again.
        return START_NOT_STICKY;
    }
}
