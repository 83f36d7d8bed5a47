/*
 * Shows every row of the vilakala_samayal table in a pinned-section list, with one header per
 * distinct category and a mark icon on rows whose id is found in the mark1 table of the private
 * "myDB" database. onCreate sets up the toolbar, opens myDB and creates mark1 if needed. onResume
 * reloads names and mark flags, the header data and the section positions, then builds a
 * SectionedListAdapter around OtherFoodsItemAdapter. That adapter fills each row, may turn on an
 * inline ad slot, and on a tap saves the row index and starts Other_View_Activity.
 */
package brinoria.samayalkurippu.newpart;

import android.content.Context;
import android.content.Intent;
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
import brinoria.samayalkurippu.ItemList.ViewFinder;
import brinoria.samayalkurippu.MainActivity;
import brinoria.samayalkurippu.Main_fastfood.FastfoodViewFinder;
import brinoria.samayalkurippu.PreferenceStore;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.ViewUtils;

public class Other_Foods_Activity extends AppCompatActivity {

    Toolbar toolbar;
    PinnedSectionListView listView;
    /**
     * One name per vilakala_samayal row, in query order. The same index i addresses ids, MarksFlag
     * and itemCountTexts, and getCount uses this array's length.
     */
    public static String[] itemNames;
    /**
     * categoryNames, itemCounts and imageNames are per header; MarksFlag and itemCountTexts are
     * per row.
     */
    private String[] categoryNames, titleCopies, itemCounts, imageNames, MarksFlag, itemCountTexts;
    private Integer[] sectionIndices;
    LinearLayout adsLayout;
    String subCategory, mainCategory;

    /**
     * Row ids from column 0, kept in step with itemNames; each one is checked against mark1.
     */
    public static int[] ids;
    /**
     * myDB handle holding mark1, opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase database = null;
    private OtherFoodsItemAdapter itemAdapter;
    private ArrayList<SectionedListAdapter.Section> listItems = new ArrayList<>();
    AppDatabase appDatabase;
    int startPosition = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fastfood);

        PreferenceStore pref = new PreferenceStore();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        m().d(true);
        m().e(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        m().a("விழாக்கால சமையல்");

        listView = findViewById(R.id.list);
        adsLayout = findViewById(R.id.ads_lay);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        subCategory = pref.getString(Other_Foods_Activity.this,"sub_cat1");
        mainCategory = pref.getString(Other_Foods_Activity.this, "MAIN_CAT");
        appDatabase = new AppDatabase(this);

        // A SQLiteException is printed and the open is tried once more; an exception from the
        // retry is not caught.
        try {
            database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            System.out.println("Sqlite Exception : " + e);
            database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        }

        // Creates mark1 here, once per instance; since onCreate always precedes onResume, the
        // table exists before loadItemNames queries it.
        createMarkTable();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens in onResume, so mark icons are re-read on return from
        // Other_View_Activity.
        itemNames = loadItemNames(subCategory, mainCategory);
        categoryNames = loadCategoryNames(subCategory, mainCategory);
        titleCopies = loadCategoryNames(subCategory, mainCategory);
        // Besides returning section starts, this fills itemCountTexts, which getView reads, so it
        // must run before populateList.
        sectionIndices = computeSectionIndices(subCategory, mainCategory);
        populateList();
    }

    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }


    private String[] loadCategoryNames(String SUBCAT1, String MAIN_CAT) {

        // Distinct (id, category, image_name) rows are grouped by category, and count gives how
        // many distinct rows each category has. For example, two distinct rows in category X
        // become one header X with count 2. image_name comes from one row of the group, and
        // headers are ordered by id.
        String str = "select x.id,x.category ,count(x.category),x.image_name  from (select distinct q.id, q.category, q.image_name  from vilakala_samayal q  ) x group by x.category order by id";
        Cursor c = appDatabase.query(str);
        // The arrays are sized to the header count; an empty table leaves all three empty, so no
        // sections are built.
        String[] output = new String[c.getCount()];
        itemCounts = new String[c.getCount()];
        imageNames = new String[c.getCount()];
        if (c.getCount() != 0) {

            for (int i = 0; i < c.getCount(); i++) {

                c.moveToPosition(i);
                output[i] = c.getString(1);

                itemCounts[i] = c.getString(2);
                imageNames[i] = c.getString(3);
            }
        }
        c.close();

        return output;

    }

    private String[] loadItemNames(String subCAt, String mainCAt) {

        String str = "select * from vilakala_samayal";
        Cursor c = appDatabase.query(str);

        String[] output = new String[c.getCount()];
        MarksFlag = new String[c.getCount()];
        ids = new int[c.getCount()];
        if (c.getCount() != 0) {

            for (int i = 0; i < c.getCount(); i++) {

                c.moveToPosition(i);
                ids[i] = c.getInt(0);
                // Positional columns: 0 is the id, and 3 is the name shown in the list.
                output[i] = c.getString(3);

                // One mark1 lookup per row; any match sets the flag to "1", and none sets it to
                // "0".
                Cursor cc = database.rawQuery("SELECT * FROM mark1 WHERE cat_id='" + ids[i] + "'", null);
                if (cc.getCount() != 0) {
                    MarksFlag[i] = "1";
                } else {
                    MarksFlag[i] = "0";
                }
                cc.close();
            }
        }
        c.close();
        return output;
    }

    public void createMarkTable() {

        database.execSQL(
                "CREATE TABLE IF NOT EXISTS mark1 " +
                        "(id integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "cat_id integer);");


    }

    // A new section starts wherever the category changes; itemCountTexts holds each row's number within its section.
    private Integer[] computeSectionIndices(String str1, String str2) {
        // Example: categories P, P, Q, R, R give section starts [0, 2, 3] and row numbers 1, 2, 1,
        // 1, 2.
        int i2;
        ArrayList arrayList = new ArrayList();
        String str = "select category from vilakala_samayal";
        Cursor c = appDatabase.query(str);
        System.out.println("select  SubCat2 from main_table where SubCat1 = '" + str1 + "' AND Category = '" + str2 + "' ");
        int i3 = 0;
        itemCountTexts = new String[c.getCount()];
        int i4 = 0;
        if (c.getCount() != 0) {
            String str3 = "";
            i2 = 0;
            while (i4 < c.getCount()) {
                c.moveToPosition(i4);
                // str3 is the previous row's category; when the category changes, the position is
                // recorded as a section start and the counter goes back to 1.
                if (!c.getString(i3).equals(str3)) {
                    str3 = c.getString(0);
                    arrayList.add(i4);
                    i2 = 1;
                } else {
                    i2++;
                }
                itemCountTexts[i4] = i2 + "";
                i4 += 1;
                // i3 ends the scan at 0, so it serves as column 0 above and as the starting index
                // of the copy loop below.
                i3 = 0;
            }
        }
        c.close();
        Integer[] numArr = new Integer[arrayList.size()];
        while (i3 < arrayList.size()) {
            numArr[i3] = (Integer) arrayList.get(i3);
            System.out.println(arrayList.size() + "getSectionIndices == " + numArr[i3]);
            i3 += 1;
        }

        return numArr;
    }

    private void populateList() {
        Random r = new Random();
        // The start value is 0, 1 or 2. The loop steps it up to 4 and then wraps to 1, so starting
        // at 1 gives 2, 3, 4, 1, 2 and so on.
        int thisNumber = r.nextInt(3);
        itemAdapter = new OtherFoodsItemAdapter(this);
        listItems.clear();

        for (int i = 0; i < sectionIndices.length; i++) {
            if (thisNumber != 4) {
                thisNumber++;
            } else thisNumber = 1;
            // Pairs section start i with header i, which needs one grouped category per run of
            // equal categories in row order.
            listItems.add(new SectionedListAdapter.Section(sectionIndices[i], categoryNames[i], thisNumber, itemCounts[i], imageNames[i]));
        }

        // Wraps the row adapter so that list_item_header1 headers, bound through the name, image
        // and layout ids, appear at each section start.
        SectionedListAdapter adapter = new SectionedListAdapter(this, itemAdapter, R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy);
        SectionedListAdapter.Section[] dummy = new SectionedListAdapter.Section[0];
        adapter.setSections(listItems.toArray(dummy));
        listView.setAdapter(adapter);
    }

    /**
     * Builds the plain rows; position i counts rows of itemNames only, not the header rows that
     * the wrapping adapter adds.
     */
    class OtherFoodsItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public OtherFoodsItemAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return itemNames.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is given; the text and mark icon
            // are always rebound below.
            if (view == null)
                view = inflater.inflate(R.layout.list_item2, viewGroup, false);

            ImageView id_mark_img = (ImageView) ViewFinder.find(view, R.id.mark_img);
            // Looks up the tap target, the ad container, the ad host layout and a separator view
            // inside the row.
            RelativeLayout id_sub_lay = (RelativeLayout) FastfoodViewFinder.find(view, R.id.layout);
            RelativeLayout adLayout = (RelativeLayout) FastfoodViewFinder.find(view, R.id.adLayoutMain);
            LinearLayout ads_lay = (LinearLayout) FastfoodViewFinder.find(view, R.id.ads_lay);
            View view1 = (View) FastfoodViewFinder.find(view, R.id.view);
            TextView id_name = (TextView) ViewFinder.find(view, R.id.name);
            TextView txt_cnt = (TextView) ViewFinder.find(view, R.id.txt_cunt);
            id_name.setText(itemNames[i]);
            txt_cnt.setText(itemCountTexts[i]);

            ViewUtils.applyFont(Other_Foods_Activity.this, id_name);
            // The mark icon is shown only for rows whose id has a mark1 entry.
            if (MarksFlag[i].equals("0")) {
                id_mark_img.setVisibility(View.GONE);
            } else {
                id_mark_img.setVisibility(View.VISIBLE);
            }

            // Only the inner layout reacts to taps, so a tap on the ad area of the same row does
            // not open the detail screen.
            id_sub_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row index is handed over through the preference key "posotion"; the
                    // Intent carries no extras.
                    PreferenceStore.save("posotion", String.valueOf(i), Other_Foods_Activity.this);
                    Intent newActivity = new Intent(Other_Foods_Activity.this, Other_View_Activity.class);
                    startActivity(newActivity);

                }
            });
            // When ads are off, neither the separator nor the ad layout is changed here, so they
            // keep their state from the layout or from a recycled row.
            if (ViewUtils.isAdEnabled(Other_Foods_Activity.this)) {
                if (i == 2) {
                    view1.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.VISIBLE);
                    MainActivity.loadAd(Other_Foods_Activity.this, ads_lay);
                } else {
                    view1.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);
                }
                // This check runs after the first one and sets both views in every case, so it
                // decides the final visibility. With i=14, (14-2)%12 is 0, so the ad is shown.
                // With i=5 the result is 3, so it is hidden. With i=0, Java gives -2, so it is
                // hidden. Row 2 matches both checks and calls loadAd in each.
                if ((i - 2) % 12 == 0) {
                    view1.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.VISIBLE);
                    MainActivity.loadAd(Other_Foods_Activity.this, ads_lay);
                } else {
                    view1.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

}
