/*
 * Builds a pager of Fragmentdetail13 pages from FavActivity's static arrays, opening at the
 * position saved under "IDD". Every page change increments the "click_val" counter kept through
 * SharedPreference; from ten on, a loaded Facebook interstitial is shown and the counter reset,
 * and in either case the ad object is replaced with a fresh one that starts loading. A banner is
 * loaded into ads_lay on each resume. onDestroy releases the ad and the database, and also the
 * static pager and adapter when they still belong to this instance.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one Fragmentdetail13 page per entry of FavActivity's static arrays. Each page gets its
 * mid value as the "title" argument and its tablename as "table".
 */
@SuppressWarnings("UnusedDeclaration")
public class MainActivity3 extends AppCompatActivity implements FragmentClickInterface {
     /**
      * Static, so each new instance overwrites these fields; onDestroy clears them only if they
      * still point at this activity's own pager view.
      */
     public static ViewPager viewPager;
	 public static Adapter adapter;
    SQLiteDatabase myDB = null;
    DataBaseHelper db;
	LinearLayout ads_lay;
	SharedPreference sharedPreference;
	private InterstitialAd interstitialAdfb;
	int click_val = 0;
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
		sharedPreference = new SharedPreference();
		db = new DataBaseHelper(this);
        // Opens the private database file "myDB", creating it on first use; tablescreated needs it
        // open.
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
		interstitialAdfb = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAdfb.loadAd();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new Adapter(getSupportFragmentManager());
		ads_lay=(LinearLayout)findViewById(R.id.ads_lay);

        // With no list the activity closes at once. FavActivity.mid must be at least as long as
        // mList, or the loop throws ArrayIndexOutOfBoundsException.
        if (FavActivity.Companion.getMList() != null) {
            for (int i = 0; i < FavActivity.Companion.getMList().length; i++) {
                Fragment page = new Fragmentdetail13();
                adapter.addFragment(page, FavActivity.Companion.getMid()[i] + "");
                // getArguments returns the bundle addFragment has just set, so "table" joins
                // "title" in the same bundle; put before addFragment, it would be lost when
                // setArguments replaces the bundle. tablename must also be at least as long as
                // mList.
                page.getArguments().putString("table", FavActivity.Companion.getTablename()[i]);
            }
            viewPager.setAdapter(adapter);
			// ViewPager clamps the saved position into 0..count-1. Because the listener is
			// attached afterwards, this first jump does not raise the counter.
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Count page changes; from ten on, show the Facebook interstitial if loaded
					sharedPreference.putInt(MainActivity3.this, "click_val", sharedPreference.getInt(MainActivity3.this, "click_val") + 1);
					if (sharedPreference.getInt(MainActivity3.this, "click_val") >= 10)
					{

						if (interstitialAdfb.isAdLoaded()) {
							interstitialAdfb.show();
							sharedPreference.putInt(MainActivity3.this, "click_val", 0);
						} else {
							// With the count at ten or more but nothing loaded, the old ad is
							// dropped and a new load starts; the count keeps rising, so each later
							// page change repeats this until a load completes before the next
							// change and can be shown.
							interstitialAdfb.destroy();
						}
						interstitialAdfb = new com.facebook.ads.InterstitialAd(MainActivity3.this, "YOUR_FACEBOOK_PLACEMENT_ID");
						interstitialAdfb.loadAd();
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
        } else {
            finish();
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.adInitialize(MainActivity3.this, ads_lay, getString(R.string.Banner_cate));

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares with this activity's own view so that a newer instance, which already replaced
		// the static fields, keeps its pager and adapter.
		if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			adapter = null;
		}
		if (interstitialAdfb != null) {
			interstitialAdfb.destroy();
		}
		if (myDB != null) {
			myDB.close();
		}
	}
	// The pages call this when their share dialog opens; this pager has nothing to do then.
	@Override
	public void fragmentGetClick(int dialogShow) {
	}

    public void tablescreated() {
        // IF NOT EXISTS lets this run on every onCreate without failing once the table exists.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Keeps every page in a list filled before setAdapter; FragmentPagerAdapter calls getItem only
     * for positions that have no fragment yet.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

     public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Sets a new arguments bundle, replacing any earlier one, so it must run before the
         * fragment is attached; titles stay index-aligned with mFragments.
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

            // The pager passes only positions 0..getCount()-1, and each maps to the same stored
            // instance.
            return mFragments.get(position);
        }

        @Override
       public int getCount() {
            return mFragments.size();
        }

    }

}
