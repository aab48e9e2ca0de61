// Stand-in for the Play Store's install referrer service (the Play Store is not here): it answers the
// asked package with the referrer record that was given for that package.
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GetInstallReferrerService extends Service {

    /** Each installed package's referrer record, under the keys that the referrer library reads. */
    public static final Map<String, Bundle> referrers = new ConcurrentHashMap<>();

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        // The library's name for "get the install referrer": the request names the package.
        @Override
        public Bundle c(Bundle request) {
            return referrers.get(request.getString("package_name"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
