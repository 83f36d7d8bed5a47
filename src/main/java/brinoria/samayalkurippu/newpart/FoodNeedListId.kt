/*
 * Shows the signed-in user's own food-need posts, fetched page by page from the server, and lets
 * the user add, view, edit or delete them. FoodNeedListIdHandler.fetchData posts a JSON request on
 * a worker thread, and handleMessage parses the reply on the main looper into
 * foodNeedmodelarraylist, which CustomAdaptermain renders. The shared field limit is the paging
 * offset: zero starts a fresh load that clears the list, and after each page it equals the list
 * size. ScrollListener asks for the next page, and the scrolled flag lets only one such request
 * run at a time. Adding a post first needs accepted terms, then a mobile number, then a user name,
 * each kept in SharedPreference.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FoodNeedListId : AppCompatActivity() {

	/**
	 * Stays 0 until the first reply with a body has been handled; only then does an empty result
	 * open the dialogfunction prompt.
	 */
	var firstime = 0
	var swipeRefreshLayout: SwipeRefreshLayout? = null
	/**
	 * A new handler is made before every fetch, and each one reads the shared paging fields when
	 * it runs.
	 */
	var foodhandler: FoodNeedListIdHandler? = null
	lateinit var needlistfood: ListView
	lateinit var back: ImageView
	lateinit var fab: FloatingActionButton
	var nodata: TextView? = null
	/**
	 * Filter value sent as-is in every request; this class only reads it, like districtid,
	 * talukid, ispickup and stateid below.
	 */
	var members: String = ""
	/**
	 * One footer view, inflated once, which the handler removes and adds again around each page so
	 * the list never holds two copies.
	 */
	var mProgressBarFooter: View? = null
	private val foodNeedmodelarraylist = ArrayList<FoodNeedModel>()
	/**
	 * Set to 1 when ScrollListener starts a page request and back to 0 when a page with data
	 * arrives, so repeated onScroll calls cannot send duplicates. A NoData reply leaves it at 1,
	 * which stops further paging.
	 */
	var scrolled = 0
	lateinit var filtter: ImageView
	var isfiltter = 0
	var progresslay: RelativeLayout? = null
	/**
	 * Paging offset sent as "limit". After loading 10 rows it is 10, so the next request asks from
	 * 10; deleting one row makes it 9.
	 */
	var limit = 0
	var districtid: String = ""
	var talukid: String = ""
	var ispickup: String = ""
	var stateid: String = ""
	var status: String = ""

	var sp: SharedPreference = SharedPreference()
	/**
	 * Parsed by delmethod's handler as the delete reply, a JSON array.
	 */
	var result: String = ""
	/**
	 * One full-screen translucent dialog, reused by dialogview; onResume does not fetch while it
	 * is showing.
	 */
	var dialog1: Dialog? = null
	/**
	 * Used to open FoodNeed when the list already has rows, and to open FoodNeedEdit. On RESULT_OK
	 * it reloads from offset 0, because onResume only fetches when the list is empty.
	 */
	private var restoreactivty: ActivityResultLauncher<Intent> =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result.resultCode == RESULT_OK) {
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					limit = 0
					foodhandler = FoodNeedListIdHandler()
					foodhandler!!.fetchData(resources.getString(R.string.api_url))
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			}
		}
	private lateinit var filtterLayout: LinearLayout
	var customAdapterFoodNeedList: CustomAdaptermain? = null

	/**
	 * Back is ignored while progresslay is visible, so the activity cannot finish while a delete
	 * is running.
	 */
	private val onBackPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			if (progresslay!!.visibility == View.GONE) {
				finish()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_food_need_list)
		onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

		// Must be created here because onResume dereferences dialog1 with !! and runs right after
		// onCreate.
		dialog1 = Dialog(this@FoodNeedListId, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)

		needlistfood = findViewById(R.id.food_list)
		back = findViewById(R.id.back)
		filtter = findViewById(R.id.filtter)
		progresslay = findViewById(R.id.progresslay)
		nodata = findViewById(R.id.text_no_data)
		filtterLayout = findViewById(R.id.filtterLayout)
		// The filter icon is reused as a second add-post button; its click handler matches the
		// fab's.
		filtter.setImageResource(R.drawable.newpartplus)
		fab = findViewById(R.id.fab)
		fab.visibility = View.VISIBLE
		filtterLayout.visibility = View.GONE
		back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
		val tit = findViewById<TextView>(R.id.tit)

		tit.text = "உங்கள் பதிவு"

		filtter.visibility = View.VISIBLE
		// Checks run in this order: terms accepted, network, mobile number, user name. With an
		// empty list a plain startActivity is enough, because onResume will fetch when it comes
		// back; with rows, the launcher's result triggers the reload instead.
		filtter.setOnClickListener {
			if (sp.getInt(this, "forum_t_c_food") > 0) {
				if (Utils.isNetworkAvailable(this)) {
					if (sp.getString(this, "mobileno").equals("")) {
						val intent = Intent(this, LoginFrontPage::class.java)
						intent.putExtra("clicktype", "foodneedlist")
						startActivity(intent)
					} else if (sp.getString(this, "user_name").equals("")) {
						announcedialogfunction()
					} else {
						if (foodNeedmodelarraylist.size == 0) {
							startActivity(Intent(this@FoodNeedListId, FoodNeed::class.java))
						} else {
							val intent = Intent(this@FoodNeedListId, FoodNeed::class.java)
							restoreactivty.launch(intent)
						}
					}
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			} else {
				dialogtc()
			}
		}
		// Same gate and the same targets as the filtter click above.
		fab.setOnClickListener {

			if (sp.getInt(this, "forum_t_c_food") > 0) {
				if (Utils.isNetworkAvailable(this)) {
					if (sp.getString(this, "mobileno").equals("")) {
						val intent = Intent(this, LoginFrontPage::class.java)
						intent.putExtra("clicktype", "foodneedlist")
						startActivity(intent)
					} else if (sp.getString(this, "user_name").equals("")) {
						announcedialogfunction()
					} else {
						if (foodNeedmodelarraylist.size == 0) {
							startActivity(Intent(this@FoodNeedListId, FoodNeed::class.java))
						} else {
							val intent = Intent(this@FoodNeedListId, FoodNeed::class.java)
							restoreactivty.launch(intent)
						}
					}
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			} else {
				dialogtc()
			}
		}
		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
		swipeRefreshLayout!!.setColorSchemeResources(
			R.color.colorPrimary,
			R.color.colorAccent,
			R.color.colorPrimaryDark
		)
		val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)
		customAdapterFoodNeedList = CustomAdaptermain(this@FoodNeedListId, foodNeedmodelarraylist)
		needlistfood.adapter = customAdapterFoodNeedList
		// Without a user_id or user_name the spinner is just stopped. Otherwise a fetch from
		// offset 0 is started, and the handler turns the spinner off when it handles that
		// zero-offset reply.
		swipeRefreshLayout!!.setOnRefreshListener {
			if (Utils.isNetworkAvailable(this@FoodNeedListId)) {

				if (sp.getString(this, "user_id").equals("")) {
					swipeRefreshLayout!!.isRefreshing = false
				} else if (sp.getString(this, "user_name").equals("")) {
					swipeRefreshLayout!!.isRefreshing = false
				} else {
					limit = 0
					foodhandler = FoodNeedListIdHandler()
					foodhandler!!.fetchData(resources.getString(R.string.api_url))
				}
			} else {
				swipeRefreshLayout!!.isRefreshing = false
				Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
			}
		}


	}

	/**
	 * Fills dialog1 with one inflated view_area row per field of the record at pos. Landline and
	 * details rows appear only when the value is non-empty. District and taluk ids are turned into
	 * names through the local SQLite tables.
	 */
	fun dialogview(pos: Int) {
		dialog1!!.setContentView(R.layout.detail_view_dialog)
		dialog1!!.setCanceledOnTouchOutside(true)
		dialog1!!.setCancelable(true)
		val ads_layout = dialog1!!.findViewById<RelativeLayout>(R.id.ads_layview)

		ads_layout.visibility = View.GONE
		// Opened for each dialog and closed only by the dismiss listener, so it stays open for the
		// share handler while the dialog is showing.
		val con = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
		val back = dialog1!!.findViewById<ImageView>(R.id.back)
		val tit = dialog1!!.findViewById<TextView>(R.id.tit)

		val report_lay = dialog1!!.findViewById<RelativeLayout>(R.id.report_lay)

		report_lay.visibility = View.GONE

		tit.text = "உணவு தேவை விவரம்"
		val title_view_page = dialog1!!.findViewById<TextView>(R.id.title_view_page)
		val linearview = dialog1!!.findViewById<LinearLayout>(R.id.linear_view)
		title_view_page.text = foodNeedmodelarraylist[pos].institute_Name

		var inflaterpost = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		var add_view = inflaterpost.inflate(R.layout.view_area, null)
		var text_head = add_view.findViewById<TextView>(R.id.text_head)
		var text_head_detail = add_view.findViewById<TextView>(R.id.text_head_detail)
		text_head.text = "பதிவு எண்"
		text_head_detail.text = foodNeedmodelarraylist[pos].regNo
		linearview.addView(add_view)

		add_view = inflaterpost.inflate(R.layout.view_area, null)
		text_head = add_view.findViewById<TextView>(R.id.text_head)
		text_head_detail = add_view.findViewById<TextView>(R.id.text_head_detail)
		val mobileNo = foodNeedmodelarraylist[pos].mobile_No
		val spannableString_mobile = SpannableStringBuilder(mobileNo)
		// The span covers the whole number, from 0 to its length.
		val clickableSpanMobile: ClickableSpan = MobileNoSpan(mobileNo, this@FoodNeedListId)
		spannableString_mobile.setSpan(
			clickableSpanMobile,
			0,
			spannableString_mobile.length,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		text_head_detail.text = spannableString_mobile
		// ClickableSpan only receives taps when the TextView has LinkMovementMethod.
		text_head_detail.movementMethod = LinkMovementMethod.getInstance()
		text_head.text = "அலைபேசி எண்"
		linearview.addView(add_view)
		if (foodNeedmodelarraylist[pos].lnad_Line != "") {
			add_view = inflaterpost.inflate(R.layout.view_area, null)
			text_head = add_view.findViewById<TextView>(R.id.text_head)
			text_head_detail = add_view.findViewById<TextView>(R.id.text_head_detail)
			val landline = foodNeedmodelarraylist[pos].lnad_Line
			val spannableString_landline = SpannableStringBuilder(landline)
			val clickableSpanLand: ClickableSpan = LandlineSpan(landline, this@FoodNeedListId)
			spannableString_landline.setSpan(
				clickableSpanLand,
				0,
				spannableString_landline.length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			text_head_detail.text = spannableString_landline
			text_head.text = "தொலைபேசி எண்"
			text_head_detail.movementMethod = LinkMovementMethod.getInstance()
			linearview.addView(add_view)
		}

		add_view = inflaterpost.inflate(R.layout.view_area, null)
		text_head = add_view.findViewById(R.id.text_head)
		text_head_detail = add_view.findViewById(R.id.text_head_detail)
		text_head.text = "மொத்த நபர்கள்"
		text_head_detail.text = foodNeedmodelarraylist[pos].noof_Members + " நபர்கள்"
		linearview.addView(add_view)

		add_view = inflaterpost.inflate(R.layout.view_area, null)
		text_head = add_view.findViewById<TextView>(R.id.text_head)
		text_head_detail = add_view.findViewById<TextView>(R.id.text_head_detail)
		text_head.text = "மாவட்டம்"
		// district_Name holds the id that keys district_list_table; the query uses it as the id.
		var cursor =
			con.rawQuery(
				"select * from district_list_table where id=?",
				arrayOf(foodNeedmodelarraylist[pos].district_Name.toString())
			)
		// An id without a row in district_list_table leaves the name empty.
		val districtname =
			if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("district_name")) else ""
		cursor.close()
		text_head_detail.text = districtname
		linearview.addView(add_view)

		add_view = inflaterpost.inflate(R.layout.view_area, null)
		text_head = add_view.findViewById<TextView>(R.id.text_head)
		text_head_detail = add_view.findViewById<TextView>(R.id.text_head_detail)
		text_head.text = "நகரம்"
		cursor =
			con.rawQuery(
				"select * from taluk_list_table where id=?",
				arrayOf(foodNeedmodelarraylist[pos].taluk_Name.toString())
			)
		// Same rule for taluk_list_table.
		val talukname =
			if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")) else ""
		cursor.close()
		text_head_detail.text = talukname
		linearview.addView(add_view)

		add_view = inflaterpost.inflate(R.layout.view_area, null)
		text_head = add_view.findViewById(R.id.text_head)
		text_head_detail = add_view.findViewById(R.id.text_head_detail)
		text_head.text = "முகவரி"
		text_head_detail.text = foodNeedmodelarraylist[pos].address
		linearview.addView(add_view)

		if (foodNeedmodelarraylist[pos].details != "") {
			add_view = inflaterpost.inflate(R.layout.view_area, null)
			text_head = add_view.findViewById(R.id.text_head)
			text_head_detail = add_view.findViewById(R.id.text_head_detail)
			text_head.text = "மற்ற விபரங்கள்"
			text_head_detail.text = foodNeedmodelarraylist[pos].details
			linearview.addView(add_view)
		}
		// The listener returns true for every key, so all key events are consumed; only back
		// dismisses the dialog.
		dialog1!!.setOnKeyListener { _, keyCode, _ ->
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog1!!.dismiss()
			}
			true
		}
		back.setOnClickListener { dialog1!!.dismiss() }
		val share = dialog1!!.findViewById<ImageView>(R.id.share)
		// The share button is hidden, so the handler below runs only if the view is made visible
		// again.
		share.visibility = View.GONE
		// Builds a plain-text summary of every field, with the looked-up district and taluk names,
		// and offers it through an ACTION_SEND chooser.
		share.setOnClickListener {
			var cursor =
				con.rawQuery(
					"select * from district_list_table where id=?",
					arrayOf(foodNeedmodelarraylist[pos].district_Name.toString())
				)
			cursor.moveToFirst()
			val districtname =
				cursor.getString(cursor.getColumnIndexOrThrow("district_name"))
			cursor.close()
			cursor =
				con.rawQuery(
					"select * from taluk_list_table where id=?",
					arrayOf(foodNeedmodelarraylist[pos].taluk_Name.toString())
				)
			cursor.moveToFirst()
			val talukname =
				cursor.getString(cursor.getColumnIndexOrThrow("taluk_name"))
			cursor.close()
			val body = """
                தங்களின் குடும்ப நிகழ்ச்சிகளில் மீதமாகும் உணவுகளை எங்களுக்கு வழங்க தொடர்பு கொள்க
                
                ${foodNeedmodelarraylist[pos].institute_Name}
                பதிவு எண் : ${foodNeedmodelarraylist[pos].regNo}
                அலைபேசி எண் : ${foodNeedmodelarraylist[pos].mobile_No}
                தொலைபேசி எண் : ${foodNeedmodelarraylist[pos].lnad_Line}
                மொத்த நபர்கள் : ${foodNeedmodelarraylist[pos].noof_Members}
                மாவட்டம் : $districtname
                நகரம் : $talukname
                முகவரி : ${foodNeedmodelarraylist[pos].address}
                மற்ற விபரங்கள் : ${foodNeedmodelarraylist[pos].details}
                
                """.trimIndent()
			Log.e("seven7ahhh", body)
			val sharingIntent = Intent(Intent.ACTION_SEND)
			sharingIntent.type = "text/*"
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
			sharingIntent.putExtra(
				Intent.EXTRA_TEXT,
				" "
						+ body
						+ "\nஇது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://goo.gl/euhGKZ"
			)
			startActivity(Intent.createChooser(sharingIntent, "Share via"))
		}
		dialog1!!.setOnDismissListener { con.close() }
		dialog1!!.show()
	}

	/**
	 * position is the server id of the post, and position_array is its row index in
	 * foodNeedmodelarraylist; both are passed on to delmethod.
	 */
	fun deldialog(position: String, position_array: Int) {
		val builder = AlertDialog.Builder(this)
		builder.setMessage("தங்களது பதிவை நீக்கலாமா?")
		builder.setPositiveButton("நீக்கு") { dialog, _ ->
			if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
				delmethod(position, position_array)
			} else {
				Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
			}
		}
		builder.setNegativeButton("வேண்டாம்") { dialog, _ ->
			dialog.dismiss()
		}
		val alertDialog = builder.create()
		alertDialog.show()
	}

	/**
	 * Shows progresslay, which also blocks back, and starts CheckUpdateThread with a handler. The
	 * handler reads result, removes the row only when the status matches, and hides progresslay on
	 * every path, including a JSON error.
	 */
	private fun delmethod(postid: String, position_array: Int) {
		progresslay!!.visibility = View.VISIBLE
		val mHandler: Handler = @SuppressLint("HandlerLeak")
		// Bound to the calling thread's looper; delmethod is called from a dialog button, so that
		// is the main looper.
		object : Handler(Looper.myLooper()!!) {
			override fun handleMessage(msg: Message) {
				runOnUiThread {
					try {
						var deleteStatus = ""
						val verifystr = JSONArray(result)
						// Only the last element's status is kept; for [{status:a},{status:b}]
						// deleteStatus ends up as b.
						for (i in 0 until verifystr.length()) {
							deleteStatus = verifystr.getJSONObject(i).getString("status")
						}
						if (deleteStatus == "unavu_thevai_deleted") {
							Utils.toast_center(
								this@FoodNeedListId,
								"தங்களின் தகவல் நீக்கப்பட்டுவிட்டது"
							)
							// Removes by the index captured when the row was built, then refreshes
							// the adapter so the list matches.
							foodNeedmodelarraylist.removeAt(position_array)
							customAdapterFoodNeedList!!.notifyDataSetChanged()
							// Keeps the next page offset in step with the rows now held.
							limit = foodNeedmodelarraylist.size
							if (foodNeedmodelarraylist.size == 0) {
								nodata!!.visibility = View.VISIBLE
							}
						} else {
							Utils.toast_center(
								this@FoodNeedListId,
								"தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்"
							)
						}
						progresslay!!.visibility = View.GONE
					} catch (ioException: JSONException) {
						println("exceptionhandler : " + ioException.message)
						progresslay!!.visibility = View.GONE
					}
				}
			}
		}

		val ct =
			CheckUpdateThread(postid, this@FoodNeedListId, mHandler)
		ct.start()
	}

	/**
	 * Signed-out users and users without a user name only see the nodata text. Signed-in users get
	 * a fetch only when the list is empty, so returning from another screen does not reload rows
	 * that are already there.
	 */
	override fun onResume() {
		super.onResume()

		if (!dialog1!!.isShowing) {
			if (sp.getString(this, "user_id").equals("")) {
				nodata!!.visibility = View.VISIBLE
			} else if (sp.getString(this, "user_name").equals("")) {
				nodata!!.visibility = View.VISIBLE
			} else {
				nodata!!.visibility = View.GONE
				if (foodNeedmodelarraylist.size == 0) {
					foodhandler = FoodNeedListIdHandler()
					foodhandler!!.fetchData(resources.getString(R.string.api_url))
				}
			}
		}
	}

	/**
	 * Not cancelable. "Yes" checks the terms counter and network, then opens FoodNeed with a plain
	 * startActivity; onResume refetches afterwards because the list is still empty.
	 */
	fun dialogfunction() {
		val builder = AlertDialog.Builder(this)
		builder.setCancelable(false)
		builder.setTitle("அறிவிப்பு")
		builder.setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
		builder.setPositiveButton("ஆம்") { dialog, _ ->
			if (sp.getInt(this@FoodNeedListId, "forum_t_c_food") > 0) {
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					startActivity(Intent(this@FoodNeedListId, FoodNeed::class.java))
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			} else {
				dialogtc()
			}
		}
		builder.setNegativeButton("இல்லை") { dialog, _ ->
			dialog.dismiss()
		}
		val alertDialog = builder.create()
		alertDialog.show()
	}

	/**
	 * Not cancelable, and its only button opens LoginActivity with clicktype "foodneedhome".
	 */
	private fun announcedialogfunction() {
		val builder = AlertDialog.Builder(this)
		builder.setCancelable(false)
		builder.setTitle("அறிவிப்பு")
		builder.setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")
		builder.setPositiveButton("சரி") { _, _ ->
			val intent = Intent(this, LoginActivity::class.java)
			intent.putExtra("clicktype", "foodneedhome")
			startActivity(intent)
		}
		val alertDialog = builder.create()
		alertDialog.show()
	}

	/**
	 * Loads the terms page from assets into a WebView and gives the ProgressDialog and the dialog
	 * to DialogtcWebViewClient. Agreeing raises the counter and then runs the same add-post gate
	 * as the buttons.
	 */
	private fun dialogtc() {
		val dialog =
			Dialog(this@FoodNeedListId, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
		dialog.setContentView(R.layout.terms_con_layout)
		dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
		val agree = dialog.findViewById<TextView>(R.id.agree)
		val terms_condition = dialog.findViewById<WebView>(R.id.terms_condition)
		terms_condition.loadUrl("file:///android_asset/terms_condition_need.html")
		val pd = ProgressDialog(this@FoodNeedListId)
		pd.setMessage("Loading...")
		pd.show()
		terms_condition.setOnLongClickListener { true }
		terms_condition.webViewClient = DialogtcWebViewClient(pd, dialog)
		agree.setOnClickListener { v: View? ->
			if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
				// Any positive count passes the gate, so agreeing once is enough for later clicks.
				sp.putInt(
					this@FoodNeedListId,
					"forum_t_c_food",
					sp.getInt(this@FoodNeedListId, "forum_t_c_food") + 1
				)
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					if (sp.getString(this@FoodNeedListId, "mobileno").equals("")) {
						val intent = Intent(
							this@FoodNeedListId,
							LoginFrontPage::class.java
						)
						intent.putExtra("clicktype", "foodneedlist")
						startActivity(intent)
					} else if (sp.getString(this@FoodNeedListId, "user_name").equals("")) {
						announcedialogfunction()
					} else {
						if (foodNeedmodelarraylist.size == 0) {
							startActivity(
								Intent(
									this@FoodNeedListId,
									FoodNeed::class.java
								)
							)
						} else {
							val intent = Intent(this@FoodNeedListId, FoodNeed::class.java)
							restoreactivty.launch(intent)
						}
					}
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			} else {
				Toast.makeText(
					this@FoodNeedListId,
					"இணைய சேவையை சரிபார்க்கவும்...",
					Toast.LENGTH_SHORT
				)
					.apply {
						setGravity(Gravity.CENTER, 0, 0)
						show()
					}
			}
			// Runs on every path, so the terms dialog closes whether or not anything was opened.
			dialog.dismiss()
		}
	}

	/**
	 * Inflates a fresh row on every getView call instead of using convertViews. It opens one
	 * database handle for the life of the adapter, used for the id-to-name lookups.
	 */
	inner class CustomAdaptermain(private val context: Context, private val FoodNeedModelArrayList: ArrayList<FoodNeedModel>) : BaseAdapter() {

		var sqLiteDatabase: SQLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)

		override fun getCount(): Int {
			return FoodNeedModelArrayList.size
		}

		/**
		 * Returns the position itself, not the model.
		 */
		override fun getItem(position: Int): Any {
			return position
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}

		override fun getView(position: Int, convertViews: View?, parent: ViewGroup): View {
			val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			val convertView = inflater.inflate(R.layout.lv_item_check_new, null, true)

			val name = convertView.findViewById<TextView>(R.id.name)
			val mobile_no = convertView.findViewById<TextView>(R.id.mobile_no)
			val memebers = convertView.findViewById<TextView>(R.id.no_of_members)
			val districts = convertView.findViewById<TextView>(R.id.district)
			val linearLayout = convertView.findViewById<LinearLayout>(R.id.LinearLayout)
			val lin_bot = convertView.findViewById<LinearLayout>(R.id.edit_lay_down)
			val editLayout = convertView.findViewById<LinearLayout>(R.id.edit)
			val delLayout = convertView.findViewById<LinearLayout>(R.id.del)
			editLayout.visibility = View.VISIBLE
			delLayout.visibility = View.VISIBLE
			editLayout.tag = FoodNeedModelArrayList[position].id
			delLayout.tag = FoodNeedModelArrayList[position].id

			// Creating the tables if they are missing keeps the rawQuery calls below from failing
			// on a new database; empty tables simply give empty names.
			sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
			sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")

			name.text = "" + FoodNeedModelArrayList[position].institute_Name
			val landno = FoodNeedModelArrayList[position].lnad_Line
			// lnad_Line must not be null here, or the !! throws. A non-empty value is shown as
			// "mobile, landline".
			if (landno!!.isNotEmpty()) {
				mobile_no.text = "" + FoodNeedModelArrayList[position].mobile_No + ", " + FoodNeedModelArrayList[position].lnad_Line
			} else {
				mobile_no.text = "" + FoodNeedModelArrayList[position].mobile_No
			}
			memebers.text = FoodNeedModelArrayList[position].noof_Members + " நபர்கள்"
			var cursor =
				sqLiteDatabase.rawQuery(
					"select * from district_list_table where id=?",
					arrayOf(FoodNeedModelArrayList[position].district_Name.toString())
				)
			val districtname =
				if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("district_name")) else ""
			cursor.close()

			cursor =
				sqLiteDatabase.rawQuery(
					"select * from taluk_list_table where id=?",
					arrayOf(FoodNeedModelArrayList[position].taluk_Name.toString())
				)
			val talukname =
				if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")) else ""
			cursor.close()
			// Lookups that find no row give empty parts, for example ", " when both are missing.
			districts.text = "$districtname, $talukname"
			// position is captured per row; the row is rebuilt on every getView, so it matches the
			// current list.
			linearLayout.setOnClickListener { dialogview(position) }
			// Passes every field as an extra; the launcher reloads from offset 0 when FoodNeedEdit
			// returns RESULT_OK.
			editLayout.setOnClickListener {
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					val intent = Intent(this@FoodNeedListId, FoodNeedEdit::class.java)
					intent.putExtra("id", FoodNeedModelArrayList[position].id)
					intent.putExtra("userid", FoodNeedModelArrayList[position].user_id)
					intent.putExtra("aregno", FoodNeedModelArrayList[position].regNo)
					intent.putExtra("aname", FoodNeedModelArrayList[position].institute_Name)
					intent.putExtra("mobile", FoodNeedModelArrayList[position].mobile_No)
					intent.putExtra("telephone", FoodNeedModelArrayList[position].lnad_Line)
					intent.putExtra("members", FoodNeedModelArrayList[position].noof_Members)
					intent.putExtra("state", FoodNeedModelArrayList[position].state_Name)
					intent.putExtra("district", FoodNeedModelArrayList[position].district_Name)
					intent.putExtra("taluk", FoodNeedModelArrayList[position].taluk_Name)
					intent.putExtra("address", FoodNeedModelArrayList[position].address)
					intent.putExtra("details", FoodNeedModelArrayList[position].details)
					restoreactivty.launch(intent)
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			}
			delLayout.setOnClickListener {
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					// A null id does nothing, so no dialog opens.
					FoodNeedModelArrayList[position].id?.let { delID -> deldialog(delID, position) }
				} else {
					Utils.toast_center(this@FoodNeedListId, "இணைய சேவையை சரிபார்க்கவும்")
				}
			}

			return convertView
		}
	}

	/**
	 * Bound to the main looper, so handleMessage can touch views directly.
	 */
	inner class FoodNeedListIdHandler : Handler(Looper.getMainLooper()) {

		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			// A null reply goes to the else branch, which stops the spinner and hides progress.
			val response = msg.obj as String?
			if (applicationContext != null && response != null) {
				try {
					val jsonobjt = JSONArray(response)
					println("jsonarray : $response")
					// A zero offset means a fresh load, so the old rows are dropped first
					if (limit == 0) {
						swipeRefreshLayout!!.isRefreshing = false
						foodNeedmodelarraylist.clear()
						customAdapterFoodNeedList!!.notifyDataSetChanged()
						// Removing the scroll listener keeps the cleared, scrolled-back list from
						// starting a page request before new rows arrive.
						needlistfood.setOnScrollListener(null)
						needlistfood.smoothScrollToPosition(0)
					}
					// Only the first element is checked for NoData. That removes the footer
					// without re-arming paging, because scrolled stays as it was.
					if (jsonobjt.getJSONObject(0).getString("status").equals("NoData")) {
						needlistfood.removeFooterView(mProgressBarFooter)
						customAdapterFoodNeedList!!.notifyDataSetChanged()
					} else {

						for (j in 0 until jsonobjt.length()) {
							val getobj = jsonobjt.getJSONObject(j)
							// Only elements with status "YesData" become rows; any other element
							// is skipped.
							if (getobj.getString("status").equals("YesData")) {
								val foodmodel = FoodNeedModel()
								foodmodel.institute_Name = getobj.getString("ashramam_name")
								foodmodel.regNo = getobj.getString("ashramam_reg_id")
								foodmodel.noof_Members = getobj.getString("ashramam_members")
								foodmodel.mobile_No = getobj.getString("ashramam_mobile")
								foodmodel.lnad_Line = getobj.getString("ashramam_landline")
								foodmodel.pickup = getobj.getString("is_pickup")
								foodmodel.address = getobj.getString("address")
								foodmodel.user_id = getobj.getString("user_id")
								foodmodel.id = getobj.getString("id")
								foodmodel.state_Name = getobj.getString("state")
								foodmodel.district_Name = getobj.getString("district")
								foodmodel.taluk_Name = getobj.getString("taluk")
								foodmodel.details = getobj.getString("details")
								foodNeedmodelarraylist.add(foodmodel)
							}
						}


						// For example, a first page of 10 rows sets limit to 10, and the next
						// request sends "10".
						limit = foodNeedmodelarraylist.size
						needlistfood.removeFooterView(mProgressBarFooter)
						customAdapterFoodNeedList!!.notifyDataSetChanged()
						scrolled = 0
						// The footer goes back at the end, and a new listener with scrolled reset
						// re-arms paging for the next page.
						needlistfood.addFooterView(mProgressBarFooter)
						needlistfood.setOnScrollListener(ScrollListener())
					}
				} catch (ioException: JSONException) {
					// A parse error still falls through to the progress and empty-list handling
					// below.
					println("exceptione1 " + ioException.message)
				}
				progresslay!!.visibility = View.GONE
				// An empty list shows nodata; the add-post prompt appears only for the first
				// reply, since firstime becomes 1 after it.
				if (foodNeedmodelarraylist.size == 0) {
					nodata!!.visibility = View.VISIBLE
					if (firstime == 0) {
						dialogfunction()
					}
				} else {
					nodata!!.visibility = View.GONE
				}
				if (firstime == 0) {
					firstime = 1
				}
			} else {
				swipeRefreshLayout!!.isRefreshing = false
				progresslay!!.visibility = View.GONE
			}
		}

		/**
		 * Builds the request with every value as a string, including the user_id read from
		 * preferences, and uses the current limit as the offset.
		 */
		fun fetchData(url: String) {
			val sh = HttpHandler()
			val postdatas = JSONObject()
			try {
				postdatas.put("action", "view_unavu_thevai")
				postdatas.put("limit", "" + limit)
				postdatas.put("district", "" + districtid)
				postdatas.put("taluk", "" + talukid)
				postdatas.put("is_pickup", "" + ispickup)
				postdatas.put("state", "" + stateid)
				postdatas.put("members", "" + members)
				postdatas.put("user_id", "" + sp.getString(this@FoodNeedListId, "user_id"))
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			println("postdatas ==== : $postdatas")
			println("postdatasurl ==== : $url")
			// The request runs on a worker thread; only the reply reaches the main looper,
			// through the message. A null reply is passed on as well.
			Thread {
				val jsonStr = sh.makeServiceCall(url, postdatas)
				// what 0 and the reply string are wrapped in one Message for handleMessage.
				val msg = obtainMessage(0, jsonStr)
				sendMessage(msg)
			}.start()
		}

	}

	// Loads the next page once the last row is fully on screen
	inner class ScrollListener : AbsListView.OnScrollListener {
		/**
		 * When a footer is present, ListView's adapter count includes it, so this test passes when
		 * the footer row is the last visible one and its bottom is inside the list.
		 */
		override fun onScroll(
			view: AbsListView,
			firstVisibleItem: Int,
			visibleItemCount: Int,
			totalItemCount: Int
		) {
			if ((scrolled == 0)
				&& (needlistfood.lastVisiblePosition == needlistfood.adapter.count - 1
						&& needlistfood.getChildAt(needlistfood.childCount - 1).bottom <= needlistfood.height)
			) {
				if (Utils.isNetworkAvailable(this@FoodNeedListId)) {
					foodhandler = FoodNeedListIdHandler()
					foodhandler!!.fetchData(resources.getString(R.string.api_url))
					// Set only when a request really starts; when offline, scrolled stays 0, so
					// the next scroll tries again and shows the toast again.
					scrolled = 1
				} else {
					Utils.toast_center(
						this@FoodNeedListId,
						"இணைய சேவையை சரிபார்க்கவும்"
					)
				}
				println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
			}
		}

		/**
		 * Paging is driven entirely by onScroll.
		 */
		override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
	}
}
