/*
 * Shows the recipes of one sub-category and category, both read from preferences, as a list with a
 * pinned section per distinct flag and a mark icon on recipes that have a row in the local mark
 * table. onCreateView opens both databases, fills the row arrays and the header name, count and
 * position arrays, then calls initControls, which wraps ImageAdapter in
 * SimpleSectionedListAdapter1. Section starts are indexes into mList, so every query must use the
 * same where clause and order by flag. The filter dialog sets filterclick and selwhere, then
 * detaches and reattaches the fragment so onCreateView runs again. After a stop, onResume reloads
 * only the row and mark arrays.
 */
package brinoria.samayalkurippu

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import velvarix.SimpleSectionedListAdapter1
import velvarix.ui.PinnedSectionListView
import de.hdodenhof.circleimageview.CircleImageView
import fab.FloatingActionButton
import fab.ScrollDirectionListener
import java.util.Random

class ListFragment1 : Fragment(), FragmentInterface {
    /**
     * Row adapter, created anew by each initControls; it must exist before fragmentBecameVisible
     * or onResume use it, since it is lateinit.
     */
    private lateinit var mAdapter: ImageAdapter
    /**
     * Zero builds the full list; any other value makes onCreateView build sections from the saved
     * names in "filter_val1" and from selwhere. Only the filter dialog's submit handler sets it.
     */
    var filterclick: Int = 0
    /**
     * Local database "myDB" that holds the mark table; it is closed and opened again on every
     * onCreateView.
     */
    var myDB: SQLiteDatabase? = null
    var pos: Int = 1
    /**
     * Index into mList where each section begins, one entry per header.
     */
    lateinit var mHeaderPositions: Array<Int?>
    var str: String? = null
    var str1: String? = null
    /**
     * Row count text for each section, parallel to mHeaderNames.
     */
    lateinit var mHeaderCount: Array<String?>
    lateinit var mHeaderNames: Array<String?>
    /**
     * Headers of the unfiltered list. Only the unfiltered branch fills them, so the filter dialog
     * still lists every type and maps checkBoxState indexes to names while a filter is on.
     */
    lateinit var mHeaderNames1: Array<String?>
    /**
     * Holds "1" where the row's recipe id has a mark row and "0" where it has none, parallel to
     * mList.
     */
    lateinit var mListmark: Array<String?>
    lateinit var mListimg: Array<String?>
    /**
     * OR-joined flag conditions from the filter dialog, placed inside parentheses in the filtered
     * queries.
     */
    var selwhere: String? = null

    var db: DataBaseHelper? = null
    private val sections = ArrayList<SimpleSectionedListAdapter1.Section>()
    var listview: PinnedSectionListView? = null
    var sharedPreference: SharedPreference = SharedPreference()

    /**
     * Redraws rows from the current arrays without running any query.
     */
    override fun fragmentBecameVisible() {
        mAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.activity_list, container, false)
        val preference = SharedPreference()


        listview = root.findViewById(R.id.list)
        val fab = root.findViewById<FloatingActionButton>(R.id.fab)


        str = preference.getString(requireContext(), "sub_cat1")
        str1 = preference.getString(requireContext(), "MAIN_CAT")
        db = DataBaseHelper(requireContext())
        // Releases a connection left by an earlier view of this same instance, as after the
        // filter's detach and attach.
        myDB?.close()
        // If the first open throws SQLiteException, the same open is tried once more; a second
        // failure is not caught.
        try {
            myDB = requireActivity().openOrCreateDatabase("myDB", SQLiteDatabase.OPEN_READWRITE, null)
        } catch (e: SQLiteException) {
            myDB = requireActivity().openOrCreateDatabase("myDB", SQLiteDatabase.OPEN_READWRITE, null)
        }
        // The mark table must exist before getSection or getSection1 query it.
        tablescreated()
        if (filterclick != 0) {

            // Names are saved joined by ">" with a trailing separator, so "A>B>" splits to "A",
            // "B", and dropLastWhile removes the empty tail.
            val filter_val = preference.getString(requireContext(), "filter_val1")!!
            val str_filter = filter_val.split(">".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray<String?>()
            mHeaderNames = str_filter
            mHeaderCount = arrayOfNulls(str_filter.size)
            for (i in mHeaderCount.indices) {

                // One count query per saved name. Names were saved in header order, which is flag
                // order, so counts line up with the section starts from getSectionIndices1.
                val countCursor = db!!.getQry("select count(flag) from main_table where " +
                        "SubCat1 = '$str' AND Category = '$str1' AND NOT Explanation = '-' AND flag = '${Utils.get_recipe_flag(str_filter[i]!!)}' ")!!

                countCursor.moveToFirst()

                mHeaderCount[i] = "" + countCursor.getInt(0)
                countCursor.close()

            }
            // Must use the same selwhere as getSection1 so that the section starts point at the
            // same rows.
            mHeaderPositions = getSectionIndices1(str, str1, selwhere)

            mList = getSection1(str, str1, selwhere)
            initControls()
        } else {
            // getHeader also resets checkBoxState to all false, one entry per header, so earlier
            // dialog choices are cleared.
            mList = getSection(str, str1)
            mHeaderNames1 = getHeader(str, str1)
            mHeaderNames = getHeader(str, str1)
            mHeaderPositions = getSectionIndices(str, str1)
            initControls()

        }

        // The scroll listeners are empty; the button's click is its only action.
        fab.attachToListView(listview!!, object : ScrollDirectionListener {
            override fun onScrollDown() {}

            override fun onScrollUp() {}
        }, object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
        // Passes the unfiltered headers so the dialog always offers every recipe type.
        fab.setOnClickListener { filterfun(mHeaderNames1) }

        return root
    }

    // Set when the screen is left, so the marks are read again only on a return (onCreateView
    // has just read them on a first start).
    private var stopped = false

    override fun onResume() {
        super.onResume()
        if (!stopped) return
        // Marks may have changed on the recipe page; they are read again for the rows shown.
        mList = if (filterclick != 0) getSection1(str, str1, selwhere) else getSection(str, str1)
        // ImageAdapter reads the fields at draw time, so the new arrays show without a new
        // adapter; sections and counts are not rebuilt.
        mAdapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    /**
     * Reads id, SubCat3 and image_name for each matching recipe in flag order; it returns the
     * SubCat3 labels and, as a side effect, replaces mListmark, mList_id and mListimg with arrays
     * of the same length. When there are no rows, every array is empty.
     */
    fun getSection(str: String?, str1: String?): Array<String?> {


        val recipeCursor = db!!.getQry(
            "select id,SubCat3,image_name from main_table where " +
                    "SubCat1 = '$str' AND Category = '$str1' AND NOT Explanation = '-' order by flag"
        )!!

        val section = arrayOfNulls<String>(recipeCursor.count)
        mListmark = arrayOfNulls(recipeCursor.count)
        mList_id = IntArray(recipeCursor.count)
        mListimg = arrayOfNulls(recipeCursor.count)
        if (recipeCursor.count != 0) {
            for (i in 0 until recipeCursor.count) {
                recipeCursor.moveToPosition(i)
                mList_id[i] = recipeCursor.getInt(0)
                section[i] = recipeCursor.getString(1)
                // One mark query per row; a row counts as marked if at least one mark row has its
                // id as cat_id.
                val c = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='" + mList_id[i] + "'", null)
                if (c.count != 0) {
                    mListmark[i] = "1"
                } else {
                    mListmark[i] = "0"
                }
                c.close()
                mListimg[i] = recipeCursor.getString(2)
            }
        }
        recipeCursor.close()
        return section
    }

    /**
     * Groups distinct id and flag pairs by flag, so each count is the number of recipes with that
     * flag. Ordering by flag makes header i match the i-th section start from getSectionIndices;
     * the label is Utils.get_recipe of the flag.
     */
    fun getHeader(str: String?, str1: String?): Array<String?> {

        val headerCursor = db!!.getQry("select  x.id,x.flag, count(x.flag)  from (select distinct  q.id,q.flag  from main_table q  " +
                "where SubCat1 = '$str' AND Category = '$str1' AND NOT Explanation = '-') x group by x.flag order by flag")!!


        val section = arrayOfNulls<String>(headerCursor.count)
        mHeaderCount = arrayOfNulls(headerCursor.count)
        checkBoxState = BooleanArray(headerCursor.count)
        if (headerCursor.count != 0) {
            for (i in 0 until headerCursor.count) {
                headerCursor.moveToPosition(i)
                val v = headerCursor.getString(1)

                section[i] = Utils.get_recipe(v)
                mHeaderCount[i] = headerCursor.getString(2)

            }
        }
        headerCursor.close()
        return section
    }

    /**
     * Walks the flags in the same order as getSection and records each index where the flag
     * changes. For example, flags 1, 1, 2, 2, 2, 3 give 0, 2, 5.
     */
    fun getSectionIndices(str: String?, str1: String?): Array<Int?> {
        val sectionIndices = ArrayList<Int>()
        val flagCursor = db!!.getQry("select  flag from main_table where " +
                "SubCat1 = '$str' AND Category = '$str1' AND NOT Explanation = '-' order by flag")!!

        if (flagCursor.count != 0) {
            var lastFirstChar: String? = ""
            for (i in 0 until flagCursor.count) {
                flagCursor.moveToPosition(i)
                if (flagCursor.getString(0) != lastFirstChar) {
                    lastFirstChar = flagCursor.getString(0)
                    sectionIndices.add(i)
                }
            }
        }
        // Copied into an Array<Int?> to match mHeaderPositions.
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (j in sections.indices) {
            sections[j] = sectionIndices[j]
            println("" + sectionIndices.size + "getSectionIndices == " + sections[j])
        }
        flagCursor.close()
        return sections
    }



    /**
     * Builds one Section per header from the position, name and count at the same index, so
     * mHeaderNames and mHeaderCount need at least as many entries as mHeaderPositions. It then
     * replaces the list's adapter.
     */
    fun initControls() {

        var random = Random()
        // colour starts at 0 to 2 and goes up before each use, wrapping from 4 to 1. For example, a
        // start of 2 gives 3, 4, 1, 2, and so on.
        var colour = random.nextInt(3)
        mAdapter = ImageAdapter(requireContext())
        sections.clear()
        for (i in mHeaderPositions.indices) {
            if (colour != 4) {
                colour++
            } else {
                colour = 1
            }

            sections.add(
                SimpleSectionedListAdapter1.Section(mHeaderPositions[i]!!, mHeaderNames[i]!!, colour, mHeaderCount[i]!!)
            )
        }

        val mSectionedAdapter = SimpleSectionedListAdapter1(
            requireContext(), mAdapter, R.layout.list_item_header, R.id.header
        )
        mSectionedAdapter.setSections(*sections.toTypedArray<SimpleSectionedListAdapter1.Section>())
        listview!!.adapter = mSectionedAdapter
        // Refreshes the rows again 500 ms later on the current looper; any exception is printed,
        // not thrown.
        Handler(Looper.myLooper()!!).postDelayed({
            try {
                mAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 500)
    }


    /**
     * Draws rows from the companion mList and the fragment's image and mark arrays, all indexed by
     * the same row position.
     */
    inner class ImageAdapter(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater

        init {
            mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return mList.size
        }

        /**
         * No item object is returned; the id is just the position.
         */
        override fun getItem(position: Int): Any? {

            return null
        }

        override fun getItemId(position: Int): Long {

            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when given one; ViewHolder then finds the child views through
            // the cache in the row's tag.
            val rowView = convertView ?: mInflater.inflate(R.layout.list_item1, parent, false)
            val layout = ViewHolder.get<RelativeLayout>(rowView, R.id.layout)
            val ad_container = ViewHolder.get<LinearLayout>(rowView, R.id.ads_lay)

            val adbanner = ViewHolder.get<View>(rowView, R.id.view)
            val image = ViewHolder.get<View>(rowView, R.id.image) as CircleImageView
            val img_mark = ViewHolder.get<View>(rowView, R.id.mark_img) as ImageView
            val name = ViewHolder.get<View>(rowView, R.id.name) as TextView

            val adLayoutMain = Mainfastfood.ViewHolder.get<View>(rowView, R.id.adLayoutMain) as RelativeLayout


            name.setText(mList[position])
            Utils.settypeface(requireContext(), name)
            println("mList_img   " + mListimg[position])
            // An image_name of "0" shows the empty photo; any other name is looked up as a
            // drawable in this package.
            if (mListimg[position] == "0") {
                image.setImageResource(R.drawable.empty_photo)
            } else {
                val cfg_icon = requireActivity().resources.getIdentifier(mListimg[position], "drawable", requireActivity().packageName)
                image.setImageResource(cfg_icon)
            }

            // Any value other than "0" shows the mark.
            if (mListmark[position] == "0") {
                img_mark.visibility = View.GONE
            } else {
                img_mark.visibility = View.VISIBLE
            }



            // Stores the row position, not the recipe id, under "IDD", then opens MainActivity2.
            layout.setOnClickListener { v: View ->
                val sharedPreference = SharedPreference()
                sharedPreference.putInt(requireContext(), "IDD", position)
                val intent = Intent(activity, MainActivity2::class.java)
                requireActivity().startActivity(intent)
            }

            // The second test decides the final state. With a network, the ad shows only where
            // (position - 2) % 12 is 0, so at 2, 14, 26 and so on; for position 0, the remainder
            // is -2 in Kotlin, so it stays hidden.
            if (Utils.isNetworkAvailable(requireContext())) {
                if (position == 2) {
                    adbanner.visibility = View.VISIBLE
                    adLayoutMain.visibility = View.VISIBLE

                    CatActivity.loadAdNativeFullView(ad_container)
                } else {
                    adbanner.visibility = View.GONE
                    adLayoutMain.visibility = View.GONE
                }

                if ((position - 2) % 12 == 0) {
                    adbanner.visibility = View.VISIBLE
                    adLayoutMain.visibility = View.VISIBLE
                    CatActivity.loadAdNativeFullView(ad_container)
                } else {
                    adbanner.visibility = View.GONE
                    adLayoutMain.visibility = View.GONE
                }
            }

            return rowView
        }
    }


    /**
     * Keeps a SparseArray of child views in the row's tag, keyed by id, so findViewById runs once
     * per id for each row view. The row's tag must hold nothing else, or the cast fails.
     */
    object ViewHolder {
        fun <T : View?> get(view: View, id: Int): T {
            var viewHolder = view.tag as SparseArray<View?>?
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                childView = view.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    /**
     * cat_id holds the main_table id of each marked recipe.
     */
    fun tablescreated() {
        val cfg_CreateSQL = "CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);"
        myDB!!.execSQL(cfg_CreateSQL)
    }


    /**
     * Opens a full-screen translucent dialog listing str_list through filter_adapter_1. On submit,
     * checkBoxState is read by index into mHeaderNames1.
     */
    private fun filterfun(str_list: Array<String?>) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.filter_lay)
        val list_filter = dialog.findViewById<View>(R.id.list) as ListView
        val submitbtn = dialog.findViewById<View>(R.id.submitbtn) as LinearLayout

        val adapter = filter_adapter_1(requireActivity(), str_list)

        list_filter.adapter = adapter


        val tit_txt = dialog.findViewById<View>(R.id.tit_txt) as Button
        tit_txt.setText("Filter by recipe")
        submitbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Builds the flag condition from the checked recipe types and reloads the list
                val filterValue = StringBuilder()
                val where = StringBuilder()
                for (i in checkBoxState.indices) {
                    if (checkBoxState[i]) {
                        val recipe = mHeaderNames1[i]!!
                        filterValue.append(recipe).append(">")
                        // For example, if indexes 0 and 2 are checked, the result is "flag = 'x'
                        // OR flag = 'z'", with the flags from Utils.get_recipe_flag, and the saved
                        // value is "A>C>".
                        if (where.isNotEmpty()) {
                            where.append(" OR ")
                        }
                        where.append("flag = '").append(Utils.get_recipe_flag(recipe)).append("'")
                    }
                }
                // Checking nothing turns the filter off; the old selwhere and filter_val1 are left
                // in place but unused while filterclick is 0.
                if (where.isEmpty()) {
                    filterclick = 0
                } else {
                    filterclick = 1
                    selwhere = where.toString()
                    sharedPreference.putString(requireContext(), "filter_val1", filterValue.toString())
                }
                dialog.dismiss()
                // Detaching and attaching with commitNow rebuilds the view at once, so
                // onCreateView runs again with the new filterclick.
                parentFragmentManager.beginTransaction().detach(this@ListFragment1).commitNow()
                parentFragmentManager.beginTransaction().attach(this@ListFragment1).commitNow()
            }
        })
        dialog.show()
    }

    /**
     * Matches getSection but adds the flag conditions from str2 in parentheses, so the OR terms
     * cannot join with the surrounding ANDs.
     */
    fun getSection1(str: String?, str1: String?, str2: String?): Array<String?> {


        val recipeCursor = db!!.getQry(
            "select id,SubCat3,image_name from main_table where " +
                    "SubCat1 = '$str' AND NOT Explanation = '-' AND Category = '$str1' AND ($str2)  order by flag"
        )
        println(
            "SECTION   select id,SubCat3,image_name from main_table where " +
                    "SubCat1 = '$str' AND Category = '$str1' AND ($str2)  order by flag"
        )
        recipeCursor!!

        val section = arrayOfNulls<String>(recipeCursor.count)
        mListmark = arrayOfNulls(recipeCursor.count)
        mList_id = IntArray(recipeCursor.count)
        mListimg = arrayOfNulls(recipeCursor.count)
        if (recipeCursor.count != 0) {
            for (i in 0 until recipeCursor.count) {
                recipeCursor.moveToPosition(i)
                mList_id[i] = recipeCursor.getInt(0)
                section[i] = recipeCursor.getString(1)
                val c = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='" + mList_id[i] + "'", null)
                if (c.count != 0) {
                    mListmark[i] = "1"
                } else {
                    mListmark[i] = "0"
                }
                c.close()
                mListimg[i] = recipeCursor.getString(2)
            }
        }
        recipeCursor.close()
        return section
    }

    /**
     * Matches getSectionIndices but adds the flag conditions from str2, as getSection1 does, so
     * the indexes match its rows.
     */
    fun getSectionIndices1(str: String?, str1: String?, str2: String?): Array<Int?> {
        val sectionIndices = ArrayList<Int>()
        val flagCursor = db!!.getQry("select  flag from main_table where " +
                "SubCat1 = '$str' AND NOT Explanation = '-' AND Category = '$str1' AND ($str2) order by flag")
        println("SECTION   select  flag from main_table where " +
                "SubCat1 = '$str' AND Category = '$str1' AND ($str2) order by flag")
        flagCursor!!

        if (flagCursor.count != 0) {
            var lastFirstChar: String? = ""
            for (i in 0 until flagCursor.count) {
                flagCursor.moveToPosition(i)
                if (flagCursor.getString(0) != lastFirstChar) {
                    lastFirstChar = flagCursor.getString(0)
                    sectionIndices.add(i)
                }
            }
        }
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (j in sections.indices) {
            sections[j] = sectionIndices[j]
            println("" + sectionIndices.size + "getSectionIndices == " + sections[j])
        }
        flagCursor.close()
        return sections
    }

    /**
     * These arrays live on the class rather than on an instance, so they outlive a view and are
     * shared by every instance of this fragment.
     */
    companion object {
        var mList = arrayOfNulls<String>(0)
        var mList_id = IntArray(0)
        var checkBoxState = BooleanArray(0)
    }

}
