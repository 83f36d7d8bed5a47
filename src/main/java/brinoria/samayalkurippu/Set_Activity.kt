/*
 * Settings screen that keeps notification, night-mode and font-size choices in SharedPreference.
 * Each control is first filled from its stored value, and only then is its listener attached. That
 * order keeps the initial load from writing prefs back or showing a toast. After that, every
 * change is saved immediately.
 */
package brinoria.samayalkurippu

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar

class Set_Activity : AppCompatActivity() {
    var notiS: CheckBox? = null
    var mode_night: CheckBox? = null
    var font_seek: AppCompatSeekBar? = null
    var font_txt: TextView? = null
    var sharedPreference: SharedPreference? = null
    var db: DataBaseHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_view)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(this@Set_Activity)
        val ads_lay = findViewById<View?>(R.id.ads_lay) as LinearLayout
        notiS = findViewById<View?>(R.id.notis_onoff) as CheckBox
        mode_night = findViewById<View?>(R.id.mode_night) as CheckBox
        val verrsion_txt = findViewById<View?>(R.id.verrsion_txt) as TextView
        font_txt = findViewById<View?>(R.id.font_txt) as TextView
        font_seek = findViewById<View?>(R.id.font_seek) as AppCompatSeekBar
        // Progress runs 0..15, so with the +5 offset the shown font size runs 5..20. For example,
        // a stored 7 is shown as 12.
        font_seek!!.max = 15

        // The two flags are read through different getters, getBoolean and getBoolean1, so their
        // defaults may differ when no value has been stored yet.
        notiS!!.isChecked = sharedPreference!!.getBoolean(this@Set_Activity, "notiS_onoff")
        mode_night!!.isChecked = sharedPreference!!.getBoolean1(this@Set_Activity, "mode_night")
        verrsion_txt.text = "App Version : " + Utils.versionname_get(this@Set_Activity)
        notiS!!.setOnCheckedChangeListener { buttonView, isChecked ->
            sharedPreference!!.putBoolean(this@Set_Activity, "notiS_onoff", isChecked)
            Utils.toast_center(this@Set_Activity, "அமைப்பு மாற்றப்பட்டுவிட்டது")
        }
        mode_night!!.setOnCheckedChangeListener { buttonView, isChecked ->
            sharedPreference!!.putBoolean(this@Set_Activity, "mode_night", isChecked)

            Utils.toast_center(this@Set_Activity, "அமைப்பு மாற்றப்பட்டுவிட்டது")
        }

        // The stored value is an offset; the displayed font size is offset + 5
        font_seek!!.progress = sharedPreference!!.getInt(this@Set_Activity, "font_sizee")
        font_txt!!.text = "" + (sharedPreference!!.getInt(this@Set_Activity, "font_sizee") + 5)
        font_seek!!
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar,
                                                   progress: Int, fromUser: Boolean) {
                        // This fires on every step of a drag, so each intermediate value is saved.
                        // The label is then refreshed from the stored value rather than from the
                        // progress argument.
                        sharedPreference!!.putInt(this@Set_Activity, "font_sizee",progress)
                        font_txt!!.text = "" +
                                (sharedPreference!!.getInt(this@Set_Activity, "font_sizee") + 5)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    // The confirmation toast appears once, when the drag ends, not on every step.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        Utils.toast_center(this@Set_Activity, "அமைப்பு மாற்றப்பட்டுவிட்டது")
                    }
                })

    }
}
