/*
 * Searches the noti_cal table of the local myDB database as the user types into a field driven by
 * CustomKeyboard, and lists the rows whose bm column contains the typed text. Each non-empty text
 * change calls set_ada, which rebuilds the shared movieList from the query and a lookup in
 * notify_mark, then tells CustomListAdapter to redraw. Tapping a row marks it closed and hands it
 * to gcmfun, which starts ST_Activity or shows a message or link dialog; the link dialog leads to
 * otfun's in-app WebView. A long press goes to delet_fun, whose confirmation deletes rows and
 * refreshes the list by writing the search text back into the field.
 */
package brinoria.samayalkurippu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import items.Item_noti;

import java.util.ArrayList;
import java.util.List;

import like.LikeButton;
import like.OnLikeListener;

public class Noti_Search extends Activity {

    /**
     * Static, so every instance of this activity shares it and it outlives each one; the adapter
     * holds this same list object, so set_ada's clear and refill show up after
     * notifyDataSetChanged.
     */
    public static List<Item_noti> movieList = new ArrayList<Item_noti>();
    CustomKeyboard mCustomKeyboard;
    SQLiteDatabase myDB;
    AppCompatEditText clearable_edit;
    /**
     * Table name concatenated into every query, update and delete in this class.
     */
    String tablenew = "noti_cal";
    ListView list;
    AppCompatButton back_but;
    private CustomListAdapter adapter;
    SharedPreference sharedPreference;
    AppCompatButton clr_but;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Last text seen by the watcher; onResume and delet_fun write it back into the field, which
     * fires the watcher again and reruns the query.
     */
    String search_str = "";
    LinearLayout ads_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_search);

        sharedPreference = new SharedPreference();
        // Stays open for the whole life of the activity and is closed only in onDestroy.
        myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        mCustomKeyboard.registerEditText(R.id.clearable_edit);
        clearable_edit = (AppCompatEditText) findViewById(R.id.clearable_edit);
        back_but = (AppCompatButton) findViewById(R.id.back_but);
        clr_but = (AppCompatButton) findViewById(R.id.clr_but);
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        list = (ListView) findViewById(R.id.list);
        adapter = new CustomListAdapter(this, movieList);
        list.setAdapter(adapter);
        // Hidden at start because the field starts empty; the watcher shows it once the text has
        // at least one character.
        clr_but.setVisibility(View.GONE);
        clearable_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed part, so typing "b" after "a"
                // queries with "ab".
                search_str = clearable_edit.getText().toString();
                if (clearable_edit.getText().toString().length() >= 1) {
                    clr_but.setVisibility(View.VISIBLE);
                    set_ada(clearable_edit.getText().toString());
                } else {
                    // On empty text the list is only hidden; movieList keeps its old rows until
                    // the next query that finds matches.
                    list.setVisibility(View.GONE);
                    clr_but.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Turning off long click stops a long press on the field from opening text selection.
        clearable_edit.setLongClickable(false);
        clearable_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system keyboard is hidden before the field is registered again, so only the
                // custom keyboard stays on screen.
                hideSoftKeyboard(Noti_Search.this);
                mCustomKeyboard.registerEditText(R.id.clearable_edit);

            }
        });

        back_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: a first press closes the custom keyboard, and only a
                // press with it closed finishes the activity.
                if (mCustomKeyboard.isCustomKeyboardVisible())
                    mCustomKeyboard.hideCustomKeyboard();
                else {
                    finish();

                }

            }
        });

        clr_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearable_edit.setText("");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.load_addFromMain(Noti_Search.this, ads_lay);
        // Writing search_str back fires the watcher, so results are queried again each time the
        // activity returns, for example after ST_Activity closes; the cursor is then moved to the
        // end so typing continues after the existing text.
        clearable_edit.setText(search_str);
        clearable_edit.setSelection(clearable_edit.getText().length());
    }

    @Override
    public void onBackPressed() {
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (myDB != null) {
            myDB.close();
        }
        super.onDestroy();
    }

    public void set_ada(String key) {
        // Doubling single quotes keeps the typed text inside the SQL string literal, so O'Neil
        // becomes the pattern '%O''Neil%'.
        key = key.replace("'", "''");
        // Matches rows whose bm contains key anywhere; SQLite's LIKE ignores case only for ASCII
        // letters.
        Cursor allrows = myDB.rawQuery("select * from " + tablenew + " where bm like '%" + key + "%' ", null);
        // With zero matches the list is hidden and movieList is not touched; otherwise it is
        // cleared and rebuilt in cursor order.
        if (allrows.getCount() != 0) {
            list.setVisibility(View.VISIBLE);
            movieList.clear();
            for (int k = 0; k < allrows.getCount(); k++) {
                allrows.moveToPosition(k);
                Item_noti ii = new Item_noti();
                ii.setId(allrows.getInt(allrows.getColumnIndex("id")));
                ii.setTitle(allrows.getString(allrows.getColumnIndex("title")));
                ii.setmessage(allrows.getString(allrows.getColumnIndex("message")));
                ii.setmsgType(allrows.getString(allrows.getColumnIndex("type")));
                ii.setisclose(allrows.getInt(allrows.getColumnIndex("isclose")));
                ii.setbm(allrows.getString(allrows.getColumnIndex("bm")));
                ii.seturll(allrows.getString(allrows.getColumnIndex("url")));
                ii.setntype(allrows.getString(allrows.getColumnIndex("ntype")));
                ii.setdate(allrows.getString(allrows.getColumnIndex("date")));
                ii.settimee(allrows.getString(allrows.getColumnIndex("time")));

                // bookmark state
                Cursor marks = myDB.rawQuery("select * from notify_mark where id =" + allrows.getInt(allrows.getColumnIndex("id")) + " ", null);
                // One notify_mark query per row: any row with the same id counts as bookmarked and
                // sets ismark to 1, none sets 0.
                if (marks.getCount() == 0) {
                    ii.setismark(0);
                } else {
                    ii.setismark(1);
                }
                marks.close();
                movieList.add(ii);
            }
            // The adapter reads movieList directly, so this redraw shows the rebuilt rows.
            adapter.notifyDataSetChanged();
        } else {
            list.setVisibility(View.GONE);
        }
        allrows.close();
    }

    /**
     * Builds both dialogs up front, then shows at most one of them or starts ST_Activity. msgType
     * "st" always starts ST_Activity; "s" and "w" start it only when ntype is "bt" or "bi",
     * otherwise "s" shows the message dialog and "w" the link dialog. Any other msgType shows
     * nothing, so with msgType "w" and ntype "x" only the link dialog appears.
     */
    public void gcmfun(String message, final String title, String msgType, int idd, String ntype) {
        final Dialog dll = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dll.setContentView(R.layout.cross_app);
        Button ok = (Button) dll.findViewById(R.id.button1);
        ok.setText("Ok");
        TextView tit = (TextView) dll.findViewById(R.id.version2);
        TextView mes = (TextView) dll.findViewById(R.id.textView2);
        // Concatenating with "" turns a null title or message into the text "null" instead of
        // passing null.
        tit.setText("" + title);
        mes.setText("" + message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dll.dismiss();

            }
        });

        // Url type
        final Dialog url = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        url.setContentView(R.layout.notification_url);
        TextView tit_url = (TextView) url.findViewById(R.id.txtHeading);
        Button more = (Button) url.findViewById(R.id.btnClkHere);
        tit_url.setText(title);
        // message is passed to otfun as its url argument, so for these rows the message column
        // holds the address that the WebView loads.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network only a toast is shown; the link dialog is dismissed in both
                // cases.
                if (Utils.isNetworkAvailable(Noti_Search.this)) {
                    otfun(title, message);
                } else {
                    Utils.toast_normal(Noti_Search.this, "Hey buddy, connect to the network");
                }
                url.dismiss();

            }
        });

        if (msgType.equals("s")) {
            if (ntype.equals("bt") || ntype.equals("bi")) {
                // Noti_add and Noti_id are stored in SharedPreference and also sent as intent
                // extras; the same four steps repeat in every branch that starts ST_Activity.
                sharedPreference.putInt(Noti_Search.this, "Noti_add", 0);
                Intent ij = new Intent(Noti_Search.this, ST_Activity.class);
                sharedPreference.putInt(Noti_Search.this, "Noti_id", idd);
                ij.putExtra("idd", idd);
                ij.putExtra("Noti_add", 0);
                startActivity(ij);
            } else {
                dll.show();
            }
        } else if (msgType.equals("st")) {
            sharedPreference.putInt(Noti_Search.this, "Noti_add", 0);
            Intent ij = new Intent(Noti_Search.this, ST_Activity.class);
            sharedPreference.putInt(Noti_Search.this, "Noti_id", idd);
            ij.putExtra("idd", idd);
            ij.putExtra("Noti_add", 0);
            startActivity(ij);
        } else if (msgType.equals("w")) {
            if (ntype.equals("bt") || ntype.equals("bi")) {
                sharedPreference.putInt(Noti_Search.this, "Noti_add", 0);
                Intent ij = new Intent(Noti_Search.this, ST_Activity.class);
                sharedPreference.putInt(Noti_Search.this, "Noti_id", idd);
                ij.putExtra("idd", idd);
                ij.putExtra("Noti_add", 0);
                startActivity(ij);
            } else {
                url.show();
            }
        }
    }

    /**
     * Shows a dialog with title ti and a JavaScript-enabled WebView loading url, plus the layout
     * passed to load_addFromMain.
     */
    public void otfun(String ti, String url) {
        final Dialog dd = new Dialog(Noti_Search.this, android.R.style.Theme_Translucent_NoTitleBar);
        dd.setContentView(R.layout.otdia);

        TextView email = (TextView) dd.findViewById(R.id.title);
        email.setText(ti);
        LinearLayout add = (LinearLayout) dd.findViewById(R.id.addview);
        MainActivity.load_addFromMain(Noti_Search.this, add);
        WebView web = (WebView) dd.findViewById(R.id.webView2);
        web.getSettings().setJavaScriptEnabled(true);

        web.loadUrl(url);
        // Returning true consumes the long press, so the WebView runs none of its own long-press
        // handling.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A progress dialog opens on each page start; onPageFinished dismisses it through
                // Utils.mProgress and ignores any exception thrown there.
                Utils.mProgress(Noti_Search.this, "ஏற்றுகிறது. காத்திருக்கவும் ", true).show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    Utils.mProgress.dismiss();
                } catch (Exception e) {

                }
                super.onPageFinished(view, url);
            }
        });
        dd.show();

    }

    /**
     * type 0 deletes the row with id sid and its notify_mark entry; any other type deletes every
     * row of the table and leaves notify_mark as it is.
     */
    public void delet_fun(final String sid, final int type) {
        final Dialog dd = new Dialog(Noti_Search.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dd.setContentView(R.layout.nodate_dia);
        // Stretches the dialog window to fill the screen in both directions.
        dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button set = (Button) dd.findViewById(R.id.btnSet);
        Button ok = (Button) dd.findViewById(R.id.btnok);
        TextView head_txt = (TextView) dd.findViewById(R.id.head_txt);
        TextView mes = (TextView) dd.findViewById(R.id.editText1);

        // set is the confirming button and runs the deletion; ok only dismisses the dialog.
        set.setText("ஆம்");
        ok.setText("இல்லை");

        head_txt.setVisibility(View.GONE);
        if (type == 0) {
            mes.setText("இந்த பதிவை நீக்க வேண்டுமா?");
        } else {
            mes.setText("அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?");
        }
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    myDB.execSQL("delete from " + tablenew + " where id = '"
                            + sid + "'");
                    myDB.execSQL("delete from notify_mark where id = '" + sid + "'");
                } else {
                    myDB.execSQL("delete from " + tablenew + " ");
                }
                // Writing the search text back reruns set_ada through the watcher, so deleted rows
                // drop out of the list; if the deletion leaves no match, the list is hidden.
                clearable_edit.setText(search_str);
                clearable_edit.setSelection(clearable_edit.getText().length());
                dd.dismiss();

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dd.dismiss();

            }
        });
        dd.show();
    }

    /**
     * Takes the window token from the view that currently has focus, so some view in the activity
     * must hold focus when this is called.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Adapter over the list it is given; here that is the shared movieList, so its rows follow
     * whatever set_ada last loaded.
     */
    public class CustomListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<Item_noti> movieItems;

        public CustomListAdapter(Activity activity, List<Item_noti> movieItems) {
            this.activity = activity;
            this.movieItems = movieItems;
        }

        @Override
        public int getCount() {
            return movieItems.size();
        }

        @Override
        public Object getItem(int location) {
            return movieItems.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The inflater is fetched once, on the first getView call, and reused for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled row views are reused, so the like state, listeners, badge, text and
            // background are all set again on every call.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.notify_item1, null);

            TextView tv = (TextView) convertView.findViewById(R.id.textView1);
            ImageView cunt = (ImageView) convertView.findViewById(R.id.cunt);
            LikeButton markk = (LikeButton) convertView.findViewById(R.id.markk);

            // The listeners below capture position and read movieItems only when tapped, so they
            // act on whatever item sits at that position at that time.
            Item_noti m = movieItems.get(position);

            if (m.getismark() == 0) {
                markk.setLiked(false);
            } else {
                markk.setLiked(true);
            }
            markk.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    Item_noti mm = movieItems.get(position);
                    mm.setismark(1);
                    // Inserts only when no notify_mark row has this id, so liking twice leaves a
                    // single row.
                    Cursor marks = myDB.rawQuery("select * from notify_mark where id =" + mm.getId() + " ", null);
                    if (marks.getCount() == 0) {
                        myDB.execSQL("INSERT INTO notify_mark(id) values ('" + mm.getId() + "');");
                    }
                    marks.close();
                    Utils.toast_center(Noti_Search.this, "தகவல் சேமிக்கப்பட்டது");
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    Item_noti mm = movieItems.get(position);
                    mm.setismark(0);
                    // Clears both the in-memory flag and the stored row, so the mark stays off
                    // when the list is queried again.
                    myDB.execSQL("delete from notify_mark where id = '" + mm.getId() + "'");
                    Utils.toast_center(Noti_Search.this, "தகவல் நீக்கப்பட்டது");
                }
            });

            // generate random color
            int color1 = mColorGenerator.getRandomColor();
            // The badge shows the 1-based position, so position 0 shows "1"; its color is drawn at
            // random on each call and can change when a row is redrawn.
            TextDrawable drawable1 = TextDrawable.builder().buildRoundRect("" + (position + 1), color1, 15);
            cunt.setImageDrawable(drawable1);

            tv.setText("" + m.getbm());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item_noti m1 = movieItems.get(position);
                    // Only the database row is set closed; the in-memory item keeps its isclose,
                    // so the row's background changes only after the list is queried again, for
                    // example in onResume.
                    myDB.execSQL("update " + tablenew + " set isclose='1' where id='" + m1.getId() + "'");
                    gcmfun(m1.getmessage(), m1.getTitle(), m1.getmsgType(), m1.getId(), m1.getntype());
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Item_noti m1 = movieItems.get(position);
                    // Long press deletes only this single row (type 0), after confirmation.
                    delet_fun("" + m1.getId(), 0);
                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });

            // Closed rows (isclose 1) get a white background and all others a tinted one, so
            // unopened notifications stand out.
            if (m.getisclose() == 1) {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#B2DFDB"));
            }

            return convertView;

        }

    }
}
