/*
 * Shows one recipe row in a pager page. The "title" argument selects a row from main_table through
 * DataBaseHelper, and that row's title, image and Explanation HTML fill a header, a backdrop and a
 * WebView. A private database holds a mark table whose rows flag favourites, which the heart
 * button toggles. Font size and night mode are kept in SharedPreference, and changing either
 * re-sets the adapter on MainActivity4's shared pager and re-renders the HTML through contentset.
 * Sharing turns the HTML into plain text, lists the apps that accept text sends, and sends the
 * text to the chosen one.
 */
package brinoria.samayalkurippu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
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

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

@Suppress("DEPRECATION")
class Fragmentdetail4 : Fragment() {
    var db: DataBaseHelper? = null
    /**
     * Private database opened in onCreateView and closed in onDestroyView; it holds only the mark
     * table.
     */
    var myDB: SQLiteDatabase? = null
    /**
     * Cursor over the displayed main_table row, kept open after dataget because the heart button's
     * listener reads the row id from it on every click.
     */
    private var detailQry: Cursor? = null
    private var markbut: ImageView? = null
    private var strtitle = ""
    /**
     * Holds "1" or "0" for the favourite state, then is overwritten with the row's image_name
     * inside dataget.
     */
    var ismark = ""
    var sticky: TextView? = null
    /**
     * Raw Explanation HTML of the row, kept so mode and font changes can re-render it and sharing
     * can convert it; it stays empty when no row matches.
     */
    var content: String = ""
    private var fragmentClickInterface: FragmentClickInterface? = null
    var listApp: List<ResolveInfo>? = null
    private var contentview: WebView? = null
    var backdrop: ImageView? = null
    var sharedPreference: SharedPreference? = null
    /**
     * The cast throws ClassCastException if the host does not implement FragmentClickInterface;
     * the share button relies on this reference.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentClickInterface = context as FragmentClickInterface
    }

    /**
     * The order of steps matters here. The database and mark table must exist before dataget
     * queries mark. markbut, backdrop and contentview must be found before dataget draws into
     * them. sticky is read after dataget because strtitle is only set there. The arguments bundle
     * must be present, or s!! throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference=SharedPreference()
        db = DataBaseHelper(requireContext())
        myDB = try {
            requireContext().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            requireContext().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        tablescreated()
        markbut = v.findViewById<View>(R.id.mark_but) as ImageView
        backdrop = v.findViewById<View>(R.id.backdrop) as ImageView
        val s = arguments
        contentview = v.findViewById<View>(R.id.web) as WebView
        // Returning true consumes long presses, so the WebView shows no text selection or context
        // menu.
        contentview!!.setOnLongClickListener { true }
        dataget(s!!.getString("title"))
        sticky = v.findViewById<View>(R.id.sticky) as TextView
        sticky!!.text = strtitle
        Utils.settypeface(requireContext(), sticky!!)
        val shareBut = v.findViewById<View>(R.id.share_but) as ImageView
        val fontBut = v.findViewById<View>(R.id.font_but) as ImageView
        val modeBut = v.findViewById<View>(R.id.mode_but) as ImageView

        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")){
            modeBut.setBackgroundResource(R.drawable.sun)
        }else{
            modeBut.setBackgroundResource(R.drawable.moon)
        }
        // Flips the stored night flag and swaps the icon to match. It then re-sets the pager's
        // adapter and restores the current item without animation, and finally re-renders this
        // page's HTML so its background and colours follow the new mode.
        modeBut.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")){
                sharedPreference!!.putBoolean(requireContext(), "mode_night",false)
                modeBut.setBackgroundResource(R.drawable.moon)
            }else{
                sharedPreference!!.putBoolean(requireContext(), "mode_night",true)
                modeBut.setBackgroundResource(R.drawable.sun)
            }
            val currentPosition: Int = MainActivity4.viewPager!!.currentItem
            MainActivity4.viewPager!!.adapter = MainActivity4.adapter
            MainActivity4.viewPager!!.setCurrentItem(currentPosition, false)
            contentset(content)

        }
        // Opens a full-screen font dialog over a semi-transparent backdrop; tapping homeLayout
        // dismisses it. The slider runs 0 to 15 and its label shows progress plus 5, so a stored 4
        // reads "9". The value is saved only on dismiss, and the pages are then rebuilt the same
        // way as for a mode change.
        fontBut.setOnClickListener {
            val dia = Dialog(requireContext(), R.style.AppTheme)
            dia.setContentView(R.layout.font_dia)
            dia.setCancelable(true)
            dia.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dia.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))
            val text = dia.findViewById<View>(R.id.font_txt) as TextView
            val seekBar = dia.findViewById<View>(R.id.font_seek) as AppCompatSeekBar
            val cancel = dia.findViewById<View>(R.id.homeLayout) as RelativeLayout
            cancel.setOnClickListener { dia.dismiss() }
            seekBar.max = 15
            seekBar.progress = sharedPreference!!.getInt(requireContext(), "font_sizee")
            text.text = "" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 5)
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    text.text = "" + (i + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            dia.setOnDismissListener {
                val currentPosition: Int = MainActivity4.viewPager!!.currentItem
                sharedPreference!!.putInt(requireContext(), "font_sizee", seekBar.progress)
                MainActivity4.viewPager!!.adapter = MainActivity4.adapter
                MainActivity4.viewPager!!.setCurrentItem(currentPosition, false)
                contentset(content)
            }
            dia.show()
        }
        // The replacements run in order. <tr> becomes <br>, so each table row starts a new line.
        // Double quotes are stripped before the third replacement, whose header-cell pattern has
        // no quotes and would not match otherwise. The result is then reduced to plain text by
        // HtmlCompat.
        shareBut.setOnClickListener {
            val password = content.replace("<tr>".toRegex(), "<br>")
            val password_decoded = password.replace("\"".toRegex(), "")
            val password_description2 = password_decoded.replace(("</th><th style=color: #6600CC;>").toRegex(), " - ")
            val sharefinal = HtmlCompat.fromHtml(password_description2, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

            val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val lv = dialog.findViewById<ListView>(R.id.share_list)
            listApp = showAllShareApp()
            val removeApp = listApp!!.toMutableList()
            // Drop Google Maps from the share targets
            var i = 0
            // After removeAt the next entry shifts into index i, so i is stepped back to check
            // that slot again before the increment.
            while (i < removeApp.size) {
                val packageName = removeApp[i].activityInfo.packageName
                if (packageName.contains("com.google.android.apps.maps")) {
                    removeApp.removeAt(i)
                    i--
                }
                i++
            }
            listApp = removeApp
            // With an empty list no adapter is set, yet the dialog still opens and the host is
            // still notified.
            if (listApp!!.isNotEmpty()) {
                lv.adapter = MyAdapter()
                lv.setOnItemClickListener { parent, view, position, id ->
                    share(listApp!![position], sharefinal)
                    dialog.dismiss()
                }
            }
            dialog.show()
            fragmentClickInterface!!.fragmentGetClick(1)
        }
        return v
    }

    /**
     * Closing the cursor and database here ends their lifetime with the view; the heart listener
     * that reads detailQry belongs to the same destroyed view.
     */
    override fun onDestroyView() {
        detailQry?.close()
        detailQry = null
        myDB?.close()
        myDB = null
        super.onDestroyView()
    }

    /**
     * Runs only when the card sits at its fully hidden offset of height plus bottom margin. For
     * example, a height of 120 and a margin of 16 give 136. The card is made visible first, then
     * slides back to 0 in 200 ms.
     */
    fun slideInFab(mFab: CardView) {

        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == (mFab.height + lp.bottomMargin).toFloat()) {
            mFab.visibility = View.VISIBLE
            mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f)
                .setListener(null)
                .start()
        }
    }

    /**
     * Runs only when the card rests at 0. It slides the card down by height plus bottom margin and
     * marks it INVISIBLE once the animation ends, which is the offset slideInFab checks for.
     */
    fun slideOutFab(mFab: CardView) {
        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0f) {
            mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY((mFab.height + lp.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                })
                .start()
        }
    }

    /**
     * Single quotes in the title are doubled before it goes into the id literal, so a'b becomes
     * 'a''b'. With no matching row only strtitle is set, to the app name, and the WebView is left
     * unloaded. Any earlier cursor is closed before the new one replaces it.
     */
    private fun dataget(title: String?) {
        val qry = db!!.getQry("select * from main_table where id = '" + title?.replace("'", "''") + "'")!!
        detailQry?.close()
        detailQry = qry
        if (qry.count != 0) {
            qry.moveToFirst()
            strtitle = qry.getString(qry.getColumnIndexOrThrow("SubCat3"))
            // A row in mark whose cat_id equals this row's id means the recipe is a favourite and
            // gets the filled heart.
            val que = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "'", null)
            ismark = if (que.count != 0) {
                "1"
            } else {
                "0"
            }
            que.close()
            if (ismark == "0") {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
            } else {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
            }

            ismark = qry.getString(qry.getColumnIndexOrThrow("image_name"))
            // An image_name of "0" shows the placeholder. Any other value is looked up as a
            // drawable name, and getIdentifier returns 0 when no such drawable exists.
            if (ismark == "0") {
                backdrop!!.setImageResource(R.drawable.empty_photo)
            } else {
                val imageId = this.resources.getIdentifier(qry.getString(qry.getColumnIndexOrThrow("image_name")), "drawable", requireContext().packageName)
                backdrop!!.setImageResource(imageId)
            }
            content = qry.getString(qry.getColumnIndexOrThrow("Explanation"))
            contentset(qry.getString(qry.getColumnIndexOrThrow("Explanation")))
            // Each click checks mark again rather than trusting ismark. It inserts a row when none
            // exists and deletes every row for the id otherwise, then shows a centred toast and
            // swaps the heart icon.
            markbut!!.setOnClickListener {
                val que = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id = '" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "' ", null)
                que.moveToFirst()
                if (que.count == 0) {
                    myDB!!.execSQL("INSERT INTO mark (cat_id) values('" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "');")
                    Utils.toast_center(activity as Context?, "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB!!.execSQL("Delete from mark where cat_id='" + qry.getInt(qry.getColumnIndexOrThrow("id")) + "';")
                    Utils.toast_center(activity as Context?, "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
                que.close()
            }
        } else {
            strtitle = resources.getString(R.string.app_name)
        }
    }

    /**
     * Does nothing when the fragment is not attached. The CSS size is the stored font value plus
     * 20 px, so 4 gives 24px. Night mode pairs a black background with Utils.rmv_color, and day
     * mode pairs white with Utils.rmv_color1.
     */
    fun contentset(data: String) {
        contentview!!.settings.javaScriptEnabled = true
        val activity = activity
        if (activity != null && isAdded) {
            val head = "<style> body { font-size:" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 20) + "px; } " +
                    "table { font-size:" + (sharedPreference!!.getInt(requireContext(), "font_sizee")  + 20) + "px; <font face='bamini' > }</style>" +
                    "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" +
                    "<style type='text/css'> #container { padding: 1em; } </style>"
            val htmlText = "<!DOCTYPE html> <html><head>" + head + "</head> <body><div id='container'><p>" + (if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")){
                contentview!!.setBackgroundColor(Color.BLACK)
                Utils.rmv_color(activity, data)
            }else{
                contentview!!.setBackgroundColor(Color.WHITE)
                Utils.rmv_color1(activity, data)
            })+ "</p></div> <br> <br></body></html>"
            // An empty base URL is passed, and the body is loaded as UTF-8 HTML.
            contentview!!.loadDataWithBaseURL("", htmlText, "text/html", "utf-8", null)
            contentview!!.webViewClient = object : WebViewClient() {

                @Suppress("OVERRIDE_DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val restartIntent = Intent()
                    restartIntent.action = Intent.ACTION_VIEW
                    restartIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    restartIntent.data = Uri.parse(url)
                    startActivity(restartIntent)
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url
                    val restartIntent = Intent()
                    restartIntent.action = Intent.ACTION_VIEW
                    restartIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    restartIntent.data = url
                    startActivity(restartIntent)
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
     * IF NOT EXISTS lets every new view run this without failing when the table is already there.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }

    /**
     * Lists the activities that accept an ACTION_SEND of text/plain; only the extra type and
     * action matter for matching.
     */
    private fun showAllShareApp(): List<ResolveInfo> {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND, null)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareIntent.type = "text/plain"
        val pm: PackageManager = requireActivity().packageManager
        return pm.queryIntentActivities(shareIntent, 0)
    }

    private fun share(appInfo: ResolveInfo, sharefinal: String) {
        var sharefinal = sharefinal
        strtitle = CodetoTamilUtil.convertToTamil(0, strtitle)
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            sharefinal = CodetoTamilUtil.convertToTamil(0, sharefinal)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            val uri = Uri.parse("whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/euhGKZ\n\n" + sharefinal + " \n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/euhGKZ "))
            sendIntent.action = Intent.ACTION_VIEW
            sendIntent.data = uri
            sendIntent.setPackage("com.whatsapp")
            startActivity(sendIntent)
        } else {
            sharefinal = CodetoTamilUtil.convertToTamil(0, sharefinal)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            Log.e("firstahhh", sharefinal)
            sendIntent.putExtra(Intent.EXTRA_TEXT, "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/euhGKZ\n\n" + sharefinal + " \n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/euhGKZ ")
            sendIntent.component = ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name)
            sendIntent.type = "text/*"
            startActivity(sendIntent)
        }
    }

    /**
     * Reads listApp on every call, so it reflects the filtered list stored when the share dialog
     * was opened.
     */
    inner class MyAdapter : BaseAdapter() {
        var pm: PackageManager = requireContext().packageManager

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any {
            return listApp!![position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Rows are inflated once and then recycled through the tag's ViewHolder; icon and label
         * are loaded from PackageManager on each bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(activity as Context?).inflate(R.layout.layout_share_app, parent, false)
                holder.ivLogo = view.findViewById(R.id.iv_logo)
                holder.tvAppName = view.findViewById(R.id.tv_app_name)
                holder.tvPackageName = view.findViewById(R.id.tv_app_package_name)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            val info = listApp!![position]
            holder.ivLogo!!.setImageDrawable(info.loadIcon(pm))
            holder.tvAppName!!.text = info.loadLabel(pm)
            holder.tvPackageName!!.text = info.activityInfo.packageName
            return view
        }
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }


}
