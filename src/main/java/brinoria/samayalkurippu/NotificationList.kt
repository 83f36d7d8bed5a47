/*
 * Lists the stored push notifications from myDB's noti_cal table and lets the user open, bookmark
 * or delete them. onResume calls setAda, which refills the shared movieList and the companion
 * ismarkk and id arrays; the inner adapter then binds each row with a numbered badge, a bookmark
 * toggle and tap and long-press handlers. A tap marks the row read and routes it through gcmfun,
 * the bookmark copies the row into notify_mark or removes it, and deletFun asks first, deletes and
 * then reloads through setAda. Every step uses the one myDB handle, which is opened in onCreate
 * and closed in onDestroy.
 */
package brinoria.samayalkurippu

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import items.Itemnoti

import like.LikeButton
import like.OnLikeListener

/**
 * Every stored notification (noti_cal), newest first. A tap marks it read and opens it the way
 * NotiSearch does, passing its row position as "pos"; the mark saves it in notify_mark; a long
 * press deletes it, and the menu deletes them all.
 */
class NotificationList : AppCompatActivity() {
    /**
     * Opened in onCreate and closed in onDestroy; setAda, the row listeners and deletFun all run
     * their SQL through this one handle.
     */
    lateinit var myDB: SQLiteDatabase
    lateinit var sharedPreference: SharedPreference
    lateinit var listView: ListView
    private lateinit var txtNoNotification: RelativeLayout
    private var adapter: CustomListAdapter? = null
    private val tablenew = "noti_cal"
    /**
     * The badge in getView takes randomColor from this on every bind, not once per row.
     */
    private val mColorGenerator = ColorGenerator.MATERIAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti_mark)
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        // If the first open throws SQLiteException, the same open is tried once more and a second
        // failure is not caught.
        try {
            myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        sharedPreference = SharedPreference()
        if (supportActionBar != null) {
            supportActionBar!!.setTitle("அறிவிப்புகள்")
            toolbar.title = "அறிவிப்புகள்"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        txtNoNotification = findViewById(R.id.txtNoNotification)
        listView = findViewById(R.id.listView1)
        // The adapter keeps a reference to the companion movieList, so the clear and refill in
        // setAda show up after notifyDataSetChanged without a new adapter.
        adapter = CustomListAdapter(this, movieList)
        listView.adapter = adapter
    }

    /** Reloads on every resume, so rows read, marked or deleted elsewhere show their new state. */
    override fun onResume() {
        super.onResume()
        setAda()
    }

    override fun onDestroy() {
        myDB.close()
        super.onDestroy()
    }

    /**
     * Rebuilds movieList from noti_cal, highest id first, and keeps each row's id and mark in the
     * companion arrays that NotificationRead updates through "pos".
     */
    fun setAda() {
        movieList.clear()
        // Highest id first, so the newest insert is at position 0: ids 3, 7 and 5 give positions
        // 0→7, 1→5 and 2→3.
        val cursor = myDB.rawQuery("select * from $tablenew order by id desc", null)
        // Both arrays are replaced at the cursor's size, so index i here is the same as list
        // position i and the "pos" that NotificationRead writes back to.
        ismarkk = IntArray(cursor.count)
        id = IntArray(cursor.count)
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            val item = Itemnoti()
            item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")))
            item.setmessage(cursor.getString(cursor.getColumnIndexOrThrow("message")))
            item.setmsgType(cursor.getString(cursor.getColumnIndexOrThrow("type")))
            item.setisclose(cursor.getInt(cursor.getColumnIndexOrThrow("isclose")))
            item.setbm(cursor.getString(cursor.getColumnIndexOrThrow("bm")))
            item.seturll(cursor.getString(cursor.getColumnIndexOrThrow("url")))
            item.setntype(cursor.getString(cursor.getColumnIndexOrThrow("ntype")))
            item.setdate(cursor.getString(cursor.getColumnIndexOrThrow("date")))
            item.settimee(cursor.getString(cursor.getColumnIndexOrThrow("time")))
            // A row counts as bookmarked when notify_mark holds any row with its id; there is one
            // such query per listed notification.
            val cur1 = myDB.rawQuery("select * from notify_mark where id =" + item.getId() + " ", null)
            item.setismark(if (cur1.count == 0) 0 else 1)
            cur1.close()
            ismarkk[i] = item.getismark()
            id[i] = item.getId()
            movieList.add(item)
        }
        cursor.close()
        // An empty table hides the list and shows the no-notification layout instead; a later
        // reload with rows switches back.
        if (movieList.isEmpty()) {
            listView.visibility = View.GONE
            txtNoNotification.visibility = View.VISIBLE
        } else {
            listView.visibility = View.VISIBLE
            txtNoNotification.visibility = View.GONE
        }
        // The adapter is created in onCreate, which runs before the onResume that first calls
        // this.
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.noti_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.noti_search) {
            startActivity(Intent(this, NotiSearch::class.java))
        } else if (item.itemId == R.id.delete_all) {
            // The empty id is never read, because a type other than 0 deletes every row of
            // noti_cal.
            deletFun("", 1)
        }
        return super.onOptionsItemSelected(item)
    }

    inner class CustomListAdapter(private val activity: Activity, val movieItems: ArrayList<Itemnoti>) : BaseAdapter() {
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

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // The inflater is fetched once on the first bind and reused for every row after that.
            if (inflater == null) inflater = activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Recycled row views are reused, and every listener and state below is set again on
            // each bind, so nothing carries over from the row the view showed before.
            if (convertView == null) convertView = inflater!!.inflate(R.layout.notify_item1, null)
            val txtTitle = convertView!!.findViewById<TextView>(R.id.textView1)
            val badge = convertView.findViewById<ImageView>(R.id.cunt)
            val markk = convertView.findViewById<LikeButton>(R.id.markk)
            val lay = convertView.findViewById<RelativeLayout>(R.id.layout1)
            val m = movieItems[position]
            txtTitle.text = "" + m.getbm()
            // The state is set before the listener, so binding a row writes nothing.
            markk.isLiked = m.getismark() != 0
            markk.setOnLikeListener(object : OnLikeListener {
                override fun liked(likeButton: LikeButton) {
                    // The item is read again at click time through the position captured when this
                    // row was bound.
                    val m = movieItems[position]
                    m.setismark(1)
                    // Keeps the companion array in step with the item, so the array and the list
                    // agree without a reload.
                    ismarkk[position] = 1
                    val cur1 = myDB.rawQuery("select * from notify_mark where id =" + m.getId() + " ", null)
                    // The insert runs only when no notify_mark row has this id, so liking the same
                    // row twice stores one copy.
                    if (cur1.count == 0) {
                        // The whole row is copied, so the saved copy stays after a delete-all,
                        // which empties noti_cal but leaves notify_mark alone.
                        myDB.execSQL("INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) values (?,?,?,?,?,?,?,?,?,?);",
                                arrayOf<Any?>(m.getId(), m.getTitle(), m.getmessage(), m.getdate(), m.gettimee(),
                                        m.getisclose(), m.getmsgType(), m.getbm(), m.getntype(), m.geturll()))
                    }
                    cur1.close()
                    Utils.toast_center(this@NotificationList, "தகவல் சேமிக்கப்பட்டது")
                }

                override fun unLiked(likeButton: LikeButton) {
                    val m = movieItems[position]
                    m.setismark(0)
                    ismarkk[position] = 0
                    // Removes this id's saved copy; if there is none, the delete changes nothing.
                    myDB.execSQL("delete from notify_mark where id = '" + m.getId() + "'")
                    Utils.toast_center(this@NotificationList, "தகவல் நீக்கப்பட்டது")
                }
            })
            // The number is position plus one, so the newest row shows "1" in a rounded rectangle
            // with radius 15.
            badge.setImageDrawable(TextDrawable.builder().buildRoundRect("" + (position + 1), mColorGenerator.randomColor, 15))
            convertView.setOnClickListener {
                val m = movieItems[position]
                // Marks the row read both in the table and in memory, and the repaint turns the
                // row white before the notification opens.
                myDB.execSQL("update $tablenew set isclose='1' where id='" + m.getId() + "'")
                m.setisclose(1)
                notifyDataSetChanged()
                // The position is passed along as "pos", and NotificationRead uses it to index the
                // companion arrays.
                gcmfun("" + m.getmessage(), "" + m.getTitle(), "" + m.getmsgType(), m.getId(), "" + m.getntype(), position)
            }
            convertView.setOnLongClickListener {
                // Returning true consumes the long press, so the tap handler does not run as well.
                deletFun(movieItems[position].getId().toString(), 0)
                true
            }
            // Unread rows are tinted, read ones white.
            if (m.getisclose() == 1) {
                lay.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                lay.setBackgroundColor(Color.parseColor("#B2DFDB"))
            }
            return convertView
        }
    }

    /**
     * Routes by type and ntype as NotiSearch.gcmfun does: "s"/"w" with ntype "bt"/"bi", and every
     * "st", open NotificationRead; other "s" show the text dialog, other "w" the link dialog.
     */
    fun gcmfun(message: String, title: String, type: String, id: Int, ntype: String, pos: Int) {
        // For example, type "w" with ntype "bi" opens NotificationRead, "w" with ntype "" shows
        // the link dialog, and a type that is none of "st", "s" or "w" matches no branch, so
        // nothing opens.
        if (type == "st" || ((type == "s" || type == "w") && (ntype == "bt" || ntype == "bi"))) {
            // The id and the Noti_add flag are stored in preferences as well as sent as extras.
            sharedPreference.putInt(this, "Noti_add", 0)
            sharedPreference.putInt(this, "Noti_id", id)
            val intent = Intent(this, NotificationRead::class.java)
            intent.putExtra("idd", id)
            intent.putExtra("Noti_add", 0)
            intent.putExtra("pos", pos)
            startActivity(intent)
        } else if (type == "s") {
            val dialog1 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
            dialog1.setContentView(R.layout.cross_app)
            val button1 = dialog1.findViewById<Button>(R.id.button1)
            button1.text = resources.getString(R.string.btnok)
            dialog1.findViewById<TextView>(R.id.version2).text = title
            dialog1.findViewById<TextView>(R.id.textView2).text = message
            button1.setOnClickListener { dialog1.dismiss() }
            dialog1.show()
        } else if (type == "w") {
            val dialog5 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog5.setContentView(R.layout.notification_url)
            dialog5.findViewById<TextView>(R.id.txtHeading).text = title
            dialog5.findViewById<Button>(R.id.btnClkHere).setOnClickListener {
                if (Utils.isNetworkAvailable(this)) {
                    // For "w" rows the message is used as the address of the page.
                    otfun(title, message)
                } else Utils.toast_center(this, "Hey buddy, connect to the network")
                // The dialog closes whether or not the page was opened.
                dialog5.dismiss()
            }
            dialog5.show()
        }
    }

    /** Shows the page at url in a dialog; links followed from it open outside the app. */
    @SuppressLint("SetJavaScriptEnabled")
    fun otfun(title: String?, url: String) {
        val dialog5 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog5.setContentView(R.layout.otdia)
        dialog5.findViewById<TextView>(R.id.title).text = title
        val web = dialog5.findViewById<WebView>(R.id.webView2)
        web.settings.javaScriptEnabled = true
        web.loadUrl(url)
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        web.setOnLongClickListener { true }
        web.webViewClient = object : WebViewClient() {
            // Every link followed from the page goes to a browsable ACTION_VIEW intent and returns
            // true, so the WebView itself only ever shows the first page given to loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                startActivity(intent)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // A loading dialog is shown each time a page starts, and onPageFinished cancels it
                // through Utils.dialog.
                Utils.dialog(this@NotificationList, "ஏற்றுகிறது. காத்திருக்கவும் ")!!.show()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                Utils.dialog?.cancel()
                super.onPageFinished(view, url)
            }
        }
        dialog5.show()
    }

    /**
     * A type of 0 deletes the one notification from noti_cal and notify_mark; any other type
     * empties noti_cal and keeps the saved ones, as NotiSearch.deletFun does.
     */
    fun deletFun(id: String, type: Int) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.nodate_dia)
        // Stretches the confirm dialog's window to fill the screen.
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val btnok = dialog.findViewById<Button>(R.id.btnSet)
        // Here R.id.btnSet is the Yes button and R.id.btnok is the No button; the variable names
        // follow what each button does.
        val btnno = dialog.findViewById<Button>(R.id.btnok)
        val message = dialog.findViewById<TextView>(R.id.editText1)
        btnok.text = "ஆம்"
        btnno.text = "இல்லை"
        dialog.findViewById<TextView>(R.id.head_txt).visibility = View.GONE
        if (type == 0) {
            message.text = "இந்த பதிவை நீக்க வேண்டுமா?"
        } else {
            message.text = "அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?"
        }
        btnok.setOnClickListener {
            if (type == 0) {
                // The id is bound as an argument; clearing notify_mark as well means the deleted
                // row is not kept as saved.
                myDB.execSQL("delete from $tablenew where id = ?", arrayOf<Any?>(id))
                myDB.execSQL("delete from notify_mark where id = ?", arrayOf<Any?>(id))
            } else {
                // Every row is deleted; notify_mark is left alone, so saved notifications stay
                // saved.
                myDB.execSQL("delete from $tablenew ")
            }
            // Reloading rebuilds the list, the arrays and the empty-state view from what is left
            // in the table.
            setAda()
            dialog.dismiss()
        }
        btnno.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        /**
         * Shared with other screens through the companion; setAda clears it and fills it again on
         * each call.
         */
        var movieList = ArrayList<Itemnoti>()
        /** Each listed row's bookmark state and id, by position; NotificationRead writes ismarkk[pos]. */
        var ismarkk: IntArray = IntArray(0)
        var id: IntArray = IntArray(0)
    }
}
