package brinoria.samayalkurippu;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one Fragmentdetailtipsnew1 page per medicine entry of CatActivity1's static arrays,
 * starting at the page stored as "IDD". Each page gets its id as the "title" argument.
 */
public class MainActivity1 extends AppCompatActivity {
    public static ViewPager viewPager;
    public static Adapter adapter;
    LinearLayout ads_lay;
    SharedPreference sharedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        sharedPreference = new SharedPreference();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new Adapter(getSupportFragmentManager());
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        for (int i = 0; i < CatActivity1.Companion.getMList().length; i++) {
            adapter.addFragment(new Fragmentdetailtipsnew1(), CatActivity1.Companion.getMid()[i] + "");
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(sharedPreference.getInt(getApplicationContext(), "IDD"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdUtils.adInitialize(MainActivity1.this, ads_lay, getString(R.string.Banner_cate));
    }

    /**
     * Holds every page fragment in memory, and getItem hands back the same instance each time.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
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
