/*
 * Dialog-style screen that shows a title and message passed in the launching intent. The OK button
 * and the back gesture do the same thing. Each clears the "Noti_add" flag when it equals 1, closes
 * this screen and opens MainActivity.
 */
package brinoria.samayalkurippu

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

class Shown_msg : AppCompatActivity() {
    var sharedPreference: SharedPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.shown_msg)
        // The callback property is set at construction, before onCreate runs, so it is ready to
        // register here.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Touching outside the window does not dismiss the screen, so only OK or back can leave
        // it.
        setFinishOnTouchOutside(false)
        sharedPreference = SharedPreference()
        val extras = intent.extras
        // An intent without extras throws here. A missing "message" or "title" key appears as the
        // text "null" because of the "" + concatenation.
        val msg = extras!!.getString("message")
        val title1 = extras.getString("title")
        val ok_txt = findViewById<View?>(R.id.button1) as AppCompatButton
        ok_txt.text = "Ok"
        val textView1 = findViewById<View?>(R.id.textView1) as TextView
        val textView2 = findViewById<View?>(R.id.textView2) as TextView
        textView1.text = "" + title1
        textView2.text = "" + msg
        ok_txt.setOnClickListener {
            if (sharedPreference!!.getInt(this@Shown_msg, "Noti_add") == 1) {
                sharedPreference!!.putInt(applicationContext, "Noti_add",0)
                val newsIntent = Intent(this@Shown_msg, MainActivity::class.java)
                // Finishing first takes this screen off the back stack, so returning from
                // MainActivity does not show it again.
                finish()
                startActivity(newsIntent)
            } else {
                val newsIntent = Intent(this@Shown_msg, MainActivity::class.java)
                finish()
                startActivity(newsIntent)
            }

        }

    }
    /**
     * The callback is enabled from the start, so back never simply closes this screen. It always
     * routes through MainActivity, like the OK button.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (sharedPreference!!.getInt(this@Shown_msg, "Noti_add") == 1) {

                sharedPreference!!.putInt(applicationContext, "Noti_add",  0)
                val homeIntent = Intent(this@Shown_msg, MainActivity::class.java)
                finish()
                startActivity(homeIntent)
            } else {
                val homeIntent = Intent(this@Shown_msg, MainActivity::class.java)
                finish()
                startActivity(homeIntent)
            }

        }
    }

}
