/*
 * Turns on multidex for the app process, loading the extra dex files as soon as the base context
 * is attached.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

@SuppressWarnings("ALL")
public class App_analytics extends MultiDexApplication {




    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
