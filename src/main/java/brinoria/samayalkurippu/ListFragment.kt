/*
 * Shows the rows of one category and sub-category (read from shared preferences) as a list with a
 * pinned header for each SubCat2 group, marking rows whose id appears in a local mark table.
 * onCreateView opens the mark database and fills index-aligned arrays: row names, marks and ids,
 * header names, counts and images, section start positions, and per-row numbers. It fills them
 * either for every group or for the groups saved by the filter. initControls then wraps
 * ImageAdapter in a SimpleSectionedListAdapter2 built from those arrays. The floating button opens
 * a filter dialog that rebuilds the same arrays through the variants ending in 1. The query
 * methods fill fields as side effects, so they must run before initControls and before the adapter
 * draws.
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

import velvarix.SimpleSectionedListAdapter2
import velvarix.ui.PinnedSectionListView

import fab.FloatingActionButton
import fab.ScrollDirectionListener

import java.util.Random

class ListFragment : Fragment(), FragmentInterface {
    /**
     * db answers the main_table queries, while myDB is a separate database that holds only the
     * mark table.
     */
    var db: DataBaseHelper? = null

    var listview: PinnedSectionListView? = null
    var myDB: SQLiteDatabase? = null
    var adapter: FilterAdapter? = null
    /**
     * Entry i of mHeaderNames, mHeaderCount, mList_img and mHeaderPositions describes the same
     * group, so these arrays must keep equal lengths. mHeaderNames1 keeps the unfiltered header
     * list for the filter dialog even while mHeaderNames holds only the chosen groups.
     */
    lateinit var mHeaderNames: Array<String?>
    lateinit var mHeaderNames1: Array<String?>
    lateinit var mHeaderPositions: Array<Int?>
    lateinit var mHeaderCount: Array<String?>
    lateinit var mList_img: Array<String?>
    /**
     * mList_num and mList_mark are per row and index-aligned with mList: a row's number within its
     * group, and "1" or "0" for marked or unmarked.
     */
    lateinit var mList_num: Array<String?>
    lateinit var mList_mark: Array<String?>
    var pos = 1
    var str: String?=null
    var str1: String?=null
    /**
     * The OR clause built by the filter dialog, kept so a filtered list can be queried again on
     * resume or on a new view.
     */
    var sel_where: String?=null
    private val sections = ArrayList<SimpleSectionedListAdapter2.Section>()
    private var mAdapter: ImageAdapter?=null
    var sharedPreference=SharedPreference()
    /**
     * Non-zero while a filter is applied. Being a field, it survives a view rebuilt on the same
     * fragment instance, so onCreateView then restores the filtered list.
     */
    var filter_click = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.activity_list, container, false)
        val sharedPre = SharedPreference()
        listview = rootView.findViewById<View>(R.id.list) as PinnedSectionListView
        val mFABButton = rootView.findViewById<View>(R.id.fab) as FloatingActionButton
        str = sharedPre.getString(requireContext(),"sub_cat1");
        str1 = sharedPre.getString(requireContext(),"MAIN_CAT");

        db = DataBaseHelper(requireContext())

        try
        {
            // Mode 0 opens the database as private to the app.
            myDB = requireActivity().openOrCreateDatabase("myDB", 0, null)
        }
        catch (e: SQLiteException) {
            println("SQLiteLockedException: $e")
            myDB?.close()
            myDB = requireActivity().openOrCreateDatabase("myDB", 0, null)
        }

        // The mark table must exist before getSection or getSection1 query it.
        tablescreated()
        if (filter_click != 0) {
            // The saved value is the group names joined by ">", so "Soup>Rice>" splits into
            // ["Soup", "Rice"], and dropLastWhile removes the empty piece after the last ">".
            val temp: Array<String?> = sharedPre.getString(requireContext(),"filter_val")!!.split(">".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            mHeaderNames = temp
            mHeaderCount = arrayOfNulls(mHeaderNames.size)
            mList_img = arrayOfNulls(mHeaderNames.size)
            for (i in mHeaderNames.indices) {
                val cur = db!!.getQry("select image_name from main_table where SubCat1 = '$str' AND Category = '$str1' AND  SubCat2 = '" + mHeaderNames[i] + "' and not Explanation='-'")

                println("select image_name from main_table where SubCat2 = '" + mHeaderNames[i] + "' ")
                // In the filtered case, a group's count is the number of matching rows and its
                // image is taken from the first of them.
                cur!!.moveToFirst()
                mHeaderCount[i] = "" + cur.count
                mList_img[i] = "" + cur.getString(0)
                cur.close()

            }

            // Positions and rows come from the same clause and ordering, so section starts line up
            // with row indices.
            mHeaderPositions = getSectionIndices1(str, str1, sel_where)

            mList = getSection1(str, str1, sel_where)

            initControls()

        } else {
            // getHeader also fills mHeaderCount, mList_img and checkBoxState. The second call
            // gives mHeaderNames1 its own array.
            mList = getSection(str, str1)
            mHeaderNames = getHeader(str, str1)
            mHeaderNames1=getHeader(str, str1)
            mHeaderPositions = getSectionIndices(str, str1)

            initControls()

        }

        // Both listeners are empty, so only the button's own reaction to list scrolling applies.
        mFABButton.attachToListView(listview!!, object : ScrollDirectionListener {
            override fun onScrollDown() {
            }

            override fun onScrollUp() {
            }
        }, object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        // The dialog always offers the unfiltered header list, not the currently shown groups.
        mFABButton.setOnClickListener {
            filter_fun(mHeaderNames1);
        }

        return rootView
    }

    // Set when the screen is left, so the marks are read again only on a return (onCreateView
    // has just read them on a first start).
    private var stopped = false

    override fun onResume() {
        super.onResume()
        if (!stopped) return
        // Marks may have changed on the recipe page; they are read again for the rows shown.
        mList = if (filter_click != 0) getSection1(str, str1, sel_where) else getSection(str, str1)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The handle is reopened in the next onCreateView.
        myDB?.close()
    }

    /**
     * Returns the SubCat3 names in ROW_ORDER. As side effects it fills mList_id with each row's id
     * and mList_mark with whether that id has a row in the mark table.
     */
    private fun getSection(str: String?, str1: String?): Array<String?> {

        val cur = db!!.getQry("select id,SubCat3,image_name from main_table where SubCat1 = '$str' AND Category = '$str1' and not Explanation='-'$ROW_ORDER")

        val section = arrayOfNulls<String>(cur!!.count)
        mList_mark = arrayOfNulls(cur.count)
        mList_id = IntArray(cur.count)
        if (cur.count != 0) {
            for (i in 0 until cur.count) {
                cur.moveToPosition(i)
                mList_id!![i] = cur.getInt(0)
                section[i] = cur.getString(1)
                // This runs one mark lookup per row, so its cost grows with the row count.
                val cursor = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='"+mList_id!![i]+"'", null)
                if (cursor.count != 0){
                    mList_mark[i] = "1";
                }else{
                    mList_mark[i] = "0";
                }
                cursor.close()
            }
        }
        cur.close()

        return section
    }

    /**
     * Besides the header names, this resizes mHeaderCount, mList_img and checkBoxState to the
     * number of groups, overwriting the filtered arrays.
     */
    private fun getHeader(str: String?, str1: String?): Array<String?> {

        // One header per SubCat2, ordered by its smallest id, with the number of distinct SubCat3 values and an
        // image for that group.
        val cur = db!!.getQry("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q   where SubCat1 = '$str' AND Category = '$str1' and not Explanation='-' ) x group by x.SubCat2 order by min(x.id)")
        println("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q   where SubCat1 = '$str' AND Category = '$str1' and not Explanation='-' ) x group by x.SubCat2 order by min(x.id)")

        val header = arrayOfNulls<String>(cur!!.count)
        mHeaderCount = arrayOfNulls(cur.count)
        mList_img = arrayOfNulls(cur.count)
        checkBoxState = BooleanArray(cur.count)
        if (cur.count != 0) {
            for (i in 0 until cur.count) {
                cur.moveToPosition(i)
                header[i] = cur.getString(1)

                mHeaderCount[i] = cur.getString(2)
                mList_img[i] = cur.getString(3)

            }
        }
        cur.close()
        return header
    }

    /**
     * The SubCat2 column is walked in row order, and each index where the value changes is
     * recorded. For values A, A, B the sections are [0, 2] and mList_num is ["1", "2", "1"], each
     * row numbered from 1 within its group.
     */
    private fun getSectionIndices(str: String?, str1: String?): Array<Int?> {

        val sectionIndices = ArrayList<Int>()

        var cur = db!!.getQry("select  SubCat2 from main_table where SubCat1 = '$str' AND Category = '$str1' and not Explanation='-'$ROW_ORDER")

        println("select  SubCat2 from main_table where SubCat1 = '$str' AND Category = '$str1' and not Explanation='-'")

        mList_num = arrayOfNulls(cur!!.count)

        if (cur.count != 0) {
            var lastFirstChar = ""

            var COUNT = 0
            for (i in 0 until cur.count) {
                cur.moveToPosition(i)
                if (cur.getString(0) != lastFirstChar) {
                    lastFirstChar = cur.getString(0)
                    sectionIndices.add(i)
                    COUNT = 1

                } else {
                    COUNT++
                }
                mList_num[i] = "" + COUNT
            }
        }

        cur.close()
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (i in sectionIndices.indices) {
            sections[i] = sectionIndices[i]
            println(sectionIndices.size.toString() + "getSectionIndices == " + sections[i])
        }
        return sections
    }

    private fun initControls() {
        // This local pos shadows the field. Starting from 0, 1 or 2, it is increased before use
        // and wraps after 4, so starting from 2 the sections get 3, 4, 1, 2 and so on.
        var pos = Random().nextInt(3)
        mAdapter = ImageAdapter(requireContext())
        sections.clear()

        for (i in mHeaderPositions.indices) {
            if (pos == 4) {
                pos = 1
            } else {
                pos++
            }
            // Each section gets its start row, name, cycling value, count and image. The !! checks
            // need every header array filled for index i.
            sections.add(SimpleSectionedListAdapter2.Section(mHeaderPositions[i]!!, mHeaderNames[i]!!,pos,mHeaderCount[i]!!,mList_img[i]!!))
        }

        val mSectionedAdapter = SimpleSectionedListAdapter2(
            requireContext(),
            mAdapter!!,
            R.layout.list_item_header1,
            R.id.name,
            R.id.image,
            R.id.layy
        )

        mSectionedAdapter.setSections(*sections.toTypedArray())
        listview!!.adapter = mSectionedAdapter

        // The row adapter is refreshed once more 1.5 seconds later on the calling thread's looper.
        // An exception there is printed, not thrown.
        val handler = Handler(Looper.myLooper()!!)
        handler.postDelayed({
            try {
                mAdapter!!.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1500)
    }

    /**
     * Draws the rows from the companion's mList and the fields mList_num and mList_mark. The
     * sectioned adapter inserts the headers around these rows.
     */
    internal inner class ImageAdapter(c: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater = c.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        override fun getCount(): Int {
            return mList!!.size
        }

        /**
         * No item object is used; clicks and labels are served straight from the arrays by
         * position.
         */
        override fun getItem(position: Int): Int? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item2, parent, false)
            }

            // Child views come from the tag cache in ViewHolder, so a recycled row skips
            // findViewById.
            val mimg = ViewHolder.get<ImageView>(convertView!!, R.id.mark_img)!!

            val adms= Mainfastfood.ViewHolder.get<RelativeLayout>(convertView, R.id.adLayoutMain)!!

            val txt = ViewHolder.get<TextView>(convertView, R.id.name)!!

            val txtcu = ViewHolder.get<TextView>(convertView, R.id.txt_cunt)!!


            txt.text = mList!![position]

            txtcu.text = mList_num[position]

            Utils.settypeface(requireContext(), txt)

            val layout=ViewHolder.get<RelativeLayout>(convertView, R.id.layout)!!
            val layfull=ViewHolder.get<LinearLayout>(convertView, R.id.ads_lay)!!

            val view = ViewHolder.get<View>(convertView, R.id.view)!!

            // Any value other than "0", including null, shows the mark image.
            if (mList_mark[position]=="0"){
                mimg.visibility=View.GONE
            }else{
                mimg.visibility=View.VISIBLE
            }
            layout.setOnClickListener {
                // The row index stored under "IDD" matches indices in mList and mList_id, which
                // are public companion arrays.
                sharedPreference.putInt(requireContext(), "IDD", position)
                requireActivity().startActivity(Intent(activity, MainActivityFrag1::class.java))
            }

            if (Utils.isNetworkAvailable(requireContext())) {
                // The second check below decides the final visibility on its own. Position 2
                // passes it too, because (2 - 2) % 12 == 0, so the block rows are 2, 14, 26 and so
                // on. With no network, the visibilities are left as they were.
                if (position == 2) {
                    view.visibility=View.VISIBLE
                    adms.visibility=View.VISIBLE
                    CatActivity.loadAdNativeFullView(layfull)
                }else{
                    view.visibility=View.GONE
                    adms.visibility=View.GONE
                }
                if ((position - 2) % 12 == 0 ) {
                    view.visibility=View.VISIBLE
                    adms.visibility=View.VISIBLE
                    CatActivity.loadAdNativeFullView(layfull)
                }else{
                    view.visibility=View.GONE
                    adms.visibility=View.GONE
                }
            }
            return convertView
        }
    }

    /**
     * Caches child views in a SparseArray stored as the row's tag. The first lookup for an id
     * calls findViewById, and later ones return the cached view.
     */
    object ViewHolder {
        @JvmStatic
        fun <T : View> get(view: View?, id: Int): T? {
            // A tag that is missing or not a SparseArray is replaced by a new cache.
            var viewHolder = view?.tag as? SparseArray<View>
            if(viewHolder == null) {
                viewHolder = SparseArray()
                view?.tag = viewHolder
            }
            var childView = viewHolder.get(id)
            if(childView == null) {
                childView = view!!.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T?
        }
    }

    /**
     * IF NOT EXISTS lets this run on every view creation and leaves an existing table and its
     * marks untouched.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }
    /**
     * Shows a full-screen dialog of group names to choose from. Submitting rebuilds the list
     * either for the chosen groups or, with no usable selection, for all of them.
     */
    fun filter_fun(str_list: Array<String?>) {

        val filterDia = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        filterDia.setContentView(R.layout.filter_lay)
        val listView = filterDia.findViewById<View>(R.id.list) as ListView
        val st_btn = filterDia.findViewById<View>(R.id.submitbtn) as LinearLayout
        val tit_txt = filterDia.findViewById<View>(R.id.tit_txt) as Button
        tit_txt!!.text = "Filter by category"
        adapter = FilterAdapter(requireActivity(), str_list)
        listView.adapter = adapter
        st_btn.setOnClickListener(object : View.OnClickListener {
            var where: String? = null


            override fun onClick(v: View) {

                // A checked text longer than two characters counts as a selection. Anything
                // shorter clears the filter.
                if (adapter!!.getChkTxt()!!.length>2) {
                    filter_click=1
                    sharedPreference.putString(requireContext(),"filter_val",adapter!!.getChkTxt())


                    // The same ">"-separated format is split as on view creation, so the stored
                    // value and the live state agree.
                    val temp: Array<String?> = adapter!!.getChkTxt()!!.split(">".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    mHeaderNames = temp
                    mHeaderCount = arrayOfNulls(mHeaderNames.size)
                    mList_img = arrayOfNulls(mHeaderNames.size)
                    for (i in mHeaderNames.indices) {
                        // starts from null, so the clause reads "null or SubCat2=..." which SQL treats as false
                        where = where + " or  SubCat2='" + mHeaderNames[i]+"'"
                        println("catstr == $str1")
                        println("SubCat1 == $str")
                        val cur = db!!.getQry("select image_name from main_table where SubCat1 = '$str' AND Category = '$str1' AND  SubCat2 = '" + mHeaderNames[i] + "' and not Explanation='-'")

                        println("select image_name from main_table where SubCat2 = '" + mHeaderNames[i] + "' ")
                        cur!!.moveToFirst()
                        mHeaderCount[i] = "" + cur.count
                        mList_img[i] = "" + cur.getString(0)
                        cur.close()

                    }
                    // The clause is saved so that onCreateView and onResume can rebuild the same
                    // filtered rows.
                    sel_where= where

                    // Positions are computed before rows so that mList_num matches the filtered
                    // row order when initControls runs.
                    mHeaderPositions = getSectionIndices1(str, str1, where)
                    mList = getSection1(str, str1, where)
                    println("mlist == $mList")
                    initControls()

                   filterDia.dismiss()

                } else {
                    // This path resets to the full list exactly as the first view creation does,
                    // including a fresh mHeaderNames1.
                    filter_click=0
                    mList = getSection(str, str1)
                    mHeaderNames = getHeader(str, str1)
                    mHeaderNames1=getHeader(str, str1)
                    mHeaderPositions = getSectionIndices(str, str1)
                    initControls()

                   filterDia.dismiss()
                }
            }

        })
        filterDia.show()
    }
    /**
     * Works like getSection, with str2 added as a parenthesised extra condition so its ORs do not
     * escape the AND chain.
     */
    private fun getSection1(str: String?, str1: String?, str2: String?): Array<String?> {

        val cur = db!!.getQry("select id,SubCat3,image_name from main_table where SubCat1 = '$str' AND Category = '$str1' AND ($str2) and not Explanation='-'$ROW_ORDER")
        println("SECTION   select id,SubCat3,image_name from main_table where SubCat1 = '$str' AND Category = '$str1' AND ($str2) and not Explanation='-'")

        val section = arrayOfNulls<String>(cur!!.count)
        mList_mark = arrayOfNulls(cur.count)
        mList_id = IntArray(cur.count)
        if (cur.count != 0) {
            for (i in 0 until cur.count) {
                cur.moveToPosition(i)
                mList_id!![i] = cur.getInt(0)
                section[i] = cur.getString(1)
                val cursor = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='"+mList_id!![i]+"'", null)
                if (cursor.count != 0){
                    mList_mark[i] = "1"
                }else{
                    mList_mark[i] = "0"
                }
                cursor.close()
            }
        }
        cur.close()
        return section
    }
    /**
     * Works like getSectionIndices, restricted by the same clause as getSection1 so section starts
     * index into that method's rows.
     */
    private fun getSectionIndices1(str: String?, str1: String?, parms: String?): Array<Int?> {

        val sectionIndices = ArrayList<Int>()

       val cur = db!!.getQry("select  SubCat2 from main_table where SubCat1 = '$str' AND Category = '$str1' AND ($parms) and not Explanation='-'$ROW_ORDER")
        println( "SECTION   select  SubCat2 from main_table where SubCat1 = '$str' AND Category = '$str1' AND ($parms) and not Explanation='-'")

        mList_num = arrayOfNulls(cur!!.count)


        if (cur.count != 0) {
            var lastFirstChar = ""
            var COUNT = 0
            for (i in 0 until cur.count) {
                cur.moveToPosition(i)
                if (cur.getString(0) != lastFirstChar) {
                    lastFirstChar = cur.getString(0)
                    sectionIndices.add(i)
                    COUNT = 1

                } else {
                    COUNT++
                }
                mList_num[i] = "" + COUNT

            }
        }
        cur.close()
        var i = 0
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        while (i < sectionIndices.size) {
            sections[i] = sectionIndices[i]
            println(sectionIndices.size.toString() + "getSectionIndices == " + sections[i])
            i++
        }
        return sections
    }

    companion object {
        // Rows come grouped, each group at its smallest id, as the headers are ordered, so the row
        // and section queries pair with the headers by index.
        private const val ROW_ORDER =
            " order by (select min(q.id) from main_table q where q.SubCat1 = main_table.SubCat1 AND q.Category = main_table.Category AND q.SubCat2 = main_table.SubCat2 and not q.Explanation='-'), id"
        /**
         * These arrays are shared by every instance of the fragment and stay filled after a view
         * is destroyed.
         */
        var mList: Array<String?>? =  arrayOfNulls<String>(0)
        var checkBoxState: BooleanArray? =  BooleanArray(0)
        var mList_id: IntArray? =  IntArray(0)

    }
    /**
     * Needs initControls to have run, since mAdapter is dereferenced without a check.
     */
    override fun fragmentBecameVisible() {
        mAdapter!!.notifyDataSetChanged()
    }
}
