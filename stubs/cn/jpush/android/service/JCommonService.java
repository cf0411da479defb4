// Stand-in for the JPush Android SDK (cn.jiguang.sdk:jpush), which no registry here serves:
// the service that keeps the SDK's connection alive in the app; here it does nothing of its own.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
