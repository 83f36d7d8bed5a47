/*
 * Builds a pager of Fragmentdetail4 pages from Mainfastfood's static arrays, opening at the
 * position saved under "IDD" and closing at once when no list is set. Page changes are ignored and
 * no interstitial is loaded; only a banner is set up in ads_lay on each resume. The first time a
 * list is shown, a flag kept through SharedPreference under "demo" is set and a full-screen demo
 * dialog opens over the pager. onDestroy closes the database and clears the static pager and
 * adapter if they still belong to this instance.
 */
package brinoria.samayalkurippu;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one Fragmentdetail4 page per entry of Mainfastfood's static arrays. On the first visit
 * it overlays a demo dialog.
 */
@SuppressWarnings("UnusedDeclaration")
public class MainActivity4 extends AppCompatActivity implements FragmentClickInterface {
    /**
     * Static, so each instance overwrites them in onCreate; onDestroy clears them only while they
     * still match this activity's own pager view.
     */
    static ViewPager viewPager;
	static Adapter adapter;
    SQLiteDatabase myDB = null;
    DataBaseHelper db;
	SharedPreference sharedPreference;

	int click_val = 0;

	 LinearLayout ads_lay;
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        db = new DataBaseHelper(this);
		sharedPreference = new SharedPreference();
        // Opens the private database file "myDB", creating it on first use, before tablescreated
        // needs it.
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new Adapter(getSupportFragmentManager());

		ads_lay=(LinearLayout)findViewById(R.id.ads_lay);
        // With no list the activity closes at once. Mainfastfood.mList_id must be at least as
        // long as mList, or the loop throws ArrayIndexOutOfBoundsException.
        if (Mainfastfood.Companion.getMList() != null) {
            for (int i = 0; i < Mainfastfood.Companion.getMList().length; i++) {
                adapter.addFragment(new Fragmentdetail4(), Mainfastfood.Companion.getMList_id()[i] + "");
            }
            viewPager.setAdapter(adapter);
			// ViewPager clamps the saved position into 0..count-1, so a value saved for another
			// list still lands on a real page.
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Show the demo dialog only on the first visit
			if (sharedPreference.getInt(MainActivity4.this, "demo") == 0)
			{
				// The flag is written before the dialog opens, so leaving without tapping OK still
				// counts as having seen it.
				sharedPreference.putInt(MainActivity4.this, "demo", 1);
				demo_dia();
			}
        } else {
            finish();
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.adInitialize(MainActivity4.this, ads_lay, getString(R.string.Banner_cate));

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDB != null) {
			myDB.close();
		}
		// A newer instance may already own the static fields; comparing with this activity's own
		// view leaves them untouched in that case.
		if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			adapter = null;
		}
	}
	// The pages call this when their share dialog opens; this pager has nothing to do then.
	@Override
	public void fragmentGetClick(int dialogShow) {
	}

    public void tablescreated() {
        // IF NOT EXISTS makes every call after the first a no-op, so each onCreate can run it.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }
	public void demo_dia() {
		// The translucent, title-less theme lets the pager show behind the demo_lay content.
		final Dialog demo_dia = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		demo_dia.setContentView(R.layout.demo_lay);

		Button btnok = (Button) demo_dia.findViewById(R.id.btnok);

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing is the only action here; the "demo" flag was already stored by the
				// caller.
				demo_dia.dismiss();


			}
		});

		demo_dia.show();
	}
    /**
     * Holds the pages in a list filled before setAdapter; FragmentPagerAdapter calls getItem only
     * for positions it has not created yet.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

     public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces any earlier arguments with a new bundle, so it must run before the fragment is
         * attached; titles stay index-aligned with mFragments.
         */
        public void addFragment(Fragment fragment, String title) {

            Bundle bundle = new Bundle();

            bundle.putString("title", title);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
       public Fragment getItem(int position) {
            // Positions from the pager lie in 0..getCount()-1, each mapping to one stored
            // instance.
            return mFragments.get(position);
        }

        @Override
       public int getCount() {
            return mFragments.size();
        }

    }

}
