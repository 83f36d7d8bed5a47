/*
 * A screen for adding a new shop item, with a Tamil name, an English name and a third name
 * (item_tng), under a category that already exists in the shop_list table. onCreate reads the
 * distinct categories from shop_list into two spinners, preselects the category passed in the
 * "catt" extra, and attaches a custom keyboard to the Tamil name field. Tapping the add card
 * checks the three text fields and looks up each name in shop_list. If none of them exists yet, it
 * inserts a row, reads the row back and appends it to the shared ListActivity.dist_item list. The
 * toolbar's up arrow closes the screen.
 */
package brinoria.samayalkurippu.shop

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class ItemAdd : AppCompatActivity() {
    private val context = this
    private lateinit var mToolbar: Toolbar
    private lateinit var addCard: CardView
    lateinit var db: DataBaseHelper123
    private lateinit var tamList: Array<String?>
    private lateinit var engList: Array<String?>
    private lateinit var tamSpin: AppCompatSpinner
    private lateinit var engSpin: AppCompatSpinner
    private lateinit var editTam: AppCompatEditText
    private lateinit var editEng: AppCompatEditText
    private lateinit var editThung: AppCompatEditText
    /**
     * Index of the category to preselect in tamSpin, set by the category loop in onCreate.
     */
    private var posVal = 0
    /**
     * Bound only to edit_tam, so the English and item_tng fields keep the normal input method.
     */
    private var mCustomKeyboard: CustomKeyboard? = null
    /**
     * Holds the "cat_eng / cat_tam" text from the "catt" extra when the caller sends one,
     * otherwise stays empty.
     */
    private var presetCategory: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_item_add)
        // The companion field is replaced on every onCreate, so every instance of this screen
        // shares the most recent SharedPreference.
        sharedPreference = SharedPreference()
        db = DataBaseHelper123(context)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mToolbar.setTitle("புதிய பொருட்களை சேர்க்க")
        supportActionBar!!.setTitle("புதிய பொருட்களை சேர்க்க")
        mCustomKeyboard = CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd1)
        mCustomKeyboard!!.registerEditText(R.id.edit_tam)
        addCard = findViewById(R.id.add_card)
        editTam = findViewById(R.id.edit_tam)
        editEng = findViewById(R.id.edit_eng)
        editThung = findViewById(R.id.edit_thung)
        tamSpin = findViewById(R.id.tam_spin)
        engSpin = findViewById(R.id.eng_spin)
        // The custom keyboard is shown while the Tamil field has focus and hidden when focus
        // leaves it.
        editTam.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                mCustomKeyboard!!.hideCustomKeyboard()
            } else {
                mCustomKeyboard!!.showCustomKeyboard(v)
            }
        }
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            presetCategory = extras.getString("catt")
        }
        // Column 0 is cat_tam and column 1 is cat_eng, following the SELECT order. DISTINCT over
        // the pair lists each category once.
        val categoryCursor = db.getQry("SELECT DISTINCT cat_tam,cat_eng FROM shop_list;")
        if (categoryCursor!!.count != 0) {
            // Both arrays are sized to the row count and filled by the same index. Entry i of
            // tamList ("cat_eng / cat_tam") and entry i of engList (cat_eng alone) therefore
            // describe the same category.
            tamList = arrayOfNulls(categoryCursor.count)
            engList = arrayOfNulls(categoryCursor.count)
            for (i in 0 until categoryCursor.count) {
                categoryCursor.moveToPosition(i)
                tamList[i] = categoryCursor.getString(1) + " / " + categoryCursor.getString(0)
                // presetCategory must match the same "cat_eng / cat_tam" text to preselect a category. If
                // there is no match or no "catt" extra, posVal stays 0 and the first category is
                // shown.
                if (presetCategory == "" + tamList[i]) {
                    posVal = i
                }
                engList[i] = categoryCursor.getString(1)
            }
        }
        categoryCursor.close()
        var adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, tamList)
        tamSpin.adapter = adapter
        tamSpin.setSelection(posVal)
        // engSpin gets the English names, but its selection is neither set nor read here. The
        // insert uses tamSpin alone.
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, engList)
        engSpin.adapter = adapter
        // The fields are checked in order: Tamil, English, then item_tng. Each is checked for
        // blank and then for an apostrophe. The first failure shows a toast and returns before any
        // query runs. trim { it <= ' ' } strips spaces and control characters from both ends.
        addCard.setOnClickListener { v: View? ->
            if (editTam.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் தமிழ் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            // An apostrophe is rejected because each name is placed between single quotes in the
            // SQL strings built below.
            if (editTam.text.toString().trim { it <= ' ' }.contains("'")) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் சரியான தமிழ் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            if (editEng.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் ஆங்கிலம் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            if (editEng.text.toString().trim { it <= ' ' }.contains("'")) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் சரியான ஆங்கிலம் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            if (editThung.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் ஆங்கில-தமிழ் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            if (editThung.text.toString().trim { it <= ' ' }.contains("'")) {
                Utils.toast_center(
                    this@ItemAdd,
                    "பொருளின் சரியான ஆங்கில-தமிழ் பெயரை உள்ளிடவும்"
                )
                return@setOnClickListener
            }
            // There is one lookup per name column, so a match in any single column is enough to
            // count as a duplicate.
            val tamCursor = db.getQry("select * from shop_list where item_tam = '" + editTam.text + "' ")
            val engCursor = db.getQry("select * from shop_list where  item_eng = '" + editEng.text + "' ")
            val thungCursor =
                db.getQry("select * from shop_list where  item_tng = '" + editThung.text + "'  ")
            // Insert only when none of the three names already exists
            if (tamCursor!!.count == 0 && engCursor!!.count == 0 && thungCursor!!.count == 0) {
                // The spinner text has the form "cat_eng / cat_tam" (built at line 70), so categoryParts[0]
                // is the English category and categoryParts[1] the Tamil one. For example, "Vegetables /
                // காய்கறி" gives categoryParts[0] = "Vegetables", and the INSERT below puts them back into
                // their own columns.
                val categoryParts = tamSpin.selectedItem.toString().split(" / ").dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // categoryParts[1] goes to cat_tam and categoryParts[0] to cat_eng. This reverses
                // the order in which the spinner text joins them.
                db.executeSql(
                    "INSERT INTO shop_list(cat_tam,cat_eng,item_tam,item_eng,item_tng) values ('" + categoryParts[1] + "','" + categoryParts[0] + "','" + editTam.text + "','" + editEng.text + "','" + editThung.text + "');"
                )
                // The row just inserted is taken to be the last row returned. Its stored names are
                // read back for the in-memory list.
                val approw = db.getQry("select * from shop_list")
                // The cursor covers the whole table, and the last position is read as the new row.
                approw!!.moveToLast()
                val item = approw.getString(approw.getColumnIndexOrThrow("item_eng")) + " / " + approw.getString(
                    approw.getColumnIndexOrThrow("item_tam")
                ) + " / " + approw.getString(approw.getColumnIndexOrThrow("item_tng"))
                val cat =
                    approw.getString(approw.getColumnIndexOrThrow("cat_eng")) + " / " + approw.getString(
                        approw.getColumnIndexOrThrow("cat_tam")
                    )
                approw.close()
                // Like the catalog rows ListActivity.setAda makes: the names as id, shown as title.
                val obj = DistItem(item, item, cat)
                // dist_item belongs to ListActivity's companion. Adding to it makes the new item
                // available there without reloading from the database.
                ListActivity.dist_item.add(obj)
                // The fields are cleared so another item can be entered straight away. If focus
                // moves back to edit_tam, its listener shows the custom keyboard again.
                editEng.setText("")
                editThung.setText("")
                editTam.setText("")
                editTam.requestFocus()
                Utils.toast_center(this@ItemAdd, "புதிய பொருள் சேர்க்கப்பட்டது")
            } else {
                // Reached when any of the three names is already stored. Nothing is inserted and
                // the fields keep their text.
                Utils.toast_center(this@ItemAdd, "ஏற்கனவே பொருள் சேர்க்கப்பட்டுவிட்டது")
            }
            // The lookup cursors are closed after both branches.
            tamCursor.close()
            engCursor?.close()
            thungCursor?.close()
        }
    }

    /**
     * android.R.id.home is the up arrow enabled in onCreate. Any other menu item goes to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Assigned in onCreate. It is nullable and stays null until the first instance is created.
         */
        var sharedPreference: SharedPreference? = null
    }
}
