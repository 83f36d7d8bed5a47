/*
 * Shows one recipe post. The activity reads an id, a title and an image URL from the launching
 * intent. It fetches the post body over the network on a worker thread and renders it as HTML in a
 * WebView with an embedded font. Two floating buttons act on the loaded body: one copies it to the
 * clipboard after Tamil conversion, and the other lists installed text-share targets in a custom
 * dialog and sends the body to the chosen app. When a network is available, a banner is shown and
 * an exit interstitial is loaded on every third counted visit; the back callback then routes exit
 * through a confirm dialog while that ad is ready.
 */
package brinoria.samayalkurippu

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotiviewActivity : AppCompatActivity() {

    lateinit var contentView: WebView
    private var strTitle: String? = null
    lateinit var backdrop: ImageView
    lateinit var addview: LinearLayout
    lateinit var fab: com.google.android.material.floatingactionbutton.FloatingActionButton
    lateinit var mark: com.google.android.material.floatingactionbutton.FloatingActionButton
    private var imgUrl: String? = null
    /**
     * Post body HTML. It stays null until the background fetch finds at least one row, and both
     * the copy and share buttons return early while it is null.
     */
    var message: String? = null
    /**
     * CSS prefix placed in the page head. It is assigned in onCreate after loadData starts, but it
     * is read only when the fetch result is handled on the main looper, which cannot happen before
     * onCreate returns.
     */
    var bodyFont: String? = null
    var idd: String? = null
    lateinit var sharedPreference: SharedPreference
    var dialogShow: Int = 0
    /**
     * Share targets, filled when the share dialog opens. MyAdapter and the item click handler both
     * read it by position, so it must not change while the dialog is showing.
     */
    var listApp: List<ResolveInfo>? = null
    /**
     * Exit interstitial. It stays null unless exitInterstitialAd decided to load one on this
     * visit.
     */
    var interstitialAd: MaxInterstitialAd? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.st_lay1)

        // Registered with this activity as lifecycle owner, so back presses reach
        // onBackPressedCallback only while the activity is started.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        backdrop = findViewById(R.id.backdrop)
        addview = findViewById(R.id.ads_lay)
        contentView = findViewById(R.id.web)
        fab = findViewById(R.id.fab)
        sharedPreference = SharedPreference()
        var sticky = findViewById<TextView>(R.id.sticky)
        sticky.text = strTitle

        val extras = intent.extras
        if (extras != null) {
            idd = extras.getString("idd")
            strTitle = extras.getString("title")
            imgUrl = extras.getString("image_url")
            // Glide shows the placeholder while loading and the same drawable if the load fails.
            Glide.with(this).load(imgUrl).centerCrop()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(backdrop)

            sticky.text = strTitle
            // Starts the fetch only. The page is filled later by the handler in loadData, not
            // here.
            loadData(idd)
        }
        val layads = findViewById<RelativeLayout>(R.id.ads_layview)

        /*--Ads*/
        if (Utils.isNetworkAvailable(this)) {
            layads.visibility = (View.VISIBLE)
            AdUtils.adInitialize(this, addview, getString(R.string.Banner_cate))
            exitInterstitialAd()

        } else {
            layads.visibility = (View.GONE)
        }

        val webSettings = contentView.settings
        webSettings.javaScriptEnabled = true
        bodyFont =
                "<style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>"

        // Consuming the long click blocks the WebView's default text-selection action.
        contentView.setOnLongClickListener { true }


        // Every navigation from the rendered page is handed to an external app instead of loading
        // in this WebView.
        contentView.webViewClient = object : WebViewClient() {

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
                return true
            }

            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
            ): Boolean {
                val url = request?.url
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = url
                startActivity(intent)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        val bbclose = findViewById<AppCompatButton>(R.id.btn_close)

        bbclose.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        fab.setOnClickListener {

            // Leaves the click early while the body is not loaded. Otherwise it strips the HTML to
            // plain text before conversion, with the same first argument 0 used at every
            // conversion call here.
            val string = HtmlCompat.fromHtml(message ?: return@setOnClickListener, 0).toString()
            val tamilconverted = CodetoTamilUtil.convertToTamil(0, string)
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            val url =
                    "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/uMyuHi\n\n$tamilconverted \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/uMyuHi "

            val clip = ClipData.newPlainText("text label", url)
            // Replaces whatever was on the clipboard before.
            clipboard.setPrimaryClip(clip)

            Utils.toast_center(applicationContext, "நகலெடுக்கப்பட்டது")
        }

        findViewById<FloatingActionButton>(R.id.fab_share).setOnClickListener {

            // Before the dialog opens, the shared Utils dialog is dismissed and a ready
            // interstitial is destroyed.
            dialogShow = 1
            Utils.dialog?.dismiss()
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady)
                    interstitialAd!!.destroy()
            }

            // Runs after the ad teardown, so a missing body still dismisses and destroys them but
            // shows no dialog.
            val string = HtmlCompat.fromHtml(message ?: return@setOnClickListener, 0).toString()

            val dialog = Dialog(
                    this,
                    android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
            )
            dialog.setContentView(R.layout.share_dialog)

            val tvList = dialog.findViewById<ListView>(R.id.share_list)

            // Queried fresh on each press, so the list reflects the apps installed at that moment.
            listApp = showAllShareApp()
            val listAppafterremove: MutableList<ResolveInfo> = listApp!!.toMutableList()

            // Leave Google Maps out of the share targets
            for (i in listApp!!.indices) {
                // Removing from the copy while looping over the original avoids changing the list
                // being iterated.
                val info = listApp!![i]

                val pkg = info.activityInfo.packageName
                if (pkg.contains("com.google.android.apps.maps")) {
                    listAppafterremove.remove(info)
                }

            }

            listApp = listAppafterremove



            // With no targets the dialog still shows, but with an empty list and no click handler.
            if (listApp!!.isNotEmpty()) {
                tvList.adapter = MyAdapter()
                // Position i indexes the filtered listApp, which matches the rows MyAdapter
                // renders.
                tvList.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                    share(listApp!![i], string)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
    }

    /**
     * Reads listApp through the outer activity on every call rather than keeping its own copy.
     */
    inner class MyAdapter : BaseAdapter() {
        lateinit var pm: PackageManager

        init {
            this.pm = this@NotiviewActivity.packageManager!!
        }

        override fun getCount(): Int = listApp!!.size

        override fun getItem(position: Int): Any = listApp!![position]

        /**
         * Every row id is 0. The click handler works by position, not by id.
         */
        override fun getItemId(position: Int): Long = 0L

        override fun getView(
                position: Int,
                convertViewoldnoti: View?,
                parent: ViewGroup
        ): View {

            var convertViewoldnoti = convertViewoldnoti
            var holder: ViewHolder

            // New rows are inflated and their child views cached in a holder. Recycled rows reuse
            // the holder stored in the tag.
            if (convertViewoldnoti == null) {
                holder = ViewHolder()
                convertViewoldnoti = LayoutInflater.from(this@NotiviewActivity).inflate(
                        R.layout.layout_share_app,
                        parent,
                        false
                )
                holder.ivLogo = convertViewoldnoti.findViewById(R.id.iv_logo)
                holder.tvAppName = convertViewoldnoti.findViewById(R.id.tv_app_name)
                holder.tvPackageName = convertViewoldnoti.findViewById(R.id.tv_app_package_name)
                convertViewoldnoti.tag = holder
            } else {
                holder = convertViewoldnoti.tag as ViewHolder
            }

            // Icon, label and package name are rebound every time, because a recycled row may have
            // shown another app.
            val info = listApp!![position]
            holder.ivLogo!!.setImageDrawable(info.loadIcon(pm))
            holder.tvAppName!!.text = info.loadLabel(pm)
            holder.tvPackageName!!.text = info.activityInfo.packageName

            return convertViewoldnoti!!
        }
    }

    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    /**
     * Returns each activity that accepts an ACTION_SEND of text/plain. The text extra plays no
     * part in intent matching.
     */
    private fun showAllShareApp(): List<ResolveInfo> {
        val intent =
                Intent(Intent.ACTION_SEND, null).putExtra(
                        Intent.EXTRA_TEXT,
                        "This is my text to send."
                ).setType("text/plain")
        return packageManager.queryIntentActivities(intent, 0)
    }

    /**
     * Sends the plain-text body to the picked app, wrapped in the same fixed header and footer
     * that the copy button uses.
     */
    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        var sharefinalans = sharefinalans
        // Converts the title field in place and requires it to be non-null, so a launch without a
        // title extra throws here.
        strTitle = CodetoTamilUtil.convertToTamil(0, strTitle!!)
        // One package gets a view intent on its own send URI carrying the URL-encoded message.
        // Every other target gets an explicit ACTION_SEND.
        if (appInfo.activityInfo.packageName == "com.whatsapp") {

            sharefinalans = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.type = "text/*"
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle)
            val myurl = (sharefinalans)
            val uri = Uri.parse(
                    "whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/uMyuHi\n\n" + myurl + " \n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/uMyuHi ")
            )
            // The action switches from SEND to VIEW here, so the earlier SEND setting does not
            // take part in delivery.
            whatsappIntent.action = Intent.ACTION_VIEW
            whatsappIntent.data = uri
            // Restricted to that package, so startActivity throws ActivityNotFoundException if
            // nothing in it resolves the intent.
            whatsappIntent.setPackage("com.whatsapp")
            startActivity(whatsappIntent)
        } else {

            println("Result for share final 1 --$sharefinalans")
            sharefinalans = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            println("Result for share final 2 --$sharefinalans")

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, strTitle)
            val myurl = sharefinalans
            Log.e("firstahhh", myurl)
            intent.putExtra(Intent.EXTRA_TEXT, "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/uMyuHi\n\n" + myurl + " \n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/uMyuHi ")
            // An explicit component from the chosen ResolveInfo, so no system chooser appears.
            intent.component = ComponentName(
                    appInfo.activityInfo.packageName,
                    appInfo.activityInfo.name
            )
            intent.type = "text/*"
            startActivity(intent)
        }
    }

    /**
     * Fetches the post body for feedbackid on a plain thread. A non-cancellable progress dialog
     * stays up until the result is handled.
     */
    private fun loadData(feedbackid: String?) {

        val progressBar = ProgressBar(this)

        val dialog = AlertDialog.Builder(this).setMessage("ஏற்றுகிறது. காத்திருக்கவும் ...").setView(progressBar).setCancelable(false).create()
        dialog.show()


        // Bound to the calling thread's looper, which is the main one when loadData is called from
        // onCreate. The runOnUiThread inside therefore runs immediately.
        val handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        println("exceptionloaddata : " + e.message)
                    }

                    // If the fetch or the parse failed, message is left as it was and the WebView
                    // is not touched.
                    if (message != null) {
                        val data = "<!DOCTYPE html> <html><head>$bodyFont </head> <body ><br><br><br>${message}<br><br><br><br></body></html>"
                        // Uses an empty base URL. The font is reached through the absolute asset
                        // URL inside bodyFont.
                        contentView.loadDataWithBaseURL("", data, "text/html", "utf-8", null)
                    }
                }
            }
        }

        val thread = object : Thread() {
            override fun run() {
                val sh = HttpHandler()
                val params = JSONObject()
                try {

                    // Concatenating with an empty string turns a null id into the text "null"
                    // rather than failing.
                    params.put("uid", "" + feedbackid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // A blocking network call, which is why it runs off the main thread.
                val jsonStr = sh.makeServiceCall("https://www.recipes.example/oldpost/getsinglepost.php", params)
                try {
                    println("feedback_update_thread starts")
                    println("response : $jsonStr")
                    try {
                        val json = JSONArray(jsonStr)
                        println("Update===$jsonStr")
                        // Each row overwrites message, so with several rows the last row's des
                        // wins. An empty array leaves message unchanged.
                        for (i in 0 until json.length()) {
                            val c = json.getJSONObject(i)
                            message = c.getString("des")

                        }
                    } catch (e: JSONException) {

                        println("jsonexcep : " + e.message)
                    }

                    println("feedback_update_thread ends")
                } catch (e: Exception) {

                    println("jsonendsexcep : " + e.message)
                }

                // Sent on every path, including exceptions, so the progress dialog is always
                // dismissed.
                handler.sendEmptyMessage(0)
            }
        }
        thread.start()


    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Counts visits in CONTENT_INTERSTITIAL_AD and loads the exit ad on every third. A stored 0
     * becomes 1, 1 becomes 2, and 2 resets to 0 and loads the ad.
     */
    fun exitInterstitialAd() {

        if (sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD") == 2) {
            sharedPreference.putInt(this, "CONTENT_INTERSTITIAL_AD", 0)
            println("CONTENT_INTERSTITIAL_AD" + sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD"))
            interstitialAd = MaxInterstitialAd(resources.getString(R.string.Ins_Cat_Exit), this)
            interstitialAd!!.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    println("---InterstitialAd onAdLoaded :")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    println("---InterstitialAd onAdDisplayed :")
                    // Closes the loading dialog opened by the confirm button in exitAlertfun.
                    AdUtils.loadingDialogdismiss()
                }

                override fun onAdHidden(ad: MaxAd) {
                    println("---InterstitialAd onAdHidden :")
                    // Closing the ad ends this activity, completing the exit the user confirmed.
                    finish()
                }

                override fun onAdClicked(ad: MaxAd) {
                    println("---InterstitialAd onAdClicked :")
                }

                // After a failed load the ad never becomes ready, so back presses finish directly.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---InterstitialAd onError : " + error.code)
                    println("---InterstitialAd onError : " + error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    println("---InterstitialAd onAdDisplayFailed :")
                }
            })
            interstitialAd!!.loadAd()
        } else {
            sharedPreference.putInt(this, "CONTENT_INTERSTITIAL_AD", sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD") + 1)
        }
    }


    /**
     * Back goes through the confirm dialog only when an interstitial exists and is ready.
     * Otherwise the activity finishes at once.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (interstitialAd != null) {
                        if (interstitialAd!!.isReady) {
                            exitAlertfun()
                            sharedPreference.putInt(this@NotiviewActivity, "exit_add", 3)
                        } else {
                            finish()


                        }
                    } else {
                        finish()
                    }
                    println("---InterstitialAd exit_add :" + sharedPreference.getInt(this@NotiviewActivity, "exit_add"))

                    // The 3 written before exitAlertfun is read back in the same call and becomes
                    // 1. Any other value goes up by one on each back press.
                    if (sharedPreference.getInt(this@NotiviewActivity, "exit_add") == 0 || sharedPreference.getInt(
                            this@NotiviewActivity,
                            "exit_add"
                        ) == 3
                    ) {
                        sharedPreference.putInt(this@NotiviewActivity, "exit_add", 1)
                    } else {
                        sharedPreference.putInt(
                            this@NotiviewActivity,
                            "exit_add",
                            sharedPreference.getInt(this@NotiviewActivity, "exit_add") + 1
                        )
                    }
                }
            }


    /**
     * Exit confirmation. button2 shows the ready interstitial behind a loading dialog, and
     * finishing happens in onAdHidden. button1 only closes the dialog, so the activity stays open.
     */
    fun exitAlertfun() {
        val dialog =
                Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.rate)

        val textview = dialog.findViewById<TextView>(R.id.textView1)
        textview?.text = "நீங்கள் வெளியேற விரும்புகிறீர்களா ?"

        val button2 = dialog.findViewById<Button>(R.id.button2)
        val button1 = dialog.findViewById<Button>(R.id.button1)

        button2?.setOnClickListener {
            dialog.dismiss()
            if (interstitialAd != null) {
                // Readiness is checked again at click time. If the ad is no longer ready, the
                // dialog just closes and the activity stays.
                if (interstitialAd!!.isReady) {
                    AdUtils.loadingDialog(this@NotiviewActivity)
                    interstitialAd!!.showAd("Ins Cat Exit")
                }

            }

        }

        button1?.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }
}
