/*
 * Checks that Set_Activity saves each control as it changes, and that a new instance shows the
 * saved values. Notifications start on and night mode off, both flip after one click, and seek
 * progress 7 is kept as 7.
 */
package brinoria.samayalkurippu

import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theSettingsAreSavedAndShownAgainOnTheNextVisit() {
        val first = Robolectric.buildActivity(Set_Activity::class.java).setup().get()
        assertTrue(first.findViewById<CheckBox>(R.id.notis_onoff).isChecked)
        assertFalse(first.findViewById<CheckBox>(R.id.mode_night).isChecked)
        first.findViewById<CheckBox>(R.id.notis_onoff).performClick()
        first.findViewById<CheckBox>(R.id.mode_night).performClick()
        first.findViewById<SeekBar>(R.id.font_seek).progress = 7
        // The label is progress plus 5, so 7 shows as 12.
        assertEquals("12", first.findViewById<TextView>(R.id.font_txt).text.toString())

        val pref = SharedPreference()
        // The notification flag is stored under notiS_onoff and read with getBoolean. The night
        // flag is read with getBoolean1.
        assertFalse(pref.getBoolean(context, "notiS_onoff"))
        assertTrue(pref.getBoolean1(context, "mode_night"))
        assertEquals(7, pref.getInt(context, "font_sizee"))

        val again = Robolectric.buildActivity(Set_Activity::class.java).setup().get()
        assertFalse(again.findViewById<CheckBox>(R.id.notis_onoff).isChecked)
        assertTrue(again.findViewById<CheckBox>(R.id.mode_night).isChecked)
        assertEquals(7, again.findViewById<SeekBar>(R.id.font_seek).progress)
        assertEquals("12", again.findViewById<TextView>(R.id.font_txt).text.toString())
    }
}
