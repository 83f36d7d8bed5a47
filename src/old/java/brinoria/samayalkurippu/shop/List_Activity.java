/*
 * Builds a shop list item by item and saves it into the "myDB" tables that PreviewActivity reads.
 * The user picks a category through CategoryPicker, and loadCatalog fills catalogItems for it from
 * the DbHelper database. The fab turns txt_search, the quantity field and the unit spinner into a
 * ShopItem added to the static items list shown by ShopItemAdapter. The "shop_type" preference
 * sets the mode: "edit" and "clone" preload the rows of "shoplist_idd", and only non-edit saves
 * ask for a title and insert a new list.
 */
package brinoria.samayalkurippu.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.PreferenceStore;
import brinoria.samayalkurippu.shop.adapter.ShopItemAdapter;
import brinoria.samayalkurippu.shop.category.CategoryPicker;
import brinoria.samayalkurippu.shop.model.ShopItem;

public class List_Activity extends androidx.appcompat.app.AppCompatActivity implements CategoryPicker.OnCategoryPickedListener {

    Toolbar toolbar;
    /**
     * Static, so the list and adapter outlive this activity instance. onCreate clears items before
     * use so a previous list's rows do not carry over.
     */
    public static ShopItemAdapter adapter;
    public static List<ShopItem> items = new ArrayList<>();

    DbHelper db;
    static  PreferenceStore prefs;
    AppCompatTextView txt_cat;
    FloatingActionButton fab;
    public static SQLiteDatabase a_database;
    LinearLayout app_bar_lay;
    /**
     * Catalog rows for the selected category. loadCatalog refills it before every search and every
     * add.
     */
    public static ArrayList<CatalogRow> catalogItems = new ArrayList<>();
    public static ArrayList<CatalogRow> allItems = new ArrayList<>();
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    BroadcastReceiver finishReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard is kept hidden when the screen opens, until the quantity field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_list_shop);

        prefs = new PreferenceStore();
        db = new DbHelper(List_Activity.this);

        toolbar = findViewById(R.id.toolbar);
        app_bar_lay = findViewById(R.id.app_bar_lay1);
        setSupportActionBar(toolbar);

        try {
            a_database = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        } catch (SQLiteException s) {
            System.out.println("Sqlite Exception : " + s);
            a_database = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // In edit and clone modes the saved list's title is shown. Every other mode uses a fixed
        // heading.
        if (prefs.getString(this, "shop_type").equals("edit")
                || prefs.getString(this, "shop_type").equals("clone")) {
            toolbar.setTitle(prefs.getString(this, "shoplist_title"));
            getSupportActionBar().setTitle((prefs.getString(this, "shoplist_title")));
        } else {
            toolbar.setTitle("மளிகை பட்டியல்");
            getSupportActionBar().setTitle("மளிகை பட்டியல்");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(List_Activity.this));

        adapter = new ShopItemAdapter(List_Activity.this, items);
        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        CardView cat_card = (CardView) findViewById(R.id.cat_card);
        CardView search_card = (CardView) findViewById(R.id.search_card);

        CardView save_card = (CardView) findViewById(R.id.save_card);
        txt_cat = (AppCompatTextView) findViewById(R.id.txt_cat);
        androidx.appcompat.widget.AppCompatTextView txt_search = (AppCompatTextView) findViewById(R.id.txt_search);
        EditText qunty_txt = (EditText) findViewById(R.id.qunty_txt);
        androidx.appcompat.widget.AppCompatSpinner qunty_spin = (AppCompatSpinner) findViewById(R.id.quantit_spin);


        // The quantity field starts unfocused with no cursor and only becomes editable on a tap.
        qunty_txt.clearFocus();
        qunty_txt.setCursorVisible(false);

        qunty_txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    // On finger lift the field is made focusable and focused, and when focus is
                    // granted the soft keyboard is forced visible. Returning false lets the
                    // EditText still handle the touch itself.
                    case MotionEvent.ACTION_UP :
                        qunty_txt.setFocusableInTouchMode(true);
                        qunty_txt.setCursorVisible(true);
                        qunty_txt.requestFocus();
                        if (qunty_txt.requestFocus()) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });

        qunty_spin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the unit spinner drops focus from the quantity field, closes the
                // keyboard and clears the typed amount. Returning false lets the spinner open as
                // usual.
                qunty_txt.setCursorVisible(false);
                qunty_txt.setFocusableInTouchMode(false);
                qunty_txt.clearFocus();
                Methods.closeKeyboard1(qunty_txt, List_Activity.this);
                qunty_txt.setText("");
                return false;
            }
        });

        cat_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryPicker.showDialog(getSupportFragmentManager());
            }
        });

        search_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder label means no category is chosen yet. A chosen label must
                // contain " / ", because parts [0] and [1] go to loadCatalog as the cat_eng and
                // cat_tam values.
                if(!txt_cat.getText().toString().equals("தேர்ந்தெடு ▼")) {
                    loadCatalog(txt_cat.getText().toString().split(" / ")[0], txt_cat.getText().toString().split(" / ")[1]);

                    Intent intent = new Intent(List_Activity.this, SearchActivity.class);
                    intent.putExtra("catt", txt_cat.getText().toString());
                    startActivity(intent);
                }else {
                    Methods.get_snack(List_Activity.this,false, "பிரிவு ஐ தேர்ந்தெடுக்க வேண்டும்", "", "");
                }
            }
        });

        // Cleared before loadSavedItems, so edit and clone show only the rows of "shoplist_idd".
        items.clear();


        if (prefs.getString(this, "shop_type").equals("edit")
                || prefs.getString(this, "shop_type").equals("clone")) {
            loadSavedItems();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txt_cat.getText().toString().equals("தேர்ந்தெடு ▼")) {
                    // The catalog is reloaded on each tap, so indexOfTitle searches the rows of
                    // the category currently shown.
                    loadCatalog(txt_cat.getText().toString().split(" / ")[0], txt_cat.getText().toString().split(" / ")[1]);
                    if (!txt_search.getText().toString().trim().equals("")) {
                        ShopItem shopItem = new ShopItem();
                        shopItem.setCatEng(txt_cat.getText().toString().split(" / ")[0]);
                        shopItem.setCatTam(txt_cat.getText().toString().split(" / ")[1]);

                        // All four lookups use indexOfTitle, which returns 0 when txt_search
                        // matches no title, so the first catalog row is used then. catalogItems
                        // must not be empty at this point.
                        String catEng = catalogItems.get(indexOfTitle(txt_search.getText().toString())).getCategoryEn();
                        String catTam = catalogItems.get(indexOfTitle(txt_search.getText().toString())).getCategoryTa();
                        String itemTitle = catalogItems.get(indexOfTitle(txt_search.getText().toString())).getTitle();
                        String itemSubtitle = catalogItems.get(indexOfTitle(txt_search.getText().toString())).getSubtitle();
                        if (itemTitle != null) {
                            // loadCatalog builds titles as item_eng, item_tam and item_tng joined
                            // by " / ". For a title "A / B / C", parts[0] is "A" and parts[1] is
                            // "B".
                            String[] parts = itemTitle.split(" / ");
                            shopItem.setItemEng(parts[0]);
                            shopItem.setItemTam(parts[1]);
                        } else {
                            itemTitle = "";
                            shopItem.setItemEng(itemTitle);
                            shopItem.setItemTam(itemSubtitle);
                        }
                        // The category set from txt_cat above is replaced by the catalog row's own
                        // category values.
                        shopItem.setCatTam(catTam);
                        shopItem.setCatEng(catEng);

                        // isItemAdded compares the second " / " part of the search text with
                        // getItemTam of each listed item, so the same item_tam cannot be added
                        // twice.
                        if (!isItemAdded(txt_search.getText().toString())) {
                            if (!qunty_txt.getText().toString().equals("")) {
                                shopItem.setQuantity(qunty_txt.getText().toString());
                                // The unit is stored as the spinner position in text form.
                                // PreviewActivity uses it as an index into its unit words, so the
                                // spinner order must match that array.
                                shopItem.setQuantityType(String.valueOf(qunty_spin.getSelectedItemPosition()));
                                items.add(shopItem);
                                adapter.d();
                            } else {
                                // An item with no quantity is still added, with an empty quantity.
                                // save_card then refuses to save until every quantity is filled,
                                // as checked by allQuantitiesFilled.
                                shopItem.setQuantity("");
                                shopItem.setQuantityType(String.valueOf(qunty_spin.getSelectedItemPosition()));
                                items.add(shopItem);
                                Methods.closeKeyboard1(qunty_txt, List_Activity.this);
                                adapter.d();
                                qunty_txt.setText("");
                                Methods.get_snack(List_Activity.this, false, "இந்த பொருட்களை தாங்கள் ஏற்கனவே சேர்த்துவிட்டீர்கள்", "", "");

                            }

                        } else {
                            Methods.get_snack(List_Activity.this, false, "இந்த பொருட்கள் ஏற்கனவே உள்ளது", "", "");
                        }

                    } else {
                        Methods.get_snack(List_Activity.this,false,"பொருள் ஐ சேர்க்கவும்","","");
                    }
                } else {
                    Methods.get_snack(List_Activity.this,false, "பிரிவு ஐ தேர்ந்தெடுக்காமல் பொருட்களை சேர்க்க இயலாது", "", "");
                }
            }
        });

        save_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving requires at least one item and a non-blank quantity on every item,
                // checked in that order.
                if (items.size() != 0) {
                    if (allQuantitiesFilled()) {

                        // In edit mode nothing is written here and the preview opens directly.
                        // Every other mode, including "clone", asks for a title and saves the list
                        // as a new one.
                        if (prefs.getString(List_Activity.this, "shop_type").equals("edit")) {
                            Intent i = new Intent(List_Activity.this, Preview_Activity.class);
                            startActivity(i);
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(List_Activity.this);
                            alert.setMessage("தங்கள் மளிகை பட்டியலுக்கு ஒரு தலைப்பு தர வேண்டும்");
                            alert.setCancelable(false);
                            final EditText input = new EditText(List_Activity.this);
                            // Android calls filter with the inserted range source[start, end).
                            // Returning null keeps the input as typed, and returning text replaces
                            // the whole range. Letters, digits, spaces and commas pass. At the
                            // first other character the method returns a replacement built from
                            // Methods.tripleConvertStringOriginal applied to that one character.
                            InputFilter filter = new InputFilter() {
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    for (int i = start; i < end; i++) {
                                        if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals(",")) {
                                            String temp = "";
                                            String temp123 = String.valueOf(source.charAt(i));
                                            temp123 = Methods.tripleConvertStringOriginal(temp123);
                                            for (int j = 0; j < temp123.length(); j++) {
                                                int chara = temp123.charAt(j);
                                                if (!((chara >= 3018 && chara <= 3031)
                                                        || (chara >= 3046 && chara <= 3055)
                                                        || (chara >= 3064 && chara <= 3066)
                                                        || (chara >= 3073 && chara <= 3075)
                                                        || (chara >= 3014 && chara <= 3017)
                                                        || (chara >= 3007 && chara <= 3008)
                                                        || (chara == 3006 || chara == 3075)
                                                        || (chara == 2947 || chara == 3031))) {
                                                    temp = temp + "\\u" + Integer.toHexString(chara | 0x10000).substring(1);

                                                } else {
                                                    temp = temp + Character.toString(source.charAt(i));
                                                    System.out.println("=====tt===" + temp + "====" + Integer.toHexString(chara | 0x10000).substring(1));
                                                    break;
                                                }
                                            }
                                            System.out.println("=== filtered ===" + temp);

                                            return temp;
                                        }

                                    }
                                    return null;
                                }
                            };
                            input.setFilters(new InputFilter[]{filter});
                            alert.setPositiveButton("சேமி", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The title preference is written before the duplicate check,
                                    // so it holds the typed text even when the save is refused.
                                    prefs.putString(List_Activity.this, "shoplist_title", input.getText().toString());

                                    // A title already in shop_list blocks the save. This keeps
                                    // titles unique, which lets the lookup after the insert find
                                    // exactly the new row.
                                    Cursor vers1 = a_database.rawQuery("select * from shop_list where  title = ? ", new String[]{input.getText().toString()});
                                    if (vers1.getCount() == 0) {
                                        // date holds day-month-year text with two-digit day and
                                        // month, and time holds the same moment as epoch
                                        // milliseconds in text form.
                                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                        Date date = new Date();
                                        String date1 = dateFormat.format(date);

                                        a_database.execSQL("INSERT INTO shop_list(title,date,time)VALUES(?,?,?);", new Object[]{input.getText().toString(), date1, String.valueOf(date.getTime())});

                                        // The new id is read back by title and stored as
                                        // "shoplist_idd", the key PreviewActivity and
                                        // loadSavedItems query by. Each item row then gets that
                                        // id, parsed to an int, as its uid.
                                        Cursor vers2 = a_database.rawQuery("select * from shop_list where  title = ? ", new String[]{input.getText().toString()});
                                        if (vers2.getCount() != 0) {
                                            vers2.moveToFirst();
                                            prefs.putString(List_Activity.this, "shoplist_idd", vers2.getString(vers2.getColumnIndex("id")));

                                            for (int i = 0; i < items.size(); i++) {
                                                a_database.execSQL("INSERT INTO shop_itmes(uid,cat_eng,cat_tam,item_eng,item_tam,quantity,quantity_type)VALUES(?,?,?,?,?,?,?);",
                                                        new Object[]{Integer.parseInt(prefs.getString(List_Activity.this, "shoplist_idd")), items.get(i).getCatEng(),
                                                        items.get(i).getCatTam(), items.get(i).getItemEng(), items.get(i).getItemTam(), items.get(i).getQuantity(),
                                                        items.get(i).getQuantityType()});
                                            }

                                            Intent i = new Intent(List_Activity.this, Preview_Activity.class);
                                            startActivity(i);
                                        }

                                    } else {
                                        Methods.get_snack(List_Activity.this, false, "இந்த தலைப்பு ஏற்கனவே உள்ளது", "", "");
                                    }
                                }
                            });

                            alert.setNegativeButton("வேண்டாம்", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });
                            alert.setView(input);
                            alert.show();
                        }
                    } else {
                        Methods.get_snack(List_Activity.this,false, "அனைத்து பொருட்களின் அளவையும் தர வேண்டும்", "", "");
                    }
                } else {
                    Methods.get_snack(List_Activity.this,false, "குறைந்த பட்சம் ஒரு பொருள் ஐ சேர்க்கவும்", "", "");
                }
            }
        });

        // Listens for the "finish" action that Item_add sends after its update. It must be paired
        // with unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List_Activity.this.finish();
            }
        }, new IntentFilter("finish"));

        LinearLayout ads_lay;
        ads_lay=(LinearLayout)findViewById(R.id.ads_lay);
    }

    /**
     * Reads the DbHelper database, not the "myDB" handle, for every catalog row whose cat_tam and
     * cat_eng match. Each title joins item_eng, item_tam and item_tng with " / " even when some
     * are blank. The subtitle joins only parts with at least two non-space characters, and the
     * category text is "cat_eng / cat_tam". Example: item_eng "Rice", item_tam "a" and item_tng
     * "Raw" give the title "Rice / a / Raw" and the subtitle "Rice / Raw".
     */
    public void loadCatalog(String categoryEn, String categoryTa) {
        catalogItems.clear();

        // quotes are doubled so the category text stays a literal in the SQL
        String catt = "select * from shop_list where cat_tam = '" + String.valueOf(categoryTa).replace("'", "''") + "' and cat_eng = '" + String.valueOf(categoryEn).replace("'", "''") + "' ";
        Cursor vers = db.query("" + catt);

        if (vers.getCount() != 0) {
            for (int i = 0; i < vers.getCount(); i++) {
                vers.moveToPosition(i);
                String sub_title = "";
                if (vers.getString(vers.getColumnIndex("item_eng")).trim().length() >= 2) {
                    sub_title = vers.getString(vers.getColumnIndex("item_eng"));
                }

                if (vers.getString(vers.getColumnIndex("item_tam")).trim().length() >= 2) {
                    if (sub_title.length() != 0) {
                        sub_title = sub_title + " / " + vers.getString(vers.getColumnIndex("item_tam"));
                    } else {
                        sub_title = vers.getString(vers.getColumnIndex("item_tam"));
                    }
                }

                if (vers.getString(vers.getColumnIndex("item_tng")).trim().length() >= 2) {
                    if (sub_title.length() != 0) {
                        sub_title = sub_title + " / " + vers.getString(vers.getColumnIndex("item_tng"));
                    } else {
                        sub_title = vers.getString(vers.getColumnIndex("item_tng"));
                    }
                }

                CatalogRow catalogRow = new CatalogRow(vers.getString(vers.getColumnIndex("item_eng")) + " / " + vers.getString(vers.getColumnIndex("item_tam")) + " / " + vers.getString(vers.getColumnIndex("item_tng")), sub_title,
                        vers.getString(vers.getColumnIndex("cat_eng")) + " / " + vers.getString(vers.getColumnIndex("cat_tam")));
                catalogItems.add(catalogRow);
            }
        }
    }

    /**
     * id must contain " / ". Its second part is compared with getItemTam of each entry in items,
     * and the first match returns true.
     */
    public boolean isItemAdded(String id) {
        for (int i = 0; i < items.size(); i++) {
            if ((items.get(i).getItemTam()).equals("" + id.split(" / ")[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches CatalogRow titles exactly. It returns 0 when nothing matches, the same value as a
     * match on the first row.
     */
    public int indexOfTitle(String title) {
        for (int i = 0; i < catalogItems.size(); i++) {
            if ((catalogItems.get(i).getTitle()).equals("" + title)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The back key is consumed and replaced by the exit confirmation. Other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow also goes through the confirmation instead of finishing directly.
            showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Builds the confirmation from info_dia: the Ok button finishes the activity and the cancel
     * button only dismisses. The dialog is shown only while the activity is not finishing, since
     * showing a dialog for a finishing activity can fail on its window token.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(List_Activity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.info_dia);

        Button Ok = (AppCompatButton) dialog.findViewById(R.id.btnSend);
        Button cancel = (AppCompatButton) dialog.findViewById(R.id.btncancel);
        AppCompatTextView textt = (AppCompatTextView) dialog.findViewById(R.id.textt);

        CardView cance_layout = (CardView) dialog.findViewById(R.id.cancel_card);
        CardView ok_layout = (CardView) dialog.findViewById(R.id.ok_card);

        TextView textView1 = (AppCompatTextView) dialog.findViewById(R.id.textView1);

        cance_layout.setVisibility(View.VISIBLE);

        textView1.setText("மளிகை பட்டியல்");
        cancel.setText("இல்லை");
        Ok.setText("ஆம்");
        textt.setText("இந்த பகுதியிலிருந்து வெளியேற விரும்புகிறீர்களா?");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns false at the first item whose trimmed quantity is empty. An empty list returns true,
     * so callers check the size first, as save_card does.
     */
    public boolean allQuantitiesFilled() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getQuantity().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the "myDB" rows whose uid equals "shoplist_idd" and appends one ShopItem per row,
     * keeping quantity_type as the stored text. adapter.d() is called only when rows were found.
     */
    public void loadSavedItems() {
        Cursor vers = a_database.rawQuery("select * from shop_itmes where  uid = ? ", new String[]{"" + prefs.getString(List_Activity.this, "shoplist_idd")});
        if (vers.getCount() != 0) {
            for (int i = 0; i < vers.getCount(); i++) {
                vers.moveToPosition(i);
                ShopItem shopItem = new ShopItem();
                shopItem.setUid(vers.getString(vers.getColumnIndex("uid")));
                shopItem.setCatEng(vers.getString(vers.getColumnIndex("cat_eng")));
                shopItem.setCatTam(vers.getString(vers.getColumnIndex("cat_tam")));
                shopItem.setItemEng(vers.getString(vers.getColumnIndex("item_eng")));
                shopItem.setItemTam(vers.getString(vers.getColumnIndex("item_tam")));
                shopItem.setQuantity(vers.getString(vers.getColumnIndex("quantity")));
                shopItem.setQuantityType(vers.getString(vers.getColumnIndex("quantity_type")));
                items.add(shopItem);
            }
            adapter.d();
        }
    }

    /**
     * Called through CategoryPicker.OnCategoryPickedListener. It passes the current category label
     * as "catt", which Item_add compares with its own "eng / tam" labels to preselect a spinner
     * entry.
     */
    @Override
    public void openAddItem() {

        Intent intent = new Intent(List_Activity.this, Item_add.class);
        intent.putExtra("catt", txt_cat.getText().toString());
        startActivity(intent);
    }
}
