/*
 * Builds a grocery list on screen and hands it on to the save screen. The user picks a category
 * from a search dialog fed by distinct category rows. Then they pick an item from a second dialog
 * that `setAda` fills for that category, enter a quantity and unit, and add the entry with the
 * floating button. The entries, the item choices, the adapter, the database handle and the
 * preference helper all live in the companion object, so they are shared static state that other
 * classes can reach and that outlives any single instance. A local broadcast with the action
 * "finish" closes the screen from elsewhere, and the back paths ask for confirmation first.
 */
package brinoria.samayalkurippu.shop

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils
import brinoria.samayalkurippu.shop.adapter.itemsAdapter
import brinoria.samayalkurippu.shop.items.Shopitems
import brinoria.samayalkurippu.shop.searchdialog.ContactSearchDialogCompat
import brinoria.samayalkurippu.shop.searchdialog.ContactSearchDialogCompat1
import brinoria.samayalkurippu.shop.searchdialog.core.SearchResultListener

/**
 * Also acts as the `OnAddItem` callback for the item search dialog, so that dialog can send the
 * user to the add-item screen.
 */
class ListActivity : AppCompatActivity(), ContactSearchDialogCompat1.OnAddItem {
    private lateinit var mToolbar: Toolbar
    private lateinit var appBarLay1: LinearLayout

    /**
     * Helper whose `getQry` supplies the category and item rows. The saved list entries are read
     * through the separate `myDB` handle instead.
     */
    lateinit var db: DataBaseHelper123
    lateinit var fab: FloatingActionButton
    lateinit var txtCat: AppCompatTextView
    /**
     * Registered at the end of `onCreate` and unregistered in `onDestroy`, so it is live for the
     * whole lifetime of the activity.
     */
    lateinit var broadcastReciever: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard closed when the screen opens, even though the quantity field is
        // editable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_list_shop)
        val context: Context = this
        sharedPreference = SharedPreference()
        db = DataBaseHelper123(context)

        mToolbar = findViewById(R.id.toolbar)
        appBarLay1 = findViewById(R.id.app_bar_lay1)

        setSupportActionBar(mToolbar)

        // A failed open is retried once with the same arguments. The retry is outside any try
        // block, so a second `SQLiteException` ends `onCreate`.
        try {
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (se: SQLiteException) {
            println("Sqlite Exception : $se")
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // For "edit" and "clone" modes the title comes from the stored list title. Any other mode,
        // including a missing value, gets the fixed default title.
        if (sharedPreference!!.getString(context, "shop_type") == "edit" || sharedPreference!!.getString(
                context,
                "shop_type"
            ) == "clone"
        ) {
            mToolbar.title = sharedPreference!!.getString(context, "shoplist_title")
            supportActionBar!!.title = sharedPreference!!.getString(context, "shoplist_title")
        } else {
            mToolbar.title = "மளிகை பட்டியல்"
            supportActionBar!!.title = "மளிகை பட்டியல்"
        }

        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(context)
        // The adapter is bound to the shared companion `list`, so every change to that list must
        // be followed by `notifyDataSetChanged` to show up.
        adapter = itemsAdapter(context, list)
        recyclerview.adapter = adapter

        fab = findViewById(R.id.fab)

        val catCard = findViewById<CardView>(R.id.cat_card)
        val searchCard = findViewById<CardView>(R.id.search_card)
        val saveCard = findViewById<CardView>(R.id.save_card)
        txtCat = findViewById(R.id.txt_cat)
        val txtSearch = findViewById<AppCompatTextView>(R.id.txt_search)
        val quntyTxt = findViewById<EditText>(R.id.qunty_txt)
        val quantitSpin = findViewById<AppCompatSpinner>(R.id.quantit_spin)

        // The quantity field starts with no focus and no cursor. The first touch turns both on,
        // and returning false lets the field still handle the touch and open the keyboard.
        quntyTxt.clearFocus()
        quntyTxt.isCursorVisible = false
        quntyTxt.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                quntyTxt.isCursorVisible = true
                quntyTxt.requestFocus()
                return false
            }
        })
        // Touching the unit spinner hides the keyboard if the quantity field is being edited.
        // `performClick` on finger-up keeps accessibility click handling, and returning false
        // still lets the spinner open its dropdown.
        quantitSpin.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (quntyTxt.hasFocus()) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }
                if (event.action == MotionEvent.ACTION_UP) v.performClick()
                return false
            }
        })

        // Rebuilds `dist_item1` on every tap from each distinct (cat_tam, cat_eng) pair. For
        // cat_eng "Rice" and cat_tam "Abc", the second and third arguments both become "Rice /
        // Abc".
        catCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dist_item1.clear()
                val cat: Cursor? =
                    db.getQry("SELECT DISTINCT cat_tam,cat_eng from shop_list ")
                if (cat!!.count != 0) {
                    for (i in 0 until cat.count) {
                        cat.moveToPosition(i)
                        val distItem1 = DistItem(
                            cat.getString(cat.getColumnIndexOrThrow("cat_tam")),
                            cat.getString(cat.getColumnIndexOrThrow("cat_eng")) + " / " + cat.getString(
                                cat.getColumnIndexOrThrow("cat_tam")
                            ) + "",
                            cat.getString(cat.getColumnIndexOrThrow("cat_eng")) + " / " + cat.getString(
                                cat.getColumnIndexOrThrow("cat_tam")
                            ) + ""
                        )

                        dist_item1.add(distItem1)
                    }
                }
                // The cursor is closed before the dialog opens, because all the data has already
                // been copied into `dist_item1`.
                cat.close()
                val contactSearchDialogCompat = ContactSearchDialogCompat(
                    this@ListActivity, "வகையை தேர்வு செய்க", "வகையை தேடு", null,
                    dist_item1, SearchResultListener { dialog, item, position ->
                        txtCat.text = item.title + ""
                        // Picking a category clears the chosen item text and tag. This stops an
                        // item from the previous category from being added under the new one.
                        txtCat.tag = position.toString() + ""
                        txtSearch.text = ""
                        txtSearch.tag = ""
                        dialog!!.dismiss()
                    })
                contactSearchDialogCompat.show()
            }
        })
        searchCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // An item can only be searched after a category is picked, because the item query
                // is filtered by that category.
                if (txtCat.text.toString().length == 0) {
                    Utils.toast_center(this@ListActivity, "வகையை தேர்வு செய்க")
                    return
                }
                // Splits the chosen category text on " / ", so "Rice / Abc" gives str[0] = "Rice"
                // (English) and str[1] = "Abc" (Tamil), in the order `setAda` expects.
                val str = txtCat.text.toString().split(" / ".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
                // Must run before the dialog is built, because the dialog is handed the same
                // `dist_item` list that this call clears and refills.
                setAda(str[0], str[1])
                val contactSearchDialogCompat = ContactSearchDialogCompat1(
                    this@ListActivity, "பொருட்களை தேர்வு செய்க", "பொருட்களை தேடு", null,
                    dist_item, SearchResultListener { dialog, item, position ->
                        txtSearch.text = item.title + ""
                        // The tag holds the chosen item's id string. `getDublicate` later reads
                        // its second " / " segment.
                        txtSearch.tag = item.id + ""
                        dialog!!.dismiss()
                    })
                contactSearchDialogCompat.show()
            }
        })

        // `list` is static and would still hold entries from an earlier visit, so it is emptied
        // before edit or clone mode reloads saved rows. In new-list mode it stays empty.
        list.clear()

        if (sharedPreference!!.getString(context, "shop_type") == "edit") setList()
        else if (sharedPreference!!.getString(context, "shop_type") == "clone") setList()


        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The checks run in order (category, item, quantity), and only the first missing
                // value is reported.
                if (txtCat.text.toString().length == 0) {
                    Utils.toast_center(this@ListActivity, "வகையை தேர்வு செய்க")
                    return
                }

                if (txtSearch.text.toString().length == 0) {
                    Utils.toast_center(this@ListActivity, "பொருட்களை தேர்வு செய்க")
                    return
                }
                if (quntyTxt.text.toString().length == 0) {
                    Utils.toast_center(this@ListActivity, "பொருளின் அளவை உள்ளிடவும்")
                    return
                }

                // Duplicates are matched on the Tamil item name, not the id. The entry is rejected
                // if any existing row has the same `itemTam`.
                if (getDublicate(txtSearch.tag.toString())) {
                    Utils.toast_center(this@ListActivity, "ஏற்கனவே பொருள் பட்டியலில் சேர்க்கப்பட்டுவிட்டது")
                } else {
                    val lists = Shopitems()
                    // `getPos` looks up the picked title in `dist_item` each time, returning the
                    // first match or 0. The five lookups therefore all resolve to the same row.
                    lists.itemId = dist_item[getPos(txtSearch.text.toString())].id
                    // For a category string "Rice / Abc", splitting on " / " gives catEng "Rice".
                    lists.catEng = dist_item[getPos(txtSearch.text.toString())].taluk_array.split(
                        " / ".toRegex()
                    ).dropLastWhile {
                        it.isEmpty()
                    }
                        .toTypedArray()[0]
                    // This split uses "/ ", so "Rice / Abc" becomes ["Rice ", "Abc"] and catTam is
                    // still "Abc". Index 0 here would carry a trailing space.
                    lists.catTam = dist_item[getPos(txtSearch.text.toString())].taluk_array.split(
                        "/ ".toRegex()
                    ).dropLastWhile {
                        it.isEmpty()
                    }
                        .toTypedArray()[1]
                    // With the name "Salt / Abc / Tng", itemEng is "Salt" and itemTam (the next
                    // statement) is "Abc". The third segment is not stored.
                    lists.itemEng = dist_item[getPos(txtSearch.text.toString())].name.split(
                        " / ".toRegex()
                    ).dropLastWhile {
                        it.isEmpty()
                    }
                        .toTypedArray()[0]
                    lists.itemTam = dist_item[getPos(txtSearch.text.toString())].name.split(
                        " / ".toRegex()
                    ).dropLastWhile {
                        it.isEmpty()
                    }
                        .toTypedArray()[1]
                    lists.quantity = quntyTxt.text.toString()
                    // Stores the spinner's index as text, for example "2" for the third unit,
                    // rather than the unit label. Readers of `quantityType` must map it back the
                    // same way.
                    lists.quantityType = "" + quantitSpin.selectedItemPosition
                    // Inserts at the top, so the newest entry appears first. The category stays
                    // selected, which makes adding several items of one category quicker.
                    list.add(0, lists)

                    adapter!!.notifyDataSetChanged()
                    txtSearch.text = ""
                    quntyTxt.setText("")
                    if (quntyTxt.hasFocus()) {
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }

                }
            }
        })


        saveCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Nothing goes into the intent. `ShopListAdd` is started while the entries remain
                // in the shared companion `list`, and only when at least one entry exists and none
                // has a blank quantity.
                if (list.size != 0) {
                    if (checkSave()) {
                        val intent = Intent(this@ListActivity, ShopListAdd::class.java)
                        startActivity(intent)
                    } else {
                        Utils.toast_center(
                            this@ListActivity,
                            "பொருளின் அளவை உள்ளிடவும்/சரிபார்க்கவும்"
                        )
                    }
                } else {
                    Utils.toast_center(
                        this@ListActivity,
                        "தகவல் ஏதும் பதிவிடப்படவில்லை"
                    )
                }
            }
        })

        // Lets another screen close this one by sending a local broadcast with the action
        // "finish". The filter below matches only that action as well.
        broadcastReciever = object : BroadcastReceiver() {
            override fun onReceive(arg0: Context, intent: Intent) {
                if (intent.action == "finish") {
                    finish()
                }
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
            broadcastReciever, IntentFilter("finish")
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReciever)
    }

    /**
     * Returns false as soon as any entry's quantity is empty after trimming spaces and control
     * characters, so "  " counts as missing. An empty list returns true.
     */
    fun checkSave(): Boolean {
        for (i in list.indices) {
            if (list[i].quantity!!.trim { it <= ' ' }.length == 0) {
                return false
            }
        }
        return true
    }

    /**
     * Loads the saved rows of one list from `shop_itmes` in `myDB`, where `uid` equals the stored
     * "shoplist_idd". The value is passed as a bound argument rather than joined into the SQL.
     */
    fun setList() {
        val cursor = myDB!!.rawQuery(
            "select * from shop_itmes where " +
                    "  uid = ? ",
            arrayOf("" + sharedPreference!!.getString(this, "shoplist_idd"))
        )
        if (cursor.count != 0) {
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                val lists = Shopitems()
                // `itemId` gets the row's `uid` column, which is the same list id the query
                // filtered on, so every loaded entry shares it.
                lists.itemId = cursor.getString(cursor.getColumnIndexOrThrow("uid"))
                lists.catEng = cursor.getString(cursor.getColumnIndexOrThrow("cat_eng"))
                lists.catTam = cursor.getString(cursor.getColumnIndexOrThrow("cat_tam"))
                lists.itemEng = cursor.getString(cursor.getColumnIndexOrThrow("item_eng"))
                lists.itemTam = cursor.getString(cursor.getColumnIndexOrThrow("item_tam"))
                lists.quantity = cursor.getString(cursor.getColumnIndexOrThrow("quantity"))
                lists.quantityType = cursor.getString(cursor.getColumnIndexOrThrow("quantity_type"))
                list.add(lists)
            }
            adapter!!.notifyDataSetChanged()
        }
        cursor.close()

    }

    /**
     * Refills `dist_item` with every `shop_list` row whose Tamil and English category both match.
     * Both values are quoted with `sqlEscapeString` before being joined into the SQL.
     */
    fun setAda(cat_eng: String, cat_tam: String) {
        dist_item.clear()
        val cat: Cursor? = db.getQry(
            "select * from shop_list where" +
                    " cat_tam = " + DatabaseUtils.sqlEscapeString(cat_tam) +
                    " and cat_eng = " + DatabaseUtils.sqlEscapeString(cat_eng) + " "
        )
        if (cat!!.count != 0) {
            for (i in 0 until cat.count) {
                cat.moveToPosition(i)
                // Only names with at least two non-space characters go into the display title,
                // joined in the order English, Tamil, then the third name. For example, "Salt",
                // "x" and "Tng" give "Salt / Tng".
                var tit = ""
                if (cat.getString(cat.getColumnIndexOrThrow("item_eng")).trim().length >= 2) {
                    tit = cat.getString(cat.getColumnIndexOrThrow("item_eng"))
                }
                if (cat.getString(cat.getColumnIndexOrThrow("item_tam")).trim().length >= 2) {
                    tit = if (tit.length > 0) {
                        tit + " / " + cat.getString(cat.getColumnIndexOrThrow("item_tam"))
                    } else {
                        cat.getString(cat.getColumnIndexOrThrow("item_tam"))
                    }
                }
                if (cat.getString(cat.getColumnIndexOrThrow("item_tng")).trim().length >= 2) {
                    tit = if (tit.length > 0) {
                        tit + " / " + cat.getString(cat.getColumnIndexOrThrow("item_tng"))
                    } else {
                        cat.getString(cat.getColumnIndexOrThrow("item_tng"))
                    }
                }
                // Unlike the title, the first argument always joins all three raw names, blanks
                // included. For the same row it is "Salt / x / Tng".
                val distItem1 = DistItem(
                    cat.getString(cat.getColumnIndexOrThrow("item_eng")) + " / " + cat.getString(
                        cat.getColumnIndexOrThrow("item_tam")
                    ) +
                            " / " + cat.getString(cat.getColumnIndexOrThrow("item_tng")) + "",
                    tit + "",
                    cat.getString(cat.getColumnIndexOrThrow("cat_eng")) + " / " + cat.getString(
                        cat.getColumnIndexOrThrow("cat_tam")
                    ) + ""
                )

                dist_item.add(distItem1)
            }
        }
        cat.close()

    }

    companion object {
        @JvmField
        var adapter: itemsAdapter? = null

        var myDB: SQLiteDatabase? = null
        var sharedPreference: SharedPreference? = null

        @JvmField
        var list: MutableList<Shopitems> = ArrayList()
        @JvmField
        var dist_item: ArrayList<DistItem> = ArrayList()
        /**
         * Holds only the category choices. It is kept apart from `dist_item` so that picking a
         * category does not wipe the item choices, and the reverse.
         */
        var dist_item1: ArrayList<DistItem> = ArrayList()
    }

    /**
     * Called from the item search dialog. It opens `ItemAdd` and passes the current "english /
     * tamil" category text under the "catt" extra.
     */
    override fun itemAdd() {
        val intent = Intent(this, ItemAdd::class.java)
        intent.putExtra("catt", txtCat.text.toString())
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The hardware back key always opens the exit confirmation and consumes the event, so the
     * screen only closes through that dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDia()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The toolbar up arrow opens the same confirmation. The event is still passed to the
     * superclass afterwards.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            backDia()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * The shared info dialog layout is filled with this screen's title, yes/no labels and an exit
     * question. "Yes" closes the dialog and then the activity, and "no" only closes the dialog.
     */
    private fun backDia() {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.info_dia)

        val btnOK = dialog.findViewById<AppCompatButton>(R.id.btnSend)
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
        val txtInfo = dialog.findViewById<AppCompatTextView>(R.id.textt)
        val cancelCard = dialog.findViewById<CardView>(R.id.cancel_card)
        val title = dialog.findViewById<AppCompatTextView>(R.id.textView1)
        cancelCard.visibility = View.VISIBLE
        title.text = "மளிகை பட்டியல்"
        btnCancel.text = "இல்லை"
        btnOK.text = "ஆம்"
        txtInfo.text = "இந்த பகுதியிலிருந்து வெளியேற விரும்புகிறீர்களா?"

        btnCancel.setOnClickListener { dialog.dismiss() }
        btnOK.setOnClickListener {
            dialog.dismiss()
            finish()

        }

        // Skips showing the dialog when the activity is already closing, so no dialog is opened
        // over a window that is going away.
        if (!this.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Performs a linear scan for the first entry whose title equals the given text. When nothing
     * matches it returns 0, so callers then silently use the first entry.
     */
    fun getPos(strr: String): Int {
        for (i in dist_item.indices) {
            if (dist_item[i].title == strr + "") {
                return i
            }
        }
        return 0
    }

    /**
     * For the tag "Salt / Abc / Tng" the compared segment is "Abc", and the method returns true if
     * any list entry has `itemTam` "Abc". An empty list returns false without splitting anything.
     */
    fun getDublicate(strr: String): Boolean {
        for (i in list.indices) {
            if (list[i].itemTam == strr.split(" / ".toRegex()).dropLastWhile {
                    it.isEmpty()
                }
                    .toTypedArray()[1] + ""
            ) {
                return true
            }
        }
        return false
    }


}
