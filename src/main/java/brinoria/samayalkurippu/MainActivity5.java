/*
 * Builds a pager of Fragmentdetailtipsnew2 pages from TipsActivity's resipeNames1 array, opening
 * at the position saved under "IDD" and closing at once when the array is null. Page changes raise
 * the "click_val" counter kept through SharedPreference; from ten on, a loaded Facebook
 * interstitial is shown and the counter reset, and the ad is then replaced with a newly loading
 * one whether it was shown or not. A banner is loaded into ads_lay on every resume. onDestroy
 * destroys the ad, closes the database and clears the static pager and adapter when they still
 * point at this instance.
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
 * Shows one Fragmentdetailtipsnew2 page per entry of TipsActivity.resipeNames1. The entry itself
 * becomes the page's "title" argument.
 */
@SuppressWarnings("UnusedDeclaration")
public class MainActivity5 extends AppCompatActivity implements FragmentClickInterface {
     /**
      * Static, so each instance overwrites them in onCreate; onDestroy clears them only while they
      * match this activity's own pager view.
      */
     public static ViewPager viewPager;
	 public static Adapter adapter;
    SQLiteDatabase myDB = null;
    DataBaseHelper db;
	LinearLayout ads_lay;
	private InterstitialAd interstitialAdfb;
	SharedPreference sharedPreference;
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
		sharedPreference = new SharedPreference();
		db = new DataBaseHelper(this);
        // Opens the private database file "myDB", creating it on first use, before tablescreated
        // runs.
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
		interstitialAdfb = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAdfb.loadAd();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new Adapter(getSupportFragmentManager());
		ads_lay=(LinearLayout)findViewById(R.id.ads_lay);

        if (TipsActivity.Companion.getResipeNames1() != null) {
            for (int i = 0; i < TipsActivity.Companion.getResipeNames1().length; i++) {
                // Only resipeNames1 is read, so no second array has to match its length; two equal
                // names give two pages with the same "title".
                adapter.addFragment(new Fragmentdetailtipsnew2(), TipsActivity.Companion.getResipeNames1()[i] + "");
            }
            viewPager.setAdapter(adapter);
			// ViewPager clamps the saved position into 0..count-1; the listener comes after, so
			// this jump is not counted.
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Count page changes; from ten on, show the Facebook interstitial if loaded
					sharedPreference.putInt(MainActivity5.this, "click_val", sharedPreference.getInt(MainActivity5.this, "click_val") + 1);
					// Example: a stored 9 becomes 10 and the ad is tried; if shown the count
					// returns to 0, otherwise it keeps climbing and each later change tries again.
					if (sharedPreference.getInt(MainActivity5.this, "click_val") >= 10)
					{

						if (interstitialAdfb.isAdLoaded()) {
							interstitialAdfb.show();
							sharedPreference.putInt(MainActivity5.this, "click_val", 0);
						} else {
							// An ad that has not loaded by the tenth or a later change is dropped
							// and a new load begins, so each such change restarts the load.
							interstitialAdfb.destroy();
						}
						interstitialAdfb = new com.facebook.ads.InterstitialAd(MainActivity5.this, "YOUR_FACEBOOK_PLACEMENT_ID");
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
		AdUtils.adInitialize(MainActivity5.this, ads_lay, getString(R.string.Banner_cate));

	}
	@Override
	protected void onDestroy() {
		if (interstitialAdfb != null) {
			interstitialAdfb.destroy();
		}
		if (myDB != null) {
			myDB.close();
		}
		super.onDestroy();
		// Compares with this activity's own view so a newer instance that already replaced the
		// static fields keeps them.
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
        // IF NOT EXISTS makes repeat calls from later onCreate runs a no-op.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Keeps the pages in a list filled before setAdapter; FragmentPagerAdapter calls getItem only
     * for positions with no fragment yet.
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

            // The pager passes only positions 0..getCount()-1, each mapping to one stored
            // instance.
            return mFragments.get(position);
        }

        @Override
       public int getCount() {
            return mFragments.size();
        }

    }

}
