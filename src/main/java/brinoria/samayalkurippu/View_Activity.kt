/*
 * Shows a toolbar and two swipeable pages, "Category wise" and "Recipe wise", tied to a tab strip.
 * onCreate builds the toolbar title from values stored in SharedPreference, then gives the pager
 * the nested Adapter, which creates one fragment per page. Two listeners and TabLayoutMediator
 * keep the selected tab and the current page in step, and the mediator fills each tab with a view
 * from createTabView.
 */
package brinoria.samayalkurippu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class View_Activity : AppCompatActivity() {
    /**
     * Tab labels indexed by page position; the mediator reads one label per page, so its size must
     * not be smaller than the page count given to Adapter.
     */
    private val listFragmentTitle: MutableList<String> = ArrayList()
    lateinit var viewPager: ViewPager2
    var adapter: Adapter? = null
    var sharedPreference: SharedPreference? = null
    var db: DataBaseHelper? = null
    var toolbar: Toolbar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(this)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        println("viewfull :" + sharedPreference?.getString(this, "sub_cat1"))
        // The title is the converted "sub_cat1" value followed by the "sub_cunt" value in
        // brackets; the !! throws if "sub_cat1" has not been stored before this screen opens.
        supportActionBar?.title = CodetoTamilUtil.convertToTamil(0,  sharedPreference?.getString(applicationContext, "sub_cat1")!! )+ " (" +sharedPreference?.getString(applicationContext, "sub_cunt") + ")"
        viewPager = findViewById(R.id.viewpager)
        val tabs: TabLayout = findViewById(R.id.tabs)
        listFragmentTitle.clear()
        listFragmentTitle.add("Category wise")
        listFragmentTitle.add("Recipe wise")
        // A page count of 2 matches the two labels added above; a larger count would make the
        // mediator read past the end of listFragmentTitle.
        adapter = Adapter(this, 2)
        viewPager.adapter = adapter
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }
        })

        // attach() needs the pager adapter to be set already, which happens above; the lambda runs
        // once for each page position.
        TabLayoutMediator(tabs, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.customView = createTabView(
                this@View_Activity, listFragmentTitle[position])
        }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabs.getTabAt(position)!!.select()
            }

            override fun onPageScrolled(
                pos: Int, arg1: Float, arg2: Int,
            ) = Unit

            override fun onPageScrollStateChanged(pos: Int) = Unit
        })
        // Enlarge the pager's internal touch slop so page swipes need a longer drag
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField[viewPager] as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField[recyclerView] as Int
            // If the stored slop is 8, the new value is 64; if either field is missing, the
            // exception is caught and the pager keeps its default slop.
            touchSlopField[recyclerView] = touchSlop * 8
        } catch (e: NoSuchFieldException) {
           e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Position 0 gets ListFragment, 1 gets ListFragment1, and any other position falls back to
     * ListFragment; totalCount decides how many pages the pager shows.
     */
    class Adapter(fragmentManager: FragmentActivity, private var totalCount: Int) : FragmentStateAdapter(
        fragmentManager) {
        override fun createFragment(position: Int): Fragment {
            when (position) {
                0 -> return ListFragment()
                1 -> return ListFragment1()
            }
            return ListFragment()
        }

        override fun getItemCount(): Int {
            return totalCount
        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Inflates tab_custom with no parent, puts the label into its tabTitleText view and
         * returns it as the tab's custom view.
         */
        private fun createTabView(context: Context, tabText: String): View {
            val view: View = LayoutInflater.from(context).inflate(R.layout.tab_custom, null, false)
            val tabTitleText: TextView = view.findViewById(R.id.tabTitleText)
            tabTitleText.text = tabText
            return view
        }
    }
}
