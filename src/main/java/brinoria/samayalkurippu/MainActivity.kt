/*
 * Runs the app's home screen. onCreate opens the local SQLite database and creates its tables,
 * copies a bundled database once per version code, wires the drawer, starts the ad SDKs, refreshes
 * the push token, indexes search keywords and reads the install referrer once. onResume refreshes
 * the unread-notification badge from noti_cal. A second back press enters ratefun, which chains
 * rating, store and feedback dialogs; their dismiss listeners read the shared feedcheck field to
 * choose between the exit interstitial and exit_dia. Worker threads post to the server and report
 * back through Handlers on the main looper.
 */
package brinoria.samayalkurippu

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.appindexing.Action
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.appindexing.Thing
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import brinoria.samayalkurippu.newpart.ContractorHome
import brinoria.samayalkurippu.newpart.FoodNeedHome
import brinoria.samayalkurippu.newpart.KalyanStoreHome
import brinoria.samayalkurippu.newpart.KiramathuFoodActivity
import brinoria.samayalkurippu.newpart.LoginActivity
import brinoria.samayalkurippu.newpart.LoginFrontPage
import brinoria.samayalkurippu.newpart.OtherFoodsActivity
import brinoria.samayalkurippu.newpart.QuestionAnswerHome
import brinoria.samayalkurippu.newpart.TipsActivityFood
import brinoria.samayalkurippu.newpart.UserSamayalHome
import brinoria.samayalkurippu.newpart.ViyaparigalHome
import brinoria.samayalkurippu.shop.Shop
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements InstallReferrerStateListener itself, so passing this to startConnection routes the
 * referrer callbacks to onInstallReferrerSetupFinished and onInstallReferrerServiceDisconnected in
 * this class.
 */
class MainActivity : AppCompatActivity(), InstallReferrerStateListener {
    /**
     * Log tag taken from CatActivity's simple name; only the FCM token failure warnings use it.
     */
    private val TAG = CatActivity::class.java.simpleName
    lateinit var mDrawerLayout: DrawerLayout
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Instance preference helper used for the review, referrer and login keys; most other keys go
     * through the companion sharedPreference, which onCreate assigns.
     */
    var sp = SharedPreference()
    var mReferrerClient: InstallReferrerClient? = null
    lateinit var search_but: Button
    /**
     * Kept as a field so the success listener attached in app_update_manager can call
     * startUpdateFlowForResult on the same manager.
     */
    var appUpdateManager: AppUpdateManager? = null
    /**
     * App indexing client; each appIndexingTask connects it on a worker thread if needed, and
     * onDestroy disconnects it.
     */
    private var mClient: GoogleApiClient? = null
    var db: DataBaseHelper? = null

    /**
     * Shared by ratefun's three dismiss listeners: the rating and store dialogs start the exit
     * flow only while it is 0, and the feedback dialog only when it is 1. No code here sets it
     * back to 0, so after the first button tap in ratefun it stays 1 while the activity lives.
     */
    var feedcheck: Int = 0
    var feedstr: String? = null
    /**
     * Filled by onInstallReferrerSetupFinished from the first three &-separated referrer segments
     * and sent in the referrer post; each stays empty when its segment is absent.
     */
    var source = ""
    var medium = ""
    var comp = ""
    /**
     * Filled at the end of onCreate from the package info; if the lookup throws they keep null and
     * 0.
     */
    var vername: String? = null
    var vercode: Int = 0
    /**
     * Back-press counter: 0 means the next back press only warns, any other value sends it into
     * ratefun. onResume resets it, so the warning appears again after returning to this screen.
     */
    var back_flag = 0

    /**
     * Order matters: the database must be open before tablescreated runs, review_time must be
     * written before app_update_manager reads it, and the broadcast receiver must exist before
     * onResume registers it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Permits every thread operation, so disk and network work done on the main thread, such
        // as send_feedback, is not flagged by StrictMode.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // Assigns the companion helper that the rest of the class dereferences with !!, so this
        // must run before any of those uses; it is assigned again below.
        sharedPreference = SharedPreference()

        mClient = GoogleApiClient.Builder(this@MainActivity).addApi(AppIndex.API).build()

        //in app review

        if (sp.getString(this@MainActivity, "review_time") == "") {
            // First launch only: stamps the current epoch millis as the start of the review
            // waiting period that app_update_manager measures in whole days.
            val nowMillis = Calendar.getInstance().timeInMillis
            sp.putString(this@MainActivity, "review_time", "$nowMillis")
        }

        //update api
        app_update_manager()

        sharedPreference = SharedPreference()
        db = DataBaseHelper(this@MainActivity)
        var pInfo: PackageInfo? = null
        // A failed open is retried once with the same arguments; a second SQLiteException leaves
        // onCreate and stops the activity.
        try {
            myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (se: SQLiteException) {
            println("Sqlite Exception : $se")
            myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }

        // Creates every table the screens query and starts the background refresh of the state,
        // district and taluk lists.
        tablescreated()
        var toolbar: Toolbar? = null
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The support action bar exists because setSupportActionBar was just called; its home
        // button is handled in onOptionsItemSelected and opens the drawer.
        actionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        actionBar.setDisplayHomeAsUpEnabled(true)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView? = findViewById(R.id.nav_view)
        if (null != navigationView) setupDrawerContent(navigationView)
        // The key carries the current version code, so the bundled database copy runs while that
        // version's key reads 0; moveDB sets it to 1 when the copy finishes.
        if (sharedPreference!!.getInt(applicationContext, "DB_MOVE" + Utils.versioncode_get(this@MainActivity)) == 0) {
            moveDB()
        }
        // The header is inflated at runtime and shows the version name from the package info read
        // just below.
        val navigHeader = navigationView!!.inflateHeaderView(R.layout.nav_header)
        val vernameView = navigHeader.findViewById<TextView>(R.id.vername)
        try {
            pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        var currentapiVersion = Build.VERSION.SDK_INT
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); request code 113
        // is matched in onRequestPermissionsResult.
        if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 113)
            }
        }

        vernameView.text = "V.Name : " + pInfo!!.versionName
        // NavigationView holds a single item listener, so this replaces the one set by
        // setupDrawerContent. Every branch closes the drawer first, and returning true shows the
        // tapped item as selected.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                }
                R.id.nav_set -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this@MainActivity, Set_Activity::class.java))
                }
                R.id.nav_rate -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    rate_fun()
                }
                R.id.nav_feed -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    send_feed()
                }
                R.id.nav_share -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    share_fun()
                }
                R.id.nav_saved -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this@MainActivity, NotiMark::class.java))
                }
                R.id.nav_noti -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this@MainActivity, NotificationList::class.java))
                }
                R.id.nav_pp -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    if (Utils.isNetworkAvailable(this@MainActivity)) {
                        startActivity(Intent(this@MainActivity, Mainpolicy::class.java))
                    } else {
                        Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
                    }
                }
                R.id.nav_fav -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this@MainActivity, FavActivity::class.java))
                }
                // Verified users go to LoginActivity; everyone else gets LoginFrontPage with
                // clicktype login, the same choice login() makes.
                R.id.nav_profile -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START)
                    if (Utils.isNetworkAvailable(this@MainActivity)) {
                        if (sp.getString(this@MainActivity, "verified") == "yes") {
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        } else {
                            val login = Intent(this@MainActivity, LoginFrontPage::class.java)
                            login.putExtra("clicktype", "login")
                            startActivity(login)
                        }
                    } else {
                        Utils.toast_center(this@MainActivity, "இணைய சேவையை சரிபார்க்கவும்")
                    }
                }
            }
            true
        }

        // Ad SDKs start only with a network, and the exit interstitial is created once AppLovin
        // has finished initialising.
        InitializeAds()
        println("Android_id : " + Utils.android_id(this@MainActivity))
        smallestWidth()
        // Built here so that onResume and onPause register and unregister the same instance for
        // the registrationComplete action.
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "registrationComplete") {
                    val token = intent.getStringExtra("token")
                }
            }
        }
        // Two token paths: when isvalid reads 0 and a token is already stored, a fresh FCM token
        // goes through gcmpost_update2; otherwise one goes through gcmpost_update1, but only while
        // fcm_update is below the current version code. Both helpers write the version code to
        // fcm_update when their thread ends.
        if (sharedPreference!!.getInt(this, "isvalid") == 0) {
            val tok = sharedPreference!!.getString(this, "token")
            if (tok!!.isNotEmpty()) {
                var refreshedToken = ""
                // FCM completes this task asynchronously and the listener runs later on the main
                // thread; a failed task only logs, and an empty token is not posted.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                        return@OnCompleteListener
                    }

                    val token = task.result
                    refreshedToken = token
                    println("getInstanceId : $refreshedToken")

                    if (refreshedToken.isNotEmpty()) {
                        // Save the retrieved instant id
                        gcmpost_update2(refreshedToken)
                    }
                })
            }
        } else {
            if (sharedPreference!!.getInt(this, "fcm_update") < Utils.versioncode_get(this@MainActivity)) {
                var refreshedToken = ""
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                        return@OnCompleteListener
                    }

                    val token = task.result
                    refreshedToken = token
                    println("getInstanceId : $refreshedToken")

                    if (refreshedToken.isNotEmpty()) { // Save the retrieved instant id
                        gcmpost_update1(refreshedToken)
                    }
                })
            }
        }


        // Repeats the package lookup for the two fields; a NameNotFoundException leaves vername
        // null and vercode 0.
        try {
            vername = this.packageManager.getPackageInfo(this.packageName, 0).versionName
            vercode = this.packageManager.getPackageInfo(this.packageName, 0).versionCode
        } catch (e1: PackageManager.NameNotFoundException) {

        }

        noti_but = findViewById(R.id.noti_but)
        noti_text = findViewById(R.id.noti_text)
        search_but = findViewById(R.id.search_but)
        // The bell and its count badge both open the notification list.
        noti_but.setOnClickListener {
            val go = Intent(this@MainActivity, NotificationList::class.java)
            startActivity(go)
        }
        noti_text.setOnClickListener {
            val go = Intent(this@MainActivity, NotificationList::class.java)
            startActivity(go)
        }
        search_but.setOnClickListener {
            val go = Intent(this@MainActivity, SearchActivity::class.java)
            startActivity(go)
        }

        // Each keyword below, Tamil and English alike, is indexed as its own entry on the same
        // 0-main URL, with one background task per keyword.
        var builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("சமையல்", "சமையல்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("samayal", "samayal", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("Samayal", "Samayal", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("சைவம்", "சைவம்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("அசைவம்", "அசைவம்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("கார வகைகள்", "கார வகைகள்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("இனிப்பு வகைகள்", "இனிப்பு வகைகள்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("நீர்ம உணவுகள்", "நீர்ம உணவுகள்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("துரித உணவுகள்", "துரித உணவுகள்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("மருத்துவ குறிப்புகள்", "மருத்துவ குறிப்புகள்", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("அழகு குறிப்புகள்", "அழகு குறிப்புகள்", builder)

        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("Vegetarian", "Vegetarian", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("non veg", "non veg", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("Sweet", "Sweet", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("Liquid Diets", "Liquid Diets", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("Fast Foods", "Fast Foods", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("medical notes", "medical notes", builder)
        builder = BASE_URL.buildUpon()
                .appendPath("0-main")
                .build()
        appIndexingTask("beauty tips", "beauty tips", builder)

        // The referrer is read once: after the first OK connection referrerCheck is 1 and this
        // branch only logs. Without a network nothing is attempted and the check repeats on the
        // next launch.
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            if (sp.getInt(this@MainActivity, "referrerCheck") == 0) {
                mReferrerClient = InstallReferrerClient.newBuilder(this@MainActivity).build()
                try {
                    mReferrerClient!!.startConnection(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("RESPONSE ERROR " + e.message)
                }
            } else {
                println("=== ReferrerDetails Referrer Already Detected")
            }
        }
    }

    /**
     * The network is checked again inside the AppLovin init callback, which runs only after
     * initialisation completes; this is the only place loadInterstitialAd is called.
     */
    private fun InitializeAds() {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this)
                    .setMediationProvider("max")
            AppLovinSdk.initializeSdk(
                    this
            ) {
                if (Utils.isNetworkAvailable(this@MainActivity)) {
                    loadInterstitialAd()
                }
            }
        }
    }

    /**
     * Null until AppLovin initialisation completes, and it stays null without a network, so every
     * caller checks for null before asking isReady.
     */
    var interstitialAd: MaxInterstitialAd? = null

    /**
     * Creates the interstitial for the App_Exit_Ins unit and starts loading it. Its listener ties
     * the ad into the exit path: display closes the loading dialog that adExitAlert opened, and
     * hiding the ad calls exit_dia. Load and display failures are only logged, and nothing here
     * loads the ad again.
     */
    fun loadInterstitialAd() {

        interstitialAd = MaxInterstitialAd(resources.getString(R.string.App_Exit_Ins), this)
        interstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                println("---InterstitialAd onAdLoaded :")
            }

            override fun onAdDisplayed(ad: MaxAd) {
                println("---InterstitialAd onAdDisplayed :")
                // Closes the loading dialog that adExitAlert shows just before showAd.
                AdUtils.loadingDialogdismiss()

            }

            override fun onAdHidden(ad: MaxAd) {
                println("---InterstitialAd onAdHidden :")
                // Closing the ad closes the app, since this is the exit path once the interstitial
                // has been shown.
                exit_dia()

            }

            override fun onAdClicked(ad: MaxAd) {
                println("---InterstitialAd onAdClicked :")
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---InterstitialAd onError : " + error.code)
                println("---InterstitialAd onError : " + error.message)
                runOnUiThread {

                }

            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                println("---InterstitialAd onAdDisplayFailed :")
            }

        })

        interstitialAd!!.loadAd()

    }

    /**
     * Request code 200 is the one app_update_manager passes to startUpdateFlowForResult; any
     * result other than RESULT_OK, including the user cancelling, shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            if (resultCode != RESULT_OK) {
                Utils.toast_center(this@MainActivity, "Update Faild.... Please try again")
            }
        }
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; day and month are not zero-padded, so the fifth
     * day of the third month gives 5/3/ followed by the year.
     */
    fun get_curday(): String {
        val rightNow = Calendar.getInstance()
        val monthInt = rightNow[Calendar.MONTH]
        val year = rightNow[Calendar.YEAR]
        return rightNow[Calendar.DATE].toString() + "/" + (monthInt + 1) + "/" + year
    }

    /**
     * An available immediate update takes priority: the blocking update flow starts and the review
     * prompt is not considered on that launch. Otherwise the review is offered once
     * review_complete is still unset and at least ten whole days have passed since review_time.
     */
    fun app_update_manager() {
        appUpdateManager = AppUpdateManagerFactory.create(this)

        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
            // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    appUpdateManager!!.startUpdateFlowForResult(
                            // Pass the intent that is returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            200
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }

            } else {
                if (sp.getString(this, "review_complete") == "") {
                    if (sp.getString(this, "review_time") != "") {
                        // review_time holds the epoch millis written in onCreate; a non-numeric
                        // value would make toLong throw inside this listener.
                        val endTime = sp.getString(this, "review_time")!!.toLong()
                        val cal = Calendar.getInstance()
                        val startTime = cal.timeInMillis

                        // Formatting both instants as dd/MM/yyyy and parsing them back drops the
                        // time of day, so the difference counts calendar days: stamped at 23:00 on
                        // day 1 and checked at 01:00 on day 11 gives 10, which is enough to
                        // prompt.
                        val df = SimpleDateFormat("dd/MM/yyyy")
                        val startDate = df.format(startTime)
                        val endDate = df.format(endTime)

                        var diffDays = 0L
                        try {
                            // If either parse fails, diffDays stays 0 and no prompt is shown.
                            diffDays = TimeUnit.DAYS.convert(df.parse(startDate).time - df.parse(endDate).time,
                                    TimeUnit.MILLISECONDS)
                            println("new Version $diffDays")
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                        if (diffDays.toInt() >= 10) {
                            println("new Version 1 $diffDays")
                            if (Utils.isNetworkAvailable(this@MainActivity)) {
                                inapp_review_dialog()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests ReviewInfo and launches the Play review flow. review_complete is written whenever
     * the launch task completes, whatever the user did, so app_update_manager never offers it
     * again; a failed request writes nothing, so a later launch tries again.
     */
    fun inapp_review_dialog() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo: ReviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { task ->
                    sp.putString(this, "review_complete", "review_completed")
                }
            }
        }

    }

    /**
     * Reconnects with the same client and this listener; a failure is only logged.
     */
    override fun onInstallReferrerServiceDisconnected() {
        println("onInstallReferrerServiceDisconnected")
        try {
            mReferrerClient!!.startConnection(this)
        } catch (e: Exception) {
            println("RESPONSE ERROR " + e.message)
        }
    }

    /**
     * On OK, referrerCheck is set before the details are read, so even a failed read stops
     * onCreate from connecting again. Every response code, OK or not, ends with endConnection.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        println("onInstallReferrerSetupFinished")
        println("InstallReferrerClient responseCode $responseCode")
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                sp.putInt(this@MainActivity, "referrerCheck", 1)
                // Connection established
                val response: ReferrerDetails?
                try {
                    response = mReferrerClient!!.installReferrer
                    if (response != null) {
                        val referrerUrl = response.installReferrer
                        if (referrerUrl != null) {
                            if (referrerUrl.length > 0) {
                                // Segments are taken by position, not by key, keeping the text
                                // after the first =: utm_source=abc&utm_medium=cpc gives source
                                // abc and medium cpc. A segment without = is kept whole, because
                                // indexOf returns -1 and substring starts at 0; segments past the
                                // third are ignored.
                                val s = referrerUrl!!.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (i in 0..s.size - 1) {
                                    if (i == 0) {
                                        source = s[i].substring(s[i].indexOf("=") + 1)
                                        println("Referrer===$source")
                                    } else if (i == 1) {
                                        medium = s[i].substring(s[i].indexOf("=") + 1)
                                        println("Referrer===$medium")
                                    } else if (i == 2) {
                                        comp = s[i].substring(s[i].indexOf("=") + 1)
                                        println("Referrer===$comp")
                                    }
                                }
                            }
                            // The post runs for any non-null referrer, even an empty one, in which
                            // case source, medium and comp are sent as they stand, empty on a
                            // fresh activity. It runs on a plain thread and the reply is only
                            // logged.
                            object : Thread() {
                                override fun run() {
                                    val result = HttpHandlerRef()
                                    val temp = JSONObject()
                                    temp.put("app", "Samayal")
                                    temp.put("ref", "" + source)
                                    temp.put("mm", medium)
                                    temp.put("cn", comp)
                                    temp.put("email", Utils.getAndroidId(this@MainActivity))
                                    val url = "https://backend.example/apps/referrer.php"
                                    val tpm = result.makeServiceCall(url, temp)
                                    println("Referrer result $tpm")
                                }
                            }.start()
                        } else println("=== Referrer URL NULL")
                    } else println("=== Referrer Details NULL")
                } catch (e1: RemoteException) {
                    e1.printStackTrace()
                    println("=== error " + e1.message)
                }

            }
            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> println("DEVELOPER_ERROR")
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> println("FEATURE_NOT_SUPPORTED")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> println("SERVICE_DISCONNECTED")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> println("SERVICE_UNAVAILABLE")
            else -> println("RESPONSE CODE NOT FOUND")
        }
        try {
            mReferrerClient!!.endConnection()
        } catch (e: Exception) {
            println("RESPONSE ERROR " + e.message)
        }
    }

    /**
     * Converts the display size to density-independent pixels and stores the smaller side: 1080 x
     * 2340 px at density 2.75 gives about 392.7 x 850.9 dp, so about 392.7 is saved as text along
     * with the raw pixel sizes and densityDpi.
     */
    fun smallestWidth() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val widthPixels = dm.widthPixels
        val heightPixels = dm.heightPixels
        val scaleFactor = dm.density

        val widthDp = widthPixels / scaleFactor
        val heightDp = heightPixels / scaleFactor

        val smallestWidth = Math.min(widthDp, heightDp)

        println("Width Pixels : $widthPixels")
        println("Height Pixels : $heightPixels")
        println("Dots per inch : " + dm.densityDpi)
        println("Scale Factor : $scaleFactor")
        println("Smallest Width : $smallestWidth")

        sharedPreference!!.putString(applicationContext, "smallestWidth", "" + smallestWidth)
        sharedPreference!!.putString(applicationContext, "widthPixels", "" + widthPixels)
        sharedPreference!!.putString(applicationContext, "heightPixels", "" + heightPixels)
        sharedPreference!!.putString(applicationContext, "density", "" + dm.densityDpi)
    }


    /**
     * Refreshes the badge on every return to the screen by counting noti_cal rows whose isclose is
     * '0': 4 rows show 4, 12 rows show 9+, and none hides the badge.
     */
    override fun onResume() {
        super.onResume()
        println("Android id : " + Utils.android_id(this@MainActivity))
        back_flag = 0
        var c = myDB!!.rawQuery("select id from noti_cal where isclose = '0'", null)

        if (c.count != 0) {
            noti_text.visibility = View.VISIBLE
            if (c.count > 9) {
                noti_text.setText("9+")
            } else
                noti_text.setText(c.count.toString() + "")
        } else
            noti_text.visibility = View.GONE
        c.close()

        // Registered here and unregistered in onPause, so registrationComplete broadcasts reach
        // the receiver only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this@MainActivity).registerReceiver(
                mRegistrationBroadcastReceiver!!,
                IntentFilter("registrationComplete"))

    }


    override fun onPause() {
        LocalBroadcastManager.getInstance(this@MainActivity).unregisterReceiver(
                mRegistrationBroadcastReceiver!!
        )
        super.onPause()
    }

    /**
     * Precondition: the clicked view carries a tag, which is the category id stored under MAIN_CAT
     * before CatActivity starts; a null tag makes toString throw.
     */
    fun clickk(v: View) {
        val id = v.tag.toString()
        sharedPreference!!.putString(applicationContext, "MAIN_CAT", id)
        val i = Intent(this@MainActivity, CatActivity::class.java)
        startActivity(i)
    }

    /**
     * Stores one fixed category value under both MAIN_CAT and sub_cat1 before opening
     * Mainfastfood.
     */
    fun clickk_fd(v: View) {
        val id = "Jupj czTfs;"
        sharedPreference!!.putString(applicationContext, "MAIN_CAT", id)
        sharedPreference!!.putString(applicationContext, "sub_cat1", id)
        val i = Intent(this@MainActivity, Mainfastfood::class.java)
        startActivity(i)
    }

    fun clickk1(v: View) {
        val i = Intent(this@MainActivity, CatActivity1::class.java)
        startActivity(i)
    }

    fun save(v: View) {
        val i = Intent(this@MainActivity, NotiMark::class.java)
        startActivity(i)
    }

    fun list_shop(v: View) {
        startActivity(Intent(this@MainActivity, Shop::class.java))
    }

    /**
     * Same verified check and clicktype extra as the drawer's profile item.
     */
    fun login(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            if (sp.getString(this@MainActivity, "verified") == "yes")
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            else {
                val goReg = Intent(this@MainActivity, LoginFrontPage::class.java)
                goReg.putExtra("clicktype", "login")
                startActivity(goReg)
            }
        } else {
            Utils.toast_center(this@MainActivity, "இணைய சேவையை சரிபார்க்கவும்")
        }
    }

    fun festival(v: View) {
        startActivity(Intent(this@MainActivity, OtherFoodsActivity::class.java))
    }

    fun village(v: View) {
        startActivity(Intent(this@MainActivity, KiramathuFoodActivity::class.java))
    }

    /**
     * This and the following entry points need the network; without it they only show a toast.
     */
    fun question_answer(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, QuestionAnswerHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun need_food(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, FoodNeedHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun user_samayal(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, UserSamayalHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun contractor_add(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, ContractorHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun kalyanstore(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, KalyanStoreHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun viyaprigal(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity)) {
            startActivity(Intent(this@MainActivity, ViyaparigalHome::class.java))
        } else {
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
        }
    }

    fun fav_click(v: View) {
        val go = Intent(this@MainActivity, FavActivity::class.java)
        startActivity(go)
    }

    fun old_noti(v: View) {
        if (Utils.isNetworkAvailable(this@MainActivity))
            startActivity(Intent(this@MainActivity, OldNoti::class.java))
        else
            Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
    }

    fun tipps(v: View) {
        startActivity(Intent(this@MainActivity, TipsActivity::class.java))
    }

    fun tips_food(v: View) {
        startActivity(Intent(this@MainActivity, TipsActivityFood::class.java))
    }

    /**
     * The toolbar home button, shown with the menu icon set in onCreate, opens the drawer; other
     * items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mDrawerLayout.openDrawer(GravityCompat.START)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks the tapped item and closes the drawer; onCreate installs its own listener right after
     * this, which replaces this one.
     */
    private fun setupDrawerContent(navigationView: NavigationView) {
        navigationView.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            mDrawerLayout.closeDrawers()
            true
        }
    }

    /**
     * An open drawer just closes. Otherwise the first press sets back_flag and warns, and the
     * second goes to ratefun. Returning true consumes the key, so back never finishes the activity
     * through the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                //close navigation drawer
                mDrawerLayout.closeDrawer(GravityCompat.START)
            } else {
                if (back_flag != 0) {
                    ratefun()
                } else {
                    back_flag = back_flag + 1
                    Utils.toast_center(this@MainActivity, "செயலியை விட்டு வெளியேற மீண்டும் அழுத்தவும்.")
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds three dialogs on each call and shows the rate dialog only while ratecheckval is 0;
     * after that, back goes straight to the exit flow. Yes on the rate dialog opens the store
     * dialog and no opens feedback; on the store dialog, yes opens the store listing and finishes,
     * no opens feedback. feedcheck decides which dismissals end in the exit flow.
     */
    fun ratefun() {
        val dia = Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dia.setContentView(R.layout.rate)
        val rb_btn = dia.findViewById<Button>(R.id.button2)
        val nb_btn = dia.findViewById<Button>(R.id.button1)

        val storeDia = Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        storeDia.setContentView(R.layout.rate1)
        val rb1_btn = storeDia.findViewById<Button>(R.id.button2)
        val nb2_btn = storeDia.findViewById<Button>(R.id.button1)

        val feedDia = Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        feedDia.setContentView(R.layout.send_feedback)
        val btnSend = feedDia.findViewById<Button>(R.id.btnSend)
        val feed_email = feedDia.findViewById<AppCompatEditText>(R.id.mail_txt)
        val polcy_txt = feedDia.findViewById<AppCompatTextView>(R.id.polcy_txt)
        polcy_txt.setOnClickListener {
            if (Utils.isNetworkAvailable(this@MainActivity)) {
                val i = Intent(this@MainActivity, Mainpolicy::class.java)
                startActivity(i)
            } else {
                Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
            }
        }

        val editText = feedDia.findViewById<EditText>(R.id.editText1)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        btnSend.setOnClickListener {
            if (editText.text.toString() == "") {
                Utils.toast_center(this@MainActivity, "உங்கள் கருத்தை எழுதவும்")
            } else {
                var sEmail = ""
                var valid = true

                // Check for a valid email address.

                if (feed_email.text.toString().isEmpty()) {
                    sEmail = ""
                } else if (feed_email.text!!.length < 6 || !Utils.isValidEmail(feed_email.text.toString())) {
                    valid = false
                    Utils.toast_center(this@MainActivity, "உங்கள் மின்னஞ்சல் முகவாதி சரியாக கொடுங்க")
                } else {
                    sEmail = feed_email.text.toString()
                }

                if (valid) {
                    feedDia.dismiss()
                    send_feedback(editText.text.toString(), sEmail)
                    Utils.toast_center(this@MainActivity, "நன்றி உங்கள் கருத்தை செலுத்திவிட்டீர்கள்")
                }
            }
        }

        // feedcheck is already 1 from rb_btn, so dismissing storeDia here does not start the exit
        // flow. finish() ends the activity instead.
        rb1_btn.setOnClickListener {
            try {
                val packageName = this.packageName
                val uri = Uri.parse("market://details?id=$packageName")
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                startActivity(myAppLinkToMarket)
            } catch (ex: Exception) {
                println()
            }

            storeDia.dismiss()
            finish()
        }

        // feedcheck is set before storeDia.dismiss(), so storeDia's listener does nothing and
        // feedback stays open; closing feedback later, by sending or cancelling, starts the exit
        // flow.
        nb2_btn.setOnClickListener {
            feedcheck = 1
            feedDia.show()
            storeDia.dismiss()
        }

        // feedcheck must be set to 1 before dia.dismiss(). Otherwise dia's dismiss listener would
        // see 0 and start the exit flow while storeDia is opening.
        rb_btn.setOnClickListener {
            feedcheck = 1
            sharedPreference!!.putInt(applicationContext, "ratecheckval", 1)
            dia.dismiss()
            storeDia.show()
        }

        // Declining still sets ratecheckval, so the rate dialog is not shown on later exits.
        nb_btn.setOnClickListener {
            sharedPreference!!.putInt(applicationContext, "ratecheckval", 1)
            feedcheck = 1
            dia.dismiss()
            feedDia.show()
        }
        // Dismissing the rate or store dialog without choosing, by back or an outside tap, leaves
        // feedcheck 0 and starts the exit flow: the ad confirmation when the interstitial is
        // loaded, exit_dia otherwise.
        storeDia!!.setOnDismissListener {
            if (feedcheck == 0) {
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        adExitAlert()
                    } else {
                        exit_dia()
                    }
                } else {
                    exit_dia()
                }
            }
        }
        dia!!.setOnDismissListener {
            if (feedcheck == 0) {
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        adExitAlert()
                    } else {
                        exit_dia()
                    }
                } else {
                    exit_dia()
                }
            }
        }

        // Feedback is reached only after feedcheck was set to 1, so closing it in any way starts
        // the exit flow.
        feedDia.setOnDismissListener {
            if (feedcheck == 1) {
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        adExitAlert()
                    } else {
                        exit_dia()
                    }
                } else {
                    exit_dia()
                }
            }
        }

        if (sharedPreference!!.getInt(applicationContext, "ratecheckval") == 0) {
            dia.show()
        } else {
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    adExitAlert()
                } else {
                    exit_dia()
                }
            } else {
                exit_dia()
            }
        }
    }

    /**
     * Confirmation dialog that reuses the rate layout with the exit question. Yes shows a loading
     * dialog and the interstitial, whose onAdHidden then calls exit_dia; if the ad is no longer
     * ready, exit_dia runs directly. No only closes the dialog and leaves the app open.
     */
    fun adExitAlert() {
        val dialog = Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.rate)
        val text = dialog.findViewById<TextView>(R.id.textView1)
        text.text = "நீங்கள் சமையல் குறிப்புகள் செயலியில் இருந்து வெளியேற விரும்புகிறீர்களா?"
        val rb_btn = dialog.findViewById<Button>(R.id.button2)
        val nb_btn = dialog.findViewById<Button>(R.id.button1)

        rb_btn.setOnClickListener {

            // Non-null here because every caller checks the field before calling adExitAlert; the
            // local copy shadows the field.
            val interstitialAd = interstitialAd!!

            if (interstitialAd.isReady) {
                AdUtils.loadingDialog(this@MainActivity)
                interstitialAd.showAd()
            } else {
                exit_dia()
            }

            dialog.dismiss()
        }

        nb_btn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Full-screen goodbye screen that cannot be cancelled; after 1500 ms finishAffinity closes
     * this activity and those below it in the task, then the dialog is dismissed.
     */
    fun exit_dia() {
        val dialog = Dialog(this@MainActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.exit_lay)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        Handler(Looper.myLooper()!!).postDelayed({
            finishAffinity()
            dialog.dismiss()
        }, 1500)
        dialog.show()
    }

    /**
     * Posts one feedback entry and blocks until the reply; both callers run it on the main thread
     * from a click handler. An IOException, such as from URLEncoder, is printed, while a
     * JSONException or a null reply propagates to the caller.
     */
    @Throws(JSONException::class)
    fun send_feedback(feedback: String?, email: String) {
        println("feedback == :$feedback")
        try {
            val encoded = URLEncoder.encode(feedback, "UTF-8")
            val result = HttpHandlerRef()
            val temp = JSONObject()
            temp.put("type", "Samayal")
            // The URL-encoded text comes first, then a blank line and a dash with the device's
            // Android id, all in one field.
            temp.put("feedback", "$encoded\n" + "\n - " + Utils.android_id(applicationContext))
            temp.put("email", email)
            temp.put("vcode", "" + Utils.versioncode_get(this@MainActivity))
            temp.put("model", Utils.deviceName)
            println("temp == :$temp")
            val url = "https://www.backend.example/apps/appfeedback.php"
            println("tempurl == :$url")
            val tpm = result.makeServiceCall(url, temp)!!
            println("Referrer result $tpm")
        } catch (e: IOException) {
            System.err.println(e)
        }
    }

    /**
     * Opens the Play listing through an https view intent, so the Play app or a browser handles
     * it.
     */
    fun rate_fun() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())))
    }

    fun share_fun() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/*"
        val subj = "சமையல் குறிப்புகள்"
        val body = "நீங்கள் சமைத்து ருசிக்க உங்களின் விருப்பமான அனைத்து வகையான தென்னிந்திய உணவுகளையும், சைவம் மற்றும் அசைவம் என்ற பிரிவுகளில் மருத்துவ பயனுடன் தரக்கூடிய இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை தரவிறக்கம் செய்ய கீழே கொடுத்துள்ள லிங்கினை கிளிக் செய்யுங்கள்" + "..https://goo.gl/euhGKZ"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subj)
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Feedback dialog for the drawer. Unlike the one built in ratefun it has no dismiss listener,
     * so sending or closing it leaves the app open. Empty feedback only toasts; a non-blank email
     * shorter than 6 characters or failing Utils.isValidEmail blocks sending, while a blank email
     * is allowed.
     */
    fun send_feed() {
        val dialog = Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.send_feedback)
        val btnSend = dialog.findViewById<Button>(R.id.btnSend)
        val editText = dialog.findViewById<EditText>(R.id.editText1)
        val feed_email = dialog.findViewById<AppCompatEditText>(R.id.mail_txt)
        val polcy_txt = dialog.findViewById<AppCompatTextView>(R.id.polcy_txt)
        polcy_txt.setOnClickListener {
            if (Utils.isNetworkAvailable(this@MainActivity)) {
                val i = Intent(this@MainActivity, Mainpolicy::class.java)
                startActivity(i)
            } else {
                Utils.toast_center(this@MainActivity, "இணையதள சேவையை சரிபார்க்கவும் ")
            }
        }

        btnSend.setOnClickListener {
            if (editText.text.toString() == "") {
                Utils.toast_center(this@MainActivity, "உங்கள் கருத்தை எழுதவும்")
            } else {
                var sEmail = ""
                var valid = true

                // Check for a valid email address.

                if (feed_email.text.toString().isEmpty()) {
                    sEmail = ""
                } else if (feed_email.text!!.length < 6 || !Utils.isValidEmail(feed_email.text.toString())) {
                    valid = false
                    Utils.toast_center(this@MainActivity, "உங்கள் மின்னஞ்சல் முகவாதி சரியாக கொடுங்க")
                } else {
                    sEmail = feed_email.text.toString()
                }

                if (valid) {
                    send_feedback(editText.text.toString(), sEmail)
                    dialog.dismiss()
                    Utils.toast_center(this@MainActivity, "நன்றி உங்கள் கருத்தை செலுத்திவிட்டீர்கள்")
                }
            }
        }
        dialog.show()
    }

    /**
     * Opened in onCreate and closed in onDestroy; tablescreated, load_cities and onResume all read
     * or write through it.
     */
    var myDB: SQLiteDatabase? = null

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables and their rows untouched, so this runs on
     * every launch; load_cities must come after the tables exist because it deletes from and
     * inserts into three of them.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS noti_cal (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer ,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS state_list_table (id integer, state_name varchar);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark1 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark2 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark3 (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

        load_cities()
    }

    /**
     * Disconnects the indexing client and closes the database; close only drops this activity's
     * reference while load_cities still holds its own. When Utils.clr_chace returns true,
     * Utils.date_put is called with 7 and the cache is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        mClient?.disconnect()
        myDB?.close()
        if (Utils.clr_chace(this)) {
            Utils.date_put(this@MainActivity, "clr_chace", 7)
            Utils.ClearCache(this)
        }
    }

    /**
     * Each call runs on an AsyncTask: it blocks until the index client connects, records a
     * completed view action for the keyword and ends it straight away. The map holds only this one
     * action. Every exception, including a failed connect, is swallowed, so indexing failures
     * never reach the screen.
     */
    private fun appIndexingTask(mTitle1: String, mDescription1: String, mUrl1: Uri) {

        object : AsyncTask<Any?, Any?, Any?>() {

            override fun doInBackground(vararg params: Any?): Any? {
                try {
                    if (!mClient!!.isConnected) {
                        mClient!!.blockingConnect()
                    }
                    if (mClient != null && mClient!!.isConnected) {
                        val appIndexMap = HashMap<Uri, Action>()
                        val action = getAction(mTitle1, mDescription1, mUrl1)
                        AppIndex.AppIndexApi.start(mClient!!, action)
                        appIndexMap[mUrl1] = action

                        for (i in appIndexMap.values) {
                            AppIndex.AppIndexApi.end(mClient!!, i)
                        }
                    }
                } catch (e: Exception) {
                }
                return null
            }
        }.execute()
    }

    /**
     * Wraps a Thing with the given name, description and URL in a schema.org ViewAction marked as
     * completed; all three arguments are required, and a null throws at the !!.
     */
    fun getAction(title: String?, description: String?, uri: Uri?): Action {
        val thing = Thing.Builder()
                .setName(title!!)
                .setDescription(description!!)
                .setUrl(uri!!)
                .build()
        return Action.Builder("http://schema.org/ViewAction")
                .setObject(thing)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build()
    }


    /**
     * Replaces the state, district and taluk tables with the server's lists on a worker thread.
     * The Handler is bound to the calling thread's looper, the main thread when called from
     * tablescreated.
     */
    fun load_cities() {

        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {

                }
            }
        }
        // The thread holds its own reference on myDB, so closing it in onDestroy while the lists
        // are still loading only closes it once the thread has released it.
        val citiesDb = myDB!!
        citiesDb.acquireReference()
        object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val temp = JSONObject()
                    try {
                        temp.put("action", "get_taluk_district")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val url = "https://backend.example/samayal/api/post_page.php"
                    val tpm = sh.makeServiceCall(url, temp)
                    val c: JSONObject
                    try {
                        // A reply that is not JSON throws here, before the DELETEs, and leaves the
                        // previous lists in place.
                        c = JSONObject(tpm)
                        println("Update===$tpm")

                        // The three DELETEs run before any array is read and outside a
                        // transaction, so a reply missing State, District or Taluk leaves the
                        // tables empty or partly filled until the next successful load.
                        myDB!!.execSQL("DELETE from state_list_table")
                        myDB!!.execSQL("DELETE from district_list_table")
                        myDB!!.execSQL("DELETE from taluk_list_table")

                        // getString returns the array's JSON text, which JSONArray parses again,
                        // so the server may send either an array or a string holding one.
                        val stateArray = JSONArray(c.getString("State"))
                        for (i in 0 until stateArray.length()) {
                            val obj_n = stateArray.getJSONObject(i)
                            val values = ContentValues()
                            values.put("id", obj_n.getString("id"))
                            values.put("state_name", obj_n.getString("state"))
                            myDB!!.insert("state_list_table", null, values)
                        }

                        val districtArray = JSONArray(c.getString("District"))
                        for (i in 0 until districtArray.length()) {
                            val obj_n = districtArray.getJSONObject(i)
                            val values = ContentValues()
                            values.put("id", obj_n.getString("id"))
                            values.put("state_id", obj_n.getString("state_id"))
                            values.put("district_name", obj_n.getString("district"))
                            myDB!!.insert("district_list_table", null, values)
                        }

                        val talukArray = JSONArray(c.getString("Taluk"))
                        for (i in 0 until talukArray.length()) {
                            val obj_n = talukArray.getJSONObject(i)
                            val values = ContentValues()
                            values.put("id", obj_n.getString("id"))
                            values.put("district_id", obj_n.getString("district_id"))
                            values.put("taluk_name", obj_n.getString("taluk"))
                            myDB!!.insert("taluk_list_table", null, values)
                        }
                    } catch (e: JSONException) {
                    }

                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                } finally {
                    citiesDb.releaseReference()
                }
                // Sent on success and failure alike; the handler only hops to the UI thread.
                mHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    lateinit var noti_but: Button
    lateinit var noti_text: Button

    /**
     * Copies the bundled database through TestAdapter on a worker thread behind a progress dialog
     * that the main-looper Handler dismisses. The per-version DB_MOVE key and DB_MOVE_YES are
     * written only after createDatabase, open and close return, so an exception in those calls
     * skips the flags and onCreate starts the copy again on the next launch.
     */
    fun moveDB() {
        val mProgressDialog = Utils.dialog(this@MainActivity, "Loading please wait ...")!!
        mProgressDialog.show()
        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    mProgressDialog.dismiss()
                }
            }
        }
        object : Thread() {
            override fun run() {
                val mDbHelper =
                        TestAdapter(this@MainActivity)
                mDbHelper.createDatabase()
                mDbHelper.open()
                mDbHelper.close()

                sharedPreference!!.putInt(
                        applicationContext,
                        "DB_MOVE" + Utils.versioncode_get(this@MainActivity),
                        1
                )
                sharedPreference!!.putInt(applicationContext, "DB_MOVE_YES", 1)
                mHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Posts the token with the version name and code through ServerUtilities.gcmupdate on a worker
     * thread; the main-looper Handler then writes the version code to fcm_update. Exceptions are
     * swallowed and the message is still sent, so fcm_update is written even after a failed post.
     * Only tokens[0] is used.
     */
    fun gcmpost_update2(vararg tokens: String) {
        var result = ""

        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    SharedPreference().putInt(
                            this@MainActivity,
                            "fcm_update",
                            Utils.versioncode_get(this@MainActivity)
                    )
                }
            }
        }
        val mThread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    ServerUtilities.gcmupdate(
                            this@MainActivity,
                            Utils.versionname_get(this@MainActivity),
                            Utils.versioncode_get(this@MainActivity),
                            tokens[0]
                    )
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                }
                mHandler.sendEmptyMessage(0)
            }
        }
        mThread.start()
    }

    /**
     * Same flow as gcmpost_update2, except that a failure is printed before fcm_update is written
     * anyway.
     */
    fun gcmpost_update1(vararg tokens: String) {
        var result = ""

        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    SharedPreference().putInt(
                            this@MainActivity,
                            "fcm_update",
                            Utils.versioncode_get(this@MainActivity)
                    )
                }
            }
        }
        val mThread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    ServerUtilities.gcmupdate(
                            this@MainActivity,
                            Utils.versionname_get(this@MainActivity),
                            Utils.versioncode_get(this@MainActivity),
                            tokens[0]
                    )
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mHandler.sendEmptyMessage(0)
            }
        }
        mThread.start()
    }

    /**
     * Only request 113, the notification request from onCreate, is handled. A grant stores
     * permission as 1, a denial only logs, and an empty result, as when the request is
     * interrupted, writes nothing.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 113) {
            if (grantResults.isNotEmpty()) {
                val granted = grantResults[0]
                if (granted == PackageManager.PERMISSION_GRANTED) {
                    println("Permission granted")
                    sharedPreference?.putInt(applicationContext, "permission", 1)
                } else if (granted == PackageManager.PERMISSION_DENIED) {
                    println("Permission denied")
                }
            } else {
                println("No permission result available")
            }
        }
    }

    /**
     * sharedPreference is static, so it outlives any single activity and is shared with other code
     * that reads MainActivity.sharedPreference; BASE_URL is the root of every indexed keyword URL.
     */
    companion object {
        var sharedPreference: SharedPreference? = null
        private val BASE_URL = Uri.parse("http://recipes.example/samayal/")

    }

}
