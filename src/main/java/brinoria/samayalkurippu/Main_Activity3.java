package brinoria.samayalkurippu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one Fragment_detail13 page per entry of Fav_Activity's static arrays. Each page gets its
 * mid value as the "title" argument.
 */
@SuppressWarnings("UnusedDeclaration")
public class Main_Activity3 extends AppCompatActivity {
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
        myDB = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
		// Loaded up front so an ad may be ready by the tenth page change.
		interstitialAdfb = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAdfb.loadAd();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new Adapter(getSupportFragmentManager());
		ads_lay=(LinearLayout)findViewById(R.id.ads_lay);

        // With no list the activity closes at once. Fav_Activity.mid must be at least as long as
        // mList, or the loop throws ArrayIndexOutOfBoundsException.
        if (Fav_Activity.mList != null) {
            for (int i = 0; i < Fav_Activity.mList.length; i++) {
                adapter.addFragment(new Fragment_detail13(), Fav_Activity.mid[i] + "");
            }
            viewPager.setAdapter(adapter);
			// This must follow setAdapter, because ViewPager ignores setCurrentItem without an
			// adapter. An out-of-range "IDD" is clamped to the first or last page.
			viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Count page changes; from ten on, show the Facebook interstitial if loaded
					sharedPreference.putInt(Main_Activity3.this, "click_val", sharedPreference.getInt(Main_Activity3.this, "click_val") + 1);
					if (sharedPreference.getInt(Main_Activity3.this, "click_val") >= 10)
					{

						// The counter resets only after a shown ad. Otherwise it stays at ten or
						// more and every later page change retries.
						if (interstitialAdfb.isAdLoaded()) {
							interstitialAdfb.show();
							sharedPreference.putInt(Main_Activity3.this, "click_val", 0);
						}
						// A fresh interstitial is created and loaded on every attempt from ten on.
						interstitialAdfb = new com.facebook.ads.InterstitialAd(Main_Activity3.this, "YOUR_FACEBOOK_PLACEMENT_ID");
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
		// The banner is reloaded on every resume.
		MainActivity. load_addFromMain( Main_Activity3.this, ads_lay);

	}
    public void tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Keeps every page fragment alive, and titles stay index-aligned with fragments.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

     public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
       public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        @Override
       public int getCount() {
            return mFragments.size();
        }

    }

}
