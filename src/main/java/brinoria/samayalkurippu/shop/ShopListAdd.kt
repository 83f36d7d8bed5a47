/*
 * Lets the user create or edit a shop list title with a date and time. The list is saved to the
 * shop_list table of the private myDB database, and its item rows in shop_itmes are written from
 * ListActivity.list. onCreate opens the database, wires the views, and fills the fields from the
 * stored row when the shop_type preference is "edit", or from the current clock otherwise. The
 * save button checks the title, then updates or inserts the list row, writes its items through
 * insertVal, broadcasts "finish" and closes. Tapping the date or time text opens a picker that
 * overwrites the shared day, month, year, hour and minute fields.
 */
package brinoria.samayalkurippu.shop

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.textfield.TextInputLayout

import java.util.Calendar

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class ShopListAdd : AppCompatActivity() {

    /**
     * Picker state shared by onCreate and the two dialog callbacks; month is kept one-based here,
     * so 1 means January.
     */
    private var hurVal = 0
    private var minVal = 0
    private var day = 0
    private var month = 0
    private var year = 0

    private val blockCharacterSet = "~^|\'"
    /**
     * Returns "" to drop the inserted text when the whole inserted chunk appears inside
     * blockCharacterSet, and null to keep it otherwise; a typed "^" is dropped, but a pasted "a'b"
     * is not a substring of the set and gets through.
     */
    private val filter = InputFilter { source, _, _, _, _, _ ->
        if (source != null && blockCharacterSet.contains(("" + source))) "" else null
    }
    var myDB: SQLiteDatabase? = null
    lateinit var editNotes: EditText
    lateinit var editInputlayout: TextInputLayout
    private lateinit var remaind: CheckBox
    private lateinit var cnclBut: Button
    private lateinit var delBut: Button
    private lateinit var dateTxt: TextView
    private lateinit var timeTxt: TextView
    private lateinit var dateTime: LinearLayout
    private lateinit var saveBut: Button
    var sharedPreference: SharedPreference? = null
    private var view1: View? = null
    lateinit var db: DataBaseHelper123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        setContentView(R.layout.notes_lay2)
        // If the first open throws SQLiteException, the error is printed and the same open is
        // tried once more; a second failure propagates out of onCreate.
        myDB = try {
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        sharedPreference = SharedPreference()
        db = DataBaseHelper123(this)

        editNotes = findViewById(R.id.edit_notes)
        editInputlayout = findViewById(R.id.edit_InputLayout)
        editNotes.filters = arrayOf(filter)
        remaind = findViewById(R.id.remaind)
        dateTxt = findViewById(R.id.date_txt)
        timeTxt = findViewById(R.id.time_txt)
        dateTime = findViewById(R.id.date_time)
        cnclBut = findViewById(R.id.cncl_but)
        delBut = findViewById(R.id.del_but)
        saveBut = findViewById(R.id.save_but)
        view1 = findViewById(R.id.view1)

        val titleTxt = findViewById<TextView>(R.id.tit_text)
        titleTxt.text = "உங்களது தலைப்பை பதிவிடுங்கள்"

        // The reminder checkbox, delete button and view1 are hidden, so this screen offers only
        // the title, save and cancel.
        remaind.visibility = View.GONE
        // Seeds the picker fields from now; Calendar.MONTH is zero-based, so March (2) is stored
        // as 3.
        val cal = Calendar.getInstance()
        hurVal = cal[Calendar.HOUR_OF_DAY]
        minVal = cal[Calendar.MINUTE]
        day = cal[Calendar.DAY_OF_MONTH]
        month = cal[Calendar.MONTH] + 1
        year = cal[Calendar.YEAR]
        remaind.isChecked = false
        delBut.visibility = View.GONE
        view1!!.visibility = View.GONE
        // Edit mode loads the row whose id equals the stored shoplist_idd preference; if no row
        // matches, it falls back to the current date and time, as add mode does.
        if (sharedPreference!!.getString(this, "shop_type") == "edit") {
            val c = myDB!!.rawQuery(
                "select * from shop_list where  id = '" + sharedPreference!!.getString(
                    this,
                    "shoplist_idd"
                ) + "' ", null
            )
            if (c.count != 0) {
                c.moveToFirst()
                editNotes.setText(c.getString(c.getColumnIndexOrThrow("title")))
                dateTxt.text = c.getString(c.getColumnIndexOrThrow("date"))
                timeTxt.text = c.getString(c.getColumnIndexOrThrow("time"))
            } else {
                val dateVal = "${Utils.pad("$day")}/${Utils.pad("$month")}/$year"
                dateTxt.text = dateVal
                val dateVal1 = Utils.am_pm(hurVal, minVal)
                timeTxt.text = dateVal1
            }
            c.close()
        } else {
            val dateVal = "${Utils.pad("$day")}/${Utils.pad("$month")}/$year"
            val dateVal1 = Utils.am_pm(hurVal, minVal)
            dateTxt.text = dateVal
            timeTxt.text = dateVal1
        }
        // With the date/time row hidden, the loaded or defaulted date and time text is what gets
        // saved.
        dateTime.visibility = View.GONE
        try {
            // Puts the cursor after any loaded title.
            editNotes.setSelection(editNotes.text.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        editNotes.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the error set by an empty save as soon as the title has any text.
                if (editNotes.text.toString().isNotEmpty()) editInputlayout.isErrorEnabled =
                    false
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })

        saveBut.setOnClickListener {
            // Checks for a single quote again because the input filter only drops inserted text
            // that fits inside blockCharacterSet, so a quote inside a longer pasted chunk can
            // still reach this point.
            if (editNotes.text.toString().contains("'")) {
                Utils.toast_center(this, "பின்வரும் குறியீடுகளை நீக்கவும் ($blockCharacterSet)")
                return@setOnClickListener
            }

            // Trimming with it <= ' ' strips spaces and control characters, so a title made only
            // of blanks counts as empty and shows the error instead of saving.
            if (editNotes.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                if (sharedPreference!!.getString(this, "shop_type") == "edit") {
                    val title = editNotes.text.toString()
                    val date = dateTxt.text.toString()
                    val time = timeTxt.text.toString()
                    val id = sharedPreference!!.getString(this, "shoplist_idd")
                    // An edit save updates the list row, deletes all of its item rows, then
                    // re-inserts the current ListActivity.list, so the items are replaced rather
                    // than merged; the new title is also stored in the shoplist_title preference.
                    myDB!!.execSQL("update shop_list set title='$title',date='$date',time='$time' where id='$id'")
                    myDB!!.execSQL(
                        "delete from shop_itmes where uid = '" + sharedPreference!!.getString(
                            this,
                            "shoplist_idd"
                        ) + "'"
                    )
                    insertVal("${sharedPreference!!.getString(this, "shoplist_idd")}")
                    Utils.toast_center(this, "தகவல் புதிப்பிக்கப்பட்டது")
                    sharedPreference!!.putString(
                        this,
                        "shoplist_title",
                        "${editNotes.text}"
                    )
                } else {
                    val title = editNotes.text.toString()
                    val date = dateTxt.text.toString()
                    val time = timeTxt.text.toString()
                    val insert =
                        "INSERT INTO shop_list(title,date,time) values ('$title','$date','$time');"
                    myDB!!.execSQL(insert)
                    // The new row's id is read from the last row of a select of all ids, with no
                    // ordering, and is then passed to insertVal as the items' uid.
                    val c = myDB!!.rawQuery("select id from shop_list", null)
                    c.moveToLast()
                    insertVal("${c.getInt(0)}")
                    Utils.toast_center(this, "தகவல் சேர்க்கப்பட்டது")
                    c.close()
                }
                Utils.hideKeyboardFrom(this, it)
                // Sends a local "finish" broadcast before closing, which ListActivity's receiver
                // (registered with LocalBroadcastManager) answers by closing the editor.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finish"))
                finish()
            } else {
                editInputlayout.isErrorEnabled = true
                editInputlayout.error = "உங்களது தலைப்பை பதிவிடுங்கள்"
            }
        }

        // Cancel and the hidden delete button both just close the screen without writing anything.
        cnclBut.setOnClickListener {
            finish()
        }
        delBut.setOnClickListener {
            finish()
        }

        timeTxt.setOnClickListener {
            val mcurrentTimes = Calendar.getInstance()
            hurVal = mcurrentTimes[Calendar.HOUR_OF_DAY]
            minVal = mcurrentTimes[Calendar.MINUTE]
            // The dialog opens at the current time rather than the last picked one, because hurVal
            // and minVal are reset just above; false selects the 12-hour display.
            TimePickerDialog(this, { _, hourOfDay, minute ->
                hurVal = hourOfDay
                minVal = minute
                println("time_txt TIME : $hourOfDay:$minute")
                timeTxt.text = Utils.am_pm(hurVal, minVal)
            }, hurVal, minVal, false).show()
        }

        dateTxt.setOnClickListener {

            // The callback turns the zero-based monthOfYear back into a one-based month, so
            // choosing March gives month 3 before the day/month/year text is rebuilt.
            DatePickerDialog(this,
                { _, year, monthOfYear, dayOfMonth ->
                    this.year = year
                    month = monthOfYear + 1
                    day = dayOfMonth

                    val FormatDay = "${Utils.pad("$day")}/${Utils.pad("$month")}/$year"

                    dateTxt.text = FormatDay
                }, year, month - 1, // the picker expects a zero-based month
                day
            ).show()
        }
    }

    /**
     * Writes one shop_itmes row for each entry of ListActivity.list, in list order and all with
     * the given uid; an empty list writes no rows.
     */
    private fun insertVal(uid: String) {
        ListActivity.list.indices.forEach { i ->
            myDB!!.execSQL(
                "INSERT INTO shop_itmes(uid,cat_eng,cat_tam,item_eng,item_tam,quantity,quantity_type) values ('" +
                        uid + "','" +
                        ListActivity.list[i].catEng + "','" +
                        ListActivity.list[i].catTam + "','" +
                        ListActivity.list[i].itemEng + "','" +
                        ListActivity.list[i].itemTam + "','" +
                        ListActivity.list[i].quantity + "','" +
                        ListActivity.list[i].quantityType +
                        "');"
            )
        }
    }

    /**
     * The ?. call skips the close when the database handle is null.
     */
    override fun onDestroy() {
        myDB?.close()
        super.onDestroy()
    }

}
