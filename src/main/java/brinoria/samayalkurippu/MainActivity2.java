/*
 * Builds a swipeable pager of Fragmentdetail12 pages from ListFragment1's static arrays, opening
 * at the position saved under "IDD" and closing at once when no list is set. Each page change
 * raises a counter kept through SharedPreference under "click_val"; from ten on, a loaded Facebook
 * interstitial is shown and the counter reset. Back press shows a loaded AdMob interstitial, else
 * a loaded Facebook one, and finishes only when that ad is dismissed. The pager and adapter live
 * in static fields, which onDestroy clears only while they still belong to this instance.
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

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one Fragmentdetail12 page per entry of ListFragment1's static arrays. Each page gets its
 * id as the "title" argument.
 */
@SuppressWarnings("UnusedDeclaration")
public class MainActivity2 extends AppCompatActivity implements FragmentClickInterface {
     /**
      * Static, so every instance writes the same two fields: onCreate overwrites them, and
      * onDestroy clears them only if they still point at this activity's own view.
      */
     public static ViewPager viewPager;
	 public static Adapter adapter;
    SQLiteDatabase myDB = null;
    DataBaseHelper db;
	SharedPreference sharedPreference;
	InterstitialAd interstitialAd;
	LinearLayout ads_lay;
	private com.facebook.ads.InterstitialAd interstitialAdfb;
	int click_val = 0;
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
		sharedPreference = new SharedPreference();
		db = new DataBaseHelper(this);
        // Opens the private database file "myDB", creating it on first use; it must be open before
        // tablescreated runs its CREATE TABLE.
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new Adapter(getSupportFragmentManager());
		
		ads_lay=(LinearLayout)findViewById(R.id.ads_lay);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest interstialrequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstialrequest);

		interstitialAdfb = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAdfb.loadAd();



        // mList_id must be at least as long as mList, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (ListFragment1.Companion.getMList() != null) {
            for (int i = 0; i < ListFragment1.Companion.getMList().length; i++) {
                adapter.addFragment(new Fragmentdetail12(), ListFragment1.Companion.getMList_id()[i] + "");
            }
            viewPager.setAdapter(adapter);
			// ViewPager clamps the saved position to 0..count-1, so a value saved for a longer
			// list still lands on a valid page. The listener is added after this jump, so the
			// opening page is not counted as a selection.
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));


			viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Count page changes; from ten on, show the Facebook interstitial if loaded
					sharedPreference.putInt(MainActivity2.this, "click_val", sharedPreference.getInt(MainActivity2.this, "click_val") + 1);
					// Example: a stored count of 9 becomes 10 here and the ad is tried; if it has
					// not loaded, the count stays at 10 or more, so every later page change tries
					// again until one shows and the count drops to 0.
					if (sharedPreference.getInt(MainActivity2.this, "click_val") >= 10)
					{

						if (interstitialAdfb.isAdLoaded()) {
							interstitialAdfb.show();
							sharedPreference.putInt(MainActivity2.this, "click_val", 0);
							// A new Facebook interstitial is created and loaded once one was shown.
							interstitialAdfb = new com.facebook.ads.InterstitialAd(MainActivity2.this, "YOUR_FACEBOOK_PLACEMENT_ID");
							interstitialAdfb.loadAd();
						}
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
		AdUtils.adInitialize(MainActivity2.this, ads_lay, getString(R.string.Banner_cate));

	}
	// The pages call this when their share dialog opens; this pager has nothing to do then.
	@Override
	public void fragmentGetClick(int dialogShow) {
	}

	@Override
	protected void onDestroy() {
		if (myDB != null) {
			myDB.close();
		}
		if (interstitialAdfb != null) {
			interstitialAdfb.destroy();
		}
		super.onDestroy();
		// A newer instance may already have replaced the static fields; comparing with this
		// activity's own pager view clears them only when they are still ours, so the newer
		// activity keeps its pager.
		if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			adapter = null;
		}
	}

    public void tablescreated() {
        // IF NOT EXISTS makes every call after the first a no-op, so running it from each onCreate
        // raises no error.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Holds every page in a list built before setAdapter; FragmentPagerAdapter calls getItem only
     * for positions it has not yet created a fragment for.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

     public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces any arguments the fragment had with a new bundle, so it must run before the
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

            // The pager asks only for positions 0..getCount()-1, and each position always maps to
            // the same stored instance.
            return mFragments.get(position);
        }

        @Override
       public int getCount() {
            return mFragments.size();
        }

    }

	@Override
	public void onBackPressed() {


		// AdMob is tried first and Facebook second; when either is shown, finish waits for the
		// close callback, and with neither loaded the default back handling ends the activity.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					finish();
				}
			});

		} else if (interstitialAdfb.isAdLoaded()) {
			interstitialAdfb.show();

			interstitialAdfb.setAdListener(new AbstractAdListener() {
				@Override
				public void onInterstitialDismissed(Ad ad) {
					super.onInterstitialDismissed(ad);

					finish();
				}
			});

		} else {
			super.onBackPressed();

		}


	}

}
