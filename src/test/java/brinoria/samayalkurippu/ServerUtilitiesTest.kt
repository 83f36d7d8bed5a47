/*
 * Checks ServerUtilities' device registration against ServerRule's local server. gcmpost works off
 * the test thread, so the test polls the prefs until fcm_update leaves 0, then checks isvalid, the
 * version code and the single devices record. gcmupdate's prefs and record are checked as soon as
 * it returns. With the server stopped, gcmupdate leaves fcm_update at 0.
 */
package brinoria.samayalkurippu

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerUtilitiesTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()
    private val pref = SharedPreference()

    @Before
    fun deviceId() {
        // gcmupdate sends this id as the record's email field.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
    }

    @Test
    fun gcmpostRegistersTheTokenAndStoresTheServersAnswer() {
        ServerUtilities.gcmpost("token-1", "device-1", "1.26", 31, context)
        // fcm_update becomes the version code passed in, 31, once the answer has been stored.
        waitUntil { pref.getInt(context, "fcm_update") != 0 }
        assertEquals(1, pref.getInt(context, "isvalid"))
        assertEquals(31, pref.getInt(context, "fcm_update"))
        val device = rule.server.store.table("devices").single()
        assertEquals("token-1", device.getString("regId"))
        assertEquals("device-1", device.getString("email"))
    }

    @Test
    fun gcmupdateSendsTheNewTokenAndStoresFcmUpdate() {
        ServerUtilities.gcmupdate(context, "1.26", 31, "token-2")
        assertEquals(31, pref.getInt(context, "fcm_update"))
        val device = rule.server.store.table("devices").single()
        assertEquals("token-2", device.getString("regId"))
        assertEquals("android-1", device.getString("email"))
    }

    @Test
    fun anUnreachableServerLeavesThePrefsUntouched() {
        rule.server.stop()
        ServerUtilities.gcmupdate(context, "1.26", 31, "token-3")
        assertEquals(0, pref.getInt(context, "fcm_update"))
    }
}
