/*
 * Lists every row of the ennai_samayal table in a pinned-section list, grouped under one header
 * per distinct title, and shows a mark icon on rows whose id appears in the mark3 table of the
 * private "myDB" database. onCreate sets up the toolbar and opens myDB. Each onResume makes sure
 * mark3 exists, then reloads row names and mark flags, header titles with counts and images, and
 * section start positions with per-row numbers. populateList then pairs these into a
 * SectionedListAdapter around OillessItemAdapter. Tapping a row stores its index in a preference
 * and opens Oilless_View_Activity.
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
import brinoria.samayalkurippu.PreferenceStore;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.ViewUtils;

public class Oilless_Food_Activity extends AppCompatActivity {

    Toolbar toolbar;
    PinnedSectionListView listView;
    /**
     * One name per ennai_samayal row, in query order; index i here matches ids, MarksFlag and
     * itemCountTexts, and getCount reads its length.
     */
    public static String[] itemNames;
    /**
     * categoryNames, itemCounts and imageNames hold one entry per section header, while MarksFlag
     * ("1" or "0") and itemCountTexts hold one entry per row.
     */
    private String[] categoryNames, titleCopies, itemCounts, imageNames, MarksFlag, itemCountTexts;
    private Integer[] sectionIndices;
    LinearLayout adsLayout;
    String subCategory, mainCategory;

    /**
     * Row ids from column 0, in the same order as itemNames; each one is looked up in mark3 to set
     * MarksFlag.
     */
    public static int[] ids;
    /**
     * Handle to the app-private myDB database that holds mark3, kept open from onCreate until
     * onDestroy.
     */
    SQLiteDatabase database = null;
    private OillessItemAdapter itemAdapter;
    private ArrayList<SectionedListAdapter.Section> listItems = new ArrayList<>();
    AppDatabase appDatabase;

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
        m().a("எண்ணெயில்லா சமையல்");

        listView = findViewById(R.id.list);
        adsLayout = findViewById(R.id.ads_lay);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        subCategory = pref.getString(Oilless_Food_Activity.this,"sub_cat1");
        mainCategory = pref.getString(Oilless_Food_Activity.this, "MAIN_CAT");
        appDatabase = new AppDatabase(this);

        // If the open throws SQLiteException, the same open is tried once more; a second failure
        // is not caught and propagates out of onCreate.
        try {
            database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before loadItemNames, whose per-row query reads mark3; the statement does
        // nothing if the table already exists.
        createMarkTable();
        // Everything is reloaded on each resume, so marks changed while another screen was showing
        // appear when this list comes back into view.
        itemNames = loadItemNames(subCategory, mainCategory);
        categoryNames = loadCategoryNames(subCategory, mainCategory);
        titleCopies = loadCategoryNames(subCategory, mainCategory);
        // Fills itemCountTexts as a side effect, and getView reads that array, so this call must
        // come before populateList.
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

        // The inner DISTINCT drops repeated (id, title, image_name) rows, and the outer query
        // groups the rest by title, so count gives the number of distinct rows per title. For
        // example, three rows titled A with ids 1, 2 and 3 give one header A with count 3;
        // image_name is taken from one of that group's rows.
        String str = "select x.id,x.title ,count(x.title),x.image_name  from (select distinct q.id, q.title, q.image_name  from ennai_samayal q  ) x group by x.title order by id";
        Cursor c = appDatabase.query(str);
        // All three arrays are sized to the number of headers, so an empty table yields
        // zero-length arrays and no sections.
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

        String str = "select * from ennai_samayal";
        Cursor c = appDatabase.query(str);

        String[] output = new String[c.getCount()];
        MarksFlag = new String[c.getCount()];
        ids = new int[c.getCount()];
        if (c.getCount() != 0) {

            for (int i = 0; i < c.getCount(); i++) {

                c.moveToPosition(i);
                ids[i] = c.getInt(0);
                // Columns are read by position: 0 is the id, 2 is the displayed name.
                output[i] = c.getString(2);

                // One extra query per row: the flag is "1" when at least one mark3 row has this
                // cat_id, and "0" otherwise.
                Cursor cc = database.rawQuery("SELECT * FROM mark3 WHERE cat_id='" + ids[i] + "'", null);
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
                "CREATE TABLE IF NOT EXISTS mark3 " +
                        "(id integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "cat_id integer);");

    }

    // A new section starts wherever the title changes; itemCountTexts holds each row's number within its section.
    private Integer[] computeSectionIndices(String str1, String str2) {
        // Worked trace: titles A, A, B, B, B, C give section starts [0, 2, 5] and row numbers 1,
        // 2, 1, 2, 3, 1.
        int i2;
        ArrayList arrayList = new ArrayList();
        String str = "select title from ennai_samayal";
        Cursor c = appDatabase.query(str);
        System.out.println("select  SubCat2 from main_table where SubCat1 = '" + str1 + "' AND Category = '" + str2 + "' ");
        int i = 0;
        itemCountTexts = new String[c.getCount()];
        int i3 = 0;
        if (c.getCount() != 0) {
            String str3 = "";
            i2 = 0;
            while (i3 < c.getCount()) {
                c.moveToPosition(i3);
                // str3 holds the previous row's title; a differing title records the current
                // position as a section start and restarts the count at 1.
                if (!c.getString(i).equals(str3)) {
                    str3 = c.getString(0);
                    arrayList.add(i3);
                    i2 = 1;
                } else {
                    i2++;
                }
                itemCountTexts[i3] = i2 + "";
                i3 += 1;
                // i is always 0 when the loop ends, so it still names column 0 and the copy loop
                // below starts from index 0.
                i = 0;
            }
        }
        c.close();
        Integer[] numArr = new Integer[arrayList.size()];
        // Copies the raw ArrayList of boxed positions into the Integer[] that the Section objects
        // take.
        while (i < arrayList.size()) {
            numArr[i] = (Integer) arrayList.get(i);
            System.out.println(arrayList.size() + "getSectionIndices == " + numArr[i]);
            i += 1;
        }

        return numArr;
    }

    private void populateList() {

        Random r = new Random();
        // nextInt(3) gives 0, 1 or 2, so the first section gets 1, 2 or 3.
        int thisNumber = r.nextInt(3);
        itemAdapter = new OillessItemAdapter(this);
        listItems.clear();

        for (int i = 0; i < sectionIndices.length; i++) {
            // Cycles through 1 to 4. Starting from 2, sections get 3, 4, 1, 2, 3 and so on.
            if (thisNumber != 4) {
                thisNumber++;
            } else thisNumber = 1;
            // Section i takes header i, so the list of section starts and the grouped header query
            // must have the same length. This holds when rows with the same title sit next to each
            // other in table order.
            listItems.add(new SectionedListAdapter.Section(sectionIndices[i], categoryNames[i], thisNumber, itemCounts[i], imageNames[i]));
        }

        // The wrapper adds header rows around itemAdapter, using list_item_header1 and the given
        // name, image and layout view ids for each header.
        SectionedListAdapter adapter = new SectionedListAdapter(this, itemAdapter, R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy);
        SectionedListAdapter.Section[] dummy = new SectionedListAdapter.Section[0];
        adapter.setSections(listItems.toArray(dummy));
        listView.setAdapter(adapter);
    }


    /**
     * Supplies the plain rows. Index i is a position within itemNames, not within the combined
     * list that includes headers.
     */
    class OillessItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public OillessItemAdapter(Context context) {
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
            // Inflates list_item2 only when no recycled view is offered, and then rebinds every
            // field, so a reused row never shows the previous row's name, number or icon.
            if (view == null)
                view = inflater.inflate(R.layout.list_item2, viewGroup, false);

            ImageView id_mark_img = (ImageView) ViewFinder.find(view, R.id.mark_img);
            TextView id_name = (TextView) ViewFinder.find(view, R.id.name);
            TextView txt_cnt = (TextView) ViewFinder.find(view, R.id.txt_cunt);
            id_name.setText(itemNames[i]);
            txt_cnt.setText(itemCountTexts[i]);

            ViewUtils.applyFont(Oilless_Food_Activity.this, id_name);
            // The icon is hidden exactly when the row has no mark3 entry.
            id_mark_img.setVisibility(MarksFlag[i].equals("0") ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tapped row index goes through the preference key "posotion"; the Intent
                    // that follows carries no extras.
                    PreferenceStore.save("posotion", String.valueOf(i), Oilless_Food_Activity.this);


                    Intent newActivity = new Intent(Oilless_Food_Activity.this, Oilless_View_Activity.class);

                    startActivity(newActivity);

                }
            });
            return view;
        }
    }

}
