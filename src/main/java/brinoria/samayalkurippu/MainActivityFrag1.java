package brinoria.samayalkurippu;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows one Fragmentdetail1 page per id of ListFragment's static list (the "Category wise" tab).
 * Each page gets its id as the "title" argument (MainActivity2's adapter); the pager opens at the
 * stored "IDD".
 */
public class MainActivityFrag1 extends AppCompatActivity implements FragmentClickInterface {
    public static ViewPager viewPager;
    public static MainActivity2.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MainActivity2.Adapter(getSupportFragmentManager());
        for (int id : ListFragment.Companion.getMList_id()) {
            adapter.addFragment(new Fragmentdetail1(), id + "");
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(new SharedPreference().getInt(getApplicationContext(), "IDD"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
            adapter = null;
        }
    }

    // The pages call this when their share dialog opens; this pager has nothing to do then.
    @Override
    public void fragmentGetClick(int dialogShow) {
    }
}
