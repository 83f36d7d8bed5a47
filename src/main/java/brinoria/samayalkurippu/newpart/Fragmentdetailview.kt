/*
 * Shows one recipe from the bundled database in a WebView and lets the reader favourite it, share
 * it, switch night mode and change the text size. onCreateView opens the helper database and a
 * private database, then calls dataget, which reads the row whose id arrives in the "title"
 * argument and fills the title, backdrop, favourite icon and content before handing the HTML to
 * contentset. Night mode and font size live in SharedPreference, and changing either rebuilds
 * MainActivityView's pager pages and re-renders this one. Sharing turns the stored HTML into plain
 * text, lists the apps that accept text and sends it to the chosen one. The recipe cursor and
 * private database stay open until onDestroyView closes them.
 */
package brinoria.samayalkurippu.newpart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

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

class Fragmentdetailview : Fragment() {

    /**
     * Holds "0" or "1" for the favourite lookup in dataget, then is overwritten there with the
     * row's image_name.
     */
    var ismark = ""
    private var markbut: ImageView? = null
    /**
     * Raw HTML of the recipe's explanation column; it stays empty when no row matches, and is
     * reused by every re-render and by sharing.
     */
    lateinit var content: String
    var backdrop: ImageView? = null
    var db: DataBaseHelper? = null
    var sticky: TextView? = null
    /**
     * Filled from the subcategory column, or with the app name when no row matches; shown in
     * sticky and used as the share subject.
     */
    private var strtitle: String = ""
    private var contentview: WebView? = null
    var sharedPreference: SharedPreference? = null
    var myDB: SQLiteDatabase? = null
    /**
     * Kept open after dataget because the favourite click listener still reads the id from it;
     * closed in onDestroyView.
     */
    private var recipeCursor: Cursor? = null
    private var fragmentClickInterface: FragmentClickInterface? = null
    /**
     * Share targets after filtering; MyAdapter and the item click read this field directly, so it
     * must be replaced before the adapter is attached.
     */
    var listApp: List<ResolveInfo>? = null

    init {
        content = ""
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentClickInterface, or this cast throws
        // ClassCastException.
        fragmentClickInterface = context as FragmentClickInterface
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_series_detail_new, container, false)

        sharedPreference = SharedPreference()
        db = DataBaseHelper(requireContext())
        myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        // tablescreated must run after myDB is opened, since it executes SQL on it.
        tablescreated()

        markbut = view.findViewById<View>(R.id.mark_but) as ImageView
        backdrop = view.findViewById<View>(R.id.backdrop) as ImageView
        val bundle = arguments
        contentview = view.findViewById<View>(R.id.web) as WebView
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        contentview!!.setOnLongClickListener { true }
        // dataget runs only after markbut, backdrop and contentview are bound, because it sets
        // their images and content; sticky is bound afterwards and still sees the strtitle dataget
        // filled in.
        dataget(bundle!!.getString("title"))
        sticky = view.findViewById<View>(R.id.sticky) as TextView
        sticky!!.text = strtitle
        Utils.settypeface(requireContext(), sticky!!)


        val shareBut = view.findViewById<View>(R.id.share_but) as ImageView
        val fontBut = view.findViewById<View>(R.id.font_but) as ImageView
        val modeBut = view.findViewById<View>(R.id.mode_but) as ImageView
        // The icon shows the mode a tap would switch to: sun while night mode is on, moon while it
        // is off.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night"))
            modeBut.setBackgroundResource(R.drawable.sun)
        else modeBut.setBackgroundResource(R.drawable.moon)


        modeBut.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", false)
                modeBut.setBackgroundResource(R.drawable.moon)
            } else {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", true)
                modeBut.setBackgroundResource(R.drawable.sun)
            }
            // Setting the same adapter again makes the pager recreate its pages so the others pick
            // up the new mode; restoring the saved index without smooth scrolling keeps the reader
            // on the same page.
            val currentItem = MainActivityView.viewPager!!.currentItem
            MainActivityView.viewPager!!.setAdapter(MainActivityView.adapter)
            MainActivityView.viewPager!!.setCurrentItem(currentItem, false)
            // This fragment is also redrawn directly so its own WebView shows the new colours.
            contentset(content)
        }

        fontBut.setOnClickListener {
            val dialog = Dialog(requireActivity(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // A full-screen dialog with a semi-transparent black background dims the recipe behind
            // the font panel.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))

            val fontTxt = dialog.findViewById<View>(R.id.font_txt) as TextView
            val bar = dialog.findViewById<View>(R.id.font_seek) as AppCompatSeekBar
            val homeLayout = dialog.findViewById<View>(R.id.homeLayout) as RelativeLayout

            // Tapping the backdrop layout dismisses the dialog, which fires the dismiss listener
            // that saves the size.
            homeLayout.setOnClickListener { dialog.dismiss() }

            // Progress runs from 0 to 15 and the label shows progress + 5, so it reads 5 to 20;
            // for example progress 3 shows 8.
            bar.max = 15
            bar.progress = sharedPreference!!.getInt(requireContext(), "font_sizee")
            fontTxt.text = "" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 5)

            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    fontTxt.text = "" + (progress + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

            // The size is saved only on dismiss, so dragging the bar changes just the label until
            // the dialog closes; then the pages are rebuilt and this content is re-rendered with
            // the new size.
            dialog.setOnDismissListener {
                val currentItem = MainActivityView.viewPager!!.currentItem
                sharedPreference!!.putInt(requireContext(), "font_sizee", bar.progress)
                MainActivityView.viewPager!!.setAdapter(MainActivityView.adapter)
                MainActivityView.viewPager!!.setCurrentItem(currentItem, false)
                contentset(content)
            }

            dialog.show()
        }



        shareBut.setOnClickListener {

            var sharefinalans: String = content
            // The order matters: double quotes are stripped first so the header separator can
            // match the unquoted style text, e.g. <th style="color: #6600CC;">A</th><th
            // style="color: #6600CC;">B becomes A - B before HtmlCompat reduces the rest to plain
            // text.
            sharefinalans = sharefinalans.replace("<tr>".toRegex(), "<br>")
            var csharefinalans: String = sharefinalans.replace("\"".toRegex(), "")
            csharefinalans = csharefinalans.replace("</th><th style=color: #6600CC;>".toRegex(), " - ")
            csharefinalans = HtmlCompat.fromHtml(csharefinalans, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            val sharefinal = csharefinalans
            val dialog = Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val shareList: ListView = dialog.findViewById(R.id.share_list)
            listApp = showAllShareApp()
            val mutableList = listApp!!.toMutableList()
            // leave Google Maps out of the share targets
            var a = 0
            // Because removeAt shifts later items left, a-- cancels the following a++ so the item
            // that moved into slot a is checked too.
            while (a < mutableList.size) {
                if (mutableList[a].activityInfo.packageName.contains("com.google.android.apps.maps")) {
                    mutableList.removeAt(a)
                    a--
                }
                a++
            }
            listApp = mutableList
            // With no targets left the dialog is still shown, only with an empty list.
            if (listApp!!.isNotEmpty()) {

                shareList.adapter = MyAdapter()

                shareList.onItemClickListener =
                        AdapterView.OnItemClickListener { adapterView, view, strings, long ->
                            share(listApp!![strings], sharefinal)
                            dialog.dismiss()
                        }
            }
            dialog.show()

            // The host is notified each time the share button is tapped, whether or not an app is
            // later chosen.
            fragmentClickInterface!!.fragmentGetClick(1)
        }

        return view





    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closing here pairs with the opens in onCreateView and dataget; a new view opens them
        // again.
        recipeCursor?.close()
        recipeCursor = null
        myDB?.close()
        myDB = null
    }

    private fun showAllShareApp(): List<ResolveInfo> {

        // Intent resolution matches action and MIME type, not extras, so the placeholder text has
        // no effect on which activities are returned.
        val sharintent = Intent(Intent.ACTION_SEND, null)
        sharintent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        sharintent.type = "text/plain"
        return requireActivity().packageManager.queryIntentActivities(sharintent, 0)

    }

    private fun share(resolveInfo: ResolveInfo, sharefinalans: String) {


        // strtitle itself is reassigned, so the converted title also stays in the field after
        // sharing.
        strtitle = CodetoTamilUtil.convertToTamil(0, strtitle)

        // For this one package the text is sent as a URL: the action is switched to ACTION_VIEW
        // and the message is percent-encoded into the send URI, with the app link placed before
        // and after the recipe text.
        if (resolveInfo.activityInfo.packageName == "com.whatsapp") {
            var sharefinalansvl = sharefinalans
            sharefinalansvl = CodetoTamilUtil.convertToTamil(0, sharefinalansvl)
            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.type = "text/*"
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            val url = "https://app-download.example/share"
            val uri = Uri.parse(
                "whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய " + url
                        + "\n\n"
                        + sharefinalansvl
                        + " "
                        + "\n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! " + url + " "))
            whatsappIntent.action = Intent.ACTION_VIEW
            whatsappIntent.data = uri
            whatsappIntent.setPackage("com.whatsapp")
            startActivity(whatsappIntent)
        } else {
            var sharefinalansvl = sharefinalans
            sharefinalansvl = CodetoTamilUtil.convertToTamil(0, sharefinalansvl)
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            Log.e("firstahhh", sharefinalansvl)
            i.putExtra(Intent.EXTRA_TEXT, "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app-download.example/share"
                    + "\n\n"
                    + sharefinalansvl
                    + " "
                    + "\n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app-download.example/share ")
            // Setting the component to the picked activity sends the intent straight to it, so no
            // system chooser appears.
            i.component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
            i.type = "text/*"
            startActivity(i)


        }

    }


    /**
     * Caches a row's views in its tag so getView can reuse a recycled row without calling
     * findViewById again.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    /**
     * Inner class so it can read the fragment's listApp and activity; every call reads the current
     * list, so it reflects the filtering done before it was attached.
     */
    inner class MyAdapter : BaseAdapter() {
        var pm: PackageManager = requireActivity().packageManager

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(i: Int): Any {
            return listApp!![i]
        }

        override fun getItemId(i: Int): Long {
            // Every row reports id 0, so callers must use positions rather than ids.
            return 0
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var view = view
            val viewHolder: ViewHolder
            if (view == null) {
                viewHolder = ViewHolder()
                // Rows are inflated only when no recycled view is passed in; a recycled view
                // brings its holder in the tag.
                view = LayoutInflater.from(activity).inflate(R.layout.layout_share_app, viewGroup, false)
                viewHolder.ivLogo = view.findViewById(R.id.iv_logo)
                viewHolder.tvAppName = view.findViewById(R.id.tv_app_name)
                viewHolder.tvPackageName = view.findViewById(R.id.tv_app_package_name)
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            val resolveInfo = listApp!![i]

            viewHolder.ivLogo!!.setImageDrawable(resolveInfo.loadIcon(pm))
            viewHolder.tvAppName!!.text = resolveInfo.loadLabel(pm)
            viewHolder.tvPackageName!!.text = resolveInfo.activityInfo.packageName
            return view!!
        }
    }

    /**
     * Slides the card back up only when it sits exactly at the hidden offset of height plus bottom
     * margin, e.g. 56 + 16 = 72 px, so calls while it is moving or already shown do nothing.
     */
    fun slideInFab(mFab: CardView) {
        val params: ViewGroup.MarginLayoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == (mFab.height + params.bottomMargin).toFloat()) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                    .setInterpolator(FastOutLinearInInterpolator()).translationY(0F).start()
        }
    }

    /**
     * Slides the card down by its height plus bottom margin only from the fully shown position,
     * and makes it invisible once the animation ends.
     */
    fun slideOutFab(mFab: CardView) {
        val params: ViewGroup.MarginLayoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0F) {
            mFab.animate().setStartDelay(0).setDuration(200).setInterpolator(FastOutLinearInInterpolator())
                    .translationY((mFab.height + params.bottomMargin).toFloat()).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            mFab.visibility = View.INVISIBLE
                        }
                    }).start()
        }
    }

    private fun dataget(id: String?) {


        // The id comes from the "title" argument and is placed into the query text; an empty
        // result leaves only the fallback title set.
        val qry: Cursor = db!!.getQry("select * from vilakala_samayal where id = '$id'")!!
        recipeCursor = qry
        if (qry.count != 0) {
            // Only the first matching row is used; the cursor stays on it so the click listener
            // below can read its id later.
            qry.moveToFirst()

            strtitle = qry.getString(qry.getColumnIndexOrThrow("subcategory"))

            val cursor = myDB!!.rawQuery("SELECT * FROM mark1 WHERE cat_id='" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "'", null)

            // Any row in mark1 for this id counts as favourited, which picks the filled heart;
            // none picks the outline.
            ismark = if (cursor.count == 0) "0" else "1"
            cursor.close()

            if (ismark == "0" ) markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
            else markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)


            ismark = qry.getString(qry.getColumnIndexOrThrow("image_name"))

            // An image_name of "0" means the recipe has no picture, so the placeholder is used;
            // any other value is looked up as a drawable resource by that name.
            if (ismark == "0") {
                backdrop!!.setImageResource(R.drawable.empty_photo)
            } else {
                val res = resources.getIdentifier(qry.getString(qry.getColumnIndexOrThrow("image_name")), "drawable", requireActivity().packageName)
                backdrop!!.setImageResource(res)
            }

            // Stored before rendering so later mode or font changes and sharing can reuse the same
            // HTML.
            content = qry.getString(qry.getColumnIndexOrThrow("explanation"))
            contentset(qry.getString(qry.getColumnIndexOrThrow("explanation")))


            markbut!!.setOnClickListener {


                // The current state is read from the table on each tap rather than from ismark, so
                // the toggle follows what is stored: no row inserts one and fills the heart, an
                // existing row is deleted and the heart is outlined.
                val recordcursor = myDB!!.rawQuery("SELECT * FROM mark1 WHERE cat_id = '${qry.getInt(qry.getColumnIndexOrThrow("id"))}' ", null)
                recordcursor.moveToFirst()

                if (recordcursor.count == 0) {


                    myDB!!.execSQL("INSERT INTO mark1 (cat_id) values('" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "');")

                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)


                } else {


                    myDB!!.execSQL("Delete from mark1 where cat_id='" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "';")


                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)

                }

                recordcursor.close()

            }


        } else {
            strtitle = resources.getString(R.string.app_name)
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    public fun contentset(str1: String) {

        var str1 = str1
        // JavaScript is switched on before the attachment check, so it is set even when the method
        // then returns early.
        contentview!!.settings.javaScriptEnabled = true
        val activity = activity
        // Returns without rendering when the fragment is not attached, since the reads below need
        // a context.
        if (activity == null || !isAdded) return

        // Both sizes come from the same stored progress plus 20, so progress 0 to 15 gives 20 to
        // 35 px for body and tables alike.
        val table_size = sharedPreference!!.getInt(requireContext(), "font_sizee") + 20 // for body size
        val table_size_change = sharedPreference!!.getInt(requireContext(), "font_sizee") + 20 //for table size

        val style = "<style> body { font-size:" + table_size + "px; } table { font-size:" + table_size_change + "px; <font face='bamini' > }" +
                "</style><style> @font-face { font-family:'bamini'; " +
                "src: url('file:///android_asset/baamini.ttf') } </style>" +
                "<style type='text/css'> #container { padding: 1em; } </style>"
        // Night mode sets a black WebView background and runs the HTML through Utils.rmv_color;
        // day mode sets white and uses Utils.rmv_color1.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {

            contentview!!.setBackgroundColor(Color.BLACK)

            str1 = Utils.rmv_color(activity, str1)

        } else {

            contentview!!.setBackgroundColor(Color.WHITE)
            str1 = Utils.rmv_color1(activity, str1)
        }
        val khm = "<!DOCTYPE html> <html><head>$style</head> <body><div id='container'><p>$str1</p></div> <br> <br></body></html>"
        // The page is loaded from a string with an empty base URL rather than fetched from a URL.
        contentview!!.loadDataWithBaseURL("", khm, "text/html", "utf-8", null)

        // The client is replaced on every call; both overrides hand a clicked link to an outside
        // app via a browsable VIEW intent and return true so the WebView itself does not navigate.
        contentview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val myUri = Uri.parse(url)
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = myUri
                startActivity(intent)

                return true
            }

            // This overload receives the request object; the string overload above receives the
            // URL as text, and both open the link the same way.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val myUri = request.url
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = myUri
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

    /**
     * Called on every onCreateView; IF NOT EXISTS makes later calls do nothing once the mark table
     * exists.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }
}
