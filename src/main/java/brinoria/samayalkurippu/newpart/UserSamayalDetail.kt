/*
 * Shows one user-submitted recipe whose title, category, ingredients, method and up to two image
 * URLs arrive as intent extras, filling text views, a swipeable image pager and a round thumbnail.
 * The share button builds a text message from those fields and lists every app that accepts
 * plain-text sends, then hands the message to the chosen app. The report button opens a dialog
 * whose chosen reason is posted on a worker thread and answered by a toast once a Handler picks up
 * the reply on the main thread. A shared-preference counter decides whether an exit interstitial
 * is loaded, and back press, the confirm dialog and the ad listener together decide when the
 * activity finishes.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import brinoria.samayalkurippu.AdUtils
import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserSamayalDetail : AppCompatActivity() {
    /**
     * Filled by share() before MyAdapter is attached; the adapter and the item click use it with
     * !!, so neither may run before share() assigns it.
     */
    private var shareAppList: List<ResolveInfo>? = null
    lateinit var seimurai: TextView
    lateinit var thevaiyanavai: TextView
    var category: String? = ""
    lateinit var imageview: CircleImageView
    lateinit var sticky: TextView
    lateinit var title_view_page: TextView
    var title: String? = ""
    var ingre: String? = ""
    var expri: String? = ""
    var image1: String? = ""
    var reportlay: RelativeLayout? = null
    var listid: String? = ""
    /**
     * 0 until a radio button in the report dialog is checked, then 1; reportDialogue resets it on
     * every open so an untouched dialog cannot send.
     */
    var clickradio = 0
    /**
     * Written on the main thread just before ReportUser starts its worker thread, which reads it
     * into the request body.
     */
    var reports: String? = null
    /**
     * Written by the report worker thread and read by the handler only after the worker sends its
     * message, so each read sees that request's reply.
     */
    var reporytresult: String = ""
    var sharedPreference: SharedPreference? = null
    var image2: String? = ""
    var interstitialAd: MaxInterstitialAd? = null
    var dialogShow = 0
    /**
     * The value "myrecord" hides the report button, for viewing the user's own entries.
     */
    var record: String? = null
    lateinit var ads_lay: LinearLayout

    override fun onDestroy() {
        // Releases the interstitial before the activity goes away; the safe call covers the
        // offline and skipped-counter cases where none was created.
        interstitialAd?.destroy()
        super.onDestroy()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_samayal_detail)
        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        title_view_page = findViewById(R.id.title_view_page)
        sticky = findViewById(R.id.sticky)
        seimurai = findViewById(R.id.seimurai)
        thevaiyanavai = findViewById(R.id.thevaiyanavai)
        imageview = findViewById(R.id.imageview)

        sharedPreference = SharedPreference()
        ads_lay = findViewById(R.id.ads_lay)
        val ads_layview = findViewById<RelativeLayout>(R.id.ads_layview)
        // Banner and exit ad are both set up only when online; offline, interstitialAd stays null
        // and back press finishes at once.
        if (Utils.isNetworkAvailable(this@UserSamayalDetail)) {
            ads_layview.visibility = View.VISIBLE
            AdUtils.adInitialize(this@UserSamayalDetail, ads_lay, getString(R.string.Banner_cate))
            exitInterstitialAd()
        } else {
            ads_layview.visibility = View.GONE
        }
        clickradio = 0

        val extras = intent.extras

        // extras!! throws if the activity is started without extras; any missing key just yields
        // null and an empty text view.
        title = extras!!.getString("title")
        ingre = extras.getString("ing")
        expri = extras.getString("expri")
        category = extras.getString("category")
        image1 = extras.getString("image1")
        image2 = extras.getString("image2")
        listid = extras.getString("listid")
        record = extras.getString("record")
        println("listid :$listid")

        title_view_page.text = title
        sticky.text = category
        thevaiyanavai.text = ingre
        seimurai.text = expri

        val detail_pager = findViewById<ViewPager>(R.id.list_imageview)
        // The adapter reads image1 and image2 when it builds pages, so it must be attached after
        // the extras above are read.
        detail_pager.adapter = ViewpagerAdapter()
        val indicator = findViewById<CirclePageIndicator>(R.id.indicator)
        indicator.setViewPager(detail_pager)

        // Only an empty string falls back, so image1 "" with image2 "b.jpg" loads b.jpg, while any
        // non-empty image1 is used as is.
        val iamges = if (image1 != "") image1 else image2
        Glide.with(this).load(iamges).centerCrop().placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageview)

        val share = findViewById<Button>(R.id.share_but)
        reportlay = findViewById(R.id.reportlay)
        // The report button is hidden when record is "myrecord" and shown for every other value,
        // null included.
        if (record == "myrecord") {
            reportlay!!.visibility = View.GONE
        } else {
            reportlay!!.visibility = View.VISIBLE
        }

        reportlay!!.setOnClickListener {
            reportDialogue()
        }

        share.setOnClickListener { v: View? ->
            dialogShow = 1
            // Closes the dialog held in Utils, if any, before the share dialog opens.
            if (Utils.dialog != null) {
                Utils.dialog!!.dismiss()
            }
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    interstitialAd!!.destroy()
                }
            }
            // Lays out a header line, the category, the title, an ingredients heading with the
            // ingredients and a method heading with the steps, separated by blank lines; a null
            // field is written as the text "null" by string concatenation.
            val sharingText = ("பயனாளர் சமையல்\n" + "\n"
                    + category + "\n"
                    + "\n"
                    + title
                    + "\n\n"
                    + "தேவையான பொருட்கள்"
                    + "\n"
                    + ingre
                    + "\n\n"
                    + "செய்முறை" + "\n"
                    + expri + "\n")

            share("""
                நித்ரா சமையல் குறிப்புகள் செயலி வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய  
                https://goo.gl/euhGKZ
                $sharingText
                இது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.
                https://goo.gl/euhGKZ
                """.trimIndent())
        }
    }

    /**
     * A ready exit ad routes back press through the confirm dialog; with no ad or one not yet
     * loaded, the activity finishes at once.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    exitAlertfun()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    private fun reportDialogue() {
        // Touches outside do not cancel it, so only the close button or back dismisses it.
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.reportdialogue)
        val window = dialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(false)

        val editDiscussion = dialog.findViewById<AppCompatEditText>(R.id.editDiscussion)
        val close = dialog.findViewById<TextView>(R.id.close)
        val remarks = dialog.findViewById<LinearLayout>(R.id.remarks)
        val send = dialog.findViewById<CardView>(R.id.send)

        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radioGroup)
        clickradio = 0
        radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            clickradio = 1

            // radioButton3 is the free-text option: it reveals the remarks box and asks for the
            // keyboard; any other choice hides the box and clears its text so stale text is never
            // sent.
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(remarks, InputMethodManager.SHOW_IMPLICIT)
            } else {
                remarks.visibility = View.GONE
                editDiscussion.text!!.clear()

                val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                im.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }


        close.setOnClickListener { v: View? -> dialog.dismiss() }


        // Checks in order: an empty free-text box, then no choice at all, each giving a toast and
        // keeping the dialog open; otherwise the reason is taken from the text box or the checked
        // button's label.
        send.setOnClickListener { view: View? ->
            if (remarks.visibility == View.VISIBLE) {
                val commentreplay = editDiscussion.text.toString().trim { it <= ' ' }
                if (commentreplay == "") {
                    Toast.makeText(this@UserSamayalDetail, "தங்களது புகாரை பதிவு செய்யவும்", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            if (clickradio == 0) {
                Toast.makeText(this@UserSamayalDetail, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                // For a fixed reason the checked button's own label becomes the report text,
                // looked up by the checked id.
                reports = if (radioGroup.checkedRadioButtonId == R.id.radioButton3) {
                    editDiscussion.text.toString().trim { it <= ' ' }
                } else {
                    val selectedId = radioGroup.checkedRadioButtonId
                    val radioButton = dialog.findViewById<RadioButton>(selectedId)

                    radioButton.text.toString().trim { it <= ' ' }
                }

                // The dialog is dismissed only when online, so an offline user keeps the chosen
                // reason and can retry.
                if (Utils.isNetworkAvailable(this@UserSamayalDetail)) {
                    dialog.dismiss()
                    ReportUser(resources.getString(R.string.api_url))
                } else {
                    Utils.toast_center(this@UserSamayalDetail, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
        }

        dialog.show()
    }

    /**
     * Creates a Handler on the calling thread, starts a worker that posts the report JSON to
     * reporturl, stores the reply in reporytresult and signals the handler, which reads the first
     * array element's status and toasts only on "insert_sucess".
     */
    private fun ReportUser(reporturl: String) {
        val handler = @SuppressLint("HandlerLeak")
        // Looper.myLooper()!! needs a thread with a looper; this is called from a click listener,
        // so it binds to the main thread.
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    if (applicationContext != null) {
                        if (reporytresult != null) {
                            try {
                                // Any reply that is not a JSON array of objects with a status
                                // field falls into the empty catch and shows nothing.
                                val jsonArray = JSONArray(reporytresult)
                                val jsonObject = jsonArray.getJSONObject(0)
                                val status = jsonArray.getJSONObject(0).getString("status")
                                if (status == "insert_sucess") {
                                    Toast.makeText(this@UserSamayalDetail, "தங்களின் புகார் அனுப்பப்பட்டது", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: JSONException) {
                            }
                        }
                    }
                }
            }
        }

        object : Thread() {
            override fun run() {
                println("listofdetails :$reporturl")
                val serviceClient = HttpHandler()
                val url = reporturl
                val nameValuePairs = JSONObject()
                try {
                    nameValuePairs.put("action", "feedback")
                    // "" + listid turns a null id into the text "null" rather than failing.
                    nameValuePairs.put("postid", "" + listid)
                    nameValuePairs.put("queres", "" + reports)
                    nameValuePairs.put("type", "User_Samayal")
                    nameValuePairs.put("andriodid", "" + Utils.android_id(applicationContext))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                println("result input :$nameValuePairs")
                // A null reply throws on the worker thread, the handler then never gets a message
                // and no toast appears.
                reporytresult = serviceClient.makeServiceCall(url, nameValuePairs)!!
                println("result output :$reporytresult")

                // Sent only after reporytresult is assigned, so handleMessage reads this request's
                // reply.
                handler.sendEmptyMessage(0)
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Shows two pages only when both URLs are non-empty, otherwise one; for example image1 "" and
     * image2 "x" gives one page showing x.
     */
    inner class ViewpagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return if (image2 != "" && image1 != "") {
                2
            } else {
                1
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent and added to the container by hand below, as the pager
            // expects from instantiateItem.
            val item_view = inflater.inflate(R.layout.image_list_seller_1, null)

            val text_zoom = item_view.findViewById<TextView>(R.id.text_zoom)
            val slideimg = item_view.findViewById<ImageView>(R.id.img_zview)

            var sdesc: String? = null
            if (position == 0) {
                sdesc = if (image1 != "") {
                    image1
                } else {
                    image2
                }
            } else {
                sdesc = image2
            }

            Glide.with(this@UserSamayalDetail).load(sdesc).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(slideimg)

            // The zoom hint and tap-to-preview are only wired for a non-empty URL; the full-screen
            // dialog loads the same link into a zoomable view and closes on its back arrow or an
            // outside touch.
            if (sdesc != "") {
                text_zoom.visibility = View.VISIBLE

                val link = sdesc
                slideimg.setOnClickListener {
                    val dialog_view = Dialog(this@UserSamayalDetail, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                    dialog_view.setContentView(R.layout.image_preview)
                    dialog_view.setCanceledOnTouchOutside(true)
                    dialog_view.setCancelable(true)
                    val backarrow = dialog_view.findViewById<ImageView>(R.id.backarrow)
                    val imageview = dialog_view.findViewById<TouchImageView>(R.id.imageview)
                    backarrow.setOnClickListener { v: View? -> dialog_view.dismiss() }

                    Glide.with(this@UserSamayalDetail).load(link).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageview)
                    dialog_view.show()
                }
            }

            container.addView(item_view)
            return item_view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView(any as View)
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // Matches because instantiateItem returns the view it adds as the page key.
            return view === any
        }
    }

    /**
     * Builds the target list, drops the excluded package, attaches MyAdapter and sends the message
     * to the tapped app before closing the dialog.
     */
    private fun share(message: String) {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.share_dialog)
        val list_sms = dialog.findViewById<ListView>(R.id.share_list)

        shareAppList = showAllShareApp()

        // Leave Google Maps out of the share targets
        val listapp = shareAppList!!.toMutableList()
        // After removeAt the next entry shifts into index i, so i-- makes it be checked too; with
        // [a, m, m, b] both m entries go and [a, b] remains.
        var i = 0
        while (i < listapp.size) {
            val packageName = listapp[i].activityInfo.packageName
            if (packageName.contains("com.google.android.apps.maps")) {
                listapp.removeAt(i)
                i--
            }
            i++
        }
        shareAppList = listapp

        if (shareAppList != null) {
            list_sms.adapter = MyAdapter()

            list_sms.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                share_list_things(shareAppList!![position], message)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * One package is reached through ACTION_VIEW with a send URI carrying the message, since the
     * action is reassigned before starting; all others get an explicit ACTION_SEND to the chosen
     * activity with the message as EXTRA_TEXT.
     */
    private fun share_list_things(appInfo: ResolveInfo, message: String) {
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.type = "text/*"
            share.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்" + "\n\n")
            // Uri.encode escapes spaces, newlines and non-ASCII characters so the whole message
            // survives as one query value.
            val uri = Uri.parse("whatsapp://send?text=" + Uri.encode(message))
            share.action = Intent.ACTION_VIEW
            share.data = uri
            share.setPackage("com.whatsapp")
            startActivity(share)
        } else {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்" + "\n\n")
            share.putExtra(Intent.EXTRA_TEXT, message)
            share.setComponent(ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name))
            share.type = "text/*"
            startActivity(share)
        }
    }


    /**
     * Holds the row's views on the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    inner class MyAdapter : BaseAdapter() {
        /**
         * Used to load each target's icon and label.
         */
        var pm: PackageManager = this@UserSamayalDetail.packageManager
        override fun getCount(): Int {
            return shareAppList!!.size
        }

        override fun getItem(arg0: Int): Any {
            return shareAppList!![arg0]
        }

        override fun getItemId(arg0: Int): Long {
            // Ids are not used; the item click reads the position.
            return 0
        }

        override fun getView(index: Int, convertView: View?, viewGroup: ViewGroup): View {
            val viewHolder: ViewHolder
            var convertView = convertView
            // A new row is inflated and tagged with its holder only when none is recycled; a
            // recycled row reuses its holder and just gets new data.
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = LayoutInflater.from(this@UserSamayalDetail).inflate(R.layout.layout_share_app, viewGroup, false)
                viewHolder.ivLogo = convertView.findViewById(R.id.iv_logo)
                viewHolder.tvAppName = convertView.findViewById(R.id.tv_app_name)
                viewHolder.tvPackageName = convertView.findViewById(R.id.tv_app_package_name)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            val info = shareAppList!![index]
            viewHolder.ivLogo!!.setImageDrawable(info.loadIcon(pm))
            viewHolder.tvAppName!!.text = info.loadLabel(pm)
            viewHolder.tvPackageName!!.text = info.activityInfo.packageName
            return convertView
        }
    }

    private fun showAllShareApp(): List<ResolveInfo> {
        val shareAppList = ArrayList<ResolveInfo>()
        val shareIntent = Intent(Intent.ACTION_SEND, null)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareIntent.type = "text/plain"

        // Matches activities that accept ACTION_SEND for text/plain; the extra text does not
        // affect which apps match.
        return packageManager.queryIntentActivities(shareIntent, 0)
    }


//======================================================================
//    ================== Load exit interstitial ad =====================
//======================================================================

    fun exitInterstitialAd() {
        // Each online open of the screen adds 1 to the stored count; when it reads 2 the count
        // resets to 0 and an ad is loaded, so from 0 the opens go 0→1, 1→2, and the third loads an
        // ad.
        if (sharedPreference!!.getInt(this@UserSamayalDetail, "CONTENT_INTERSTITIAL_AD") == 2) {
            sharedPreference!!.putInt(this@UserSamayalDetail, "CONTENT_INTERSTITIAL_AD", 0)
            println("CONTENT_INTERSTITIAL_AD" + sharedPreference!!.getInt(this@UserSamayalDetail, "CONTENT_INTERSTITIAL_AD"))
            interstitialAd = MaxInterstitialAd(resources.getString(R.string.Ins_Cat_Exit), this@UserSamayalDetail)
            interstitialAd!!.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    println("---InterstitialAd onAdLoaded :")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    println("---InterstitialAd onAdDisplayed :")
                    // Closes the loading dialog opened in exitAlertfun just before showAd.
                    AdUtils.loadingDialogdismiss()
                }

                override fun onAdHidden(ad: MaxAd) {
                    println("---InterstitialAd onAdHidden :")
                    // Closing the ad completes the exit the user confirmed.
                    finish()
                }

                override fun onAdClicked(ad: MaxAd) {
                    println("---InterstitialAd onAdClicked :")
                }

                // A failed load leaves the ad not ready, so back press finishes directly.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---InterstitialAd onError : " + error.code)
                    println("---InterstitialAd onError : " + error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    println("---InterstitialAd onAdDisplayFailed :")
                    AdUtils.loadingDialogdismiss()
                    // A failed show still ends the activity, since the user already chose to
                    // leave.
                    finish()
                }
            })
            interstitialAd!!.loadAd()
        } else {
            sharedPreference!!.putInt(this@UserSamayalDetail, "CONTENT_INTERSTITIAL_AD", sharedPreference!!.getInt(this@UserSamayalDetail, "CONTENT_INTERSTITIAL_AD") + 1)
        }
    }

    //======================================================================
    //    ========================= Exit AlertFun ==========================
    //======================================================================
    fun exitAlertfun() {
        // The activity is not finished here: the ad listener finishes it when the ad is hidden or
        // fails to show, and if the ad is no longer ready "yes" just closes the dialog.
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.rate)

        val alertmessage = dialog.findViewById<TextView>(R.id.textView1)
        alertmessage.text = "நீங்கள் வெளியேற விரும்புகிறீர்களா ?"

        val yes = dialog.findViewById<Button>(R.id.button2)
        val no = dialog.findViewById<Button>(R.id.button1)

        yes.setOnClickListener {
            dialog.dismiss()
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    AdUtils.loadingDialog(this)
                    // The string passed is the placement name reported with the impression.
                    interstitialAd!!.showAd("Ins Cat Exit")
                }
            }
        }
        no.setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.show()
    }

}
