/*
 * Lists the notifications saved in the notify_mark table, newest uid first, and lets the user
 * unsave, open or delete each one. onResume calls setAda, which rebuilds the shared companion
 * movieList that CustomListAdapter reads directly, then refreshes the ListView or shows an
 * empty-state view. Row handlers write straight to myDB: the like toggle inserts or deletes a
 * saved row, a click marks it read in noti_cal and notify_mark, and a long press opens the
 * deletFun confirmation dialog. myDB is opened in onCreate and closed in onDestroy, so every query
 * must run between those two calls.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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

class NotiMark : AppCompatActivity() {
    lateinit var myDB: SQLiteDatabase
    lateinit var sharedPreference: SharedPreference
    private var playerview: ArrayList<HashMap<String, Any>>? = null
    private var ad: RelativeLayout? = null

    lateinit var listView: ListView
    private lateinit var txtNoNotification: RelativeLayout
    private var adapter: CustomListAdapter? = null
    /**
     * Gives each row badge its background colour in getView.
     */
    private val mColorGenerator = ColorGenerator.MATERIAL
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti_mark)
        playerview = ArrayList()
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        // The catch branch repeats the same open call once, so a second failure propagates out of
        // onCreate.
        try {
            myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            val message = "Sqlite Exception : $e"
            println(message)
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        sharedPreference = SharedPreference()
        if (supportActionBar != null) {
            supportActionBar!!.setTitle("சேமிக்கப்பட்டவை")
            toolbar.title = "சேமிக்கப்பட்டவை"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        txtNoNotification = findViewById(R.id.txtNoNotification)
        listView = findViewById(R.id.listView1)
        // The adapter keeps a reference to the companion movieList rather than a copy, so the
        // clear and add calls in setAda change what it shows.
        adapter = CustomListAdapter(this, movieList)
        listView.adapter = adapter
    }

    override fun onDestroy() {
        myDB.close()
        super.onDestroy()
    }

    /**
     * Reloading here, not only in onCreate, picks up changes made in NotificationRead, such as
     * isclose being set to 1.
     */
    override fun onResume() {
        super.onResume()
        setAda()
    }

    fun setAda() {
        // Ordering by uid descending puts the most recently saved row first. For uids 3, 7 and 5,
        // the list shows 7, 5, 3.
        val notifyCursor = myDB.rawQuery("select b.* from notify_mark b order by b.uid desc", null)
        // When the table is empty, movieList is left as it was. Only the visibility switches, so
        // the empty-state view covers the list.
        if (notifyCursor.count != 0) {
            movieList.clear()
            listView.visibility = View.VISIBLE
            txtNoNotification.visibility = View.GONE
            for (i in 0 until notifyCursor.count) {
                notifyCursor.moveToPosition(i)
                val markItem = Itemnoti()
                markItem.setId(notifyCursor.getInt(notifyCursor.getColumnIndexOrThrow("id")))
                markItem.setTitle(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("title")))
                markItem.setmessage(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("message")))
                markItem.setmsgType(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("type")))
                markItem.setisclose(notifyCursor.getInt(notifyCursor.getColumnIndexOrThrow("isclose")))
                markItem.setbm(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("bm")))
                markItem.seturll(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("url")))
                markItem.setntype(notifyCursor.getString(notifyCursor.getColumnIndexOrThrow("ntype")))
                // Each row is looked up again by id in the same table it was read from. A row just
                // read is found, so it gets ismark 1 and its like button starts as liked.
                val markCursor = myDB.rawQuery("select * from notify_mark where id =" + notifyCursor.getInt(notifyCursor.getColumnIndexOrThrow("id")) + " ", null)
                if (markCursor.count == 0) {
                    markItem.setismark(0)
                } else {
                    markItem.setismark(1)
                }
                markCursor.close()
                movieList.add(markItem)
            }
            // This is needed because the adapter's list was changed in place and the ListView has
            // no other signal to redraw.
            adapter!!.notifyDataSetChanged()
        } else {
            listView.visibility = View.GONE
            txtNoNotification.visibility = View.VISIBLE
        }
        notifyCursor.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Binds Itemnoti rows to the notify_item1 layout. Every bind re-attaches the row's listeners,
     * so they act on the current position even when a view is reused.
     */
    inner class CustomListAdapter(private val activity: Activity, val movieItems: ArrayList<Itemnoti>) : BaseAdapter() {
        private var inflater: LayoutInflater? = null
        override fun getCount(): Int {
            return movieItems.size
        }

        override fun getItem(location: Int): Any {
            return movieItems[location]
        }

        override fun getItemId(position: Int): Long {
            // The row id is just the position, not the notification id.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val rowItem = movieItems[position]
            if (inflater == null) inflater = activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating only when convertView is null reuses recycled row views. The steps below
            // therefore reset every widget on each bind.
            if (convertView == null) convertView = inflater!!.inflate(R.layout.notify_item1, null)
            val txtTitle = convertView!!.findViewById<TextView>(R.id.textView1)
            val iv_badge = convertView.findViewById<ImageView>(R.id.cunt)
            val ll_mark = convertView.findViewById<LikeButton>(R.id.markk)
            val lay = convertView.findViewById<RelativeLayout>(R.id.layout1)
            txtTitle.text = "" + rowItem.getbm()
            // ismark 0 shows the button as not liked; any other value shows it as liked.
            if (rowItem.getismark() == 0) {
                ll_mark.isLiked = false
            } else {
                ll_mark.isLiked = true
            }
            ll_mark.setOnLikeListener(object : OnLikeListener {
                override fun liked(likeButton: LikeButton) {
                    val likedItem = movieItems[position]
                    val markCursor = myDB.rawQuery("select * from notify_mark where id =" + likedItem.getId() + " ", null)
                    // The existence check keeps a second like from inserting a duplicate row.
                    // Every value is passed as its string form through a template.
                    if (markCursor.count == 0) {
                        myDB.execSQL("INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) " +
                                "values (?,?,?,?,?,?,?,?,?,?);",
                                arrayOf<Any>("${likedItem.getId()}", "${likedItem.getTitle()}",
                                        "${likedItem.getmessage()}", "${likedItem.getdate()}", "${likedItem.gettimee()}",
                                        "${likedItem.getisclose()}", "${likedItem.getmsgType()}", "${likedItem.getbm()}",
                                        "${likedItem.getntype()}", "${likedItem.geturll()}"))
                    }
                    markCursor.close()
                    Utils.toast_center(this@NotiMark, "தகவல் சேமிக்கப்பட்டது")
                }

                // This deletes the row, drops it from the list and then reloads the whole list
                // from the table. The following positions shift down by one, and the badges are
                // renumbered.
                override fun unLiked(likeButton: LikeButton) {
                    val pid = movieItems[position]
                    myDB.execSQL("delete from notify_mark where id = '" + pid.getId() + "'")
                    movieItems.removeAt(position)
                    setAda()
                    Utils.toast_center(this@NotiMark, "தகவல் நீக்கப்பட்டது")
                }
            })
            // A new random colour is picked on each bind, so a row's badge colour can change when
            // it scrolls back into view.
            val badgeColor = mColorGenerator.randomColor
            // The badge shows the 1-based position. Position 0 reads "1", with 15 as the corner
            // radius.
            val badgeDrawable: TextDrawable = TextDrawable.builder().buildRoundRect("" + (position + 1), badgeColor, 15)
            iv_badge.setImageDrawable(badgeDrawable)
            convertView.setOnClickListener {
                val clickedItem = movieItems[position]
                // Both tables are marked read, but rowItem in memory keeps its old isclose, so
                // the background changes only when onResume runs setAda on return.
                myDB.execSQL("update noti_cal set isclose='1' where id='" + clickedItem.getId() + "'")
                myDB.execSQL("update notify_mark set isclose='1' where id='" + clickedItem.getId() + "'")
                adapter!!.notifyDataSetChanged()
                val notiIntent = Intent(this@NotiMark, NotificationRead::class.java)
                notiIntent.putExtra("message", clickedItem.getmessage())
                notiIntent.putExtra("title", clickedItem.getTitle())
                notiIntent.putExtra("idd", clickedItem.getId())
                notiIntent.putExtra("Noti_add", 0)
                startActivity(notiIntent)
            }
            convertView.setOnLongClickListener {
                val pid = movieItems[position]
                deletFun(pid.getId().toString() + "", 0)
                // Returning true consumes the long press, so the click handler does not also run
                // on release.
                true
            }
            // Read rows (isclose 1) get a white background. Unread rows get the light teal
            // #B2DFDB.
            if (rowItem.getisclose() == 1) {
                lay.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                lay.setBackgroundColor(Color.parseColor("#B2DFDB"))
            }
            return convertView
        }

    }

    /**
     * Asks for confirmation in a full-screen translucent dialog. type 0 deletes the single row
     * whose id is given; any other type deletes every saved row and ignores id.
     */
    fun deletFun(id: String, type: Int) {
        val dialog = Dialog(this@NotiMark,
            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.nodate_dia)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // The view named btnSet is the "yes" button and the view named btnok is the "no" button.
        // The code relies on this pairing.
        val btnok = dialog.findViewById<Button>(R.id.btnSet)
        val btnno = dialog.findViewById<Button>(R.id.btnok)
        val headTxt = dialog.findViewById<TextView>(R.id.head_txt)
        val message = dialog.findViewById<TextView>(R.id.editText1)
        btnok.text = "ஆம்"
        btnno.text = "இல்லை"
        headTxt.visibility = View.GONE
        if (type == 0) {
            message.text = "இந்த பதிவை நீக்க வேண்டுமா?"
        } else {
            message.text = "அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?"
        }
        btnok.setOnClickListener {
            if (type == 0) {
                myDB.execSQL("delete from notify_mark where id = '$id'")
            } else {
                myDB.execSQL("delete from notify_mark ")
            }
            // After deleting, the list is reloaded before the dialog closes. If the table is now
            // empty, the empty-state view appears.
            setAda()
            dialog.dismiss()
        }
        btnno.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * This is a plain accessor for the ad layout, which stays null unless setAd is called.
     */
    fun getAd(): RelativeLayout? {
        return ad
    }

    fun setAd(ad: RelativeLayout?) {
        this.ad = ad
    }

    companion object {
        /**
         * Because it lives in the companion object, the list outlives each activity instance and
         * is shared across instances. setAda clears it before refilling only when the table has
         * rows.
         */
        var movieList = ArrayList<Itemnoti>()
    }
}
