/*
 * Routes an incoming VIEW intent that carries a data string to another activity, then closes
 * itself. The last path segment is split on "-" into a numeric id and a type. Only the type "noti"
 * with a valid id leads to a lookup in the noti_cal table of the app-private database myDB. Any
 * other VIEW link opens MainActivity. For a matching row, the type and ntype columns choose
 * between NotificationRead, which gets the id, and Shown_msg, which gets the row's message, title
 * and type.
 */
package brinoria.samayalkurippu

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class Main_Indexing : AppCompatActivity() {

    private val sharedPreference = SharedPreference()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appLinkIntent = intent
        val appLinkAction = appLinkIntent.action
        val appLinkData = appLinkIntent.dataString

        if ("android.intent.action.VIEW" == appLinkAction && appLinkData != null) {
            // Keeps only the text after the last "/", so a data string ending in "/42-noti" yields
            // "42-noti". With no "/", the whole string is kept because lastIndexOf returns -1.
            val toBeExecuted = appLinkData.substring(appLinkData.lastIndexOf("/") + 1)
            var value = toBeExecuted
            value = value.replace("http://app.example/recipes/".toRegex(), "")
            // Split "<id>-<type>", ignoring trailing empty parts
            @Suppress("NAME_SHADOWING") val value1 = value.split("\\-".toRegex()).dropLastWhile { s -> s.isEmpty() }.toTypedArray()

            // A non-numeric first part gives a null id, and a segment without "-" gives an
            // empty type; either opens MainActivity.
            val id = value1.getOrNull(0)?.toIntOrNull()
            // For "42-noti" the parts are ["42", "noti"], giving id 42 and type "noti". Any parts
            // after the second are ignored.
            val type = value1.getOrNull(1) ?: ""

            // Only this branch reads the database, and the id must parse as an Int because it is
            // placed into the query text.
            if (type == "noti" && id != null) {

                val appDbase: SQLiteDatabase

                appDbase = try {
                    // Opens or creates the private database "myDB". The noti_cal table must
                    // already exist there, or rawQuery throws SQLiteException.
                    openOrCreateDatabase("myDB", MODE_PRIVATE, null)
                } catch (e: SQLiteException) {
                    openOrCreateDatabase("myDB", MODE_PRIVATE, null)
                }

                val query = "select * from noti_cal where id = '$id'"
                // Only the first matching row is read below, even if several rows share this id.
                var c: Cursor? = appDbase.rawQuery(query, null)

                // With no matching row, nothing is started and this activity just finishes.
                if (c!!.count != 0) {

                    c.moveToFirst()
                    // The type column picks the target. "s" branches further on ntype, while "w"
                    // and "st" both open NotificationRead with the id. Any other type starts
                    // nothing.
                    if (c.getString(c.getColumnIndexOrThrow("type")) == "s") {

                        // An ntype of "bi" or "bt" goes to NotificationRead, like the "w" and "st"
                        // types. Any other ntype shows the stored message through Shown_msg.
                        if (c.getString(c.getColumnIndexOrThrow("ntype")) == "bi" || c.getString(c.getColumnIndexOrThrow("ntype")) == "bt") {
                            val n = Intent(this, NotificationRead::class.java)
                            n.putExtra("idd", id)
                            n.putExtra("Noti_add", 1)
                            // Calling finish before startActivity still launches the new screen,
                            // because finish only schedules this activity's teardown.
                            finish()
                            startActivity(n)
                        } else {
                            // This path passes Noti_add through the SharedPreference helper rather
                            // than as an intent extra, as the NotificationRead paths do.
                            sharedPreference.putInt(applicationContext, "Noti_add", 1)
                            val in1 = Intent(this, Shown_msg::class.java)
                            in1.putExtra("message", c.getString(c.getColumnIndexOrThrow("message")))
                            in1.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")))
                            in1.putExtra("type", c.getString(c.getColumnIndexOrThrow("type")))
                            finish()
                            startActivity(in1)
                        }
                    } else if (c.getString(c.getColumnIndexOrThrow("type")) == "w") {
                        val w = Intent(this, NotificationRead::class.java)
                        w.putExtra("idd", id)
                        w.putExtra("Noti_add", 1)
                        finish()
                        startActivity(w)
                    } else if (c.getString(c.getColumnIndexOrThrow("type")) == "st") {
                        val w = Intent(this, NotificationRead::class.java)
                        w.putExtra("idd", id)
                        w.putExtra("Noti_add", 1)
                        finish()
                        startActivity(w)
                    }
                }
                // Closing happens only after the extras have been filled from the cursor.
                c.close()
                appDbase.close()
                // Covers the no-row and unknown-type cases, where no branch above called finish.
                if (!isFinishing) finish()
            } else {
                // Every VIEW link that is not a "noti" link with a numeric id lands here.
                val m = Intent(this, MainActivity::class.java)
                finish()
                startActivity(m)
            }
        }
    }
}
