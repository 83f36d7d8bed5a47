/*
 * Shows one cooking tip, looked up in the tips_general table by the "title" argument, as styled
 * HTML in a WebView, with buttons for night mode, font size and sharing. The raw HTML is kept in
 * content so that contentset can rebuild the page whenever the "mode_night" or "font_sizee"
 * preference changes. Both toggles also reset the adapter of the ViewPager in MainActivitytips, so
 * the other pages pick up the new settings. Sharing strips the HTML to plain text, lists the apps
 * that accept text/plain, and sends the text to the app the user picks. onCreateView must open
 * myDB and bind its views before dataget runs, because dataget fills strTitle, backdrop and the
 * WebView.
 */
package brinoria.samayalkurippu.newpart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

import brinoria.samayalkurippu.CodetoTamilUtil
import brinoria.samayalkurippu.DataBaseHelper
import brinoria.samayalkurippu.FragmentClickInterface
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

/**
 * The host activity must implement FragmentClickInterface, and the fragment's arguments must carry
 * a "title" string.
 */
class Fragmentdetailtipsnew : Fragment() {

    private var contentView: WebView? = null
    /**
     * dataget shows the placeholder image only when this equals "0"; any other value, including
     * the default empty string, loads the drawable named in the row's img column.
     */
    var ismark = ""
    /**
     * Holds the tip's raw HTML from the content column. It stays empty until dataget finds a row,
     * and the mode toggle, the font dialog and the share button all reuse it.
     */
    var content = ""
    /**
     * A private database named "myDB", separate from the one behind DataBaseHelper. It is opened
     * in onCreateView and closed in onDestroyView.
     */
    var myDB: SQLiteDatabase? = null
    var db: DataBaseHelper? = null
    var backdrop: ImageView? = null
    var sticky: TextView? = null
    /**
     * dataget sets this to the row's title, or to the app name when no row matches. share
     * reassigns it with the converted title.
     */
    private var strTitle=""
    var sharedPreference: SharedPreference?= null
    private var fragmentClickInterface: FragmentClickInterface? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement FragmentClickInterface.
        fragmentClickInterface = context as FragmentClickInterface
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the handle that onCreateView opened, so every new view opens its own.
        myDB?.close()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_series_detail_new, container, false)

        sharedPreference = SharedPreference()
        db = DataBaseHelper(requireContext())
        try {
            // With MODE_PRIVATE the database file is created if it is missing. The catch repeats
            // the same open once, and a second failure propagates.
            myDB = requireActivity().openOrCreateDatabase("myDB", AppCompatActivity.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            myDB = requireActivity().openOrCreateDatabase("myDB", AppCompatActivity.MODE_PRIVATE, null)
        }
        // Must run after the open, because tablescreated uses myDB without a null check.
        tablescreated()
        markbut = view.findViewById(R.id.mark_but)
        backdrop = view.findViewById(R.id.backdrop)
        markbut!!.visibility = View.GONE
        val bundle = arguments
        contentView = view.findViewById(R.id.web)
        // Consuming the long click stops the WebView from starting text selection or its context
        // menu.
        contentView!!.setOnLongClickListener { true }
        // bundle!! makes arguments mandatory. backdrop and contentView must already be bound here,
        // because dataget writes to both.
        dataget(bundle!!.getString("title"))
        sticky = view.findViewById(R.id.sticky)
        // Set only after dataget, which is where strTitle gets its value.
        sticky!!.text = strTitle
        Utils.settypeface(requireContext(),sticky!!)
        val but_share: ImageView = view.findViewById(R.id.share_but)
        val but_font: ImageView = view.findViewById(R.id.font_but)
        val but_mode: ImageView = view.findViewById(R.id.mode_but)
        // The icon shows the mode a tap will switch to: a sun while night mode is on, a moon
        // otherwise.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")){
            but_mode.setBackgroundResource(R.drawable.sun)
        } else{
            but_mode.setBackgroundResource(R.drawable.moon)
        }
        but_mode.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")){
                sharedPreference!!.putBoolean(requireContext(),"mode_night",false)
            } else{
                sharedPreference!!.putBoolean(requireContext(),"mode_night",true)
            }
            // Setting the same adapter again makes the ViewPager rebuild its pages, and
            // setCurrentItem(pos, false) returns to this page without animating. contentset then
            // redraws this fragment's own WebView with the new mode.
            val pos: Int = MainActivitytips.viewPager.currentItem
            MainActivitytips.viewPager.adapter = MainActivitytips.adapter
            MainActivitytips.viewPager.setCurrentItem(pos, false)
            contentset(content)
        }
        but_font.setOnClickListener {
            val dialog = Dialog(requireActivity(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))

            val fon_txt: TextView = dialog.findViewById(R.id.font_txt)
            val bar = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek)

            dialog.findViewById<RelativeLayout>(R.id.homeLayout).setOnClickListener { dialog.dismiss() }
            // The stored progress runs from 0 to 15 and the label adds 5, so the label reads 5 to
            // 20. contentset adds 20 instead, so a progress of 4 shows "9" here and renders at
            // 24px.
            bar.max = 15
            bar.progress = sharedPreference!!.getInt(requireContext(),"font_sizee")
            fon_txt.text = "" + (sharedPreference!!.getInt(requireContext(),"font_sizee") + 5)
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    fon_txt.text = "" + (i + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
            // The new size is saved only when the dialog is dismissed, whether by tapping
            // homeLayout or pressing back. Dragging the bar changes only the label.
            dialog.setOnDismissListener { datapass ->
                val pos: Int = MainActivitytips.viewPager.currentItem
                sharedPreference!!.putInt(requireContext(),"font_sizee", bar.progress)
                MainActivitytips.viewPager.adapter = MainActivitytips.adapter
                MainActivitytips.viewPager.setCurrentItem(pos, false)
                contentset(content)
            }
            dialog.show()
        }
        but_share.setOnClickListener { view1 ->
            var sharefinalans: String = content.replace("<tr>".toRegex(), "<br>")
            sharefinalans = sharefinalans.replace("\"".toRegex(), "")
            sharefinalans =
                sharefinalans.replace("</th><th style=color: #6600CC;>".toRegex(), " - ")
            sharefinalans =
                HtmlCompat.fromHtml(sharefinalans, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

            val myDialog = Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            myDialog.setContentView(R.layout.share_dialog)
            val listenLogView: ListView = myDialog.findViewById(R.id.share_list)

            // Each tap queries the package manager again for every activity that accepts
            // ACTION_SEND with text/plain.
            listApp = showAllShareApp()

            val listAppcopy = listApp!!.toMutableList()

            // Leave Google Maps out of the share targets
            var i = 0
                // After removeAt, the next item shifts into slot i, so the i-- then i++ pair
                // checks that slot again. For example, removing index 2 of 5 moves the old index 3
                // to 2, and i goes 2, 1, 2.
                while (i < listAppcopy.size) {
                    val name = listAppcopy[i].activityInfo.packageName
                    if (name.contains("com.google.android.apps.maps")) {
                        listAppcopy.removeAt(i)
                        i--
                    }
                    i++
                }
            listApp = listAppcopy

                // If no apps remain, the dialog still opens, but with an empty list and no click
                // handler.
                if (listApp!!.isNotEmpty()) {
                    listenLogView.adapter = MyAdapter()

                    listenLogView.setOnItemClickListener { arg0, arg1, position, arg3 ->
                        share(listApp!![position], sharefinalans)
                        myDialog.dismiss()

                    }
                }
            myDialog.show()
            // Sends code 1 to the host each time the share button is tapped, after the dialog is
            // shown.
            fragmentClickInterface!!.fragmentGetClick(1)

        }
        return view
    }

    /**
     * The extra text only shapes the query. share builds the real message.
     */
    private fun showAllShareApp(): List<ResolveInfo> {
        val shareIntent = Intent(Intent.ACTION_SEND, null)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareIntent.type = "text/plain"

        return requireActivity().packageManager.queryIntentActivities(shareIntent, 0)
    }

    /**
     * The share click handler and MyAdapter both read this, and it is replaced on every share tap.
     * MyAdapter reads it on each call, so it must be assigned before the adapter is attached.
     */
    var listApp: List<ResolveInfo>? = null

    /**
     * An inner class, so it can read listApp and the fragment's activity. It is created only after
     * listApp has been filled.
     */
    inner class MyAdapter : BaseAdapter() {
        var pm: PackageManager = requireActivity().packageManager
        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any {
            return listApp!![position]
        }

        /**
         * Every row reports id 0. The click handler uses position, not the id.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertViewtip: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val res: View

            // A new row is inflated and its holder stored in the view's tag. A recycled row gets
            // its holder back from the tag, which skips the findViewById calls.
            if (convertViewtip == null) {
                holder = ViewHolder()
                res = LayoutInflater.from(activity).inflate(R.layout.layout_share_app, parent, false)
                holder.ivLogo = res.findViewById(R.id.iv_logo)
                holder.tvAppName = res.findViewById(R.id.tv_app_name)
                holder.tvPackageName = res.findViewById(R.id.tv_app_package_name)
                res.tag = holder
            } else {
                holder = convertViewtip.tag as ViewHolder
                res = convertViewtip
            }

            val item = listApp!![position]
            holder.ivLogo!!.setImageDrawable(item.loadIcon(pm))
            holder.tvAppName!!.text = item.loadLabel(pm)
            holder.tvPackageName!!.text = item.activityInfo.packageName

            return res
        }
    }

    /**
     * Both the title and the body pass through CodetoTamilUtil.convertToTamil with mode 0 before
     * sending. The converted title is stored back into strTitle.
     */
    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        strTitle=CodetoTamilUtil.convertToTamil(0,strTitle)
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val finalansshare= CodetoTamilUtil.convertToTamil(0,sharefinalans)
            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.type = "text/*"
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle)
            // Uri.encode percent-encodes the whole message, so its newlines, spaces and Tamil
            // characters survive inside the query string.
            val url =
                "whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n$finalansshare \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get ")


            whatsappIntent.action = Intent.ACTION_VIEW
            whatsappIntent.data = Uri.parse(url)
            whatsappIntent.setPackage("com.whatsapp")
            startActivity(whatsappIntent)
        } else {
                val finalans= CodetoTamilUtil.convertToTamil(0,sharefinalans)
                val i = Intent()
                i.action = Intent.ACTION_SEND

                i.putExtra(Intent.EXTRA_SUBJECT, strTitle)
                Log.e("firstahhh", finalans)

                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n$finalans \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get "
                )
                // The explicit component sends the intent to the exact activity the user picked,
                // rather than opening a chooser.
                i.component = ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name)
                i.type = "text/*"
                startActivity(i)
        }
    }

    /**
     * Caches one share row's icon, label and package views between getView calls.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    /**
     * Animates only when translationY equals exactly height plus bottom margin, which is where
     * slideOutFab leaves the card. For example, a height of 100 and a margin of 16 gives 116. The
     * card is made visible first and then slides to 0 over 200ms.
     */
    fun slideInFab(mFab: CardView) {
        val p = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val bottomMargin = (mFab.height + p.bottomMargin).toFloat()
        if (mFab.translationY == bottomMargin) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f).start()
        }
    }

    /**
     * Starts only when the card is at rest at 0. It ends INVISIBLE, not GONE, so the card keeps
     * its place in the layout.
     */
    fun slideOutFab(mFab: CardView) {
        val p = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0f) {
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY((mFab.height + p.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE

                    }
                })
                .start()
        }
    }

    private var markbut: ImageView? = null
    /**
     * Single quotes in the title are doubled for the SQL literal, so Mom's becomes 'Mom''s'. Only
     * the first matching row is used.
     */
    private fun dataget(db_title: String?) {

        var pcpr = ""
        val cursor = db!!.getQry("select * from tips_general where title = '${db_title?.replace("'", "''")}'")

        if (cursor!!.count != 0) {
            cursor.moveToFirst()
            pcpr = cursor.getString(cursor.getColumnIndexOrThrow("title"))
            strTitle=pcpr

            if (ismark == "0") {
                backdrop!!.setImageResource(R.drawable.empty_photo)
            } else {
                val imagestring = cursor.getString(cursor.getColumnIndexOrThrow("img"))
                val id = resources.getIdentifier(imagestring, "drawable", requireActivity().packageName)

                backdrop!!.setImageResource(id)
            }
            val contnrs = cursor.getString(cursor.getColumnIndexOrThrow("content"))
            contentset(contnrs)
            val contns = cursor.getString(cursor.getColumnIndexOrThrow("content"))
            content = contns
            } else {
            // When no row matches, the title falls back to the app name, content keeps its old
            // value, and the WebView is never loaded.
            strTitle=resources.getString(R.string.app_name)
        }
        cursor.close()
    }

    fun contentset(strvalue: String) {
        val webSettings = contentView!!.settings
        webSettings.javaScriptEnabled = true
        val activity: Activity? = activity
        if (activity != null && isAdded) {
            val fntsiz = sharedPreference!!.getInt(requireContext(),"font_sizee") + 20
            val font_size = "font-size:" + (sharedPreference!!.getInt(requireContext(),"font_sizee") + 20) + "px"
            val htmlString =
                "<style> body { font-size:" + fntsiz + "px; } table { " + font_size + "; <font face='bamini' > }</style>" +
                        "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" +
                        "<style type='text/css'> #container { padding: 1em; } </style>"

            val body: String
            // Night mode picks both the background color and which of the two Utils methods
            // rewrites the HTML's colors.
            if (sharedPreference!!.getBoolean1(requireContext(),"mode_night")) {
                contentView!!.setBackgroundColor(Color.BLACK)
                body = Utils.rmv_color(activity, strvalue)
            } else {
                contentView!!.setBackgroundColor(Color.WHITE)
                body = Utils.rmv_color1(activity, strvalue)
            }


            val content = ("<!DOCTYPE html> <html><head>" + htmlString + "</head>"
                    + " <body><div id='container'><p>"
                    + body
                    + "</p></div> <br> <br></body></html>")

            contentView!!.loadDataWithBaseURL("", content, "text/html", "utf-8", null)
            // A new client is set on every call. Both overloads open any tapped link outside the
            // WebView with a browsable ACTION_VIEW intent and return true, so the WebView itself
            // never navigates.
            contentView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    startActivity(intent)


                    return true
                }
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = request.url
                    startActivity(intent)


                    return true
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView, url: String) {

                    super.onPageFinished(view, url)
                }
            }

        }
    }

    /**
     * IF NOT EXISTS lets this run on every onCreateView without error. The mark table holds an
     * autoincrement id and a cat_id.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }
}
