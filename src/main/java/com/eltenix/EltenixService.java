package com.eltenix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ServiceManager;

import com.eltenix.common.LogUtils;

/**
 * The start: creates the EltenixManagerService binder and registers it as JAC_SERVICE.
 */
public class EltenixService extends Service {
    private static final String TAG = "EltenixService";
    private EltenixManagerService mService;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service's own thread asks for JAC_SERVICE while the constructor still runs: it waits
        // here until mService is set.
        synchronized (this) {
            mService = new EltenixManagerService(this);
        }
        ServiceManager.addService(EltenixManager.JAC_SERVICE, mService);
        LogUtils.LOGE(TAG, "added " + EltenixManager.JAC_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        if (EltenixManager.JAC_SERVICE.equals(name)) {
            synchronized (this) {
                return new EltenixManager(this, mService);
            }
        }
        return super.getSystemService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mService;
    }
}
