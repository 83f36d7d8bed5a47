/*
 * Shows one OilessFoodFragment page per Oilless_Food_Activity.itemNames entry in a swipeable
 * pager, each titled with the matching categoryIds entry and starting at the page saved under
 * "IDD". onCreate opens myDB and makes sure mark3 exists, then builds the pager, or finishes when
 * the list is null. onDestroy closes the database and releases the static pager and adapter,
 * unless a newer instance has replaced them.
 */
package brinoria.samayalkurippu.newpart;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.B;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import brinoria.samayalkurippu.AppDatabase;
import brinoria.samayalkurippu.PreferenceStore;
import brinoria.samayalkurippu.R;

public class Main_Activity_View_Oil extends AppCompatActivity {

    /**
     * Static and reassigned by every onCreate; onDestroy clears them only while they still belong
     * to this instance.
     */
    static ViewPager viewPager;
    static OilPagerAdapter pagerAdapter;

    PreferenceStore prefs;
    AppDatabase dbHelper;
    int pageIndex = 0;
    SQLiteDatabase database = null;

    LinearLayout adsLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        prefs = new PreferenceStore();

        dbHelper = new AppDatabase(this);

        // A SQLiteException on the first open gets one more attempt after it is printed.
        try {
            database = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            System.out.println("Sqlite Exception : " + e);
            database = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        }
        createMarkTable();

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new OilPagerAdapter(getSupportFragmentManager());
        adsLayout = findViewById(R.id.ads_lay);

        if (Oilless_Food_Activity.itemNames != null) {
            // categoryIds needs at least as many entries as itemNames.
            for (int i = 0; i < Oilless_Food_Activity.itemNames.length; i++) {
                pagerAdapter.addFragment(new OilessFoodFragment(), "" + Oilless_Food_Activity.categoryIds[i]);
            }

            viewPager.setAdapter(pagerAdapter);
            // ViewPager clamps an out-of-range saved index to the first or last page.
            viewPager.setCurrentItem(prefs.getInt(getApplicationContext(), "IDD"));
            viewPager.a(new OilPageChangeListener(this));

            // The "demo" flag is shared with the other pagers, so the dialog appears once across
            // all of them.
            if (prefs.getInt(this, "demo") == 0) {
                prefs.putInt(this, "demo", 1);
                showDemoDialog();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static pager. Comparing it with this
        // activity's own view keeps that newer pager and adapter intact.
        if (viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
            pagerAdapter = null;
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    public void showDemoDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.demo_lay);
        Button btnok = dialog.findViewById(R.id.btnok);
        btnok.setOnClickListener(new OilDemoDialogClickListener(this, dialog));
        dialog.show();
    }

    /**
     * IF NOT EXISTS lets this run on every onCreate; each mark3 row holds one cat_id.
     */
    public void createMarkTable() {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS mark3 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Fragments are kept in insertion order: a() reports how many there are and c(i) returns the
     * i-th. For each fragment, a Bundle holding its title under "title" is built and passed to the
     * fragment's m.
     */
    static class OilPagerAdapter extends B {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public OilPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int a() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle args = new Bundle();
            args.putString("title", title);
            fragment.m(args);
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment c(int i) {
            return fragments.get(i);
        }
    }
}
