/*
 * Shows the user's saved recipes as a pinned-section list. It reads bookmark ids from four local
 * tables (mark, mark1, mark2 and mark3) in the private "myDB" database, then looks up each
 * recipe's name, id and image through DataBaseHelper. onCreate opens the database and makes sure
 * the tables exist, and when a network is available it starts the ad SDKs, whose init callback
 * loads one native ad. Each onResume refills the parallel arrays mList, mid, tablename and mimage
 * through getSection, then rebuilds the adapters in initControls. ImageAdapter reads those arrays
 * by row position, saves the tapped row to SharedPreference before opening MainActivity3, and puts
 * the cached native ad into selected rows.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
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

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import velvarix.SimpleSectionedListAdapter3
import velvarix.SimpleSectionedListAdapter3.Section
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

import de.hdodenhof.circleimageview.CircleImageView

import fab.FloatingActionButton

import java.util.Random

class FavActivity : AppCompatActivity() {
    lateinit var listview: PinnedSectionListView
    lateinit var db: DataBaseHelper
    lateinit var myDB: SQLiteDatabase
    private lateinit var noData: TextView
    lateinit var sharedPreference: SharedPreference
    lateinit var toolbar: Toolbar
    /**
     * mHeaderNames, mHeaderPositions and mHeaderimg each hold a single section header; onResume
     * fills slot 0 of each, and initControls reads it.
     */
    private val mHeaderNames: Array<String?> = arrayOfNulls<String>(1)
    private val mHeaderPositions: Array<Int?> = arrayOfNulls<Int>(1)
    private val sections: ArrayList<Section> = ArrayList<Section>()
    private val mHeaderimg: Array<String?> = arrayOfNulls<String>(1)
    /**
     * Holds drawable names and runs parallel to mList, mid and tablename: the same index describes
     * the same row. getSection gives it a new size on every resume.
     */
    private lateinit var mimage: Array<String?>
    private lateinit var mAdapter: ImageAdapter
    /**
     * The native ad view and ad last delivered by the loader, kept so getView can put them into
     * rows later; the rows render them through loadAdNativeFullView.
     */
    var nativeAdView: MaxNativeAdView? = null
    private lateinit var adsLay: LinearLayout
    var nativeAd: MaxAd? = null
    var pos = 1
    private var adLoader: MaxNativeAdLoader? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        sharedPreference = SharedPreference()
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            getSupportActionBar()!!.setTitle("\u0bb5\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bae\u0bbe\u0ba9\u0bb5\u0bc8\u0b95\u0bb3\u0bcd")
            toolbar.setTitle("\u0bb5\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bae\u0bbe\u0ba9\u0bb5\u0bc8\u0b95\u0bb3\u0bcd")
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        }
        db = DataBaseHelper(this@FavActivity)
        try {
            // The database is private to the app and is created on first open; tablescreated below
            // relies on myDB being assigned here.
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }


        // Must run before onResume, because getSection queries these four tables and would fail if
        // they were missing.
        tablescreated()
        listview = findViewById<View>(R.id.list) as PinnedSectionListView
        noData = findViewById<View>(R.id.no_data) as TextView
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.visibility = View.GONE
        adsLay = findViewById(R.id.ads_lay)

        // The ad SDKs start only when a network is present, and the native ad is requested only
        // after the SDK reports that initialization has finished.
        if (Utils.isNetworkAvailable(this@FavActivity)){
            AudienceNetworkAds.initialize(this@FavActivity);
            AppLovinSdk.getInstance(this@FavActivity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this@FavActivity) { configuration: AppLovinSdkConfiguration? ->
                loadNativeFullAd(this@FavActivity)
            }
        }

    }

    /**
     * Keeps the loader in adLoader so that onDestroy can release it. Each successful load replaces
     * the cached ad.
     */
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // The previous ad is destroyed before the new one replaces it, so only one loaded
                // ad is held at a time.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }
                nativeAd = ad
                this@FavActivity.nativeAdView = nativeAdView
                // Rebinding the rows lets any row currently showing an ad slot pick up the new ad
                // view through getView.
                if (!mAdapter.isEmpty) {
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : " + error.code)
                println("---NativeAd onNativeAdLoadFailed : " + error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })
        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * Maps the views of native_banner_custom_ad_view to ad fields through the binder, so the SDK
     * knows where to put the title, body, icon, media and call-to-action.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder =
            MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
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
     * Moves the single shared nativeAdView into the given row container. A view can have only one
     * parent, so it is first detached by clearing its current parent, otherwise addView would
     * throw.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
        println("---NativeAd Error :$nativeAdContainer")
        try {
            if (nativeAdView != null) {
                val parent = nativeAdView!!.parent
                if (parent is ViewGroup) {
                    parent.removeAllViews()
                }
            }
            // With no ad loaded yet, the container is left untouched.
            if (nativeAd != null) {
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(nativeAdView)
                nativeAdContainer.visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            println("---NativeAd Error :" + e.message)
        }
    }

    /**
     * The list is rebuilt on every resume, so bookmarks added or removed on another screen show up
     * when the user returns. getSection must run first, because initControls builds an adapter
     * whose count comes from mList.
     */
    public override fun onResume() {
        super.onResume()
        mList = getSection()
        mHeaderNames[0] = "   tpUg;gkhditfs;"
        mHeaderPositions[0] = 0
        mHeaderimg[0] = "icon_images_4"
        initControls()
    }

    /**
     * The cached ad is destroyed before its loader, and both calls are skipped when no ad was
     * loaded.
     */
    override fun onDestroy() {
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        super.onDestroy()
    }

    /**
     * Returns the recipe names in the order mark, mark1, mark2, mark3. Each table's rows take a
     * block of indexes that starts after the rows of the tables before it. For example, with 3
     * rows in mark and 2 in mark1, mark1's row j=1 goes to index 3+1=4. A slot stays null when its
     * detail query returns no row.
     */
    private fun getSection(): Array<String?> {
        // The listed cat_ids are left out of the mark results, and so they never count toward the
        // list size.
        val c = myDB.rawQuery("SELECT cat_id FROM mark where cat_id not in(1296,1297,1298,1299,1300,1301)", null)
        val c1 = myDB.rawQuery("SELECT cat_id FROM mark1", null)
        val c2 = myDB.rawQuery("SELECT cat_id FROM mark2", null)
        val c3 = myDB.rawQuery("SELECT cat_id FROM mark3", null)
        // The total bookmark count sets the size of all four parallel arrays, so every index that
        // getView uses exists in each of them.
        val `val`=c.count+ c1.count + c2.count + c3.count
        val information = arrayOfNulls<String>(`val`)
        mid = arrayOfNulls(c.count + c1.count + c2.count + c3.count)
        tablename = arrayOfNulls(c.count + c1.count + c2.count + c3.count)
        mimage = arrayOfNulls(c.count + c1.count + c2.count + c3.count)

        if (c.count != 0) {
            toolbar.visibility = View.GONE
            noData.visibility = View.GONE
            for (j in 0 until c.count) {
                c.moveToPosition(j)
                // Only rows from main_table whose Explanation is not '-' are taken. The columns
                // come back as id, name and image_name at positions 0, 1 and 2.
                val detailCursor: Cursor = db.getQry("select id,SubCat3,image_name from main_table where id ='" + c.getInt(0) + "' and not Explanation = '-'")!!
                if (detailCursor.count != 0) {
                    detailCursor.moveToFirst()
                    information[j] = detailCursor.getString(1)
                    mid[j] = detailCursor.getString(0)
                    mimage[j] = detailCursor.getString(2)
                    tablename[j] = "main_table"

                }
                detailCursor.close()
            }
        }

        if (c1.count != 0) {
            toolbar.visibility = View.GONE
            noData.visibility = View.GONE
            for (j in 0 until c1.count) {
                c1.moveToPosition(j)
                val detailCursor: Cursor = db.getQry("select id,subcategory,image_name from vilakala_samayal where id ='" + c1.getInt(0) + "'")!!
                if (detailCursor.moveToFirst()) {
                    information[c.count + j] = detailCursor.getString(1)
                    mid[c.count + j] = detailCursor.getString(0)
                    mimage[c.count + j] = detailCursor.getString(2)
                    tablename[c.count + j] = "vilakala_samayal"
                }
                detailCursor.close()
            }
        }
        if (c2.count != 0) {
            toolbar.visibility = View.GONE
            noData.visibility = View.GONE
            for (j in 0 until c2.count) {
                c2.moveToPosition(j)
                val detailCursor: Cursor = db.getQry("select id,category,image_name from kiramathu_samayal where id ='" + c2.getInt(0) + "'")!!
                if (detailCursor.moveToFirst()) {
                    information[c.count + c1.count + j] = detailCursor.getString(1)
                    mid[c.count + c1.count + j] = detailCursor.getString(0)
                    mimage[c.count + c1.count + j] = detailCursor.getString(2)
                    tablename[c.count + c1.count + j] = "kiramathu_samayal"
                }
                detailCursor.close()
            }
        }
        if (c3.count != 0) {
            toolbar.visibility = View.GONE
            noData.visibility = View.GONE
            for (j in 0 until c3.count) {
                c3.moveToPosition(j)
                val detailCursor: Cursor = db.getQry("select id,category,image_name from ennai_samayal where id ='" + c3.getInt(0) + "'")!!
                if (detailCursor.moveToFirst()) {
                    information[c.count + c1.count + c2.count + j] = detailCursor.getString(1)
                    mid[c.count + c1.count + c2.count + j] = detailCursor.getString(0)
                    mimage[c.count + c1.count + c2.count + j] = detailCursor.getString(2)
                    tablename[c.count + c1.count + c2.count + j] = "ennai_samayal"
                }
                detailCursor.close()
            }
        }
        // The final visibility depends on the bookmark count, not on how many detail lookups
        // succeeded. With zero bookmarks the toolbar and the empty-state text show, and the list
        // is hidden.
        if (`val` != 0) {
            toolbar.visibility = View.GONE
            listview.visibility = View.VISIBLE
            noData.visibility = View.GONE
        } else {
            toolbar.visibility = View.VISIBLE
            listview.visibility = View.GONE
            noData.visibility = View.VISIBLE
        }
        c.close()
        c1.close()
        c2.close()
        c3.close()
        return information
    }
    /**
     * Creates a new ImageAdapter and wraps it in SimpleSectionedListAdapter3 with one section at
     * position 0. The section carries the header text, a random int from 0 to 2 and the header
     * image name. The sections list is cleared first so repeated resumes don't pile up headers.
     */
    private fun initControls() {
        val random = Random()
        var rand = random.nextInt(3)
        mAdapter = ImageAdapter(this@FavActivity)
        sections.clear()
        sections.add(Section(mHeaderPositions[0]!!,  mHeaderNames[0]!!, rand,  mHeaderimg[0]!!))


        val mSectionAdapter =
            SimpleSectionedListAdapter3(
                this,
                mAdapter,
                R.layout.list_item_header1,
                R.id.name,
                R.id.image,
                R.id.layy
            )

        mSectionAdapter.setSections(*sections.toTypedArray())
        listview.adapter = mSectionAdapter
    }


    /**
     * Its row count is the size of mList. getItem returns null, so rows are identified only by
     * their position in the parallel companion arrays.
     */
    private inner class ImageAdapter(context: Context) : BaseAdapter() {
        private val mInflater: LayoutInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int {
            return mList.size
        }
        override fun getItem(pos: Int): Any? {
            return null
        }
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        override fun getView(position: Int, convertViewfav: View?, parent: ViewGroup): View {
            var convertView = convertViewfav
            convertView = convertView ?: mInflater.inflate(R.layout.list_item1, parent, false)
            // ViewHolder caches each child view on the recycled row, so findViewById runs only
            // once for each id in each row view.
            val circleImg = ViewHolder.get<CircleImageView>(convertView, R.id.image)!!
            val markImg = ViewHolder.get<ImageView>(convertView, R.id.mark_img)!!
            val imgLay = ViewHolder.get<RelativeLayout>(convertView, R.id.layout)!!
            val main_adLayout = ViewHolder.get<RelativeLayout>(convertView, R.id.adLayoutMain)!!
            val nativeAdLay = ViewHolder.get<LinearLayout>(convertView, R.id.ads_lay)!!
            val viewAds = ViewHolder.get<View>(convertView, R.id.view)!!
            val nameTxt = ViewHolder.get<TextView>(convertView, R.id.name)!!
            nameTxt.text = mList[position]
            Utils.settypeface(this@FavActivity,nameTxt)
            // getIdentifier returns 0 when no drawable has that name, and a null mimage slot is
            // given 0 directly.
            val imageval = if (mimage[position] != null) resources.getIdentifier(mimage[position], "drawable", packageName) else 0
            println("imageval === $imageval")
            circleImg.setImageResource(imageval)
            markImg.visibility=View.GONE
            // The tapped row's name is stored under "CAT_IDD" and its position under "IDD" before
            // MainActivity3 opens.
            imgLay.setOnClickListener {
                val preference = SharedPreference()
                preference.putString(applicationContext, "CAT_IDD", mList[position])
                preference.putInt(applicationContext, "IDD", position)
                startActivity(Intent(this@FavActivity, MainActivity3::class.java))
            }

            // When online, the second check sets the final ad visibility and may repeat the load.
            // The slot shows at positions 2, 14, 26 and so on, since (position-2)%12 is 0 there.
            // At position 0 it is -2 in Kotlin, so that row shows no slot.
            if(Utils.isNetworkAvailable(this@FavActivity)){
                if (position==2){
                    viewAds.visibility = View.VISIBLE
                    main_adLayout.visibility= View.VISIBLE
                    loadAdNativeFullView(nativeAdLay)
                }else{
                    viewAds.visibility = View.GONE
                    main_adLayout.visibility= View.GONE
                }
                if ((position-2) % 12==0){
                    viewAds.visibility = View.VISIBLE
                    main_adLayout.visibility= View.VISIBLE
                    loadAdNativeFullView(nativeAdLay)
                }else{
                    viewAds.visibility = View.GONE
                    main_adLayout.visibility= View.GONE
                }
            }

            return convertView!!
        }

    }

    /**
     * Stores a SparseArray keyed by view id in the row's tag. Later calls for the same id return
     * the cached child instead of searching the hierarchy again.
     */
    object ViewHolder {
        fun <T : View?> get(view: View?, id: Int): T? {
            // A tag that is not a SparseArray, or no tag at all, is replaced with a new empty
            // cache.
            var viewHolder = view?.tag as? SparseArray<View>
            if (viewHolder == null) {
                viewHolder = SparseArray<View>()
                view!!.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                childView = view!!.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T?
        }
    }
    /**
     * IF NOT EXISTS lets this run on every create without touching existing bookmarks. Each table
     * stores only cat_id values that point into a recipe table.
     */
    fun tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark1 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark2 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark3 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }


    /**
     * These arrays live in the companion, so they last beyond one activity instance and can be
     * read through the class name. They share their indexing with mimage, and getSection reassigns
     * them on each resume.
     */
    companion object {
        lateinit var tablename:Array<String?>
        lateinit var mid:Array<String?>
        lateinit var mList: Array<String?>
    }
}
