package brinoria.samayalkurippu

import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The app's own start: MainActivity launched as the launcher does. It copies samayal.db (moveDB),
 * makes myDB's tables (tablescreated) and loads the location lists from the server (load_cities);
 * run it with ServerRule so that the server is the stand-in.
 */
fun startApp(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    // A device has an ANDROID_ID; Robolectric leaves it unset.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { SharedPreference().getInt(app, "DB_MOVE_YES") == 1 }
    val myDB = app.openOrCreateDatabase("myDB", 0, null)
    waitUntil { myDB.rawQuery("select * from taluk_list_table", null).use { it.count > 0 } }
    idle()
    return main
}
