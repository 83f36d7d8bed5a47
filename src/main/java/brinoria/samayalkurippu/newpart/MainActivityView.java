/*
 * Shows one detail page per OtherFoodsActivity item in a swipeable pager, starting at the page
 * index saved under "IDD". onCreate opens the local myDB database and makes sure mark1 exists,
 * then shows a banner when a network is available and prepares an exit interstitial; onDestroy
 * closes the database. Going back either opens a confirmation dialog whose yes button shows that
 * interstitial, or finishes at once when no ad is loaded. An "exit_add" counter in preferences
 * decides on which launches the interstitial is requested.
 */
package brinoria.samayalkurippu.newpart;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import brinoria.samayalkurippu.AdUtils;
import brinoria.samayalkurippu.DataBaseHelper;
import brinoria.samayalkurippu.FragmentClickInterface;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.SharedPreference;
import brinoria.samayalkurippu.Utils;

public class MainActivityView extends AppCompatActivity implements FragmentClickInterface {

    /**
     * Public and static, so whichever instance ran onCreate last sets what these refer to; nothing
     * in this class clears them.
     */
    public static ViewPager viewPager;
    public static PagerFragmentAdapter adapter;
    /**
     * Created in loadExitAd; its listener finishes the activity when the ad is dismissed.
     */
    InterstitialAd exitAd;
    DataBaseHelper dbHelper;
    SharedPreference prefs;
    int pageIndex = 0;
    int countdownSeconds = 10;
    /**
     * Opened on the myDB file in onCreate and closed in onDestroy, separately from dbHelper.
     */
    SQLiteDatabase database = null;
    CountDownTimer timer;
    int clickedIndex = 0;
    LinearLayout adsLayout;

    /**
     * Records the id from the fragment, cancels any running timer, dismisses the dialog held by
     * Utils.INSTANCE and destroys a loaded exit ad. exitAd itself stays non-null, so onBackPressed
     * can still call isAdLoaded on it.
     */
    @Override
    public void fragmentGetClick(int id) {

        System.out.println("===fragmentGetClick " + id);
        clickedIndex = id;
        if (timer != null) {
            timer.cancel();
        }
        if (Utils.INSTANCE.getDialog() != null) {
            Utils.INSTANCE.getDialog().dismiss();
        }
        if (exitAd != null && exitAd.isAdLoaded()) {
            exitAd.destroy();
        }

    }

    /**
     * With a loaded ad the confirmation dialog replaces leaving and the counter is set to 3;
     * without one the activity finishes straight away.
     */
    @Override
    public void onBackPressed() {
        if (exitAd.isAdLoaded()) {
            showRateDialog();
            prefs.putInt(this, "exit_add", 3);
        } else {
            finish();
        }
        System.out.println("------xxx exit_add :" + prefs.getInt(this, "exit_add"));
        // The counter then advances: 0 or 3 becomes 1, anything else goes up by one. A stored 1
        // becomes 2, and the 3 written above becomes 1 before the method returns.
        if (prefs.getInt(this, "exit_add") == 0 || prefs.getInt(this, "exit_add") == 3) {
            prefs.putInt(this, "exit_add", 1);
        } else {
            int exitAdd = prefs.getInt(this, "exit_add");
            exitAdd++;
            prefs.putInt(this, "exit_add", exitAdd);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        prefs = new SharedPreference();
        dbHelper = new DataBaseHelper(this);
        // Must be assigned before createMarkTable, which writes through this handle.
        database = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        createMarkTable();
        viewPager = findViewById(R.id.viewpager);
        adapter = new PagerFragmentAdapter(getSupportFragmentManager());
        adsLayout = findViewById(R.id.ads_lay);
        RelativeLayout nativeLay = findViewById(R.id.ads_layview);

        // Without a network the banner area is hidden and no banner request is made.
        if (Utils.isNetworkAvailable(this)) {
            nativeLay.setVisibility(View.VISIBLE);
            AdUtils.adInitialize(this, adsLayout, getString(R.string.Banner_cate));
        } else {
            nativeLay.setVisibility(View.GONE);
        }
        System.out.println("Content_ads_shown" + prefs.getInt(this, "Content_ads_shown"));

        // This runs before the mList check, so exitAd is set even when the activity closes at
        // once. onBackPressed relies on it being non-null.
        loadExitAd();

        // Adds one page per OtherFoodsActivity item, titled with the matching recipe id.
        // mList_id needs at least as many entries as mList. A null mList leaves nothing
        // to page through, and the activity closes.
        if (OtherFoodsActivity.Companion.getMList() != null) {
            for (int i = 0; i < OtherFoodsActivity.Companion.getMList().length; i++) {
                adapter.addFragment(new Fragmentdetailview(), "" + OtherFoodsActivity.Companion.getMList_id()[i]);
            }


            viewPager.setAdapter(adapter);
            // ViewPager clamps an out-of-range saved index to the first or last page.
            viewPager.setCurrentItem(prefs.getInt(getApplicationContext(), "IDD"));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageIndex = position;
                }
            });

            // The demo shows only once. The "demo" flag is shared with the other pagers.
            if (prefs.getInt(this, "demo") == 0) {
                prefs.putInt(this, "demo", 1);
                showDemoDialog();
            }
        } else {
            finish();
        }


    }

    /**
     * Stops any countdown while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Full-screen translucent dialog built from demo_lay; its ok button dismisses it.
     */
    public void showDemoDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.demo_lay);
        Button btnok = dialog.findViewById(R.id.btnok);
        btnok.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Builds the exit confirmation from the rate layout, setting its question text in code;
     * button2 is yes and button1 is no.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(MainActivityView.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.rate);

        TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
        textView1.setText("நீங்கள் வெளியேற விரும்புகிறீர்களா ?");

        Button bt_rate = (Button) dialog.findViewById(R.id.button2);
        Button bt_nothanks = (Button) dialog.findViewById(R.id.button1);

        // Yes shows the exit ad, whose closing ends the activity; no only closes the dialog.
        bt_rate.setOnClickListener(v -> {
            dialog.dismiss();
            exitAd.show();
        });
        bt_nothanks.setOnClickListener(v -> dialog.dismiss());


        dialog.show();
    }

    /**
     * A new interstitial is created on every call, but an ad is requested only when exit_add is 0
     * or 3. If each visit ends with one back press, the counter runs 0, 1, 2, 3, 1, 2, 3, so a
     * request is made on the first launch and then on every third.
     */
    public void loadExitAd() {
        exitAd = new InterstitialAd(MainActivityView.this, getString(R.string.Ins_Cat_Exit));
        AbstractAdListener listener = new AbstractAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }
        };
        if (prefs.getInt(MainActivityView.this, "exit_add") == 0 ||
                prefs.getInt(MainActivityView.this, "exit_add") == 3) {
            exitAd.loadAd(exitAd.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    /**
     * IF NOT EXISTS lets this run on every onCreate without error; each mark1 row holds one
     * cat_id.
     */
    public void createMarkTable() {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS mark1 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    /**
     * Pages follow insertion order, so page i is the i-th fragment added. Each fragment carries
     * its title in its arguments under "title".
     */
    static class PagerFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PagerFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle args = new Bundle();
            args.putString("title", title);
            fragment.setArguments(args);
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
