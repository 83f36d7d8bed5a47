/*
 * Shows one question-and-answer recipe entry whose category, question text, answer text and up to
 * two image URLs arrive as intent extras, with the images in a swipeable pager and the first one
 * also in a round header image. The user can share the text through a chooser or file a report.
 * The report dialog stores the chosen reason in the reports field, a worker thread posts it and
 * writes the reply into result, and a Handler then reads result on the UI thread. When online,
 * exitInterstitialAd may load an exit ad; the back callback, the exit dialog, the share button and
 * onDestroy all act on that same interstitialAd field.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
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

class AnswerDetails : AppCompatActivity() {

    lateinit var thevaiyanavai: TextView
    lateinit var seimurai: TextView
    lateinit var sticky: TextView
    /**
     * Stays 0 until the report dialog's radio group reports a check, and is reset to 0 each time
     * the dialog opens; the send button refuses to submit while it is 0.
     */
    var clickradio = 0
    var dialogShow = 0
    lateinit var title_view_page: TextView
    var title: String? = ""
    /**
     * Written by the report worker thread and read afterwards by the Handler in ReportSend, so its
     * value is the raw body of the last report reply.
     */
    var result = ""
    lateinit var imageview: CircleImageView
    var ingre: String? = ""
    var expri: String? = ""
    var image1: String? = ""
    var image2: String? = ""
    /**
     * Built by concatenating with "" so a missing extra becomes the text "null" instead of a null
     * reference.
     */
    lateinit var question_id: String
    var category: String? = ""
    lateinit var qus: TextView
    lateinit var ans: TextView
    lateinit var sharedPreference: SharedPreference
    lateinit var ads_lay: LinearLayout

    /**
     * Stays null unless exitInterstitialAd took its loading branch, and in that case back press
     * finishes the activity directly.
     */
    var interstitialAd: MaxInterstitialAd? = null

    override fun onDestroy() {
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Asks for confirmation only when an exit ad is loaded and ready, because that dialog's only
     * path out is showing the ad; otherwise back press simply finishes.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (interstitialAd?.isReady == true){
                exitAlertfun()
            } else {
                finish()
            }
        }
    }

    /**
     * Assigned by the send button just before ReportSend starts its thread; the thread reads it,
     * so reading it before any send would throw for an uninitialized lateinit.
     */
    lateinit var reports: String
    lateinit var report_lay: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_samayal_detail)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        title_view_page = findViewById(R.id.title_view_page)
        qus = findViewById(R.id.qus)
        ans = findViewById(R.id.ans)
        sticky = findViewById(R.id.sticky)
        seimurai = findViewById(R.id.seimurai)
        thevaiyanavai = findViewById(R.id.thevaiyanavai)
        imageview = findViewById(R.id.imageview)
        report_lay = findViewById(R.id.reportlay)

        sharedPreference = SharedPreference()

        ads_lay = findViewById(R.id.ads_lay)
        val ads_layview = findViewById<RelativeLayout>(R.id.ads_layview)
        // The banner and the exit interstitial are set up only when a network is available;
        // offline the ad area is hidden and interstitialAd stays null.
        if (Utils.isNetworkAvailable(this)) {
            ads_layview.visibility = View.VISIBLE
            AdUtils.adInitialize(this, ads_lay, getString(R.string.Banner_cate))
            exitInterstitialAd()
        } else {
            ads_layview.visibility = View.GONE
        }

        clickradio = 0

        // The !! throws if the activity starts with no extras at all; a single missing key only
        // yields null and an empty text view.
        intent.extras!!.apply {
            title = getString("title")
            ingre = getString("ing")
            expri = getString("expri")
            category = getString("category")
            image1 = getString("image1")
            image2 = getString("image2")
            question_id = "" + getString("question_id")
        }

        title_view_page.text = title
        sticky.text = category
        thevaiyanavai.text = ingre
        seimurai.text = expri
        qus.text = "கேள்வி : "
        ans.text = "பதில் : "

        // The adapter reads image1 and image2 when it counts and builds pages, so it is attached
        // only after the extras above are read.
        val list_imageview = findViewById<ViewPager>(R.id.list_imageview)!!
        val adapter = ViewpagerAdapter()
        list_imageview.adapter = adapter
        val indicator = findViewById<CirclePageIndicator>(R.id.indicator)!!
        indicator.setViewPager(list_imageview)

        // The header always uses the first image; Glide shows the launcher icon while loading and
        // on failure, including a null URL.
        Glide.with(this).load(image1)
            .centerCrop()
            .placeholder(R.drawable.ic_launcher)
            .error(R.drawable.ic_launcher)
            .into(imageview)


        val share_but = findViewById<AppCompatButton>(R.id.share_but)!!
        // Before leaving for the chooser, any dialog held in Utils.dialog is dismissed and a ready
        // exit ad is destroyed.
        share_but.setOnClickListener {
            dialogShow = 1
            if (Utils.dialog != null) {
                Utils.dialog!!.dismiss()
            }
            if (interstitialAd?.isReady == true){
                interstitialAd?.destroy()
            }
            // The ing extra goes under the question heading and expri under the answer heading;
            // for category "X", ingre "Q" and expri "A" the body is "X", a blank line, the
            // question heading, "Q", a blank line, the answer heading, "A".
            val shareBody: String = category + "\n\n" + "கேள்வி" + "\n" + ingre + "\n\n" + "பதில்" + "\n" + expri + "\n"
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/*"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                " " + shareBody + "\n" + "இது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://goo.gl/euhGKZ"
            )
            startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }
        report_lay.setOnClickListener {
            reportDialogue()
        }
    }

    /**
     * Builds a fresh dialog on each call, hides the first radio option and clears clickradio, so a
     * choice from an earlier opening never counts.
     */
    private fun reportDialogue() {
        val reportDialog =
            Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        reportDialog.setContentView(R.layout.reportdialogue)
        reportDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        reportDialog.setCanceledOnTouchOutside(false)

        val edittext = reportDialog.findViewById<AppCompatEditText>(R.id.editDiscussion)
        val clos = reportDialog.findViewById<TextView>(R.id.close)
        val remarks = reportDialog.findViewById<LinearLayout>(R.id.remarks)
        val send = reportDialog.findViewById<CardView>(R.id.send)
        val group = reportDialog.findViewById<RadioGroup>(R.id.radioGroup)
        val radioButton1 = reportDialog.findViewById<RadioButton>(R.id.radioButton1)
        radioButton1.visibility = View.GONE
        clickradio = 0
        
        group.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            clickradio = 1
            // radioButton3 is the free-text option: it reveals the remarks box and asks for the
            // keyboard. Any other choice hides the box and clears its text, so stale typing is not
            // sent with a fixed reason.
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()
                val imm: InputMethodManager = getSystemService(
                    INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.showSoftInput(remarks, InputMethodManager.SHOW_IMPLICIT)
            } else {
                remarks.visibility = View.GONE
                edittext.text!!.clear()
                val imm: InputMethodManager = getSystemService(
                    INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }

        clos.setOnClickListener {
            reportDialog.dismiss()
        }

        send.setOnClickListener {
            // Checks run in order: an empty free-text remark first, then no option chosen; each
            // shows a toast and leaves the dialog open.
            if (remarks.visibility == View.VISIBLE && edittext.text.toString().trim { it <= ' ' } == "") {
                Toast.makeText(
                    this,
                    "தங்களது புகாரை பதிவு செய்யவும்",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (clickradio == 0) {
                Toast.makeText(
                    this,
                    "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // For the free-text option the typed remark is sent, otherwise the label of the
            // checked button; the trim removes spaces and control characters at both ends.
            reports =
                if (group.checkedRadioButtonId == R.id.radioButton3) edittext.text.toString()
                    .trim { it <= ' ' } else reportDialog.findViewById<RadioButton>(
                    group.checkedRadioButtonId
                ).text.toString().trim { it <= ' ' }
            // The dialog closes only when a network is available; offline it stays open with a
            // toast so the user can send again.
            if (Utils.isNetworkAvailable(this)) {
                reportDialog.dismiss()
                val reporturl = this.resources.getString(R.string.api_url)
                ReportSend(reporturl)
            } else {
                Utils.toast_center(
                    this,
                    "இணைய சேவையை சரிபார்க்கவும்"
                )
            }
        }
        reportDialog.show()
    }

    private fun ReportSend(reporturl: String) {
        // Looper.myLooper() is the main looper here because ReportSend is called from a click
        // listener; the !! would throw on a thread with no looper.
        val handler1: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    if (applicationContext != null) {
                        if (result != null) {
                            // Only a reply whose first array element has status "insert_sucess"
                            // shows the confirmation toast; any other status, or text that is not
                            // a JSON array, ends silently in the empty catch.
                            try {
                                // For example the reply [{"status":"insert_sucess"}] gives a
                                // status of insert_sucess and the toast appears.
                                val response = JSONArray(result)
                                val jsonObject = response.getJSONObject(0)
                                val status = response.getJSONObject(0).getString("status")
                                if (status == "insert_sucess") {
                                    Toast.makeText(
                                        this@AnswerDetails,
                                        "தங்களின் புகார் அனுப்பப்பட்டது",
                                        Toast.LENGTH_SHORT
                                    ).show()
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
                val sh = HttpHandler()
                val url = reporturl
                val jsonObject = JSONObject()
                try {
                    // The payload names the action, the entry id, the report text, a fixed type
                    // for this screen and the device id from Utils.android_id.
                    jsonObject.put("action", "feedback")
                    jsonObject.put("postid", "" + question_id)
                    jsonObject.put("queres", "" + reports)
                    jsonObject.put("type", "QuestionAnswer")
                    jsonObject.put("andriodid", "" + Utils.android_id(applicationContext))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                println("result input :$jsonObject")
                // The network call runs on this worker thread, and the Handler is signalled only
                // after result is stored, so the UI side never reads a half-written reply; a null
                // reply becomes the text "null", which JSONArray rejects.
                result = sh.makeServiceCall(url, jsonObject).toString()
                handler1.sendEmptyMessage(0)
            }

        }.start()
    }

    override fun onResume() {
        super.onResume()
    }

    // The exit interstitial is only loaded when the stored counter reaches 2; otherwise the counter is incremented.
    fun exitInterstitialAd() {
        // Starting from a stored 0, the first two calls raise the value to 1 and then 2, and the
        // third resets it to 0 and loads the ad, so an ad is loaded on every third online opening.
        if (sharedPreference.getInt(
                this,
                "CONTENT_INTERSTITIAL_AD"
            ) == 2
        ) {
            sharedPreference.putInt(
                this,
                "CONTENT_INTERSTITIAL_AD",
                0
            )
            println("CONTENT_INTERSTITIAL_AD" + sharedPreference.getInt(this,
                    "CONTENT_INTERSTITIAL_AD"))
            // The ad unit id comes from a string resource; the listener then ties leaving the
            // screen to the ad's life cycle.
            interstitialAd = MaxInterstitialAd(
                this.resources.getString(R.string.Ins_Cat_Exit),
                this
            )

            interstitialAd!!.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    println("---InterstitialAd onAdLoaded :")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    println("---InterstitialAd onAdDisplayed :")
                    AdUtils.loadingDialogdismiss()
                }

                override fun onAdHidden(ad: MaxAd) {
                    println("---InterstitialAd onAdHidden :")
                    // Closing the ad is what finishes the activity after the user confirmed the
                    // exit.
                    finish()
                }

                override fun onAdClicked(ad: MaxAd) {
                    println("---InterstitialAd onAdClicked :")
                }

                // A load failure is only logged; while isReady is false, back press keeps
                // finishing directly.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---InterstitialAd onError : " + error.code)
                    println("---InterstitialAd onError : " + error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    println("---InterstitialAd onAdDisplayFailed :")
                    // The loading dialog is dismissed here too, so it does not remain when the ad
                    // cannot be displayed, and the activity still exits.
                    AdUtils.loadingDialogdismiss()
                    finish()
                }
            })

            interstitialAd!!.loadAd()
        } else {
            val interstitialAdCount = sharedPreference.getInt(this,
                    "CONTENT_INTERSTITIAL_AD") + 1
            sharedPreference.putInt(this,
                "CONTENT_INTERSTITIAL_AD",
                interstitialAdCount
            )
        }
    }

    /**
     * The positive button shows the ad behind a loading dialog, and the activity finishes from the
     * ad listener, not here. If the ad stopped being ready in the meantime, the dialog closes and
     * the activity stays; the negative button only closes the dialog.
     */
    fun exitAlertfun() {
        val d = Dialog(
            this@AnswerDetails,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        d.setContentView(R.layout.rate)
        val messageText = d.findViewById<TextView>(R.id.textView1)
        messageText.text = "நீங்கள் வெளியேற விரும்புகிறீர்களா ?"

        val posi_but = d.findViewById<Button>(R.id.button2)
        val neg = d.findViewById<Button>(R.id.button1)

        posi_but.setOnClickListener {
            d.dismiss()
            if (interstitialAd?.isReady == true){
                AdUtils.loadingDialog(this@AnswerDetails)
                interstitialAd!!.showAd("Ins Cat Exit")
            }
        }
        neg.setOnClickListener { d.dismiss() }

        d.show()
    }

    inner class ViewpagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // A second page exists unless image2 is exactly the empty string; a null image2 is not
            // equal to "" and still gives 2 pages.
            return if (image2 == "") 1 else 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var imageUrl: String? = ""
            val layoutInflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val myImageLayout: View =
                layoutInflater.inflate(R.layout.image_list_seller_1, null)
            val text_zoom = myImageLayout.findViewById(R.id.text_zoom) as TextView
            val image = myImageLayout.findViewById(R.id.img_zview) as ImageView
            // Page 0 shows image1 and any other position shows image2, which matches the count of
            // at most 2.
            if (position == 0) imageUrl =
                image1 else imageUrl = image2

            Glide.with(this@AnswerDetails).load(imageUrl)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(image)

            // The zoom hint and the full-screen preview are enabled only for a non-empty URL; a
            // null URL is not "" and so still enables them.
            if (imageUrl != "") {
                text_zoom.visibility = View.VISIBLE

                val finalImageUrl = imageUrl
                image.setOnClickListener {
                    val previewDialog =
                        Dialog(
                            this@AnswerDetails,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                        )
                    previewDialog.setContentView(R.layout.image_preview)
                    previewDialog.setCanceledOnTouchOutside(true)
                    previewDialog.setCancelable(true)
                    val cancel = previewDialog.findViewById(R.id.backarrow) as ImageView
                    val imageview = previewDialog.findViewById(R.id.imageview) as TouchImageView
                    cancel.setOnClickListener {
                        previewDialog.dismiss()
                    }

                    Glide.with(this@AnswerDetails).load(finalImageUrl)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(imageview)

                    previewDialog.show()
                }
            }
            container.addView(myImageLayout)
            return myImageLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Each page view is also its own key object, so identity comparison is enough here and
         * destroyItem can remove the same object as a view.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
