/*
 * Edits one saved item's names and category in the database reached through DbHelper. onCreate
 * fills two spinners from the distinct cat_tam/cat_eng pairs in shop_list, preselects the pair
 * matching the "catt" extra, and attaches HexKeyboard to the edit_tam field. Tapping add_card
 * joins the three name fields into one text and updates the shop_list row and the shop_itmes rows
 * keyed by the "shop_item_id" preference. It then broadcasts a "finish" action, which
 * List_Activity listens for, and closes.
 */
package brinoria.samayalkurippu.shop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.PreferenceStore;

public class Item_add extends androidx.appcompat.app.AppCompatActivity{

    DbHelper db;
    static PreferenceStore prefs;

    AppCompatEditText edit_name,edit_eng,edit_thung;
    CardView add_card;
    androidx.appcompat.widget.AppCompatSpinner t_spin,e_spin;
    androidx.appcompat.widget.Toolbar toolbar;
    HexKeyboard mHexKeyboard;
    /**
     * Holds the combined category label passed in by the caller. With no extra it stays empty, no
     * spinner entry matches, and cat_posi stays 0.
     */
    String catt = "";
    int  cat_posi = 0;
    /**
     * catt_arr holds "cat_eng / cat_tam" labels for t_spin, and cat_arr holds only the cat_eng
     * values for e_spin. Both are filled from the same cursor rows, so index i refers to the same
     * pair in each.
     */
    String[] catt_arr;
    String[] cat_arr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_item_add);

        prefs = new PreferenceStore();
        db = new DbHelper(this);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("புதிய பொருட்களை சேர்க்க");

        getSupportActionBar().setTitle("புதிய பொருட்களை சேர்க்க");

        // The custom keyboard is bound to edit_tam only. edit_eng and edit_thung use the system
        // keyboard.
        mHexKeyboard = new HexKeyboard(this, R.id.keyboardview, R.xml.hexkbd1);
        mHexKeyboard.registerEditText(R.id.edit_tam);

        add_card = findViewById(R.id.add_card);
        edit_name = findViewById(R.id.edit_tam);
        edit_eng = findViewById(R.id.edit_eng);
        edit_thung = findViewById(R.id.edit_thung);
        t_spin = findViewById(R.id.tam_spin);
        e_spin = findViewById(R.id.eng_spin);

        edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // This runs both when the field gains focus and when it loses it, calling
            // Methods.closeKeyboard1 on edit_name each time.
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Methods.closeKeyboard1(edit_name, Item_add.this);
            }
        });


        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            catt = bundle.getString("catt");
        }
        Cursor vers = db.query("SELECT DISTINCT cat_tam,cat_eng FROM shop_list;");
        if (vers.getCount() != 0) {
            catt_arr = new String[vers.getCount()];
            cat_arr = new String[vers.getCount()];
            for (int i = 0; i < vers.getCount(); i++) {
                vers.moveToPosition(i);
                // Column 1 is cat_eng and column 0 is cat_tam, so each label reads as cat_eng,
                // then " / ", then cat_tam. This is the same form as the txt_cat text
                // List_Activity passes as "catt".
                catt_arr[i] =vers.getString(1)+" / "+ vers.getString(0);
                if(catt.equals(""+catt_arr[i])){
                    cat_posi = i;
                }
                cat_arr[i] =vers.getString(1);
            }
        } else {
            catt_arr = new String[0];
            cat_arr = new String[0];
        }
        vers.close();

        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, catt_arr);
        t_spin.setAdapter(aa);
        t_spin.setSelection(cat_posi);
        ArrayAdapter aa1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cat_arr);
        // e_spin gets no preselection, so it starts at its first entry whatever catt holds.
        e_spin.setAdapter(aa1);

        add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, edit_eng "Rice", an empty edit_tam and edit_thung "Raw" give
                // temp_name "Rice / Raw". The blank checks use trimmed text, but the untrimmed
                // text is what gets appended.
                String temp_name = "",temp1 = "",temp2 = "";

                if(!edit_eng.getText().toString().trim().equals("")){
                    temp_name = temp_name+edit_eng.getText().toString();
                }if(!edit_name.getText().toString().trim().equals("")){
                    if(!temp_name.equals("")){
                        temp_name = temp_name+" / "+edit_name.getText().toString();
                    }else{
                        temp_name = temp_name+edit_name.getText().toString();
                    }
                }if(!edit_thung.getText().toString().trim().equals("")){
                    if(!temp_name.equals("")){
                        temp_name = temp_name+" / "+edit_thung.getText().toString();
                    }else{
                        temp_name = temp_name+edit_thung.getText().toString();
                    }
                }

                // temp1 always comes from e_spin. temp2 is the catt extra when it equals the
                // selected t_spin label, otherwise that label itself, so either way it holds the
                // full "eng / tam" label text.
                if (bundle != null && catt_arr[t_spin.getSelectedItemPosition()].equals(bundle.getString("catt"))){
                    temp1 = cat_arr[e_spin.getSelectedItemPosition()];
                    temp2 = bundle.getString("catt");
                }else{
                    temp1 = cat_arr[e_spin.getSelectedItemPosition()];
                    temp2 = catt_arr[t_spin.getSelectedItemPosition()];
                }

                if(!temp_name.equals("") && temp_name != null){
                    // quotes are doubled so the typed text stays a literal in the SQL
                    String safe_name = edit_name.getText().toString().replace("'", "''");
                    String safe_eng = edit_eng.getText().toString().replace("'", "''");
                    String safe_temp_name = temp_name.replace("'", "''");
                    String safe_temp1 = temp1.replace("'", "''");
                    String safe_temp2 = temp2.replace("'", "''");
                    // Both updates find rows through the "shop_item_id" preference: shop_list by
                    // its id and shop_itmes by uid. quantity receives temp_name, and quantity_type
                    // is set to "0".
                    db.query("update shop_list set cat_tam = '"+safe_temp2+"', cat_eng = '"+safe_temp1+"' where id = '"+prefs.getString(Item_add.this,"shop_item_id")+"'");
                    db.query("update shop_itmes set item_tam = '"+safe_name+"', item_eng = '"+safe_eng+"',cat_tam = '"+safe_temp2+"', cat_eng = '"+safe_temp1+"', quantity ='"+safe_temp_name+"', quantity_type='"+0+"' where uid = '"+prefs.getString(Item_add.this,"shop_item_id")+"' ");

                    // "finish" is the action List_Activity registers for, so that screen closes
                    // along with this one.
                    Intent iintent = new Intent("finish");
                    sendBroadcast(iintent);

                    finish();
                }else{
                    // This branch is reached only when all three name fields are blank after
                    // trimming, and nothing is written.
                    Methods.get_snack(Item_add.this,false, "உங்கள் பொருட்களை சேர்க்கவும்","","");
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
