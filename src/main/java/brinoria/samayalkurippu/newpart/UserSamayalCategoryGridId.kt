/*
 * Shows the signed-in user's recipe categories in a grid and is the entry point for adding a new
 * recipe. Whenever the screen resumes with network and a stored user name, it clears four parallel
 * lists and calls load. Load sends a request on a worker thread, and a Handler on the calling
 * looper parses the JSON array into the lists and installs a fresh GVAdapter. The filter icon and
 * the floating button share one gate: accepted terms, then network, then a stored mobile number,
 * then a user name. Depending on which check fails, that gate leads to dialogTc, a toast,
 * LoginFrontPage, dialogfunctionview or UserSamayal. Tapping a grid cell finishes this screen and
 * opens UserSamayalListId for that category id.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserSamayalCategoryGridId : AppCompatActivity() {
    /**
     * Full-screen loading layer; while it is visible the back callback ignores presses, so every
     * load path has to hide it again, whether the request succeeds or fails.
     */
    lateinit var progresslay: RelativeLayout
    var gridview: GridView? = null
    /**
     * Stays 0 until a load returns no categories; the spinner is shown and the empty-list prompt
     * is raised only while it is 0, and it becomes 1 once that prompt has appeared, so later empty
     * reloads only show the no-data text.
     */
    var firstime: Int = 0
    lateinit var nodata: TextView
    lateinit var fab: FloatingActionButton
    /**
     * The four lists are parallel: index i in each holds the icon URL, name, count and id of the
     * same category, so they are filled together in handleMessage and cleared together in onResume
     * and on parse errors.
     */
    var imageurl: ArrayList<String> = ArrayList()
    var categoryName: ArrayList<String> = ArrayList()
    var categoryCount: ArrayList<String> = ArrayList()
    var categoryId: ArrayList<String> = ArrayList()

    /**
     * Reads and writes the keys user_id, user_name, mobileno and forum_t_c_user that drive the
     * gates on this screen.
     */
    var sp: SharedPreference = SharedPreference()

    /**
     * Registered as enabled, so every back press, including the toolbar icon that routes through
     * the dispatcher, comes here and finishes the screen only when no fetch is showing the loading
     * layer.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (this@UserSamayalCategoryGridId.progresslay.visibility == View.GONE) {
                finish()
            }

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vangumidam_grid)


        (this).onBackPressedDispatcher.addCallback(this, onBackPressedCallback)


        // Routes the icon through the dispatcher so it obeys the same loading check as system
        // back.
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        (findViewById<View>(R.id.tit) as TextView).text = "உங்கள் சமையல் சேர்க்க"

        val filtter = findViewById<ImageView>(R.id.filtter)
        filtter.visibility = View.VISIBLE

        nodata = findViewById(R.id.text_no_data)
        fab = findViewById(R.id.fab)
        fab.visibility = View.VISIBLE
        progresslay = findViewById(R.id.progresslay)

        println("useridname : " + sp.getString(this, "user_id"))

        // Gate order: a forum_t_c_user count above 0, else dialogTc; then network, else a toast;
        // then a mobile number, else LoginFrontPage with clicktype usersamayallist; then a user
        // name, else dialogfunctionview; UserSamayal opens only when all four pass.
        filtter.setOnClickListener {
            if (sp.getInt(this@UserSamayalCategoryGridId, "forum_t_c_user") > 0) {
                if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                    if (sp.getString(this@UserSamayalCategoryGridId, "mobileno") == "") {
                        val intent = Intent(this@UserSamayalCategoryGridId, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        if (sp.getString(this@UserSamayalCategoryGridId, "user_name") == "") {
                            dialogfunctionview()
                        } else {
                            startActivity(Intent(this@UserSamayalCategoryGridId, UserSamayal::class.java))
                        }
                    }
                } else
                    Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
            } else {
                dialogTc()
            }
        }


        // Same gate chain as the filter icon, so a change to one click handler should be made to
        // both.
        fab.setOnClickListener {
            if (sp.getInt(this@UserSamayalCategoryGridId, "forum_t_c_user") > 0) {
                if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                    if (sp.getString(this@UserSamayalCategoryGridId, "mobileno") == "") {
                        val intent = Intent(this@UserSamayalCategoryGridId, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        if (sp.getString(this@UserSamayalCategoryGridId, "user_name") == "") {
                            dialogfunctionview()
                        } else {
                            startActivity(Intent(this@UserSamayalCategoryGridId, UserSamayal::class.java))
                        }
                    }
                } else
                    Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
            } else {
                dialogTc()
            }
        }

        // No adapter is set here; the grid gets one only after load has finished.
        gridview = findViewById(R.id.grid_view_vangumidam)
    }

    /**
     * Sends the request on a worker thread and applies the reply on the looper that called it; the
     * handler only appends to the lists, so callers must clear them first, as onResume does.
     */
    fun load() {
        nodata.visibility = View.GONE
        if (firstime == 0) {
            progresslay.visibility = View.VISIBLE
        }

        // A one-element array gives the worker thread and the handler a shared mutable slot, which
        // a local val could not offer from inside the anonymous Thread.
        val result = arrayOfNulls<String>(1)
        val handler: Handler = @SuppressLint("HandlerLeak")

        // Bound to the looper of the thread that calls load, which is the main looper when called
        // from onResume; the !! throws if load runs on a thread with no looper.
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    // When the request threw or returned nothing, result[0] stays null and this
                    // block is skipped; the progress layer is hidden either way.
                    progresslay.visibility = View.GONE
                    // For example, a reply holding three objects appends three entries to each
                    // list, shows three cells and hides nodata; a reply of [] leaves size 0, so
                    // nodata shows and, on the first load only, dialogfunction is raised.
                    if (applicationContext != null && result[0] != null) {
                        try {
                            val jsonObject1 = JSONArray(result[0])
                            val j_len = jsonObject1.length()
                            for (i1 in 0 until j_len) {
                                val jsonObject = jsonObject1.getJSONObject(i1)
                                categoryId.add(jsonObject.getString("id"))
                                categoryName.add(jsonObject.getString("category"))
                                categoryCount.add(jsonObject.getString("count"))
                                imageurl.add(jsonObject.getString("icon"))
                            }
                        } catch (e: JSONException) {
                            println("execeptione1 == : " + e.message)
                            categoryId.clear()
                            categoryName.clear()
                            categoryCount.clear()
                            imageurl.clear()
                            gridview!!.adapter = GVAdapter()
                            Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
                            return@runOnUiThread
                        }
                        gridview!!.adapter = GVAdapter()
                        progresslay.visibility = View.GONE
                        if (categoryId.size > 0) {
                            nodata.visibility = View.GONE
                        } else {
                            nodata.visibility = View.VISIBLE
                            if (firstime == 0) {
                                dialogfunction()
                                firstime = 1
                            }
                        }
                    }
                }

            }
        }
        // The request body carries the action name and the stored user_id; an exception anywhere
        // in the call is printed and leaves result[0] as it was.
        object : Thread() {
            override fun run() {
                try {
                    val request = HttpHandler()
                    val obj = JSONObject()
                    try {
                        obj.put("action", "get_view_samayal_category")
                        obj.put("user_id", "" + sp.getString(this@UserSamayalCategoryGridId, "user_id"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result[0] = request.makeServiceCall("https://recipes.example/samayal/api/post_page.php", obj)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("execeptione == : " + e.message)
                }
                // Sent after both success and exception, so the handler always runs and the
                // loading layer is always hidden.
                handler.sendEmptyMessage(0)
            }
        }.start()
    }


    /**
     * Reloads every time the screen returns to the front, for example after posting in
     * UserSamayal; without network the earlier lists and grid are kept and only a toast is shown.
     */
    override fun onResume() {
        super.onResume()
        if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
            categoryId.clear()
            categoryName.clear()
            categoryCount.clear()
            imageurl.clear()
            if (sp.getString(this@UserSamayalCategoryGridId, "user_name") != "") {
                if (sp.getString(this@UserSamayalCategoryGridId, "user_name") != "") {
                    nodata.visibility = View.GONE
                    load()
                } else {
                    nodata.visibility = View.VISIBLE
                }
            } else {
                nodata.visibility = View.VISIBLE
            }
        } else
            Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")

    }

    /**
     * Non-cancelable notice for a user who has a mobile number but no user name; its only button
     * opens LoginActivity with clicktype userhome.
     */
    private fun dialogfunctionview() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle("அறிவிப்பு")
        builder.setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")

        builder.setPositiveButton("சரி") { _: DialogInterface, _: Int ->
            val intent = Intent(this@UserSamayalCategoryGridId, LoginActivity::class.java)
            intent.putExtra("clicktype", "userhome")
            startActivity(intent)
        }
        builder.create().show()
    }

    /**
     * Raised after the first empty result; the yes button rechecks terms and network but not
     * mobile number or name, because load only runs when a user name is stored.
     */
    fun dialogfunction() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        // Declared before the builder creates it so the negative-button lambda can refer to it; it
        // is assigned before show, so it is non-null by the time the button can be pressed.
        var dialog1: AlertDialog? = null
        builder.setTitle("அறிவிப்பு")
        builder.setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
        builder.setPositiveButton("ஆம்") { _: DialogInterface, _: Int ->
            if (sp.getInt(this@UserSamayalCategoryGridId, "forum_t_c_user") > 0) {
                if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                    startActivity(Intent(this@UserSamayalCategoryGridId, UserSamayal::class.java))
                } else {
                    Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
                }
            } else {
                dialogTc()
            }
        }

        builder.setNegativeButton("இல்லை") { _: DialogInterface, _: Int -> dialog1!!.dismiss() }
        dialog1 = builder.create()
        dialog1!!.show()

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun dialogTc() {
        // Shows the bundled terms page from the app's assets in a borderless dialog; the dialog is
        // only shown once the page has loaded.
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.terms_con_layout)

        val window: Window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)

        val agree = dialog.findViewById<TextView>(R.id.agree)

        val termsCondition = dialog.findViewById<WebView>(R.id.terms_condition)

        termsCondition.loadUrl("file:///android_asset/terms_condition.html")

        // Consumes every long press on the web view, so the default long-press handling never
        // runs.
        termsCondition.setOnLongClickListener { true }

        // The terms dialog is shown once its page has loaded
        termsCondition.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dialog.show()
            }
        }

        // With network, agreeing adds one to forum_t_c_user, which lets later gate checks pass,
        // and then runs the same mobile-number and user-name chain; without network it shows a
        // centered toast and leaves the counter unchanged. The dialog is dismissed in both cases.
        agree.setOnClickListener {
            if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                sp.putInt(this@UserSamayalCategoryGridId, "forum_t_c_user", sp.getInt(this@UserSamayalCategoryGridId, "forum_t_c_user") + 1)
                if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                    if (sp.getString(this@UserSamayalCategoryGridId, "mobileno") == "") {
                        val intent = Intent(this@UserSamayalCategoryGridId, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        if (sp.getString(this@UserSamayalCategoryGridId, "user_name") == "") {
                            dialogfunctionview()
                        } else {
                            startActivity(Intent(this@UserSamayalCategoryGridId, UserSamayal::class.java))
                        }
                    }
                } else
                    Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
            } else {
                val toast = Toast.makeText(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            dialog.dismiss()
        }
    }

    inner class GVAdapter : BaseAdapter() {
        /**
         * The count comes from the id list; each position also indexes the other three lists,
         * which relies on their being the same length.
         */
        override fun getCount(): Int {return categoryId.size}
        override fun getItem(position: Int): Any {return position}
        override fun getItemId(position: Int): Long {return position.toLong()}

        override fun getView(pos: Int, cview: View?, parent: ViewGroup): View {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val vi = inflater.inflate(R.layout.vangumidam_new_list, null)
            val text = vi.findViewById<TextView>(R.id.text_vangumidam)
            val count = vi.findViewById<TextView>(R.id.count_text)
            val image = vi.findViewById<ImageView>(R.id.image_vangumidam)
            val full = vi.findViewById<RelativeLayout>(R.id.full_layout)
            text.text = categoryName[pos]
            count.text = categoryCount[pos]

            // Loads the category icon center-cropped, with the launcher icon shown while it loads
            // and if it fails.
            Glide.with(this@UserSamayalCategoryGridId)
                .load(imageurl[pos])
                .centerCrop()
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(image)

            // The whole cell is clickable; with network it finishes this screen and then opens
            // UserSamayalListId with the category id and user_id extras, so going back from that
            // list does not return here.
            full.setOnClickListener {
                if (Utils.isNetworkAvailable(this@UserSamayalCategoryGridId)) {
                    finish()
                    val intent = Intent(this@UserSamayalCategoryGridId, UserSamayalListId::class.java)
                    intent.putExtra("category", categoryId[pos])
                    intent.putExtra("user_id", "" + sp.getString(this@UserSamayalCategoryGridId, "user_id"))
                    startActivity(intent)
                } else
                    Utils.toast_center(this@UserSamayalCategoryGridId, "இணைய சேவையை சரிபார்க்கவும்")
            }
            return vi
        }
    }
}
