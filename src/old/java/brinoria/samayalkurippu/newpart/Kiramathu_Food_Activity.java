/*
 * Lists every row of the kiramathu_samayal table in a pinned-section list, with one section per
 * run of equal titles. Rows whose id appears in the mark2 table of the local myDB database are
 * flagged. onCreate sets up the toolbar and opens both databases; onResume then rebuilds all
 * arrays and the adapter. loadItems, loadCategoryTitles and computeSectionIndices each query the
 * table and fill parallel arrays, which setupList and ListItemAdapter index by section or row
 * position. Each row shows a mark image, its number within its section and, when ViewUtils allows
 * ads, a banner slot at fixed positions.
 */
package brinoria.samayalkurippu.newpart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import velvarix.ui.PinnedSectionListView;

import adapter.SectionedListAdapter;

import fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

import brinoria.samayalkurippu.AppDatabase;
import brinoria.samayalkurippu.ItemListActivity;
import brinoria.samayalkurippu.MainActivity;
import brinoria.samayalkurippu.Main_fastfood;
import brinoria.samayalkurippu.PreferenceStore;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.ViewUtils;

public class Kiramathu_Food_Activity extends AppCompatActivity {

    Toolbar toolbar;
    PinnedSectionListView listView;
    /**
     * Filled by loadItems; itemNames[i] and itemIds[i] describe the same table row.
     */
    public static String[] itemNames;
    /**
     * Per row: "1" when mark2 holds the row's id, otherwise "0".
     */
    private String[] markFlags;
    private String[] categoryTitles;
    /**
     * Per section, filled as side effects of loadCategoryTitles and sharing its indices.
     */
    private String[] categoryCounts;
    private String[] categoryNames;
    private String[] categoryImages;
    /**
     * Row index at which each section starts.
     */
    private Integer[] sectionIndices;
    public static int[] itemIds;
    AppDatabase dbHelper;
    /**
     * Reused across onResume calls; setupList clears it first so sections are not added twice.
     */
    private ArrayList<SectionedListAdapter.Section> right = new ArrayList<>();
    private Kiramathu_Food_Activity.ListItemAdapter listAdapter;
    int startIndex = 1;
    LinearLayout adsLayout;
    String mainCat, subCat1;
    /**
     * Per row, its 1-based place within its section, stored as text.
     */
    private String[] rowNumbers;
    SQLiteDatabase database = null;


    /**
     * Groups the distinct (id, title, image_name) rows by title and returns the titles ordered by
     * id, while refreshing categoryCounts and categoryImages. The count is taken over those
     * distinct rows, so two rows with the same title but different ids give "2". An empty table
     * yields empty arrays.
     */
    private String[] loadCategoryTitles(String subCat1, String mainCat) {
        Cursor mrc2 = dbHelper.runQuery("select x.id,x.title ,count(x.title),x.image_name " +
                " from (select distinct q.id, q.title, q.image_name " +
                " from kiramathu_samayal q  ) x group by x.title order by id");
        String[] cat_name = new String[mrc2.getCount()];
        categoryCounts = new String[mrc2.getCount()];
        categoryImages = new String[mrc2.getCount()];
        if (mrc2.getCount() != 0) {
            for (int i = 0; i < mrc2.getCount(); i++) {
                mrc2.moveToPosition(i);
                cat_name[i] = mrc2.getString(1);
                categoryCounts[i] = mrc2.getString(2);
                categoryImages[i] = mrc2.getString(3);
            }
        }
        mrc2.close();
        return cat_name;


    }

    /**
     * Reads every table row, taking column 0 as the id and column 2 as the displayed name. Each
     * row then needs one more query against mark2 to set its flag, and itemIds and markFlags are
     * replaced on every call.
     */
    private String[] loadItems(String subCat, String subCat1) {
        Cursor mrc2 = dbHelper.runQuery("select * from kiramathu_samayal");
        String[] cat_name = new String[mrc2.getCount()];
        markFlags = new String[mrc2.getCount()];
        itemIds = new int[mrc2.getCount()];
        if (mrc2.getCount() != 0) {
            for (int i = 0; i < mrc2.getCount(); i++) {
                mrc2.moveToPosition(i);
                itemIds[i] = mrc2.getInt(0);
                cat_name[i] = mrc2.getString(2);
                // Any mark2 row with this cat_id sets the flag; duplicate rows make no difference.
                Cursor cursor1 = database.rawQuery("SELECT * FROM mark2 WHERE cat_id='" + itemIds[i] + "'", null);
                if (cursor1.getCount() != 0) {
                    markFlags[i] = "1";
                } else {
                    markFlags[i] = "0";
                }
                cursor1.close();
            }
        }
        mrc2.close();
        return cat_name;


    }

    /**
     * Walks the titles in table order. A title that differs from the one before starts a section
     * at that row and resets the running number. Titles A, A, B, B, B give sections [0, 2] and
     * rowNumbers 1, 2, 1, 2, 3, and a title that returns after another starts a new section.
     * rowNumbers is indexed like itemNames, so this query must return rows in the same order as
     * the one in loadItems.
     */
    private Integer[] computeSectionIndices(String subCat, String subCat1) {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int count = 0;
        Cursor mrc2 = dbHelper.runQuery("select title from kiramathu_samayal");
        System.out.println("select  SubCat2 from main_table where SubCat1 = '" + subCat + "' AND Category = '" + subCat1 + "' ");

        rowNumbers = new String[mrc2.getCount()];
        if (mrc2.getCount() != 0) {
            // Because this starts empty, the first row opens a section unless its own title is
            // empty.
            String check = "";
            for (int i = 0; i < mrc2.getCount(); i++) {
                mrc2.moveToPosition(i);
                if (!mrc2.getString(0).equals(check)) {
                    count = 1;
                    check = mrc2.getString(0);
                    sectionIndices.add(i);
                } else {
                    count++;
                }

                rowNumbers[i] = count + "";
            }
        }
        mrc2.close();

        Integer[] sections = new Integer[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
            System.out.println(sectionIndices.size() + "getSectionIndices == " + sections[i]);
        }

        return sections;
    }

    /**
     * Pairs the i-th section start with the i-th title, count and image, so categoryTitles and its
     * companion arrays need at least as many entries as sectionIndices. The third Section argument
     * starts at random.nextInt(3) plus one and then cycles 1 to 4. Starting from 2, the sections
     * get 3, 4, 1, 2, 3.
     */
    private void setupList() {
        Random random = new Random();
        int position = random.nextInt(3);

        listAdapter = new Kiramathu_Food_Activity.ListItemAdapter(this);

        right.clear();

        for (int i = 0; i < sectionIndices.length; ++i) {
            if (position == 4) {
                position = 1;
            } else {
                position++;
            }
            right.add(new SectionedListAdapter.Section(sectionIndices[i], categoryTitles[i], position, categoryCounts[i], categoryImages[i]));
        }
        // A new wrapper is built on every call and replaces the list's previous adapter.
        SectionedListAdapter adapter = new SectionedListAdapter(Kiramathu_Food_Activity.this, listAdapter, R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy);
        adapter.setSections(right.toArray(new SectionedListAdapter.Section[0]));
        listView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fastfood);
        PreferenceStore preferenceStore = new PreferenceStore();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().d(true);
        getSupportActionBar().e(true);

        // Set back button click listener
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        getSupportActionBar().a("கிராமத்து சமையல்");
        listView = (PinnedSectionListView) findViewById(R.id.list);
        adsLayout = findViewById(R.id.ads_lay);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Read once here; onResume passes them to the loaders.
        subCat1 = preferenceStore.getString(this, "sub_cat1");
        mainCat = preferenceStore.getString(this, "MAIN_CAT");

        dbHelper = new AppDatabase(Kiramathu_Food_Activity.this);

        // A SQLiteException on the first open gets one more attempt, and an exception from that
        // retry is not caught.
        try {database = openOrCreateDatabase("myDB", MODE_PRIVATE, null);} catch (SQLiteException e) {
        database = openOrCreateDatabase("myDB", MODE_PRIVATE, null);}
        createMarkTable();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded here so that marks changed on the recipe page are read again on return.
        // Initialize the item list
        itemNames = loadItems(subCat1, mainCat);

        //Category name
        categoryTitles = loadCategoryTitles(subCat1, mainCat);
        categoryNames = loadCategoryTitles(subCat1, mainCat);
        // The second loadCategoryTitles call also rewrites categoryCounts and categoryImages with
        // identical results. setupList has to come last because it reads every array filled above.
        sectionIndices = computeSectionIndices(subCat1, mainCat);

        setupList();
    }

    /**
     * mark2 holds one cat_id per row; loadItems reads it to set markFlags.
     */
    public void createMarkTable() {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS mark2 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Row adapter over itemNames, wrapped by SectionedListAdapter, which adds the headers. getItem
     * returns null and getItemId returns the position, so rows are identified only by position.
     */
    class ListItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;


        public ListItemAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return itemNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view state below is set again for each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item2, parent, false);
            }

            ImageView mark_img = (ImageView) ItemListActivity.ViewFinder.findView(convertView, R.id.mark_img);
            RelativeLayout layout1 = (RelativeLayout) Main_fastfood.ViewFinder.findView(convertView, R.id.layout);
            RelativeLayout ads_layy = (RelativeLayout) Main_fastfood.ViewFinder.findView(convertView, R.id.adLayoutMain);
            LinearLayout ads_lay = (LinearLayout) Main_fastfood.ViewFinder.findView(convertView, R.id.ads_lay);
            View view = Main_fastfood.ViewFinder.findView(convertView, R.id.view);

            TextView textView = (TextView) ItemListActivity.ViewFinder.findView(convertView, R.id.name);
            TextView txt_cunt = (TextView) ItemListActivity.ViewFinder.findView(convertView, R.id.txt_cunt);
            textView.setText(itemNames[position]);
            txt_cunt.setText(rowNumbers[position]);
            ViewUtils.applyTypeface(Kiramathu_Food_Activity.this, textView);

            // Any flag other than "0" shows the mark.
            if (markFlags[position].equals("0")) {
                mark_img.setVisibility(View.GONE);
            } else {
                mark_img.setVisibility(View.VISIBLE);

            }
            // The listener receives this adapter and the row position.
            layout1.setOnClickListener(new ItemClickListener(this, position));


            if (ViewUtils.shouldShowAds(Kiramathu_Food_Activity.this)) {
                // First banner after 2 items
                if (position == 2) {
                    view.setVisibility(View.VISIBLE);
                    ads_layy.setVisibility(View.VISIBLE);
                    MainActivity.loadBannerAd(Kiramathu_Food_Activity.this, ads_lay);
                } else {
                    view.setVisibility(View.GONE);
                    ads_layy.setVisibility(View.GONE);

                }

                // Subsequent banners every 12 items
                if ((position - 2) % 12 == 0) {
                    view.setVisibility(View.VISIBLE);
                    ads_layy.setVisibility(View.VISIBLE);
                    MainActivity.loadBannerAd(Kiramathu_Food_Activity.this, ads_lay);
                } else {
                    view.setVisibility(View.GONE);
                    ads_layy.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

}
