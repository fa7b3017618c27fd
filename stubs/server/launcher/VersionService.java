/*
 * Plain stand-in for the launcher app's version service (action
 * com.tortatix.action.aidl.GET_NEWEST_VERSION), which belongs to another app: it answers a
 * registered callback with the package and version that the bind named.
 */
package launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tortatix.tigerhd.module.aidl.App;
import com.tortatix.tigerhd.module.aidl.IAIDLTigerService;
import com.tortatix.tigerhd.module.aidl.ICallBack;

public class VersionService extends Service {
    public static final String ACTION = "com.tortatix.action.aidl.GET_NEWEST_VERSION";

    @Override
    public IBinder onBind(Intent intent) {
        final String packageName = intent.getStringExtra("packagename");
        final int versionCode = intent.getIntExtra("versioncode", -1);
        return new IAIDLTigerService.Stub() {
            @Override
            public void setCallback(ICallBack callback) throws RemoteException {
                if (callback != null) {
                    callback.handleByServer(new App(packageName, versionCode, String.valueOf(versionCode)));
                }
            }
        };
    }
}
