/*
 * Shows one stored notification chosen by the "idd" extra. onCreate marks the notification read in
 * noti_cal, or in notify_mark when noti_cal has no such row, copies the row's columns into the
 * activity's fields, and shows the message in a WebView: either as a URL or as HTML wrapped in a
 * page that declares a Tamil font from assets. Floating buttons toggle a bookmark row in
 * notify_mark, copy the text, or share it; messages starting with "http" go through link_data_get,
 * which downloads the page on a worker thread and hands the text back to the main thread through a
 * Handler. Sharing lists ACTION_SEND targets with showAllShareApp and MyAdapter, then sends
 * through share. Back navigation may first ask for confirmation and show an interstitial ad whose
 * loading is rationed by a counter in SharedPreference, then finishes, reopening MainActivity when
 * "Noti_add" is 1.
 */
package brinoria.samayalkurippu

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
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
import androidx.core.widget.NestedScrollView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.appindexing.Action
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.appindexing.Thing
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Objects

class NotificationRead : AppCompatActivity() {

    /**
     * Filled from the row's bm column, not its title column; also used as the bookmark's title and
     * bm values and as the App Indexing name and description.
     */
    var title = ""
    /**
     * Shown in the sticky header and used as the share subject; the assignment from extras copies
     * title while it is still empty, so it only gets real text once the row has been read.
     */
    var str_title: String? = ""
    lateinit var markk: FloatingActionButton
    lateinit var btn_close: AppCompatButton
    private var mClient: GoogleApiClient? = null
    lateinit var sharedPreference: SharedPreference
    /**
     * Copy of the "Noti_add" extra, written to SharedPreference so the back callback and
     * onAdHidden can read the same value later.
     */
    var show_ads = 0
    /**
     * Stays null unless exitInterstitialAd created it during this launch; the back callback treats
     * null or not-ready as "exit without ad".
     */
    var interstitialAd: MaxInterstitialAd? = null
    lateinit var db: DataBaseHelper
    lateinit var content_view: WebView
    lateinit var copy: FloatingActionButton
    /**
     * The private "myDB" database holding noti_cal, share_noti and notify_mark.
     */
    lateinit var myDB: SQLiteDatabase
    lateinit var scrool: NestedScrollView
    var addview: LinearLayout? = null
    var tablenew = "noti_cal"
    /**
     * Row id from the "idd" extra; it stays 0 when the activity starts without extras.
     */
    var show_id = 0
    var message = ""
    var msgType = ""
    var date = ""
    var time = ""
    var ntype = ""
    /**
     * The row's url column, copied into notify_mark when bookmarking; the url parameter of
     * shouldOverrideUrlLoading shadows it inside the web client.
     */
    var url: String? = null
    /**
     * Share targets currently shown; MyAdapter and every item-click listener index into it, so it
     * is assigned before each adapter is attached.
     */
    var listApp: List<ResolveInfo>? = null
    var pManager: PackageManager? = null
    /**
     * The "pos" extra, used as the index into NotificationList.ismarkk when the bookmark state
     * changes.
     */
    var position = 0

    /**
     * Enabled from the start, so it replaces the default back behaviour. When an interstitial is
     * ready it only opens the confirmation dialog, and leaving then happens in onAdHidden;
     * otherwise the activity finishes at once.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            println("notiad == :" + sharedPreference.getInt(this@NotificationRead, "Noti_add"))
            if (interstitialAd != null && interstitialAd!!.isReady) {
                exitAlertfun()
            } else {
                // Reads the stored flag rather than show_ads, matching the check in onAdHidden;
                // for 1 this activity finishes and MainActivity is started, for any other value it
                // just finishes.
                if (sharedPreference.getInt(this@NotificationRead, "Noti_add") == 1) {
                    val i = Intent(this@NotificationRead, MainActivity::class.java)
                    finish()
                    startActivity(i)
                } else {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // The ?. skips this when onCreate never got as far as building the client.
        mClient?.disconnect()
        super.onDestroy()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.st_lay)
        sharedPreference = SharedPreference()
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Both arrays are reset to empty; while they stay empty, the isEmpty guards in the
        // bookmark listener skip writing at position.
        NotificationList.ismarkk= IntArray(0)
        NotificationList.id = IntArray(0)
        try {
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }

        mClient = GoogleApiClient.Builder(this).addApi(AppIndex.API).build()

        // Tables are created only when missing. notify_mark repeats noti_cal's columns under its
        // own uid key and stores the notification id in id, which is the column the read, check
        // and toggle queries below match on.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS $tablenew (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
        myDB.execSQL("CREATE TABLE IF NOT EXISTS share_noti (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,sahre_msg VARCHAR,date VARCHAR,time VARCHAR);")
        myDB.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer ,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")

        markk = findViewById(R.id.fab)
        copy = findViewById(R.id.fab_copy)

        addview = findViewById(R.id.ads_lay)
        val ads_layview = findViewById<RelativeLayout>(R.id.ads_layview)
        // The banner and the exit-interstitial counter are touched only when a network is
        // available; offline, the ad area is hidden and interstitialAd stays null.
        if (Utils.isNetworkAvailable(this)) {
            ads_layview.visibility = View.VISIBLE
            AdUtils.adInitialize(this, addview!!, getString(R.string.Banner_noti))
            exitInterstitialAd()
        } else {
            ads_layview.visibility = View.GONE
        }


        content_view = findViewById(R.id.web)
        scrool = findViewById(R.id.scrool)

        // getInt returns 0 for any missing key, so absent extras give id 0, position 0 and a
        // stored "Noti_add" of 0.
        val b = intent.extras
        if (b != null) {
            val idd = b.getInt("idd")
            val add = b.getInt("Noti_add")
            position = b.getInt("pos")
            show_id = idd
            show_ads = add
            sharedPreference.putInt(applicationContext, "Noti_add", show_ads)
            str_title = title
        }

        // The row is marked read (isclose '1') before it is read. When noti_cal has no such id,
        // the same update and query run against notify_mark, so a bookmarked copy can still be
        // opened.
        myDB.execSQL("update $tablenew set isclose='1' where id='$show_id'")
        var cur = myDB.rawQuery("select * from $tablenew where id ='$show_id'", null)
        cur.moveToFirst()
        if (cur.count == 0) {
            myDB.execSQL("update notify_mark set isclose='1' where id='$show_id'")
            cur.close()
            cur = myDB.rawQuery("select * from notify_mark where id ='$show_id'", null)
            cur.moveToFirst()
        }

        // All fields are read by column name from whichever cursor was left open; the bm column is
        // used as the title.
        title = cur.getString(cur.getColumnIndexOrThrow("bm"))
        message = cur.getString(cur.getColumnIndexOrThrow("message"))
        msgType = cur.getString(cur.getColumnIndexOrThrow("type"))
        date = cur.getString(cur.getColumnIndexOrThrow("date"))
        time = cur.getString(cur.getColumnIndexOrThrow("time"))
        url = cur.getString(cur.getColumnIndexOrThrow("url"))
        ntype = cur.getString(cur.getColumnIndexOrThrow("ntype"))
        cur.close()
        str_title = title
        // The deep link appends one path segment "<id>-noti" to BASE_URL; for show_id 42 that
        // segment is "42-noti".
        val enterUrl = BASE_URL.buildUpon().appendPath(show_id.toString() + "-noti").build()
        appIndexingTask(title, title, enterUrl)

        var qry: String? = null

        qry = "select * from notify_mark where id ='$show_id'"

        // The icon reflects whether a bookmark row exists: book1 for none, book for bookmarked,
        // the same pair the toggle sets.
        val cur2 = myDB.rawQuery(qry, null)
        if (cur2.count == 0) {
            markk.setImageResource(R.drawable.book1)
        } else {
            markk.setImageResource(R.drawable.book)
        }
        cur2.close()
        // Messages starting with "http" are fetched and copied by link_data_get with key 1. Other
        // messages are reduced to plain text by fromHtml, passed through convertToTamil(0, ...),
        // and placed on the clipboard between fixed Tamil header and footer strings, followed by a
        // toast.
        copy.setOnClickListener {
            val link_or_not = message.substring(0, 4)
            if (link_or_not == "http") {
                link_data_get(message, 1)
            } else {
                val newtext = Html.fromHtml(message).toString()
                val text = CodetoTamilUtil.convertToTamil(0, newtext)
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text label", "\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://goo.gl/uMyuHi\n" + text +
                        " \n\u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://goo.gl/uMyuHi ")
                clipboard.setPrimaryClip(clip)

                Utils.toast_center(applicationContext, "\u0ba8\u0b95\u0bb2\u0bc6\u0b9f\u0bc1\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1")
            }
        }

        markk.setOnClickListener {
            // The bookmark state is decided by counting notify_mark rows for show_id: zero inserts
            // a copy with isclose '1' and title in both title and bm; otherwise the row is
            // deleted.
            val cur1 = myDB.rawQuery("select * from notify_mark where id =$show_id ", null)
            val count1 = cur1.count
            cur1.close()
            if (count1 == 0) {
                // Bound arguments fill the nine placeholders in column order, with isclose fixed
                // to '1' in the SQL text.
                myDB.execSQL("INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) values (?,?,?,?,?,'1',?,?,?,?);",
                        arrayOf<Any?>(show_id, title, message, date, time, msgType, title, ntype, url))
                markk.setImageResource(R.drawable.book)
                Utils.toast_center(this, "\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0b9a\u0bc7\u0bae\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1")
                if (!(NotificationList.ismarkk.isEmpty())) {
                    NotificationList.ismarkk[position] = 1
                }
            } else {
                myDB.execSQL("delete from notify_mark where id = '" + show_id + "'")
                markk.setImageResource(R.drawable.book1)
                if (!(NotificationList.ismarkk.isEmpty())) {
                    NotificationList.ismarkk[position] = 0
                }
                Utils.toast_center(this, "\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1")
            }
        }
        // Returning true marks the long press as handled, so the WebView's own long-press
        // handling, such as text selection, does not start.
        content_view.setOnLongClickListener { true }

        findViewById<TextView>(R.id.sticky).text = str_title
        content_view.settings.javaScriptEnabled = true
        val enc = "utf-8"

        // The message is placed in the body of a page that declares the 'bamini' font from the
        // asset baamini.ttf at 20px; the empty base URL is passed to loadDataWithBaseURL.
        val myData = "<!DOCTYPE html> <html><head><style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style>" +
                "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" +
                " </head> <body ><br>" + message + "</body></html>"
        val link_or_not = message.substring(0, 4)
        // The first four characters decide the mode: "http" loads the message itself as a page,
        // and anything else renders the wrapped HTML.
        if (link_or_not == "http") {
            content_view.loadUrl(message)
        } else {
            content_view.loadDataWithBaseURL("", myData, "text/html", enc, null)
        }

        content_view.webViewClient = object : WebViewClient() {
            // Links are handed to an external browser
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    // Returning true below stops the WebView from loading the link itself, and a
                    // missing browser is ignored, so the tap then does nothing.
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                }

                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                try {
                    // A loading dialog is shown for each page start; exceptions while creating or
                    // showing it are ignored.
                    val dialog = Utils.dialog(this@NotificationRead, "\u0b8f\u0bb1\u0bcd\u0bb1\u0bc1\u0b95\u0bbf\u0bb1\u0ba4\u0bc1. \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd ")
                    dialog!!.show()
                } catch (e: Exception) {
                }

                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                try {
                    // Cancels the dialog that Utils keeps in its dialog property, which is
                    // expected to be the one shown in onPageStarted.
                    Utils.dialog!!.cancel()
                } catch (e: Exception) {
                }

                super.onPageFinished(view, url)
            }

            // Load errors are ignored here, and the base implementation is not called.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            }
        }


        btn_close = findViewById(R.id.btn_close)
        // Routing through the dispatcher makes the close button follow the same ad and exit logic
        // as the system back gesture.
        btn_close.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        findViewById<FloatingActionButton>(R.id.fab_share).setOnClickListener {
            val messageText = message
            if (message == null) {
                return@setOnClickListener
            }
            // Plain messages open a chooser dialog built here; "http" messages are fetched and
            // shared by link_data_get with key 0.
            val link_or_not1 = message.substring(0, 4)
            if (link_or_not1 != "http") {

                val dialog = Dialog(this@NotificationRead, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                dialog.setContentView(R.layout.share_dialog)

                val lv = dialog.findViewById<ListView>(R.id.share_list)
                listApp = showAllShareApp()

                // Entries whose package contains the maps package are removed. j is stepped back
                // after each removal so the element that slid into slot j is checked next: for [a,
                // maps, maps, b], j=1 removes twice and then finds b at index 1.
                val test_info = listApp!!.toMutableList()
                var j = 0
                while (j < test_info.size) {
                    val pckinfo = test_info[j].activityInfo.packageName
                    if (pckinfo.contains("com.google.android.apps.maps")) {
                        test_info.removeAt(j)
                        j--
                    }
                    j++
                }
                listApp = test_info

                // The adapter and listener are attached only when targets remain; the dialog is
                // shown either way.
                if (listApp!!.isNotEmpty()) {
                    lv.adapter = MyAdapter()
                    // position here is the tapped row in the list and shadows the activity's
                    // position field.
                    lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        var s = messageText

                        val match = "<tt>"
                        val match1 = "</tt>"
                        // Each piece found between <tt> and </tt> is replaced by a marker such as
                        // "((?))0((?))" before fromHtml and convertToTamil run, and swapped back
                        // afterwards as its own fromHtml text. This keeps those pieces out of the
                        // Tamil conversion, as long as the marker text comes through both steps
                        // unchanged.
                        val strings = Utils.substringsBetween(s, match, match1)
                        if (strings != null) {
                            Log.e("strrr", "" + strings.size)
                            // Protect <tt> sections with placeholders while the rest is converted
                            for (i in strings.indices) {
                                val token = strings[i]!!
                                // replace swaps every occurrence of the piece, so repeated
                                // identical pieces all get the marker of the last index that
                                // matches them.
                                s = s.replace(token, "((?))$i((?))")
                                Log.e("strrrr1", s + "")
                            }
                            var shareText = s
                            shareText = Html.fromHtml(shareText).toString()
                            shareText = CodetoTamilUtil.convertToTamil(0, shareText)
                            for (i in strings.indices) {
                                val token = strings[i]
                                shareText = shareText.replace("((?))$i((?))", Html.fromHtml(token).toString())
                                Log.e("strrrr2", shareText + "")
                            }
                            // These entities are replaced after fromHtml. Both &#8242; and &#39;
                            // become the prime sign U+2032.
                            val entities = arrayOf("&#36;", "&#8242;", "&#39;")
                            val replacements = arrayOf("$", "\u2032", "\u2032")

                            for (i in entities.indices) {
                                shareText = shareText.replace(entities[i], replacements[i])
                            }
                            share(listApp!![position], shareText)
                        } else {
                            // Without <tt> sections the whole text goes through fromHtml,
                            // convertToTamil and the entity replacements in the same order as
                            // above.
                            var shareText = s
                            shareText = Html.fromHtml(shareText).toString()
                            shareText = CodetoTamilUtil.convertToTamil(0, shareText)
                            val entities = arrayOf("&#36;", "&#8242;", "&#39;")
                            val replacements = arrayOf("$", "\u2032", "\u2032")

                            for (i in entities.indices) {
                                shareText = shareText.replace(entities[i], replacements[i])
                            }
                            share(listApp!![position], shareText)
                        }
                        dialog.dismiss()
                    }
                }
                dialog.show()
            } else {
                link_data_get(message, 0)
            }
        }

    }

    /**
     * Shows a loading dialog, downloads url_str on a worker thread, and then, on the Handler,
     * turns the page into text and acts by key: 0 opens the share-target dialog, 1 copies to the
     * clipboard, and any other value opens the hard-coded messaging app's send URI, with the share
     * dialog as fallback. The listeners in onCreate pass only 0 and 1.
     */
    fun link_data_get(url_str: String, key: Int) {

        // A one-element array lets the worker thread store the page text for the handler to read;
        // the thread writes it before sending the message.
        val fi_result = arrayOf("")
        Utils.dialog(this@NotificationRead, "loading...")!!.show()

        // The Handler is bound to the calling thread's Looper, which is the main thread when
        // called from the click listeners; requireNonNull throws on a thread without a Looper.
        val handler1 = @SuppressLint("HandlerLeak") object : Handler(Objects.requireNonNull(Looper.myLooper())!!) {
            override fun handleMessage(inputMessage: Message) {
                runOnUiThread {
                    Utils.dialog!!.cancel()
                    try {

                        println("linkkkk : " + fi_result[0])
                        // "<a href=tel:" becomes "<a tel:" and every other "<a href=" becomes a
                        // space, so the anchors' href targets no longer become links when the
                        // markup is converted.
                        fi_result[0] = fi_result[0].replace("<a href=tel:", "<a tel:")

                        fi_result[0]= fi_result[0].replace("<a href=", " ")

                        println("linkkkkxyz : "+str_title+" \n\n" + fi_result[0])
                        // "&lang" is rewritten to "%26lang" to keep it away from fromHtml's entity
                        // handling; key 1 turns it back after conversion.
                        var prin=fi_result[0].replace("&lang", "%26lang")
                        fi_result[0]=prin
                        if (prin != null) {

                                when(key){

                                    0->{
                                        prin = Html.fromHtml(prin).toString()
                                        // Removing "/>" and then ">" strips leftover tag ends from
                                        // the converted text, for example "see/>" becomes "see".
                                        prin=prin.replace("/>","")
                                        prin=prin.replace(">","")
                                        // The title is placed above the body text, separated by
                                        // blank lines.
                                        prin = "\n\n$str_title\n\n$prin"

                                        val dialog = Dialog(this@NotificationRead, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                                        dialog.setContentView(R.layout.share_dialog)
                                        val lv = dialog.findViewById<ListView>(R.id.share_list)
                                        val finalPrin: String = prin
                                        listApp = showAllShareApp()
                                        if (listApp != null) {
                                            lv.adapter = MyAdapter()
                                            lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                                share(listApp!![position], finalPrin)
                                                dialog.dismiss()
                                            }
                                        }
                                        dialog.show()
                                    }
                                    1->{
                                        prin = Html.fromHtml(prin).toString()
                                        prin=prin.replace("/>","")
                                        prin=prin.replace(">","")
                                        prin = prin.replace("%26lang", "&lang")
                                        // Same title-and-body text as key 0, but with "&lang"
                                        // restored, and placed on the clipboard between the fixed
                                        // header and footer instead of being shared.
                                        prin = "\n\n$str_title\n\n$prin"

                                        val value = "\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://goo.gl/uMyuHi" + prin +
                                                " \n\u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://goo.gl/uMyuHi "
                                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                        val clip = ClipData.newPlainText("text label", value)
                                        clipboard.setPrimaryClip(clip)
                                        Utils.toast_center( this@NotificationRead, "\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba8\u0b95\u0bb2\u0bc6\u0b9f\u0bc1\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1")
                                    }
                                    else->{
                                        try {
                                            prin = Html.fromHtml(prin).toString()
                                            prin=prin.replace(">","")
                                            prin=prin.replace("/>","")

                                            // The intent starts as ACTION_SEND with a text type
                                            // and subject but is switched to ACTION_VIEW with the
                                            // encoded send URI and an explicit package before
                                            // starting, so the URI and package decide what opens.
                                            val intent = Intent()
                                            intent.action = Intent.ACTION_SEND
                                            intent.type = "text/*"
                                            println("printre==$prin")
                                            intent.putExtra(Intent.EXTRA_SUBJECT, str_title)
                                            val url =
                                                    Uri.parse("whatsapp://send?text=" + Uri.encode("\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://goo.gl/uMyuHi\n\n" + prin +
                                                            " \n\u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://goo.gl/uMyuHi "))
                                            intent.action = Intent.ACTION_VIEW
                                            intent.data = url
                                            intent.setPackage("com.whatsapp")
                                            startActivity(intent)

                                        } catch (e: ActivityNotFoundException) {

                                            var prin = Html.fromHtml(fi_result[0]).toString()
                                            prin=prin.replace(">","")
                                            prin=prin.replace("/>","")
                                            prin = "\n\n$str_title\n\n$prin"
                                            val finalPrin: String = prin
                                            val dialog = Dialog(this@NotificationRead, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
                                            dialog.setContentView(R.layout.share_dialog)
                                            val lv = dialog.findViewById<ListView>(R.id.share_list)
                                            listApp = showAllShareApp()
                                            if (listApp != null) {
                                                lv.adapter = MyAdapter()

                                                lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                                    share(listApp!![position], finalPrin)
                                                    dialog.dismiss()
                                                }
                                            }
                                            dialog.show()
                                        }

                                    }
                                }

                        }
                    } catch (e: Exception) {
                        // Any exception while handling the result ends in a "Try again..." toast.
                        println("linkkkk : " + e)
                        runOnUiThread { Utils.toast_center( this@NotificationRead, "Try again...") }
                    }
                }
            }
        }

        // The page is read line by line and lines blank after trimming are dropped; the rest are
        // joined without separators, so the lines "a", "", " b" give "a b".
        object : Thread() {
            override fun run() {

                val buffer = StringBuffer()
                try {
                    val url = URL(url_str)
                    val br = BufferedReader(InputStreamReader(url.openStream()))

                    var line: String? = ""

                    br.use {
                        while (br.readLine().also({ line = it }) != null) {
                            // Skip lines that are blank after trimming
                            if (line!!.trim { it <= ' ' }.length > 0)
                                buffer.append(line)
                            println("linkkkk : $buffer")
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    println("linkkkk : $e")

                }

                fi_result[0] = buffer.toString()

                println("linkkk=== " + Html.fromHtml(fi_result[0]))
                println("linkkk123=== " + fi_result[0])

                val resultMessage = Message()
                resultMessage.obj = buffer.toString()

                // The empty message only wakes the handler; the text itself travels through
                // fi_result.
                handler1.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Formats today as day/month/year without padding; Calendar.MONTH counts from 0, so the month
     * index 2 on day 5 gives "5/3/" followed by the year.
     */
    fun get_curday(): String {
        val c = Calendar.getInstance()
        val month = c[Calendar.MONTH]
        val year: Int = c[Calendar.YEAR]
        return c[Calendar.DAY_OF_MONTH].toString() + "/" + (month + 1) + "/" + year
    }

    /**
     * Returns every activity that accepts ACTION_SEND with type text/plain; the extra text does
     * not take part in intent matching.
     */
    private fun showAllShareApp(): List<ResolveInfo> {

        val results = ArrayList<ResolveInfo>()
        val main_intent = Intent(Intent.ACTION_SEND, null)
        main_intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        main_intent.type = "text/plain"
        return packageManager.queryIntentActivities(main_intent, 0)
    }

    /**
     * For the one hard-coded messaging package, the text goes in a send URI opened with
     * ACTION_VIEW; for any other target, an explicit ACTION_SEND is sent to the chosen component
     * with the subject and the text between the fixed header and footer.
     */
    private fun share(appInfo: ResolveInfo, sharefinal: String) {

        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val formattedUrl1: String

            println("sharefinal : "+sharefinal)

            // Characters that would break the WhatsApp send URI are percent-encoded
            val str=sharefinal.replace("%","%25")
            val str1=str.replace("&","%26")
            val str2=str1.replace("+","%2B")
            formattedUrl1  =str2.replace("#","%23")

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/*"
            intent.putExtra(Intent.EXTRA_SUBJECT, str_title)
            // The escaped text, wrapped in the fixed header and footer, is then passed through
            // Uri.encode as one block to form the text parameter.
            val url = Uri.parse("whatsapp://send?text=" + Uri.encode("\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://goo.gl/uMyuHi\n" + formattedUrl1 +
                    " \n\u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://goo.gl/uMyuHi "))
            intent.action = Intent.ACTION_VIEW
            intent.data = url
            intent.setPackage("com.whatsapp")
            startActivity(intent)

        } else {
            val email = Intent()
            email.action = Intent.ACTION_SEND
            email.putExtra(Intent.EXTRA_SUBJECT, str_title)
            Log.e("secondahhh", sharefinal)
            email.putExtra(Intent.EXTRA_TEXT, "\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://goo.gl/uMyuHi\n" + sharefinal +
                    " \n\u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://goo.gl/uMyuHi ")
            // Naming the exact component skips the system chooser and opens the target the user
            // picked in the list.
            email.component = ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name)
            email.type = "text/*"
            startActivity(email)
        }
    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    /**
     * Reads listApp on every call, so the list must not be replaced while a dialog using this
     * adapter is open; every item reports id 0.
     */
    inner class MyAdapter : BaseAdapter() {
        var pm: PackageManager = packageManager

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any? {
            return listApp!![position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View

            // New rows are inflated and tagged with a holder; recycled rows reuse theirs, and both
            // get the icon, label and package of entry position.
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(this@NotificationRead).inflate(R.layout.layout_share_app, parent, false)
                holder.ivLogo = view.findViewById(R.id.iv_logo)
                holder.tvAppName = view.findViewById(R.id.tv_app_name)
                holder.tvPackageName = view.findViewById(R.id.tv_app_package_name)
                view.tag = holder


            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            val app = listApp!![position]
            holder.ivLogo!!.setImageDrawable(app.loadIcon(pm))
            holder.tvAppName!!.text = app.loadLabel(pm)
            holder.tvPackageName!!.text = app.activityInfo.packageName

            return view
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * On a background thread, connects the client if needed, blocking until done, then starts and
     * at once ends a view action for mUrl. The map only ever holds that one action, so the loop
     * ends exactly it. Exceptions, including a missing client, are swallowed.
     */
    private fun appIndexingTask(mTitle: String, mDescription: String, mUrl: Uri) {
        object : AsyncTask<Any?, Any?, Any?>() {
            override fun doInBackground(vararg urls: Any?): Any? {
                try {
                    if (!mClient!!.isConnected) {
                        mClient!!.blockingConnect()
                    }

                    if (mClient != null && mClient!!.isConnected) {
                        val appIndexingLinkList = HashMap<Uri, Action>()
                        val action = getAction(mTitle, mDescription, mUrl)
                        AppIndex.AppIndexApi.start(mClient!!, action)
                        appIndexingLinkList[mUrl] = action
                        for (action1 in appIndexingLinkList.values) {
                            AppIndex.AppIndexApi.end(mClient!!, action1)
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
                return null
            }
        }.execute()
    }

    /**
     * Describes the page as a Thing with name, description and URL inside a schema.org ViewAction
     * marked completed; the !! operators throw on any null argument.
     */
    fun getAction(title: String?, description: String?, uri: Uri?): Action {
        val actions = Thing.Builder()
                .setName(title!!)
                .setDescription(description!!)
                .setUrl(uri!!).build()
        val action = Action.Builder("http://schema.org/ViewAction")
                .setObject(actions)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build()
        return action
    }


    /**
     * A stored counter rations ad loading: a value other than 2 is incremented, and 2 is reset to
     * 0 and an ad is loaded. Starting from 0 the calls go 0→1, 1→2, then load and reset, so one
     * call in three loads an ad.
     */
    fun exitInterstitialAd() {
        if (sharedPreference.getInt(this, "NOTI_CONTENT_INTERSTITIAL_AD") == 2) {
            sharedPreference.putInt(this, "NOTI_CONTENT_INTERSTITIAL_AD", 0)
            println("NOTI_CONTENT_INTERSTITIAL_AD" + sharedPreference.getInt(this, "NOTI_CONTENT_INTERSTITIAL_AD"))
            interstitialAd = MaxInterstitialAd(resources.getString(R.string.Ins_Noti_Exit), this)
            interstitialAd!!.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    println("---InterstitialAd onAdLoaded :")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    println("---InterstitialAd onAdDisplayed :")
                    // Closes the loading dialog that exitAlertfun opened just before showing the
                    // ad.
                    AdUtils.loadingDialogdismiss()
                }

                override fun onAdHidden(ad: MaxAd) {
                    println("---InterstitialAd onAdHidden :")
                    // Closing the ad completes the exit, with the same MainActivity rule as the
                    // back callback.
                    if (sharedPreference.getInt(this@NotificationRead, "Noti_add") == 1) {
                        val i = Intent(this@NotificationRead, MainActivity::class.java)
                        finish()
                        startActivity(i)
                    } else {
                        finish()
                    }
                }

                override fun onAdClicked(ad: MaxAd) {
                    println("---InterstitialAd onAdClicked :")
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---InterstitialAd onError : " + error.code)
                    println("---InterstitialAd onError : " + error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    println("---InterstitialAd onAdDisplayFailed :")
                }
            })
            interstitialAd!!.loadAd()
        } else {
            sharedPreference.putInt(this, "NOTI_CONTENT_INTERSTITIAL_AD", sharedPreference.getInt(this, "NOTI_CONTENT_INTERSTITIAL_AD") + 1)
        }
    }

    /**
     * Asks for confirmation before leaving. "Yes" shows a loading dialog and the ready
     * interstitial, and the exit itself then happens in onAdHidden; "no" only closes the dialog.
     * If the ad is no longer ready when "yes" is tapped, the activity stays open.
     */
    fun exitAlertfun() {
        val rate = Dialog(this@NotificationRead, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        rate.setContentView(R.layout.rate)
        rate.findViewById<TextView>(R.id.textView1).text = "\u0ba8\u0bc0\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0bb5\u0bc6\u0bb3\u0bbf\u0baf\u0bc7\u0bb1 \u0bb5\u0bbf\u0bb0\u0bc1\u0bae\u0bcd\u0baa\u0bc1\u0b95\u0bbf\u0bb1\u0bc0\u0bb0\u0bcd\u0b95\u0bb3\u0bbe ?"
        val btn_yes = rate.findViewById<Button>(R.id.button2)
        val btn_no = rate.findViewById<Button>(R.id.button1)

        btn_yes.setOnClickListener {
            rate.dismiss()
            if (interstitialAd!=null) {
                if (interstitialAd!!.isReady) {
                    AdUtils.loadingDialog(this)
                    interstitialAd!!.showAd("Ins Noti Exit")
                }
            }
        }

        btn_no.setOnClickListener { rate.dismiss() }

        rate.show()
    }

    companion object {
        /**
         * Root for the per-notification deep links passed to App Indexing.
         */
        private val BASE_URL: Uri = Uri.parse("http://calendar-app.example/calendar/")
    }
}
