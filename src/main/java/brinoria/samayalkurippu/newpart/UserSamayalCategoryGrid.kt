/*
 * Shows a grid of recipe categories loaded from a remote endpoint. Each resume with network clears
 * four parallel lists and calls load, which runs the request on a background thread and hands the
 * reply to a Handler. The handler fills the lists from the JSON array and attaches a new
 * GV_Adapter, which reads the same lists by position. Tapping a cell opens UserSamayalList for
 * that category. Back does nothing while the progress layout is visible; otherwise it interrupts a
 * running fetch and finishes.
 */
package brinoria.samayalkurippu.newpart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import brinoria.samayalkurippu.AdUtils
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils
import brinoria.samayalkurippu.HttpHandler

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserSamayalCategoryGrid : AppCompatActivity() {
    var sp: SharedPreference = SharedPreference()
    var checkUpdate: Thread? = null
    /**
     * Parallel lists: index n of each list describes the same category. They are appended together
     * in the handler and cleared together in onResume.
     */
    var category_count = ArrayList<String>()
    var category_name = ArrayList<String>()
    var category_id = ArrayList<String>()
    var imageurl = ArrayList<String>()
    lateinit var progresslay: RelativeLayout
    lateinit var nodata: TextView
    lateinit var ads_layview: RelativeLayout
    var ads_lay: LinearLayout? = null

    var gridview: GridView? = null
    /**
     * Only the first load shows the progress layout; later reloads from onResume leave it hidden,
     * so back stays usable during them.
     */
    var firstime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vangumidam_grid)
        // The callback property is declared further down, but property initializers run when the
        // object is built, before onCreate, so it is already set here.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val back = findViewById<ImageView>(R.id.back)
        nodata = findViewById(R.id.text_no_data)
        nodata.text = "பயனாளர் சமையல் தகவல்கள் இல்லை"
        progresslay = findViewById(R.id.progresslay)

        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val tit = findViewById<TextView>(R.id.tit)
        tit.text = "பயனாளர் சமையல் பார்க்க"


        ads_layview = findViewById(R.id.ads_layview)
        ads_lay = findViewById(R.id.ads_lay)

        gridview = findViewById(R.id.grid_view_vangumidam)

        // The network is checked once, at creation, so the banner is not added later if the
        // connection returns.
        if (Utils.isNetworkAvailable(this)) {
            ads_layview.visibility = View.VISIBLE
            var ad: String = getString(R.string.Banner_cate)
            AdUtils.adInitialize(this, ads_lay!!, ad)
        } else {
            ads_layview.visibility = View.GONE
        }
    }

    fun load() {
        nodata.visibility = View.GONE
        if (firstime == 0) {
            firstime = 1
            progresslay.visibility = View.VISIBLE
        }
        // A one-element array lets the thread write the reply and the handler read it. If
        // makeServiceCall throws, the value stays "", and JSONArray("") then throws, which leaves
        // the lists empty and shows the no-data text.
        val result = arrayOf<String?>("")
        // Bound to the looper of the caller; load runs from onResume on the main thread, and the
        // !! throws on a thread without a looper.
        val feedback_update_handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                val sender = msg.obj
                runOnUiThread(Runnable {
                    println("onPostExecute")

                    // result[0] starts as "" and the thread stores "" in place of null, so this
                    // check always passes as written.
                    if (result[0] != null) {

                        // The grid is only built for the reply of the current checkUpdate, and only
                        // while it is not flagged as interrupted, which the back handler sets.
                        if (sender === checkUpdate && !checkUpdate!!.isInterrupted()) {
                            try {
                                // Each element must be an object with string fields id, category,
                                // count and icon. If an object lacks count, its id and category
                                // are already added but not its count or icon, so for example
                                // category_id ends with 3 items and category_count with 2.
                                val jsonArray = JSONArray(result[0])

                                var n = 0
                                val ln = jsonArray.length()
                                while (n < ln) {
                                    val roomsobject = jsonArray.getJSONObject(n)
                                    category_id.add(roomsobject.getString("id"))
                                    category_name.add(roomsobject.getString("category"))
                                    category_count.add(roomsobject.getString("count"))
                                    imageurl.add(roomsobject.getString("icon"))



                                    n++
                                }
                            } catch (e: JSONException) {
                                println("sout : $e")
                            }
                            // A fresh adapter is attached on every reply, so the grid redraws from
                            // the refilled lists.
                            val adapter = GV_Adapter()
                            gridview!!.adapter = adapter

                            progresslay.visibility = View.GONE
                            if (category_id.size > 0) {
                                nodata.visibility = View.GONE
                            } else {
                                nodata.visibility = View.VISIBLE
                            }
                        }
                    }
                })
            }
        }

        // The thread passes itself as msg.obj; a later load replaces checkUpdate, so the handler
        // drops replies from older threads.
        checkUpdate = object : Thread() {
            override fun run() {
                try {
                    val sh = HttpHandler()
                    // Making a request to url and getting response
                    val jb = JSONObject()
                    try {
                        jb.put("action", "get_view_samayal_category")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val url = "https://recipes-api.example/samayal/api/post_page.php"
                    result[0] = sh.makeServiceCall(url, jb) ?: ""
                    println("feedback_update_thread ends")
                } catch (ignored: Exception) {
                }
                // Sent even after a failed request, so the handler still hides the progress layout
                // and updates the no-data text.
                feedback_update_handler.sendMessage(feedback_update_handler.obtainMessage(0, this))
            }
        }
        checkUpdate!!.start()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    inner class GV_Adapter : BaseAdapter() {
        override fun getCount(): Int {
            return category_id.size
        }

        /**
         * Returns the position rather than the category data.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {

            val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A new row is inflated on every call; convertView is never reused.
            var Vi = mInflater.inflate(R.layout.vangumidam_new_list, null)
            // Guards the uneven list lengths a partly parsed reply can leave: getCount follows
            // category_id, so a position past a shorter list gets an empty row and a log entry.
            if (category_name.size > pos && category_count.size > pos && imageurl.size > pos) {
                val text_vangumidam = Vi.findViewById<TextView>(R.id.text_vangumidam)
                val count_vangumidam = Vi.findViewById<TextView>(R.id.count_text)
                val mainImageView_new = Vi.findViewById<ImageView>(R.id.image_vangumidam)
                val full_layout = Vi.findViewById<RelativeLayout>(R.id.full_layout)
                text_vangumidam.text = category_name.get(pos)
                count_vangumidam.text = category_count.get(pos)
                Glide.with(this@UserSamayalCategoryGrid).load(imageurl.get(pos)).centerCrop().placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(mainImageView_new)
                full_layout.setOnClickListener {
                    if (Utils.isNetworkAvailable(this@UserSamayalCategoryGrid)) {
                        val intent = Intent(this@UserSamayalCategoryGrid, UserSamayalList::class.java)
                        // The extra carries the category id, not the display name.
                        intent.putExtra("category", category_id.get(pos))
                        startActivity(intent)
                    } else {
                        Utils.toast_center(this@UserSamayalCategoryGrid, "இணைய சேவையை சரிபார்க்கவும்")
                    }
                }

                return Vi
            } else {
                Log.e("getView", "Index out of bounds: pos=$pos, Lists Sizes = ${category_name.size}, ${category_count.size}, ${imageurl.size}")
                // Handle the case when pos is out of bounds for any of the lists
                return Vi
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    /**
     * Reloads on every resume, including on return from UserSamayalList. Clearing first keeps the
     * new reply from being appended after the old entries.
     */
    override fun onResume() {
        super.onResume()
        if (Utils.isNetworkAvailable(this)) {
            category_id.clear()
            category_name.clear()
            category_count.clear()
            imageurl.clear()
            load()
        } else {
            // Without network, the lists are left as they are, so the grid from the previous load
            // stays on screen.
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")

        }
    }


    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // interrupt only sets the thread's flag; the request still runs, and the handler skips
            // building the grid when it sees the flag.
            if (progresslay.visibility == View.GONE) {
                if (checkUpdate?.isAlive == true) {
                    checkUpdate!!.interrupt()
                }
                finish()
            }
        }
    }

}
