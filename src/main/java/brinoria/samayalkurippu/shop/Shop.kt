/*
 * Shows the saved grocery lists from a private SQLite database named "myDB", creating the
 * shop_list and shop_itmes tables if they are missing. On first run, when the "shoplist"
 * preference is 0, a bundled database is copied on a worker thread behind a loading dialog, and
 * the flag is set to 1 afterwards. The database handle, adapter, empty layout, preference helper
 * and row list live in the companion object so the static delete dialog can reach them. onCreate
 * must run first because it assigns them, and onResume then reloads the rows each time the screen
 * returns.
 */
package brinoria.samayalkurippu.shop

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils
import brinoria.samayalkurippu.shop.adapter.ListAdapter
import brinoria.samayalkurippu.shop.items.Listitems

class Shop : AppCompatActivity() {

    lateinit var db: DataBaseHelper123
    private lateinit var mToolbar: Toolbar
    private lateinit var shopListView: RecyclerView
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private lateinit var saveCard: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        sharedPreference = SharedPreference()
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        db = DataBaseHelper123(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // myDB is shared by every instance, so a handle left open by an earlier screen is closed
        // before a new one is opened.
        myDB?.close()
        myDB = try {
            this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS shop_list (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,date VARCHAR,time VARCHAR);")
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS shop_itmes (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,uid integer ,cat_eng VARCHAR,cat_tam VARCHAR,item_eng VARCHAR,item_tam VARCHAR,item_tang VARCHAR, quantity VARCHAR, quantity_type VARCHAR);")
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mToolbar.title = "மளிகை பட்டியல்"
        supportActionBar!!.title = "மளிகை பட்டியல்"

        // 0 means the bundled copy has not finished yet; the worker thread in
        // BackgroundMoveDbFromAsset writes 1 once it is done.
        if (sharedPreference.getInt(applicationContext, "shoplist") == 0)
        {
            println("shoplist=== : ${sharedPreference.getInt(applicationContext, "shoplist")}")
            BackgroundMoveDbFromAsset(this).execute()
        }

        shopListView = findViewById(R.id.listt)
        empty_lay = findViewById(R.id.empty_lay)
        shopListView.layoutManager = LinearLayoutManager(this)
        // The adapter is handed the shared list itself, so setAda and delefun can change it in
        // place and then just notify the adapter.
        adapter = ListAdapter(this, list)
        shopListView.adapter = adapter
        // The empty layout starts hidden; setAda, called from onResume, decides its visibility
        // from the real row count.
        empty_lay.visibility = View.GONE
        saveCard = findViewById(R.id.save_card)

        saveCard.setOnClickListener {
            sharedPreference.putString(this, "shop_type", "add")
            startActivity(Intent(this, ListActivity::class.java))
        }

    }
    /**
     * The callback is enabled from the start, so back always finishes this screen.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }
    /**
     * Rebuilds the shared list from shop_list with the newest rows first, so ids 1, 2, 3 show as
     * 3, 2, 1. It then shows the empty layout only when no row was read, and closes the cursor
     * after the last read.
     */
    fun setAda() {
        list.clear()
        val cursor: Cursor = myDB!!.rawQuery("select * from shop_list order by id desc", null)
        if (cursor.count != 0) {
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                val listitems = Listitems()
                listitems.id = cursor.getString(cursor.getColumnIndexOrThrow("id"))
                listitems.title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
                listitems.date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                listitems.time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
                list.add(listitems)
            }
        }
        adapter.notifyDataSetChanged()
        if (list.size == 0) {
            empty_lay.visibility = View.VISIBLE
        } else {
            empty_lay.visibility = View.GONE
        }
        cursor.close()
    }

    // Copies the bundled database on a worker thread, then marks it as done in preferences
    inner class BackgroundMoveDbFromAsset(val activity: Shop) {

        /**
         * Every caller shows its own dialog first and only then checks for a running copy. That
         * way, a second caller joins the queue and returns without starting another thread.
         */
        fun execute() {
            val dialog = Utils.dialog(
                activity,
                "ஏற்றுகிறது. காத்திருக்கவும்  ..."
            )
            dialog!!.show()
            // A screen created while a copy is still running (for example after a rotation) keeps
            // its loading dialog up too; the running copy dismisses every waiting dialog. A copy
            // is running while any dialog waits for it.
            val copyRunning = copyDialogs.isNotEmpty()
            copyDialogs.add(activity to dialog)
            if (copyRunning) return
            // Only the first caller reaches this point; its thread dismisses the dialogs that any
            // later callers added meanwhile.
            Thread {
                val dbHelper = TestAdapter123(activity)
                dbHelper.createDatabase()
                dbHelper.open()
                dbHelper.close()
                // The flag is written from the worker thread, after the database has been opened
                // and closed.
                sharedPreference.putInt(applicationContext, "shoplist", 1)
                // Dialogs must be touched on the UI thread, so the dismissal is posted back to it.
                // A dialog whose screen is already destroyed has no window left to dismiss.
                activity.runOnUiThread {
                    for ((owner, waiting) in copyDialogs) {
                        if (!owner.isDestroyed) waiting.dismiss()
                    }
                    copyDialogs.clear()
                }
            }.start()
        }
    }

    /**
     * A screen-view event is logged first, then the list is reloaded, so a list added on the next
     * screen appears when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "TC_SHOPLIST")
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, null)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        setAda()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar home arrow closes the screen like back, but the item is still passed to the
        // superclass.
        if (menuItem.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    companion object {

        /**
         * Replaced on every onCreate; setAda and delefun use the latest handle.
         */
        var myDB: SQLiteDatabase? = null
        /** Loading dialogs waiting for the running copy, with their screens; UI thread only. */
        private val copyDialogs: MutableList<Pair<Shop, Dialog>> = ArrayList()
        lateinit var adapter: ListAdapter
        lateinit var empty_lay: RelativeLayout
        lateinit var sharedPreference: SharedPreference
        /**
         * This is the single row list read by the adapter, filled by setAda and trimmed by
         * delefun.
         */
        var list: MutableList<Listitems> = ArrayList()

        @JvmStatic
        fun delefun(context: Context?, position: Int) {
            val dialog = Dialog(context!!, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.nodate_dia)
            // The dialog window fills the screen with a transparent background, so only the
            // nodate_dia layout is visible over the list.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val button = dialog.findViewById<Button>(R.id.btnSet)
            val button1 = dialog.findViewById<Button>(R.id.btnok)
            val text = dialog.findViewById<AppCompatTextView>(R.id.head_txt)
            val text1 = dialog.findViewById<AppCompatTextView>(R.id.editText1)
            button.text = "ஆம்"
            button1.text = "இல்லை"
            text.visibility = View.GONE
            text1.text = "இந்த மளிகை பட்டியலை நீக்க வேண்டுமா?"
            button.setOnClickListener {
                myDB!!.execSQL("delete from shop_list where id = '" + list[position].id + "'")
                // The row is removed from the table by its id and from memory by position. The
                // screen therefore updates without running the query again, and the empty layout
                // is checked the same way as in setAda.
                list.removeAt(position)
                adapter.notifyDataSetChanged()
                if (list.size == 0) {
                    empty_lay.visibility = View.VISIBLE
                } else {
                    empty_lay.visibility = View.GONE
                }
                dialog.dismiss()
            }
            // "No" closes the dialog and leaves the database and list untouched.
            button1.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }
}
