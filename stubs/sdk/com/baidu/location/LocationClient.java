// Stand-in for the Baidu location SDK (com.baidu.location): the device's location. start() reports
// one fix on the main thread, read from the system properties bd.latitude, bd.longitude, bd.addr,
// bd.city and bd.citycode, by default in 厦门.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // the address part comes only when asked for
            boolean needAddress = option.isNeedAddress;
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("bd.latitude", "24.4798")),
                    Double.parseDouble(System.getProperty("bd.longitude", "118.0894")),
                    needAddress ? System.getProperty("bd.addr", "福建省厦门市思明区中山路") : null,
                    needAddress ? System.getProperty("bd.city", "厦门市") : null,
                    needAddress ? System.getProperty("bd.citycode", "194") : null);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
