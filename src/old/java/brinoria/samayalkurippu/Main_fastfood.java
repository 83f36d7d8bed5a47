/*
 * Shows a pinned-section list of dishes for the category and first subcategory stored in shared
 * preferences, grouped under SubCat2 headers. onCreate reads those two keys and opens the helper
 * database plus a local "myDB" database that holds user marks. Each onResume rebuilds every array
 * from queries, then initControls wraps ImageAdapter in a sectioned adapter. getSection fills the
 * per-row arrays, getHeader the per-header arrays, and getSectionIndices the row numbers and
 * section start positions, all indexed by row or header position. Tapping a row saves its position
 * under "IDD" and opens Main_Activity4.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velvarix.SimpleSectionedListAdapter2;
import velvarix.ui.PinnedSectionListView;

import fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class Main_fastfood extends AppCompatActivity {
    String mainCat, subCat1;
    PinnedSectionListView listview;
    LinearLayout ads_lay;
    Toolbar toolbar;
    private ImageAdapter mAdapter;
    /**
     * Reused across resumes; initControls clears it before adding one entry per header position.
     */
    private ArrayList<SimpleSectionedListAdapter2.Section> sections = new ArrayList<>();
    /**
     * Start index of each section within mList, parallel to mHeaderNames, mHeaderCount and
     * mList_img.
     */
    private Integer[] mHeaderPositions;
    private String[] mHeaderNames, mHeaderNames1, mHeaderCount, mList_img, mList_num;
    /**
     * Static, so these arrays are shared by every instance of this activity and reachable without
     * one.
     */
    public static int[] mList_id;
    public static String[] mList;
    DataBaseHelper db;
    SQLiteDatabase myDB = null;
    /**
     * Per row, "1" if the mark table holds that row's id, else "0"; parallel to mList.
     */
    private String[] mList_mark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fastfood);
        SharedPreference sp = new SharedPreference();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setTitle(CodetoTamilUtil.convertToTamil(0, sp.getString(getApplicationContext(), "MAIN_CAT")));
        listview = (PinnedSectionListView) findViewById(R.id.list);
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        subCat1 = sp.getString(this, "sub_cat1");
        mainCat = sp.getString(this, "MAIN_CAT");


        db = new DataBaseHelper(this);
        // Separate local database for the mark table, kept open until onDestroy.
        myDB = this.openOrCreateDatabase("myDB", SQLiteDatabase.OPEN_READWRITE, null);

    }

    @Override
    protected void onDestroy() {
        // The field starts null, so this guards the close if the open never ran.
        if (myDB != null) {
            myDB.close();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so mark changes stored in myDB while another screen was on top
        // show up here.
        mList = getSection(subCat1, mainCat);
        mHeaderNames = getHeader(subCat1, mainCat);
        mHeaderNames1 = getHeader(subCat1, mainCat);

        // These positions index into mList, so both queries must return rows in the same order for
        // headers to line up with rows.
        mHeaderPositions = getSectionIndices(subCat1, mainCat);


        initControls();

        MainActivity.load_addFromMain(this, ads_lay);

    }

    /**
     * Returns SubCat3 names for every matching row and fills mList_id and mList_mark at the same
     * indexes; with no rows all three arrays are empty.
     */
    private String[] getSection(String subCat1, String mainCat) {


        Cursor cursor = db.getQry("select id,SubCat3,image_name from main_table where SubCat1 = '" + subCat1 + "' " + "AND Category = '" + mainCat + "'");

        String[] list = new String[cursor.getCount()];
        mList_mark = new String[cursor.getCount()];
        mList_id = new int[cursor.getCount()];

        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                mList_id[i] = cursor.getInt(0);
                list[i] = cursor.getString(1);
                // One lookup per row; any mark entry with this id, even duplicates, counts as
                // marked.
                Cursor cursor1 = myDB.rawQuery("SELECT * FROM mark WHERE cat_id='" + mList_id[i] + "'", null);
                if (cursor1.getCount() != 0) {
                    mList_mark[i] = "1";
                } else {
                    mList_mark[i] = "0";
                }
                cursor1.close();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Groups the distinct rows by SubCat2 ordered by id, returning one name per group while
     * mHeaderCount gets the SubCat3 count and mList_img the image name of that group.
     */
    private String[] getHeader(String subCat1, String mainCat) {

        Cursor cursor = db.getQry("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q   where SubCat1 = '"
                + subCat1 + "' AND Category = '" + mainCat + "') x group by x.SubCat2 order by id");
        System.out.println("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q   where SubCat1 = '"
                + subCat1 + "' AND Category = '" + mainCat + "') x group by x.SubCat2 order by id");

        String[] header = new String[cursor.getCount()];
        mHeaderCount = new String[cursor.getCount()];
        mList_img = new String[cursor.getCount()];

        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                header[i] = cursor.getString(1);
                mHeaderCount[i] = cursor.getString(2);
                mList_img[i] = cursor.getString(3);

            }
        }

        cursor.close();
        return header;
    }

    /**
     * Walks SubCat2 per row and starts a new section whenever the value changes; for rows A, A, B
     * it returns [0, 2] and sets mList_num to "1", "2", "1", the row's number within its section.
     */
    private Integer[] getSectionIndices(String subCat1, String mainCat) {
        ArrayList<Integer> sectionIndices = new ArrayList<>();

        Cursor cursor = db.getQry("select  SubCat2 from main_table where SubCat1 = '" + subCat1 + "' " + "AND Category = '" + mainCat + "' ");
        System.out.println("select  SubCat2 from main_table where SubCat1 = '" + subCat1 + "' " + "AND Category = '" + mainCat + "' ");

        String lastHeader = "";
        int lastHeaderCount = 0;
        mList_num = new String[cursor.getCount()];

        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (!cursor.getString(0).equals(lastHeader)) {
                    lastHeader = cursor.getString(0);
                    sectionIndices.add(i);
                    lastHeaderCount = 1;
                } else {
                    lastHeaderCount++;
                }

                mList_num[i] = lastHeaderCount + "";

            }
        }

        cursor.close();
        Integer[] sections = new Integer[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
            System.out.println(sectionIndices.size() + "getSectionIndices == " + sections[i]);
        }


        return sections;
    }


    private void initControls() {

        Random r = new Random();
        // nextInt(3) yields 0 to 2, so the first header gets style 1, 2 or 3; starting from 2 the
        // styles run 3, 4, 1, 2, 3.
        int ii = r.nextInt(3);

        mAdapter = new ImageAdapter(this);
        // Without clearing, each onResume would append a second copy of every section.
        sections.clear();

        int jj;

        for (int i = 0; i < mHeaderPositions.length; i++) {

            // cycles the header style through 1..4
            if(ii!=4){
                jj=++ii;
            }else{
                ii=1;
                jj=ii;
            }

            // Style jj and the header's count and image travel with its start position into the
            // sectioned adapter.
            sections.add(new SimpleSectionedListAdapter2.Section(mHeaderPositions[i], mHeaderNames[i],jj,mHeaderCount[i],mList_img[i]));
        }

        // The sectioned adapter inserts header views between mAdapter's rows using the header
        // layout and view ids passed here.
        SimpleSectionedListAdapter2 simpleSectionedGridAdapter = new SimpleSectionedListAdapter2(this, mAdapter, R.layout.list_item_header1,R.id.name,R.id.image,R.id.layy);
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter2.Section[0]));
        listview.setAdapter(simpleSectionedGridAdapter);
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Row count comes from mList, so the parallel arrays must be at least this long.
            return mList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item2, parent, false);
            }


            ImageView mark_img = (ImageView) ListFragment.ViewHolder.get(convertView, R.id.mark_img);
            TextView txt1 = (TextView) ListFragment.ViewHolder.get(convertView, R.id.name);
            TextView txt2 = (TextView) ListFragment.ViewHolder.get(convertView, R.id.txt_cunt);

            txt1.setText(mList[position]);
            // Shows the row's number within its section as computed in getSectionIndices.
            txt2.setText(mList_num[position]);

            Utils.settypeface(Main_fastfood.this, txt1);

            // The mark icon is hidden for unmarked rows and shown otherwise, resetting any state
            // left on a recycled view.
            if (mList_mark[position].equals("0")) {
                mark_img.setVisibility(View.GONE);
            } else {
                mark_img.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreference sp = new SharedPreference();
                    // Stores the list position, not the database id; the id at that position is in
                    // mList_id.
                    sp.putInt(Main_fastfood.this, "IDD", position);

                    Intent in = new Intent(Main_fastfood.this, Main_Activity4.class);
                    startActivity(in);
                }
            });


            return convertView;
        }
    }

    /**
     * Caches child views in a SparseArray kept as the row view's tag, so findViewById runs once
     * per id for each inflated view.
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

    /**
     * IF NOT EXISTS makes repeat calls harmless; cat_id holds the main_table id that getSection
     * matches against.
     */
    public void tablescreated() {
        // create mark table
        String str_sql = "CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);";
        myDB.execSQL(str_sql);
    }
}
