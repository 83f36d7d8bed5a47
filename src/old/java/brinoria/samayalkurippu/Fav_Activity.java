/*
 * Shows bookmarked items as one pinned section; the bookmarks are stored as ids in the mark table
 * of the app's private "myDB" database. onCreate opens that database and creates the table if
 * needed. Each onResume rebuilds mList, mid and mimage from the table and sets a fresh adapter, so
 * bookmarks changed elsewhere appear when the user comes back. Tapping a row saves its name and
 * position to preferences and opens Main_Activity3, and onDestroy closes the database.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velvarix.SimpleSectionedListAdapter3;
import velvarix.SimpleSectionedListAdapter3.Section;
import velvarix.ui.PinnedSectionListView;

import de.hdodenhof.circleimageview.CircleImageView;

import fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("ALL")
public class Fav_Activity extends AppCompatActivity {

    TextView no_data;
    /**
     * Static and overwritten on each resume. When there are no bookmarks only mList is reset, and
     * mid keeps its earlier contents.
     */
    public static String[] mList, mid;
    private String[] mimage;
    PinnedSectionListView listview;
    private ImageAdapter mAdapter;
    private String[] mHeaderNames = new String[1];
    private Integer[] mHeaderPositions = new Integer[1];
    private String[] mHeaderimg = new String[1];
    /**
     * Bookmark database, opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase myDB = null;
    SharedPreference sharedPreference;
    DataBaseHelper db;
    LinearLayout ads_lay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);


        sharedPreference=new SharedPreference();
        db = new DataBaseHelper(this);
        myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        // Creates the table before any query reads it.
        tablescreated();
        listview = (PinnedSectionListView) findViewById(R.id.list);
        no_data = (TextView) findViewById(R.id.no_data);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setVisibility(View.GONE);


        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.load_addFromMain(this, ads_lay);

        // Rebuilt on every resume so the list follows the mark table.
        mList = getSection();

        mHeaderNames[0] = "   tpUg;gkhditfs;";
        mHeaderPositions[0] = 0;
        mHeaderimg[0] = "icon_images_4";

        // A new adapter replaces the old one each time, built after getSection so its count
        // matches.
        initControls();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before the database was opened.
        if (myDB != null) {
            myDB.close();
        }
        super.onDestroy();
    }


    private String[] getSection() {
        // Returns one row per bookmark. Each cat_id is then matched against the main_table id in
        // its own query, so there is one query per bookmark.
        Cursor c = myDB.rawQuery("SELECT cat_id FROM mark ", null);
        // The zero-length default means an empty mark table gives no rows and no_data is shown
        // instead.
        String[] str = new String[0];
        if (c.getCount() != 0) {
            no_data.setVisibility(View.GONE);
            str = new String[c.getCount()];
            mid=new String[c.getCount()];
            mimage = new String[c.getCount()];
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                Cursor cursor = db.getQry("select id,SubCat3,image_name from main_table where id ='" + c.getInt(0) + "'");
                // Uses the first matching row, where column 1 is the SubCat3 name, column 0 the id
                // and column 2 the image name.
                cursor.moveToFirst();
                str[i] = cursor.getString(1);
                mid[i]=cursor.getString(0);
                mimage[i] = cursor.getString(2);
                cursor.close();
            }

        } else {
            // Shown in place of rows when nothing is bookmarked.
            no_data.setVisibility(View.VISIBLE);
        }


        c.close();
        return str;
    }

    private void initControls() {
        Random mRandom = new Random();
        // Random value of 0, 1 or 2 passed to the section header.
        int headerIndex = mRandom.nextInt(3);

        mAdapter = new ImageAdapter(this);
        // Needed because initControls runs on every resume; without it the headers would pile up.
        sections.clear();
        sections.add(new Section(mHeaderPositions[0],
            mHeaderNames[0],headerIndex,mHeaderimg[0]));

        SimpleSectionedListAdapter3 simpleSectionedListAdapter =
            new SimpleSectionedListAdapter3(this,
                mAdapter, R.layout.list_item_header1,
                R.id.name, R.id.image,R.id.layy);

        simpleSectionedListAdapter.setSections(
            sections.toArray(new Section[0]));
        listview.setAdapter(simpleSectionedListAdapter);
    }

    public void tablescreated() {


        // The AUTOINCREMENT id is the row key, and cat_id holds the main_table id of the
        // bookmarked item. A cat_id stored twice shows up twice in the list.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    private ArrayList<Section> sections =
        new ArrayList<Section>();


    /**
     * Caches each row's child views in a SparseArray held as the view's tag, so each id is looked
     * up once per row view.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given. Otherwise it inflates list_item1 without
            // attaching it, because the list attaches it.
            final View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item1,
                    parent, false);
            } else {
                view = convertView;
            }

            CircleImageView icon = ViewHolder.get(view, R.id.image);
            ImageView mark = ViewHolder.get(view, R.id.mark_img);
            TextView text = ViewHolder.get(view, R.id.name);


            text.setText(mList[position]);
            Utils.settypeface(Fav_Activity.this, text);

            // The image is looked up by drawable name from mimage, and getIdentifier gives 0 for a
            // name with no drawable.
            icon.setImageResource(getResources().getIdentifier(mimage[position], "drawable", getPackageName()));

            mark.setVisibility(View.GONE);
            // Set on every bind so the listener holds this row's current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreference sharedPreference=new SharedPreference();
                    sharedPreference.putString(getApplicationContext(), "CAT_IDD", mList[position]);
                    // IDD is the row's position in the favourites list, not its main_table id.
                    sharedPreference.putInt(getApplicationContext(), "IDD", position);

                    Intent intent = new Intent(Fav_Activity.this, Main_Activity3.class);

                    startActivity(intent);
                }
            });

            return view;
        }


    }


}
