/*
 * Shows the recipes of one Category and SubCat1, both read from shared preferences, as a list
 * grouped under pinned SubCat2 headers, with a native ad placed into some rows. onCreate opens
 * both databases, then fills the row arrays (getSection), the header arrays (getHeader) and the
 * section start indices (getSectionIndices) before initControls wraps ImageAdapter in a sectioned
 * adapter. That order matters because the adapters read these arrays. A native ad is requested
 * once the ad SDK finishes initializing, and each arrival redraws the list so ad rows can host the
 * ad view.
 */
package brinoria.samayalkurippu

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
import com.facebook.ads.AudienceNetworkAds

import java.util.ArrayList
import java.util.Random

class Mainfastfood : AppCompatActivity() {
    private lateinit var mHeaderNames: Array<String?>
    private lateinit var mHeaderNames1: Array<String?>
    /**
     * Row index where each section starts, in header order; initControls pairs entry i with
     * mHeaderNames[i], mHeaderCount[i] and mListimg[i].
     */
    private lateinit var mHeaderPositions: Array<Int?>
    private var mAdapter: ImageAdapter? = null
    /**
     * Local database holding the mark table; a row there whose cat_id equals a main_table id marks
     * that recipe.
     */
    var myDB: SQLiteDatabase? = null
    /**
     * Source of main_table rows through getQry; it must be set before any of the query methods
     * run.
     */
    var db: DataBaseHelper? = null
    var toolbar: Toolbar? = null
    var listview: PinnedSectionListView? = null
    /**
     * SubCat1 value that filters every main_table query; str1 holds the Category value.
     */
    var str: String? = null
    private var str1: String? = null
    /**
     * Latest loaded ad and its view; both stay null until the first load succeeds, and
     * loadAdNativeFullView adds nothing while nativeAd is null.
     */
    var nativeAd: MaxAd? = null
    var nativeAdView: MaxNativeAdView? = null

    /**
     * Finishes the activity on back; the toolbar's up arrow goes through the same dispatcher, so
     * both end here.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
             finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fastfood)
        val sh = SharedPreference()
        toolbar = findViewById(R.id.toolbar)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar!!.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Throws if MAIN_CAT is not stored, since the value is forced non-null.
        supportActionBar!!.title = CodetoTamilUtil.convertToTamil(0, sh.getString(applicationContext, "MAIN_CAT")!!)

        listview = findViewById(R.id.list)
        adslay = findViewById(R.id.ads_lay)
        str = sh.getString(this, "sub_cat1")
        str1 = sh.getString(this, "MAIN_CAT")

        db = DataBaseHelper(this)
        // If opening throws SQLiteException, the open is tried once more; a second failure
        // propagates out of onCreate.
        myDB = try {
            openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }

        // getSection fills mList, mListmark and mList_id for ImageAdapter, and getHeader fills
        // mHeaderCount and mListimg for initControls, so both must run before initControls.
        mList = getSection(str, str1)
        mHeaderNames = getHeader(str, str1)
        mHeaderNames1 = getHeader(str, str1)
        mHeaderPositions = getSectionIndices(str, str1)
        initControls()

        // The ad SDKs are set up only if the network is up at creation; otherwise no ad is ever
        // requested, and the request waits for initializeSdk's completion callback.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).mediationProvider = "max"
            AppLovinSdk.initializeSdk(this) { loadNativeFullAd(this) }
        }
    }


    private var adslay: LinearLayout? = null
    private var adLoader: MaxNativeAdLoader? = null

    /**
     * The loader is kept in adLoader so onDestroy can release it.
     */
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(loadedNativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // A newer ad replaces the previous one, which is destroyed first so only one is
                // held; the adapter refresh makes ad rows call loadAdNativeFullView with the new
                // view.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }
                nativeAd = ad
                nativeAdView = loadedNativeAdView
                if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
            }

            // Failure is only logged; nativeAd keeps any earlier ad, so rows keep showing it.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : " + adUnitId)
                println("---NativeAd onNativeAdLoadFailed : " + error.code)
                println("---NativeAd onNativeAdLoadFailed : " + error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })
        // The template from createNativeAdView is the view the loaded ad is rendered into.
        nativeAdLoader.loadAd(createNativeAdView())
    }

    private fun createNativeAdView(): MaxNativeAdView {
        // Each id must exist in native_banner_custom_ad_view for the SDK to fill that part of the
        // ad.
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

    /**
     * Moves the single shared ad view into the given row container; with no ad loaded the
     * container is left as it was. Any exception is logged and swallowed, so a failed placement
     * does not break getView.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
        try {

            // The ad view can only have one parent, so detach it from the previous row first
            if (nativeAdView != null) {

                val parent = nativeAdView!!.parent

                if (parent is ViewGroup) {
                    // This empties the whole previous container, not only the ad view.
                    parent.removeAllViews()
                }
            }

            if (nativeAd != null) {
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(nativeAdView)

                nativeAdContainer.visibility = View.VISIBLE
            }

        } catch (me: Exception) {
            println("---NativeAd Error :" + me.message)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onRestart() {
        super.onRestart()
        // Back from the recipe page, where marks may have changed: they are read again for
        // the rows shown (onCreate has just read them on a first start).
        mList = getSection(str, str1)
        // Headers and sections are not rebuilt here, so the row count is expected to be unchanged.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // The held ad is destroyed before the loader itself, then the mark database is closed.
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        myDB?.close()
        super.onDestroy()
    }

    /**
     * Returns recipe names in ROW_ORDER and, at the same index, fills mList_id with main_table ids
     * and mListmark with "1" when the mark table has a row for that id, else "0". For example, ids
     * 7 and 9 with a mark only for 9 give ["0", "1"]. One mark query runs per row; an empty result
     * gives empty arrays.
     */
    private fun getSection(str: String?, str1: String?): Array<String?> {
        val qry = db!!.getQry("select id,SubCat3,image_name from main_table where " + "SubCat1" + " = '" + str + "' AND " + "Category" + " = '" + str1 + "'$ROW_ORDER")
        val names = arrayOfNulls<String>(qry!!.count)
        mListmark = arrayOfNulls(qry.count)
        mList_id = IntArray(qry.count)
        if (qry.count != 0) {
            for (i in 0 until qry.count) {
                qry.moveToPosition(i)
                mList_id!![i] = qry.getInt(0)
                names[i] = qry.getString(1)

                val cursor = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='" + mList_id!![i] + "'", null)
                if (cursor.count != 0) {
                    mListmark[i] = "1"
                } else {
                    mListmark[i] = "0"
                }
                cursor.close()
            }
        }
        qry.close()
        return names
    }

    private fun getHeader(str: String?, str1: String?): Array<String?> {
        // One row per SubCat2 group, ordered by the group's smallest id, which matches the group
        // order ROW_ORDER gives the rows; the count becomes the header's count text and image_name
        // its image.
        val qry = db!!.getQry("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q  " + " where " + "SubCat1" + " = '" + str + "' AND " + "Category" + " = '" + str1 + "') x group by x.SubCat2 order by min(x.id)")
        println("select x.id, x.SubCat2, count(x.SubCat3),x.image_name  from (select distinct q.id, q.SubCat2, q.SubCat3,q.image_name  from main_table q  " + " where " + "SubCat1" + " = '" + str + "' AND " + "Category" + " = '" + str1 + "') x group by x.SubCat2 order by min(x.id)")
        val names = arrayOfNulls<String>(qry!!.count)
        mHeaderCount = arrayOfNulls(qry.count)
        mListimg = arrayOfNulls(qry.count)
        if (qry.count != 0) {
            for (i in 0 until qry.count) {
                qry.moveToPosition(i)
                names[i] = qry.getString(1)
                mHeaderCount[i] = qry.getString(2)
                mListimg[i] = qry.getString(3)
            }
        }
        qry.close()
        return names
    }

    /**
     * Walks the rows in ROW_ORDER, records each index where SubCat2 changes and numbers rows
     * within each group into mListnum. For SubCat2 values A, A, B, B, B it returns [0, 2] and
     * mListnum "1", "2", "1", "2", "3". The result lines up with getHeader's arrays only because
     * both use the same group order.
     */
    private fun getSectionIndices(str: String?, str1: String?): Array<Int?> {
        val sectionIndices = ArrayList<Int>()
        var lastFirstChar = ""
        var j = 0
        val qry = db!!.getQry("select  SubCat2 from main_table where " + "SubCat1" + " = '" + str + "' AND " + "Category" + " = '" + str1 + "'$ROW_ORDER")
        println("select  SubCat2 from main_table where " + "SubCat1" + " = '" + str + "' AND " + "Category" + " = '" + str1 + "' ")
        mListnum = arrayOfNulls(qry!!.count)
        if (qry.count != 0) {
            for (i in 0 until qry.count) {
                qry.moveToPosition(i)

                // A new header starts a new section; rows are numbered from 1 within each section
                if (qry.getString(0) != lastFirstChar) {
                    lastFirstChar = qry.getString(0)
                    j = 1
                    sectionIndices.add(i)

                } else {
                    j++
                }
                mListnum[i] = "" + j
            }
        }
        qry.close()
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (i1 in sections.indices) {
            sections[i1] = sectionIndices[i1]
            println(sectionIndices.size.toString() + "getSectionIndices == " + sections[i1])
        }
        return sections
    }

    /**
     * Cleared in initControls before refilling, so a second call does not duplicate sections.
     */
    private val sections = ArrayList<SimpleSectionedListAdapter2.Section>()

    private fun initControls() {

        var va = 0
        // Start value is 0 to 2; each section first increments it and wraps from 4 back to 1, so
        // values cycle 1 to 4. A start of 2 gives 3, 4, 1, 2, 3 for five sections.
        val rand_int1: Int = Random().nextInt(3)

        va = rand_int1
        mAdapter = ImageAdapter(this)
        sections.clear()
        for (i in mHeaderPositions.indices) {
            if (va != 4) {
                va++
            } else {
                va = 1
            }
            // A null header name, count or image throws here because each is forced non-null.
            sections.add(SimpleSectionedListAdapter2.Section(mHeaderPositions[i]!!, mHeaderNames[i]!!, va, mHeaderCount[i]!!, mListimg[i]!!))
        }

        val mSectionedAdapter = SimpleSectionedListAdapter2(this, mAdapter!!, R.layout.list_item_header1, R.id.name,R.id.image, R.id.layy)
        mSectionedAdapter.setSections(*sections.toTypedArray())
        listview!!.adapter = mSectionedAdapter
    }

    /**
     * Per-row mark flag, "1" or "0", parallel to mList; getView hides the mark icon only for "0".
     */
    lateinit var mListmark: Array<String?>
    /**
     * Per-row number within its section, as text, shown in txt_cunt.
     */
    lateinit var mListnum: Array<String?>
    private lateinit var mListimg: Array<String?>
    private lateinit var mHeaderCount: Array<String?>

    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

    }
    var pos = 1

    /**
     * Supplies the plain recipe rows; the sectioned adapter wraps it and adds the headers, so
     * position here indexes mList and its parallel arrays.
     */
    private inner class ImageAdapter(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            // The row count comes from the shared mList, so onRestart's reload changes what is
            // shown.
            return mList!!.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Rows are recycled; a fresh row is inflated only when none is offered.
            if (convertView == null) convertView = mInflater.inflate(R.layout.list_item2, parent, false)

            val layout: RelativeLayout = ListFragment.ViewHolder.get<RelativeLayout>(convertView, R.id.layout)!!
            val adslay: RelativeLayout = ListFragment.ViewHolder.get<RelativeLayout>(convertView, R.id.adLayoutMain)!!
            val ads_lay: LinearLayout = ListFragment.ViewHolder.get<LinearLayout>(convertView, R.id.ads_lay)!!

            val view: View = ListFragment.ViewHolder.get<View>(convertView, R.id.view)!!
            val mark_img: ImageView? = ListFragment.ViewHolder.get<ImageView>(convertView, R.id.mark_img)

            val name: TextView? = ListFragment.ViewHolder.get<TextView>(convertView, R.id.name)
            val txt_cunt: TextView? = ListFragment.ViewHolder.get<TextView>(convertView, R.id.txt_cunt)

            name!!.text = mList!![position]

            txt_cunt!!.text = mListnum[position]
            Utils.settypeface(this@Mainfastfood, name)

            if (mListmark[position]=="0"){
                mark_img!!.visibility=View.GONE
            }else{
                mark_img!!.visibility=View.VISIBLE
            }


            layout.setOnClickListener {
                val sh = SharedPreference()
                // Only the row index is stored under IDD; the Intent carries no extras.
                sh.putInt(this@Mainfastfood, "IDD", position)
                startActivity(Intent(this@Mainfastfood, MainActivity4::class.java))
            }

            // Native ad slot is shown in the row at position 2 and every 12 rows after it
            if (Utils.isNetworkAvailable(this@Mainfastfood)) {
                // Without network neither check runs, and a recycled row keeps the ad visibility
                // it last had.
                if (position == 2) {
                    view.visibility = View.VISIBLE
                    adslay.visibility = View.VISIBLE
                    loadAdNativeFullView(ads_lay)
                } else {
                    view.visibility = View.GONE
                    adslay.visibility = View.GONE
                }

                // This check runs after the position 2 check and sets the final visibility.
                // Kotlin's % keeps the sign, so position 0 gives -2 and stays hidden, while
                // positions 2, 14 and 26 give 0 and show the ad.
                if ((position - 2) % 12 == 0) {
                    view.visibility = View.VISIBLE
                    adslay.visibility = View.VISIBLE
                    loadAdNativeFullView(ads_lay)
                } else {
                    view.visibility = View.GONE
                    adslay.visibility = View.GONE
                }
            }

            return convertView!!
        }
    }

    /**
     * Caches child view lookups in a SparseArray kept as the row's tag: the first request for an
     * id calls findViewById, later ones read the cache. A tag of any other type is replaced by a
     * new cache.
     */
    internal object ViewHolder {
        @JvmStatic
        fun <T : View> get(view: View?, id: Int): T {
            var viewHolder: SparseArray<View>? = null
            val tag = view?.tag
            if (tag is SparseArray<*>) {
                viewHolder = tag as SparseArray<View>
            }
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view?.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                // Throws when view is null. An id that is not found caches null, so the lookup
                // runs again the next time.
                childView = view!!.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    companion object {
        // Rows come grouped, each group at its smallest id, as the headers are ordered, so the row
        // and section queries pair with the headers by index.
        private const val ROW_ORDER =
            " order by (select min(q.id) from main_table q where q.SubCat1 = main_table.SubCat1 AND q.Category = main_table.Category AND q.SubCat2 = main_table.SubCat2), id"
        /**
         * Row names and main_table ids share indices; as companion fields they outlive the
         * activity and are shared by all instances.
         */
        var mList: Array<String?>? = arrayOf()
        var mList_id: IntArray? = IntArray(0)
    }

}
