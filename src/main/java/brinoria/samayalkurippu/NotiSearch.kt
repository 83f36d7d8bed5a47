/*
 * Searches stored notifications as the user types into a field driven by a custom on-screen
 * keyboard, listing rows of the local SQLite table noti_cal whose bm column contains the typed
 * text. Each text change calls setAda, which refills the shared movieList from the database and
 * tells CustomListAdapter to redraw. Each row shows a numbered coloured badge, a bookmark toggle
 * that inserts into or deletes from notify_mark, and a background that reflects isclose. Tapping a
 * row marks it closed and passes it to gcmfun, which opens NotificationRead or a dialog; long
 * press asks before deleting. One database handle is opened in onCreate, shared by every method
 * and closed in onDestroy.
 */
package brinoria.samayalkurippu

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import items.Itemnoti

import like.LikeButton
import like.OnLikeListener

import brinoria.samayalkurippu.shop.CustomKeyboard

class NotiSearch : AppCompatActivity(){

    /**
     * Nullable but assigned in onCreate; the back callback, the click and touch listeners and
     * backBut all dereference it with !!, so none of them may run before onCreate.
     */
    private var mCustomKeyboard: CustomKeyboard? = null
    lateinit var myDB: SQLiteDatabase
    lateinit var sharedPreference: SharedPreference
    private var adapter: CustomListAdapter? = null
    /**
     * Table that setAda searches and deletFun deletes from; gcmfun's caller and getView's click
     * handler name noti_cal directly instead of using this field.
     */
    private var tablenew = "noti_cal"
    /**
     * Last text seen by the watcher; onResume and deletFun write it back into the field to rerun
     * the search.
     */
    var searchStr = ""
    lateinit var list: ListView
    private lateinit var adsLay: LinearLayout
    lateinit var clearableEdit: AppCompatEditText
    private lateinit var backBut: AppCompatButton
    lateinit var clrBut: AppCompatButton
    var nodata: TextView? = null
    private val mColorGenerator = ColorGenerator.MATERIAL
    /**
     * Back press first closes the custom keyboard if it is open, so leaving the screen takes a
     * second press in that case.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (mCustomKeyboard!!.isCustomKeyboardVisible) {
                mCustomKeyboard!!.hideCustomKeyboard()
            } else finish()
        }
    }

    companion object {
        /**
         * Kept in the companion, so the list outlives a single activity instance, and each new
         * adapter starts with whatever the last search left in it.
         */
        var movieList: MutableList<Itemnoti> = mutableListOf()
        fun hideSoftKeyboard(activity: Activity) {
            val imm: InputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Expects the activity to have a focused view; with no focus the !! throws.
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti_search)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        val context = this
        sharedPreference = SharedPreference()

        //------------- Open or create the local Sqlite database ------------

        try {
            // On SQLiteException the open is retried once; if the retry also fails, that exception
            // leaves onCreate uncaught.
            myDB = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }

        mCustomKeyboard = CustomKeyboard(context, R.id.keyboardview, R.xml.hexkbd)
        // Attaches the custom keyboard to the search field by id; the click listener below
        // registers the same field again.
        mCustomKeyboard!!.registerEditText(R.id.clearable_edit)

        clearableEdit = findViewById(R.id.clearable_edit)
        backBut = findViewById(R.id.back_but)
        clrBut = findViewById(R.id.clr_but)
        adsLay = findViewById(R.id.ads_lay)
        nodata = findViewById(R.id.nodata)
        list = findViewById(R.id.list)
        // The adapter wraps movieList itself rather than a copy, so setAda can refill that list
        // and only needs to call notifyDataSetChanged.
        adapter = CustomListAdapter(context, movieList)
        list.adapter = adapter

        clrBut.visibility = View.GONE
        clearableEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchStr = clearableEdit.text.toString()
                // Empty text only hides the list and clear button; movieList keeps the previous
                // results and the nodata view keeps its last visibility.
                if (clearableEdit.text.toString().isNotEmpty()) {
                    clrBut.visibility = View.VISIBLE
                    setAda(clearableEdit.text.toString())
                } else {
                    list.visibility = View.GONE
                    clrBut.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
        clearableEdit.isLongClickable = false
        clearableEdit.setOnClickListener {
            hideSoftKeyboard(context)
            mCustomKeyboard!!.registerEditText(R.id.clearable_edit)

        }

        clearableEdit.isFocusable = true
        clearableEdit.requestFocus()
        // Returning true consumes the touch, so the EditText's own touch handling, including the
        // system keyboard, does not run and only the custom keyboard is shown.
        clearableEdit.setOnTouchListener { v, _ ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(clearableEdit.windowToken, 0)

            //Show custom charKeybd
            mCustomKeyboard!!.showCustomKeyboard(v)

            true
        }

        backBut.setOnClickListener {
            if (mCustomKeyboard!!.isCustomKeyboardVisible) {
                mCustomKeyboard!!.hideCustomKeyboard()
            } else finish()
        }


        clrBut.setOnClickListener {
            clearableEdit.setText("")
        }

    }

    override fun onResume() {
        super.onResume()
        // setText fires the text watcher, which reruns setAda, so returning to this screen
        // refreshes the results for the saved query; setSelection then puts the cursor at the end.
        clearableEdit.setText(searchStr)
        clearableEdit.setSelection(clearableEdit.text!!.length)
    }

    override fun onDestroy() {
        myDB.close()
        super.onDestroy()
    }

    /**
     * Fills movieList with every noti_cal row whose bm contains searchText and sets each item's
     * ismark flag from notify_mark.
     */
    fun setAda(searchText: String) {

        var cursor: Cursor
        // Single quotes are doubled so a typed apostrophe does not end the SQL literal; typing
        // ab'c produces like '%ab''c%'.
        cursor = myDB.rawQuery("select * from $tablenew where bm like '%${searchText.replace("'", "''")}%' ", null)
        val count: Int = cursor.count

        // With no matches the list is only hidden and the old entries stay in movieList; it is
        // cleared only when the new query returns rows.
        if (cursor.count != 0) {
            nodata!!.visibility = View.GONE
            list.visibility = View.VISIBLE
            movieList.clear()
            for (i in 0 until count) {
                cursor.moveToPosition(i)
                val notiItem: Itemnoti
                notiItem = Itemnoti()
                val column0 = cursor.getColumnIndexOrThrow("id")
                val column1 = cursor.getColumnIndexOrThrow("title")
                val column2 = cursor.getColumnIndexOrThrow("message")
                val column3 = cursor.getColumnIndexOrThrow("type")
                val column4 = cursor.getColumnIndexOrThrow("isclose")
                val column5 = cursor.getColumnIndexOrThrow("bm")
                val column6 = cursor.getColumnIndexOrThrow("url")
                val column7 = cursor.getColumnIndexOrThrow("ntype")
                val column8 = cursor.getColumnIndexOrThrow("date")
                val column9 = cursor.getColumnIndexOrThrow("time")

                notiItem.id = cursor.getInt(column0)
                notiItem.title = cursor.getString(column1)
                notiItem.setmessage(cursor.getString(column2))
                notiItem.setmsgType(cursor.getString(column3))
                notiItem.setisclose(cursor.getInt(column4))
                notiItem.setbm(cursor.getString(column5))
                notiItem.seturll(cursor.getString(column6))
                notiItem.setntype(cursor.getString(column7))
                notiItem.setdate(cursor.getString(column8))
                notiItem.settimee(cursor.getString(column9))

                // A separate lookup per row: any notify_mark row with the same id marks the item
                // as bookmarked (1), no row gives 0.
                val markQuery = "select * from notify_mark where id =" + cursor.getInt(column0) + " "
                val markCursor = myDB.rawQuery(markQuery, null)
                if (markCursor.count == 0) {
                    notiItem.setismark(0)
                } else {
                    notiItem.setismark(1)
                }
                markCursor.close()
                movieList.add(notiItem)
            }
            adapter!!.notifyDataSetChanged()
        } else {
            list.visibility = View.GONE
            nodata!!.visibility = View.VISIBLE
        }
        cursor.close()
    }


    /**
     * Inner class, so its listeners use the activity's myDB, mColorGenerator and methods. position
     * indexes straight into movieItems, which is the list setAda refills.
     */
    inner class CustomListAdapter(private val activity: Activity, val movieItems: MutableList<Itemnoti>) : BaseAdapter() {
        private var inflater: LayoutInflater? = null

        override fun getCount(): Int {
            return movieItems.size
        }

        override fun getItem(location: Int): Any {
            return movieItems[location]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses the recycled row view when one is passed and inflates notify_item1 otherwise;
         * listeners are set again on every call, so they always point at the current position.
         */
        override fun getView(position: Int, convertViewnotisearch: View?, parent: ViewGroup): View {
            var convertViewnotisearch = convertViewnotisearch
            if (inflater == null)
                inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (convertViewnotisearch == null)
                convertViewnotisearch = inflater!!.inflate(R.layout.notify_item1, null)

            val txtView = convertViewnotisearch!!.findViewById<TextView>(R.id.textView1)
            val badgeImg = convertViewnotisearch.findViewById<ImageView>(R.id.cunt)
            val markbut = convertViewnotisearch.findViewById<LikeButton>(R.id.markk)
            val layout = convertViewnotisearch.findViewById<RelativeLayout>(R.id.layout1)
            val m = movieItems[position]
            // The toggle state comes from the ismark flag that setAda read from notify_mark.
            markbut.setLiked(m.getismark() != 0)
            markbut.setOnLikeListener(object : OnLikeListener {
                override fun liked(likeButton: LikeButton) {
                    var m = movieItems[position]
                    m.setismark(1)

                    // Checking for an existing notify_mark row first means a second like for the
                    // same id inserts nothing.
                    val markQuery = "select * from notify_mark where id =" + m.id + " "
                    val markCursor = myDB.rawQuery(markQuery, null)
                    if (markCursor.count == 0) {
                        // Every field is stored as text through toString, including id and
                        // isclose.
                        myDB.execSQL(
                            "INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) values (?,?,?,?,?,?,?,?,?,?);",
                            arrayOf<Any?>(
                                m.id.toString(), m.title.toString(), m.getmessage().toString(),
                                m.getdate().toString(), m.gettimee().toString(), m.getisclose().toString(),
                                m.getmsgType().toString(), m.getbm().toString(), m.getntype().toString(),
                                m.geturll().toString()
                            )
                        )
                    }
                    markCursor.close()
                    Utils.toast_center(this@NotiSearch, "தகவல் சேமிக்கப்பட்டது")
                }

                override fun unLiked(likeButton: LikeButton) {
                    var m = movieItems[position]
                    m.setismark(0)
                    // Deletes the notify_mark row for this id and clears the in-memory flag, so
                    // the toggle stays off when the row is redrawn.
                    myDB.execSQL("delete from notify_mark where id = '${m.id}'")
                    Utils.toast_center(this@NotiSearch, "தகவல் நீக்கப்பட்டது")
                }
            })

            // A new random colour is picked each time a row is bound, so a badge may change colour
            // when the list redraws or scrolls.
            val badgeColor = mColorGenerator?.randomColor
            // Badge text is the 1-based position, so the first row shows 1 and the tenth shows 10.
            val badgeDrawable = TextDrawable.builder().buildRoundRect((position + 1).toString(), badgeColor!!, 10) // radius in px

            badgeImg.setImageDrawable(badgeDrawable)
            txtView.text = "${m.getbm()}"


            convertViewnotisearch.setOnClickListener {

                val m = movieItems[position]

                // Marks the row closed in the database and in memory before notifyDataSetChanged
                // repaints it, so the background switches to white right away.
                myDB.execSQL("update noti_cal set isclose='1' where id='${m.id}'")
                m.setisclose(1)
                notifyDataSetChanged()

                // The !! calls mean a null message, title, msgType or ntype throws before gcmfun
                // runs.
                gcmfun(m.getmessage()!!, m.title!!, m.getmsgType()!!, m.id, m.getntype()!!)
            }

            // Long press asks to delete this single row (type 0); returning true consumes the
            // event so the click handler does not also fire.
            convertViewnotisearch.setOnLongClickListener {
                deletFun(Integer.toString(movieItems[position].id), 0)
                true
            }

            // Closed rows (isclose 1) get a white background; every other value gets the tinted
            // colour.
            if (m.getisclose() == 1) {
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                layout.setBackgroundColor(Color.parseColor("#B2DFDB"))
            }

            return convertViewnotisearch
        }
    }


    /**
     * Routes a tapped notification by type: "s" opens NotificationRead for ntype bt or bi and
     * shows the message dialog otherwise; "w" does the same but falls back to the link dialog;
     * "st" always opens NotificationRead; any other type does nothing. Both dialogs are built on
     * every call, even when neither is shown.
     */
    fun gcmfun(message: String, title: String, type: String, id: Int, ntype: String) {
        val context: Context = this

        val messageDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        messageDialog.setContentView(R.layout.cross_app)
        val okButton = messageDialog.findViewById<Button>(R.id.button1)
        okButton.text = this.resources.getString(R.string.btnok)
        val version = messageDialog.findViewById<TextView>(R.id.version2)
        val messageText = messageDialog.findViewById<TextView>(R.id.textView2)
        version.text = "" + title
        messageText.text = "" + message
        okButton.setOnClickListener { messageDialog.dismiss() }


        val urlDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        urlDialog.setContentView(R.layout.notification_url)
        val txtHeading = urlDialog.findViewById<TextView>(R.id.txtHeading)
        val btnClkHere = urlDialog.findViewById<Button>(R.id.btnClkHere)

        txtHeading.text = title

        btnClkHere.setOnClickListener {
            if (Utils.isNetworkAvailable(context)) {
                // For a link notification the message text is the URL that otfun loads; without a
                // network only a toast is shown, and in both cases the link dialog is then
                // dismissed.
                otfun(title, message)
            } else Utils.toast_center(context, "Hey buddy, connect to the network")
            urlDialog.dismiss()
        }

        when (type) {

            "s" -> if (ntype == "bt" || ntype == "bi") {
                // The id and a Noti_add value of 0 are written to shared preferences and also put
                // in the intent extras.
                sharedPreference.putInt(this, "Noti_add", 0)
                val intent = Intent(context, NotificationRead::class.java)
                sharedPreference.putInt(context, "Noti_id", id)
                intent.putExtra("idd", id)
                intent.putExtra("Noti_add", 0)
                startActivity(intent)
            } else messageDialog.show()

            "w" -> if (ntype == "bt" || ntype == "bi") {
                sharedPreference.putInt(this, "Noti_add", 0)
                val intent = Intent(context, NotificationRead::class.java)
                sharedPreference.putInt(context, "Noti_id", id)
                intent.putExtra("idd", id)
                intent.putExtra("Noti_add", 0)
                startActivity(intent)
            } else urlDialog.show()

            "st" -> {
                sharedPreference.putInt(this, "Noti_add", 0)
                val intent = Intent(context, NotificationRead::class.java)
                sharedPreference.putInt(context, "Noti_id", id)
                intent.putExtra("idd", id)
                intent.putExtra("Noti_add", 0)
                startActivity(intent)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun otfun(title: String?, message: String?) {

        val webDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        webDialog.setContentView(R.layout.otdia)
        val titleText = webDialog.findViewById<TextView>(R.id.title)
        titleText.text = title
        val webView = webDialog.findViewById<WebView>(R.id.webView2)

        val settings = webView.settings
        settings.javaScriptEnabled = true
        // message must be non-null here; the !! throws otherwise.
        webView.loadUrl(message!!)
        webView.setOnLongClickListener { true }
        webView.webViewClient = object : WebViewClient() {
            // Returning true after starting an ACTION_VIEW intent means links tapped inside the
            // page open in an external app instead of inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
                return true
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // A new loading dialog is created and shown for each page start, including
                // redirects, while onPageFinished cancels only the one Utils.dialog refers to.
                val progress = Utils.dialog(this@NotiSearch, "ஏற்றுகிறது. காத்திருக்கவும் ")
                progress!!.show()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                try {
                    // Closes the loading dialog that onPageStarted showed. Cancel failures are
                    // only printed.
                    Utils.dialog!!.cancel()
                } catch (e: Exception) {
                    println("exception " + e.message)
                }
                super.onPageFinished(view, url)
            }
        }
        webDialog.show()
    }

    /**
     * Asks before deleting: type 0 removes one id from both noti_cal and notify_mark, and any
     * other type empties noti_cal but leaves notify_mark untouched.
     */
    fun deletFun(id: String, type: Int) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.nodate_dia)
        val window: Window? = dialog.window
        // The window is forced to fill the screen in both directions; window is assumed non-null
        // here.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val btyes = dialog.findViewById<Button>(R.id.btnSet)
        val btno = dialog.findViewById<Button>(R.id.btnok)
        val date = dialog.findViewById<TextView>(R.id.head_txt)
        val alarm = dialog.findViewById<TextView>(R.id.editText1)

        btyes.text = "ஆம்"
        btno.text = "இல்லை"
        date.visibility = View.GONE

        if (type == 0) {
            alarm.text = "இந்த பதிவை நீக்க வேண்டுமா?"
        } else {
            alarm.text = "அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?"
        }

        btyes.setOnClickListener {
            if (type == 0) {
                myDB.execSQL("delete from $tablenew where id = '$id'")
                myDB.execSQL("delete from notify_mark where id = '$id'")
            } else {
                myDB.execSQL("delete from $tablenew ")
            }
            // Putting the saved query back into the field fires the text watcher, which reruns
            // setAda so the deleted rows disappear from the list.
            clearableEdit.setText(searchStr)
            clearableEdit.setSelection(clearableEdit.text!!.length)
            dialog.dismiss()
        }
        btno.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
