/*
 * onCreate builds the pager and jumps to the stored page, and onResume refreshes the banner.
 * viewPager and adapter are static, so onDestroy clears them only while they still refer to this
 * instance's pager, leaving a newer instance's fields alone.
 */
package brinoria.samayalkurippu;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows one Fragmentdetailtipsnew1 page per medicine entry of CatActivity1's static arrays,
 * starting at the page stored as "IDD". Each page gets its id as the "title" argument
 * (MainActivity2's adapter).
 */
public class MainActivity1 extends AppCompatActivity {
    public static ViewPager viewPager;
    public static MainActivity2.Adapter adapter;
    LinearLayout ads_lay;
    SharedPreference sharedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        sharedPreference = new SharedPreference();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MainActivity2.Adapter(getSupportFragmentManager());
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        // The loop runs over getMList's length but reads getMid at the same index, so getMid must
        // be at least as long.
        for (int i = 0; i < CatActivity1.Companion.getMList().length; i++) {
            adapter.addFragment(new Fragmentdetailtipsnew1(), CatActivity1.Companion.getMid()[i] + "");
        }
        viewPager.setAdapter(adapter);
        // This must follow setAdapter, because ViewPager ignores setCurrentItem without an
        // adapter. An out-of-range value is clamped to a valid page.
        viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the banner reloads each time the activity returns to the
        // front.
        AdUtils.adInitialize(MainActivity1.this, ads_lay, getString(R.string.Banner_cate));
    }
}
