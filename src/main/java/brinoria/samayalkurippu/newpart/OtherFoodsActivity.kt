/*
 * Shows rows of the vilakala_samayal table grouped under pinned category headers, with a mark icon
 * on rows whose id appears in the local mark1 table and a native ad placed in some rows. onCreate
 * has to run in a fixed order: open myDB and create mark1, read the rows through section (which
 * also fills ids and marks), read the headers through header (which also fills counts and images),
 * compute the section start indices and row numbers, then build the sectioned adapter in
 * initControls. The row, header and index queries all sort by ROW_ORDER, so their arrays line up
 * by index. The ad loads asynchronously once the AppLovin SDK has started, and when it arrives the
 * adapter is refreshed so that getView can attach the ad view. Tapping a row stores its position
 * under IDD and opens MainActivityView, and coming back re-reads the marks.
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
import com.facebook.ads.AudienceNetworkAds
import java.util.ArrayList
import java.util.Random
import brinoria.samayalkurippu.DataBaseHelper
import brinoria.samayalkurippu.ListFragment
import brinoria.samayalkurippu.Mainfastfood
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class OtherFoodsActivity : AppCompatActivity() {
    /**
     * One image name per header, filled as a side effect of the header getter.
     */
    private lateinit var mListimg: Array<String?>
    var listview: PinnedSectionListView? = null
    private var mAdapter: ImageAdapter? = null
    private lateinit var mHeaderNames: Array<String?>
    private lateinit var mHeaderNames1: Array<String?>
    /**
     * Row count of each category as a string, index-aligned with mHeaderNames.
     */
    private lateinit var mHeaderCount: Array<String?>
    /**
     * List index at which each section starts; filled by getSectionIndices.
     */
    private lateinit var mHeaderPositions: Array<Int?>
    private var adslay: LinearLayout? = null
    var str: String? = null
    var myDB: SQLiteDatabase? = null
    private var mainCat: String? = null
    /**
     * Holds "1" or "0" per row, depending on whether mark1 has an entry for that row's id.
     */
    lateinit var mListmark: Array<String?>
    /**
     * The 1-based number of each row inside its section, as a string.
     */
    lateinit var mListnum: Array<String?>
    private val sections = ArrayList<SimpleSectionedListAdapter2.Section>()
    var db: DataBaseHelper? = null
    var pos = 1
    var toolbar: Toolbar? = null
    /**
     * The ad currently shown; it stays null until the first load, and it is kept so a later load
     * or onDestroy can destroy it.
     */
    var nativeAd: MaxAd? = null

    var nativeAdView: MaxNativeAdView? = null
    private var adLoader: MaxNativeAdLoader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fastfood)
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val sharedPreference = SharedPreference()
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // The navigation icon goes through the dispatcher, so it reaches the same callback as the
        // system back key.
        toolbar!!.setNavigationOnClickListener {
            this@OtherFoodsActivity.onBackPressedDispatcher.onBackPressed()

        }
        supportActionBar!!.title = "விழாக்கால சமையல்"
        listview = findViewById<View>(R.id.list) as PinnedSectionListView
        adslay = findViewById<View>(R.id.ads_lay) as LinearLayout
        str = sharedPreference.getString(this, "sub_cat1")
        mainCat = sharedPreference.getString(this, "MAIN_CAT")
        db = DataBaseHelper(this)
        // A failed open is retried once, and a second failure is not caught.
        try {
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        // mark1 must exist before section queries it for every row.
        tablescreated()
        mList = section
        // header must run before initControls, because it is also what fills mHeaderCount and
        // mListimg.
        mHeaderNames = header
        mHeaderNames1 = header
        // This call also fills mListnum, which getView reads for every row.
        mHeaderPositions = getSectionIndices(str, mainCat)
        initControls()
        // The ad SDKs are started only when a network is available; otherwise nativeAd stays null
        // and no ad view is ever attached.
        if (Utils.isNetworkAvailable(this)) {

            AudienceNetworkAds.initialize(this);

            var sdk: AppLovinSdk = AppLovinSdk.getInstance(this)
            sdk.mediationProvider = "max"
            // The ad is requested only in the SDK's initialization completion callback.
            AppLovinSdk.initializeSdk(this) {

                loadNativeFullAd(this@OtherFoodsActivity)
            }

        }
    }

    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader

        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            // A newer ad replaces the older one, and the older one is destroyed through the loader
            // first.
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                if (this@OtherFoodsActivity.nativeAd != null) {
                    nativeAdLoader.destroy(this@OtherFoodsActivity.nativeAd)
                }
                this@OtherFoodsActivity.nativeAd = ad
                this@OtherFoodsActivity.nativeAdView = nativeAdView
                // Redrawing the visible rows makes getView call loadAdNativeFullView, which is how
                // the loaded ad reaches the screen.
                mAdapter?.notifyDataSetChanged()
            }

            override fun onNativeAdLoadFailed(adUnitId: String, adError: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : ${adError.code}")
                println("---NativeAd onNativeAdLoadFailed : ${adError.message}")
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })

        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * Builds the template view, whose binder maps the ad's title, body, advertiser, icon, media,
     * options and call-to-action onto ids in native_banner_custom_ad_view.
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

    /**
     * There is only one nativeAdView, and it moves between recycled rows; an Android view can have
     * just one parent, and addView on an attached view throws IllegalStateException, so it is
     * detached from its old parent first.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout?) {
        try {
            nativeAdView?.let {
                if (it.parent is ViewGroup) {
                    (it.parent as ViewGroup).removeAllViews()
                }
            }
            // Until an ad has loaded, the container is left as it is.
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
        mList = section
        mAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // The ad is destroyed through the loader first, and then the loader itself is destroyed.
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        nativeAd = null
        myDB?.close()
        super.onDestroy()
    }

    /**
     * Groups distinct rows by category in order of each category's smallest id; for example, ids
     * 1–3 in A and 4–5 in B give headers [A, B], counts ["3", "2"] and the image name of one row
     * from each group.
     */
    private val header: Array<String?>
        get() {
            val qry = db!!.getQry(
                "select x.id,x.category ,count(x.category),x.image_name  from (select distinct q.id, q.category, q.image_name  from vilakala_samayal q  ) x group by x.category order by min(x.id)"
            )!!
            val strHeader = arrayOfNulls<String>(qry.count)
            mHeaderCount = arrayOfNulls(qry.count)
            mListimg = arrayOfNulls(qry.count)

            if (qry.count != 0) {
                for (i in 0 until qry.count) {
                    qry.moveToPosition(i)
                    strHeader[i] = qry.getString(1)
                    mHeaderCount[i] = qry.getString(2)
                    mListimg[i] = qry.getString(3)
                }
            }
            qry.close()
            return strHeader
        }

    /**
     * Reads all rows in ROW_ORDER, taking the text in column 3 and the id in column 0, and as side
     * effects it fills mList_id and mListmark.
     */
    private val section: Array<String?>
        get() {
            val qry = db!!.getQry("select * from vilakala_samayal$ROW_ORDER")!!
            val result = arrayOfNulls<String>(qry.count)
            mListmark = arrayOfNulls(qry.count)
            mList_id = IntArray(qry.count)
            if (qry.count != 0) {
                for (i in 0 until qry.count) {
                    qry.moveToPosition(i)
                    mList_id[i] = qry.getInt(0)
                    result[i] = qry.getString(3)

                    // One query is run per row, matching mark1.cat_id against the row's id, so the
                    // cost grows with the number of rows.
                    val c = myDB!!.rawQuery(
                        "SELECT * FROM mark1 WHERE cat_id='" + mList_id[i] + "'",
                        null
                    )

                    if (c.count != 0) {
                        mListmark[i] = "1"
                    } else {
                        mListmark[i] = "0"
                    }
                    c.close()
                }
            }
            qry.close()
            return result
        }


    /**
     * Walks the category column in ROW_ORDER and records each index where the value changes; for
     * example, categories A, A, B give section starts [0, 2] and mListnum ["1", "2", "1"].
     */
    private fun getSectionIndices(subCat: String?, mainCat: String?): Array<Int?> {
        val sectionIndices = ArrayList<Int>()
        val qry = db!!.getQry("select category from vilakala_samayal$ROW_ORDER")
        val query = "select  SubCat2 from main_table where SubCat1 = '$subCat' AND Category = '$mainCat' "

        println(query)
        mListnum = arrayOfNulls(qry!!.count)

        if (qry.count != 0) {
            var previousLetter = ""
            var pos = 0
            for (i in 0 until qry.count) {
                qry.moveToPosition(i)

                if (qry.getString(0) != previousLetter) {
                    previousLetter = qry.getString(0)
                    sectionIndices.add(i)
                    pos = 1
                } else {
                    pos += 1
                }
                mListnum[i] = "" + pos

            }
        }
        qry.close()
        val sections = arrayOfNulls<Int>(sectionIndices.size)
        for (i in sectionIndices.indices) {
            sections[i] = sectionIndices[i]
            println(
                sectionIndices.size.toString() + "getSectionIndices == " + sections[i]
            )

        }
        return sections

    }

    private fun initControls() {

        // The start is 0 to 2 and each section first increments it, wrapping 4 back to 1; a start
        // of 2 gives the sections 3, 4, 1, 2 and so on, so the values stay between 1 and 4.
        var pos = Random().nextInt(3)
        mAdapter = ImageAdapter(this)
        sections.clear()

        for (i in mHeaderPositions.indices) {
            if (pos == 4) {
                pos = 1

            } else {
                pos = pos + 1
            }
            sections.add(
                SimpleSectionedListAdapter2.Section(
                    mHeaderPositions[i]!!, mHeaderNames[i]!!, pos, mHeaderCount[i]!!, mListimg[i]!!
                )
            )
        }


        // The wrapper inserts a header row at each section position, and those positions count
        // rows of mAdapter, not rows of the wrapper.
        val sectionedAdapter = velvarix.SimpleSectionedListAdapter2(
            this, mAdapter!!, R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy)

        sectionedAdapter.setSections(*sections.toTypedArray())
        listview!!.adapter = sectionedAdapter
    }

    fun tablescreated() {
        myDB!!.execSQL(
            "CREATE TABLE IF NOT EXISTS mark1 (" +
                    "id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer" +
                    ");"
        )


    }

    private inner class ImageAdapter(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        /**
         * The count comes from the companion's mList, so it follows whatever was last read into
         * it.
         */
        override fun getCount(): Int {
            return mList.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // A recycled row is reused as it is, so every visibility set below must be set on each
            // call to clear the row's previous state.
            var view = convertView
            if (view == null) {
                view =
                    mInflater.inflate(R.layout.list_item2, parent, false)
            }

            val cara_mark: ImageView? = ListFragment.ViewHolder.get(view, R.id.mark_img)
            val layout: RelativeLayout? = Mainfastfood.ViewHolder.get(view, R.id.layout)
            val ads_view: RelativeLayout? = Mainfastfood.ViewHolder.get(view, R.id.adLayoutMain)
            val wordcard_1: LinearLayout? = Mainfastfood.ViewHolder.get(view, R.id.ads_lay)
            val dividerView: View? = Mainfastfood.ViewHolder.get(view, R.id.view)


            val mTextView: TextView? = ListFragment.ViewHolder.get(view, R.id.name)


            val txt_cunt: TextView? = ListFragment.ViewHolder.get(view, R.id.txt_cunt)


            mTextView!!.text = mList!![position]
            txt_cunt!!.text = mListnum!![position]
            Utils.settypeface(this@OtherFoodsActivity, mTextView)


                // The mark icon is hidden only for "0"; any other value shows it.
                if (mListmark!![position] == "0") {

                    cara_mark!!.visibility = View.GONE
                } else {
                    cara_mark!!.visibility = View.VISIBLE
                }


            // position is the index into mList, not the wrapper's position, which also counts
            // header rows.
            layout!!.setOnClickListener { v: View? ->

                val sharedPreference = SharedPreference()
                sharedPreference.putInt(
                    this@OtherFoodsActivity,
                    "IDD",
                    position
                )
                startActivity(
                    Intent(
                        this@OtherFoodsActivity,
                        MainActivityView::class.java
                    )
                )
            }



            // Native ad row at position 2 and then every 12 rows
            if (Utils.isNetworkAvailable(this@OtherFoodsActivity) == true) {

                // The check on the following lines sets visibility again, so the final state
                // depends only on that second check.
                if(position == 2){
                    ads_view!!.visibility = View.VISIBLE
                    dividerView!!.visibility = View.VISIBLE
                    loadAdNativeFullView(wordcard_1)
                }
                else {
                    ads_view!!.visibility = View.GONE
                    dividerView!!.visibility = View.GONE
                }
                // The ad shows where (position - 2) is a multiple of 12; for example, 2 and 14
                // pass, while 3 gives 1 and is hidden, and positions 0 and 1 give -2 and -1 and
                // are hidden.
                if ((position - 2) % 12 == 0) {
                    ads_view!!.visibility = View.VISIBLE
                    dividerView!!.visibility = View.VISIBLE
                    loadAdNativeFullView(wordcard_1)
                } else {
                    ads_view!!.visibility = View.GONE
                    dividerView!!.visibility = View.GONE
                }
            }

            return view!!
        }
    }

    // Caches child view lookups in a SparseArray stored as the view's tag
    object ViewHolder {
        /**
         * On the first call for a view it stores a SparseArray as the view's tag, and later calls
         * for the same id return the cached child without calling findViewById; the cast to T is
         * unchecked.
         */
        fun <T : View?> get(view: View?, id: Int): T {
            var viewHolder = view?.tag as? SparseArray<View>
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view?.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                childView = view!!.findViewById<View>(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    /**
     * The callback is created enabled, so back always finishes this activity.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {

            finish()
        }

    }

    companion object {
        // Rows come grouped, each group at its smallest id, as the headers are ordered, so the row
        // and section queries pair with the headers by index.
        private const val ROW_ORDER =
            " order by (select min(q.id) from vilakala_samayal q where q.category = vilakala_samayal.category), id"
        /**
         * Kept in the companion, so the data outlives this activity instance and can be reached as
         * OtherFoodsActivity.mList; each new instance or restart replaces it.
         */
        var mList: Array<String?> = arrayOf()
        var mList_id = IntArray(0)

    }
}
