/*
 * Stand-in for the shrunk support-library local broadcast manager that StatusFragment was built
 * against; no registry serves that name. a(Context) gives the app's instance, and a(Intent) hands
 * the intent on to the framework's broadcast, kept inside this app by its package.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class i {
    private static i instance;
    private final Context context;

    private i(Context context) {
        this.context = context;
    }

    public static synchronized i a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new i(app);
        }
        return instance;
    }

    public void a(Intent intent) {
        // System broadcast here; LocalBroadcastManager delivers only in-process.
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}
