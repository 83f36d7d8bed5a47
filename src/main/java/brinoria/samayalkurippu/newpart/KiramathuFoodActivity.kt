/*
 * Shows the rows of the kiramathu_samayal table as a pinned, sectioned list, with one section per
 * distinct title, flags each row that has an entry in the local mark2 table, and opens
 * MainActivityViewkiramam for a tapped row after saving its index under "IDD". onCreate must run
 * tablescreated, then getSection, getHeader and getSectionIndices before initControls, because the
 * adapter and the section list read the arrays those methods fill. All the row reads share
 * ROW_ORDER so that their arrays line up by index. When a network is present, the ad SDKs start
 * and one native ad is loaded; its arrival redraws the list so that certain rows can host it.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import velvarix.SimpleSectionedListAdapter2
import velvarix.ui.PinnedSectionListView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AudienceNetworkAds
import java.util.Random
import brinoria.samayalkurippu.DataBaseHelper
import brinoria.samayalkurippu.ListFragment
import brinoria.samayalkurippu.Mainfastfood
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class KiramathuFoodActivity : AppCompatActivity() {
    var db: DataBaseHelper? = null
    /**
     * mListnum and mListmark are indexed by row position, like mList and mList_id. mListnum holds
     * each row's 1-based number within its section, and mListmark holds "1" or "0".
     */
    lateinit var mListnum: Array<String?>
    lateinit var mListmark: Array<String?>
    /**
     * The header arrays are indexed by section (start row, title, row count and image name), in
     * the order getHeader returns them.
     */
    private lateinit var mHeaderPositions: Array<Int?>
    private lateinit var mHeaderNames: Array<String?>
    private lateinit var mHeaderNames1: Array<String?>
    private lateinit var mHeaderCount: Array<String?>
    private lateinit var mListimg: Array<String?>
    var toolbar: Toolbar? = null
    private val sections = ArrayList<SimpleSectionedListAdapter2.Section>()
    private var adslay: LinearLayout? = null

    var listview: PinnedSectionListView? = null
    private var mAdapter: ImageAdapter? = null
    var str: String? = null
    private var mainCat: String? = null
    var myDB: SQLiteDatabase? = null
    var pos = 1

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fastfood)

        // Back, whether from the system or from the toolbar arrow, reaches onBackPressedCallback,
        // which only finishes the activity.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val sharedPreference = SharedPreference()

        toolbar = this.findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar!!.setNavigationOnClickListener(View.OnClickListener { this@KiramathuFoodActivity.onBackPressedDispatcher.onBackPressed() })
        supportActionBar!!.setTitle("\u0b95\u0bbf\u0bb0\u0bbe\u0bae\u0ba4\u0bcd\u0ba4\u0bc1 \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd")

        listview = this.findViewById(R.id.list)
        adslay = this.findViewById(R.id.ads_lay)

        str = sharedPreference.getString(this, "sub_cat1")
        mainCat = sharedPreference.getString(this, "MAIN_CAT")

        db = DataBaseHelper(this)
        // A failed open is tried once more with the same call; a second failure is not caught and
        // ends onCreate.
        try {
            myDB = this.openOrCreateDatabase("myDB",
                MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            myDB = this.openOrCreateDatabase("myDB",
                MODE_PRIVATE, null)
        }
        // mark2 must exist before getSection queries it once per row.
        tablescreated()
        mList = getSection()
        // getHeader also fills mHeaderCount and mListimg as a side effect.
        mHeaderNames = getHeader()
        mHeaderNames1 = getHeader()
        // Besides the section start rows, this fills mListnum, which the adapter reads for every
        // row.
        mHeaderPositions = getSectionIndices(str, mainCat)

        initControls()

        // Without a connection no ad is requested, so nativeAd stays null.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).mediationProvider = "max"
            // The native ad is requested only from the SDK's initialization callback, after setup
            // completes.
            AppLovinSdk.initializeSdk(
                this
            ) { configuration: AppLovinSdkConfiguration? ->
                loadNativeFullAd(this@KiramathuFoodActivity)
            }
        }
    }

    /**
     * Both are set by the loader callback; a non-null nativeAd tells loadAdNativeFullView that an
     * ad is ready to place.
     */
    var nativeAd: MaxAd? = null
    var nativeAdView: MaxNativeAdView? = null

    private fun loadNativeFullAd(context: Activity) {

        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {

            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Clean up any pre-existing native ad to prevent memory leaks.
                println("---NativeAd onNativeAdLoaded :")

                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }

                // Save ad for cleanup.
                nativeAd = ad

                this@KiramathuFoodActivity.nativeAdView = nativeAdView
                // Redrawing makes getView run again, so the ad rows can pick up the newly loaded
                // view.
                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                // Native ad load failed.
                println("---NativeAd onNativeAdLoadFailed : adUnitId : " + adUnitId)
                println("---NativeAd onNativeAdLoadFailed : " + error.getCode())
                println("---NativeAd onNativeAdLoadFailed : " + error.getMessage())
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                // Native ad clicked.
                println("---NativeAd onNativeAdClicked :")
            }
        })

        // Load a native ad. Optionally, can pass in a custom ad view.
        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * The binder maps each part of the ad onto a view id in native_banner_custom_ad_view; the
     * loader fills this view when the ad arrives.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .setCallToActionButtonId(R.id.cta_button)
            .build()

        return MaxNativeAdView(binder, this)
    }

    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout?) {

        try {
            // An Android view may have only one parent, so the ad view is detached by clearing its
            // current parent. This also removes anything else that parent holds.
            if (nativeAdView != null) {
                val parent = nativeAdView?.parent
                (parent as? ViewGroup)?.removeAllViews()
            }

            // Without a loaded ad, the container is left as it is.
            if (nativeAd != null) {
                nativeAdContainer?.removeAllViews()
                nativeAdContainer?.addView(nativeAdView)
                nativeAdContainer?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            println("---NativeAd Error :" + e.message)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the recipe page, where marks may have changed: they are read again for
        // the rows shown (onCreate has just read them on a first start).
        mList = getSection()
        mAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Closes the database opened in onCreate.
        myDB?.close()
        super.onDestroy()
    }

    /**
     * Reads every kiramathu_samayal row in ROW_ORDER, returns column 2 as the names and fills
     * mList_id from column 0. mListmark gets "1" when mark2 has any row whose cat_id equals that
     * id, else "0". All arrays are sized from the cursor count, so an empty table gives empty
     * arrays and an empty list.
     */
    private fun getSection(): Array<String?> {
        val qry =
            db!!.getQry("select * from kiramathu_samayal$ROW_ORDER")
        val names = arrayOfNulls<String>(qry.getCount())
        mListmark = arrayOfNulls(qry.getCount())
        mList_id = IntArray(qry.getCount())
        if (qry.getCount() != 0) {
            for (i in 0 until qry.getCount()) {
                qry.moveToPosition(i)
                mList_id[i] = qry.getInt(0)
                names[i] = qry.getString(2)
                val markCursor =
                    myDB!!.rawQuery("SELECT * FROM mark2 WHERE cat_id='" + mList_id[i] + "'", null)
                if (markCursor.count != 0) {
                    mListmark[i] = "1"
                } else {
                    mListmark[i] = "0"
                }
                markCursor.close()
            }
        }
        qry.close()

        return names
    }

    private fun getHeader(): Array<String?> {
        // One row per distinct title, ordered by its smallest id, with the number of distinct id, title and
        // image rows under that title.
        val qry = db!!.getQry(
            "select x.id,x.title ,count(x.title),x.image_name  from (" +
                    "select distinct q.id, q.title, q.image_name  from " +
                    "kiramathu_samayal q  ) " +
                    "x group by x.title order by min(x.id)"
        )

        val names = arrayOfNulls<String>(qry.getCount())
        mHeaderCount = arrayOfNulls(qry.getCount())
        mListimg = arrayOfNulls(qry.getCount())
        if (qry.getCount() != 0) {

            for (i in 0 until qry.getCount()) {

                qry.moveToPosition(i)
                // Column 1 is the title, 2 the count and 3 the image name. image_name is a bare
                // column in a grouped query, so SQLite supplies it from one row of the group.
                names[i] = qry.getString(1)
                mHeaderCount[i] = qry.getString(2)
                mListimg[i] = qry.getString(3)
            }
        }
        qry.close()
        return names
    }

    /**
     * Walks the titles in ROW_ORDER and starts a section wherever the title changes from the
     * previous row. For example, ids 1, 2, 3 and 4 with titles A, A, B and A come back ordered 1,
     * 2, 4, 3. That gives sections at rows 0 and 3 and mListnum values 1, 2, 3, 1, matching
     * getHeader's counts of 3 for A and 1 for B. Because ROW_ORDER keeps each title contiguous,
     * every distinct title yields exactly one section.
     */
    private fun getSectionIndices(sub: String?, m: String?): Array<Int?> {

        val sectionIndices = java.util.ArrayList<Int>()
        var lastFirstChar = ""
        var x = 0
        // This reads kiramathu_samayal in getSection()'s order, and mListnum is
        // indexed by the same row positions as mList, so both reads must return rows in the same
        // order.
        val qry = db!!.getQry("select title from kiramathu_samayal$ROW_ORDER")
        val qryA =
            "select  SubCat2 from main_table where SubCat1 = '" + sub + "' AND Category = '" + m + "' "
        println(qryA)
        mListnum = arrayOfNulls(qry.getCount())
        if (qry.getCount() != 0) {

            for (i in 0 until qry.getCount()) {
                qry.moveToPosition(i)
                // A new title starts a new section; the number counts items within the section
                if (qry.getString(0) != lastFirstChar) {
                    lastFirstChar = qry.getString(0)
                    sectionIndices.add(i)
                    x = 1
                } else
                    x = x + 1

                mListnum[i] = "" + x

            }
        }
        qry.close()
        // The start rows are copied into the nullable array type held by mHeaderPositions.
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (i in sections.indices) {
            sections[i] = sectionIndices[i]
            println(sectionIndices.size.toString() + "getSectionIndices == " + sections[i])
        }
        return sections
    }

    private fun initControls() {
        // number starts at 0, 1 or 2, and each section increments it, wrapping from 4 back to 1.
        // Starting at 2, sections get 3, 4, 1, 2, 3, …, so every value passed is between 1 and 4.
        var number = Random().nextInt(3)
        mAdapter = ImageAdapter(this)

        sections.clear()
        for (i in mHeaderPositions.indices) {

            if (number != 4) {
                number = number + 1
            } else
                number = 1

            // Every header array is indexed with the same i, relying on getHeader and
            // getSectionIndices producing the same number of sections in the same order. Any null
            // value makes !! throw.
            sections.add(SimpleSectionedListAdapter2.Section(mHeaderPositions[i]!!, mHeaderNames[i]!!, number, mHeaderCount[i]!!, mListimg[i]!!)
            )
        }
        val mSectionedAdapter: SimpleSectionedListAdapter2
        // The sectioned adapter wraps ImageAdapter's rows and inserts headers built from
        // list_item_header1.
        mSectionedAdapter = SimpleSectionedListAdapter2(this, mAdapter!!,
            R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy)
        mSectionedAdapter.setSections(*sections.toTypedArray())

        listview!!.adapter = mSectionedAdapter
    }

    /**
     * Draws one row per entry of mList, pulling the number, mark and id by the same position from
     * the parallel arrays.
     */
    private inner class ImageAdapter(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater

        override fun getCount(): Int {
            // The count follows mList, which onRestart reassigns before calling
            // notifyDataSetChanged.
            return mList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Recycled rows are reused, so every visibility below is set explicitly rather than
            // assumed from the layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item2, parent, false)
            }
            val mark_img = ListFragment.ViewHolder.get<ImageView>(convertView, R.id.mark_img)
            val layout = Mainfastfood.ViewHolder.get<RelativeLayout>(convertView, R.id.layout)
            val view = Mainfastfood.ViewHolder.get<View>(convertView, R.id.view)
            val adLayoutMain = Mainfastfood.ViewHolder.get<RelativeLayout>(convertView, R.id.adLayoutMain)
            val adsLayout = Mainfastfood.ViewHolder.get<LinearLayout>(convertView, R.id.ads_lay)
            val textView = ListFragment.ViewHolder.get<TextView>(convertView, R.id.name)
            val textView2 = ListFragment.ViewHolder.get<TextView>(convertView, R.id.txt_cunt)
            textView!!.text = mList[position]
            textView2!!.text = mListnum[position]
            Utils.settypeface(this@KiramathuFoodActivity, textView)

            if (mListmark[position] == "0") {
                mark_img!!.visibility = View.GONE
            } else {
                mark_img!!.visibility = View.VISIBLE
            }

            // The stored position is this adapter's row index, which matches the indexes of mList
            // and mList_id.
            layout!!.setOnClickListener {
                val obj = SharedPreference()
                obj.putInt(this@KiramathuFoodActivity, "IDD", position)
                this@KiramathuFoodActivity.startActivity(Intent(this@KiramathuFoodActivity, MainActivityViewkiramam::class.java))
            }

            // The second check decides the final visibility, since it runs after the first. Row 2
            // gives (2-2)%12 = 0, so it shows the ad, as do rows 14 and 26. Row 0 gives -2 in
            // Kotlin, so it shows none. Row 2 passes both checks and places the ad twice. Without
            // a connection, nothing here changes visibility.
            if (Utils.isNetworkAvailable(this@KiramathuFoodActivity)) {
                if (position == 2) {
                    view!!.visibility = View.VISIBLE
                    adLayoutMain!!.visibility = View.VISIBLE
                    loadAdNativeFullView(adsLayout)
                } else {
                    view!!.visibility = View.GONE
                    adLayoutMain!!.visibility = View.GONE
                }
                if ((position - 2) % 12 == 0) {
                    view.visibility = View.VISIBLE
                    adLayoutMain.visibility = View.VISIBLE
                    loadAdNativeFullView(adsLayout)
                } else {
                    view.visibility = View.GONE
                    adLayoutMain.visibility = View.GONE
                }
            }



            return convertView!!
        }

        init {
            mInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    fun tablescreated() {
        // cat_id is compared in getSection against a row's id; any matching row marks that row.
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark2 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }

    // Caches looked-up child views in a SparseArray stored as the view's tag
    object ViewHolder {
        /**
         * Replaces the view's tag when it is not a SparseArray. An id that is not found caches
         * null, so the next call looks it up again.
         */
        fun <T : View?> get(view: View?, id: Int): T {
            var viewHolder = view?.tag as? SparseArray<View?>
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view?.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                childView = view?.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    companion object {
        // Rows come grouped, each group at its smallest id, as the headers are ordered, so the row
        // and section queries pair with the headers by index.
        private const val ROW_ORDER =
            " order by (select min(q.id) from kiramathu_samayal q where q.title = kiramathu_samayal.title), id"
        /**
         * These live in the companion, so they are shared by all instances; each getSection call
         * replaces them whole.
         */
        var mList: Array<String?> = arrayOf()
        var mList_id: IntArray = intArrayOf()
    }

    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finishing closes this screen without further back handling.
                finish()
            }
        }
}
