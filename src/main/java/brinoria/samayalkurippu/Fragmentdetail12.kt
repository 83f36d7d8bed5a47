/*
 * Shows the detail screen for one recipe. It reads a row from main_table through DataBaseHelper,
 * fills the title, the backdrop image and an HTML body shown in a WebView, and keeps a favourite
 * flag in a "mark" table of the private "myDB" database. The night-mode and font buttons save
 * their setting in SharedPreference, rebuild MainActivity2's pager adapter and render the body
 * again. The share button lists apps that accept ACTION_SEND and sends them a plain-text version
 * of the body. onCreateView must open myDB, create the mark table and find the image views before
 * dataget runs, because dataget reads that table and writes to those views.
 */
package brinoria.samayalkurippu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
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

class Fragmentdetail12 : Fragment() {
    var sticky: TextView? = null
    var backdrop: ImageView? = null
    private var strtitle: String = ""
    private var contentview: WebView? = null
    var listApp: List<ResolveInfo>? = null
    var ismark: String = ""
    var content: String = ""
    var myDB: SQLiteDatabase? = null
    var db: DataBaseHelper? = null
    var sharedPreference: SharedPreference? = null
    private var markbut: ImageView? = null
    private var fragmentClickInterface: FragmentClickInterface? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // FragmentClickInterface. The share handler later calls fragmentGetClick(1) through this
        // reference.
        fragmentClickInterface = context as FragmentClickInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(requireContext())
        myDB = try {
            requireActivity().openOrCreateDatabase("myDB",
                Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            requireActivity().openOrCreateDatabase("myDB",
                Context.MODE_PRIVATE, null)
        }
        // This must run after myDB is assigned and before dataget, which queries and changes the
        // mark table.
        tablescreated()
        markbut = rootView.findViewById<View>(R.id.mark_but) as ImageView
        backdrop = rootView.findViewById<View>(R.id.backdrop) as ImageView
        val arguments = arguments
        contentview = rootView.findViewById<View>(R.id.web) as WebView
        // Returning true consumes every long press on the WebView, so its own long-press handling
        // never starts.
        contentview!!.setOnLongClickListener { true }
        // arguments!! throws if the fragment was created without arguments. The "title" value is
        // matched against the id column, not a title column.
        dataget(arguments!!.getString("title"))
        sticky = rootView.findViewById<View>(R.id.sticky) as TextView
        // dataget has set strtitle by now, either to the row's SubCat3 value or to the app name
        // when no row matched.
        sticky!!.text = strtitle
        Utils.settypeface(requireContext(), sticky!!)
        val share = rootView.findViewById<ImageView>(R.id.share_but)
        val font = rootView.findViewById<ImageView>(R.id.font_but)
        val night = rootView.findViewById<ImageView>(R.id.mode_but)
        // When night mode is stored as true the button shows the sun drawable, otherwise the moon.
        // The click handler below keeps the same pairing after each toggle.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
            night.setBackgroundResource(R.drawable.sun)
        } else {
            night.setBackgroundResource(R.drawable.moon)
        }
        night.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", false)
                night.setBackgroundResource(R.drawable.moon)
            } else {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", true)
                night.setBackgroundResource(R.drawable.sun)
            }
            // Setting the same adapter again makes the pager build its pages anew, so they pick up
            // the new setting. The current position is saved first and restored without animation.
            // contentset then renders this fragment's own WebView again from the stored content.
            val currentPosition = MainActivity2.viewPager!!.currentItem
            MainActivity2.viewPager!!.adapter = MainActivity2.adapter
            MainActivity2.viewPager!!.setCurrentItem(currentPosition, false)
            contentset(content)
        }
        font.setOnClickListener {
            val dialog = Dialog(requireActivity(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))
            val font_txt = dialog.findViewById<TextView>(R.id.font_txt)
            val font_seek = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek)
            val mlayout = dialog.findViewById<RelativeLayout>(R.id.homeLayout)
            mlayout.setOnClickListener { dialog.dismiss() }
            // The seek bar runs from 0 to 15. The label shows progress + 5 (5..20), and contentset
            // uses progress + 20 as the CSS pixel size (20..35). For example, progress 3 shows "8"
            // and renders at 23px.
            font_seek.max = 15
            font_seek.progress = sharedPreference!!.getInt(requireContext(), "font_sizee")
            font_txt.text = "" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 5)
            font_seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    font_txt.text = "" + (progresValue + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The size is saved only on dismiss, so dragging changes just the label. A tap on the
            // backdrop layout and a cancel (the dialog is cancelable) both dismiss the dialog and
            // so both save the value.
            dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                sharedPreference!!.putInt(requireContext(), "font_sizee", font_seek.progress)
                val currentPosition = MainActivity2.viewPager!!.currentItem
                MainActivity2.viewPager!!.adapter = MainActivity2.adapter
                MainActivity2.viewPager!!.setCurrentItem(currentPosition, false)
                contentset(content)
            })
            dialog.show()
        }
        share.setOnClickListener {
            // Order matters here. Double quotes are removed before the third replacement, so a
            // header written as style="color: #6600CC;" has become style=color: #6600CC; by the
            // time it is turned into " - ". Each <tr> becomes a line break before the HTML is
            // flattened to text.
            val con = content.replace("<tr>".toRegex(), "<br>").replace("\"".toRegex(), "").replace("</th><th style=color: #6600CC;>".toRegex(), " - ")
            val sharecon = HtmlCompat.fromHtml(con, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            val dialog =
                Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val lvApps = dialog.findViewById<ListView>(R.id.share_list)

            listApp = showAllShareApp()
            val temp = listApp!!.toMutableList()
            // Entries whose package name contains the given maps package string are removed. The
            // j-- after removeAt cancels the j++, so the element that slid into slot j is checked
            // next. For example, removing at index 2 leaves j at 2 for the following pass.
            var j = 0
            while (j < temp.size) {
                // remove google maps from share List
                if (temp[j].activityInfo.packageName.contains("com.google.android.apps.maps")) {
                    temp.removeAt(j)
                    j--
                }
                j++
            }
            listApp = temp

            // When no app is left, no dialog appears and the host is not notified.
            if (listApp!!.isNotEmpty()) {
                lvApps.adapter = MyAdapter()
                lvApps.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    val info = listApp!![position]
                    share(info, sharecon)
                    dialog.dismiss()
                }
                dialog.show()
                // The host is told about the click with the value 1, and only after the dialog is
                // shown.
                fragmentClickInterface!!.fragmentGetClick(1)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This closes the database handle opened in onCreateView.
        myDB?.close()
    }

    /**
     * The card counts as hidden only when translationY exactly equals its height plus its bottom
     * margin, which is the offset slideOutFab moves it to. For example, height 120 and margin 16
     * means hidden at 136. Any other offset makes this call do nothing.
     */
    fun slideInFab(mFab: CardView) {
        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val offsetY = mFab.height + lp.bottomMargin.toFloat()
        val fab_hidden = mFab.translationY == offsetY
        if (fab_hidden) {
            mFab.visibility = View.VISIBLE
            val animator = mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f)
            animator.start()
        }
    }

    /**
     * The card slides out only from translationY 0. The listener sets it INVISIBLE at the end, and
     * slideInFab makes it VISIBLE again before moving it back.
     */
    fun slideOutFab(mFab: CardView) {
        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val fab_hidden = mFab.translationY == 0f
        if (fab_hidden) {
            val animator = mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(mFab.height + lp.bottomMargin.toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                })
            animator.start()
        }
    }

    fun dataget(catid: String?) {
        // Single quotes are doubled before the value goes inside the SQL literal. A null catid is
        // written into the query as the text null.
        val cursorCustom = db!!.getQry("select * from main_table where id = '${catid?.replace("'", "''")}'")
        if (cursorCustom!!.count != 0) {
            cursorCustom.moveToFirst()
            strtitle = cursorCustom.getString(cursorCustom.getColumnIndexOrThrow("SubCat3"))
            // use closes the cursor after counting. ismark briefly holds "1" or "0" to choose the
            // heart icon.
            ismark = if (myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id='" + cursorCustom.getInt(cursorCustom.getColumnIndexOrThrow("id")) + "'", null).use { it.count } != 0) {
                "1"
            } else {
                "0"
            }

            if (ismark == "0") {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
            } else {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
            }
            // ismark is reused here for image_name. The value "0" selects the placeholder; any
            // other value is looked up by name as a drawable in this package.
            ismark = cursorCustom.getString(cursorCustom.getColumnIndexOrThrow("image_name"))

            if (ismark == "0") backdrop!!.setImageResource(R.drawable.empty_photo)
            else {
                val drawableResId = resources.getIdentifier(cursorCustom.getString(cursorCustom.getColumnIndexOrThrow("image_name")), "drawable", requireActivity().packageName)
                backdrop!!.setImageResource(drawableResId)
            }
            // The raw Explanation HTML is kept so the mode, font and share handlers can reuse it
            // without querying again.
            content = cursorCustom.getString(cursorCustom.getColumnIndexOrThrow("Explanation"))
            contentset(cursorCustom.getString(cursorCustom.getColumnIndexOrThrow("Explanation")))
            val recipeId = cursorCustom.getInt(cursorCustom.getColumnIndexOrThrow("id"))
            // Each click queries the mark table again instead of trusting ismark, so the toggle
            // follows the current table state. It inserts one row when none exists, otherwise it
            // deletes every row for this recipe id.
            markbut!!.setOnClickListener {
                val c1 = myDB!!.rawQuery("SELECT * FROM mark WHERE cat_id = '" + recipeId + "' ", null)
                c1.moveToFirst()
                val markCount = c1.count
                c1.close()
                if (markCount == 0) {
                    myDB!!.execSQL("INSERT INTO mark (cat_id) values('" + recipeId + "');")
                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB!!.execSQL("Delete from mark where cat_id='" + recipeId + "';")
                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
            }
        } else {
            // When no row matches, content stays empty, the WebView is never loaded and the mark
            // button gets no listener.
            strtitle = resources.getString(R.string.app_name)
        }
        cursorCustom.close()
    }

    fun contentset(str: String) {
        // JavaScript is enabled again on every call, before the activity check.
        contentview!!.settings.javaScriptEnabled = true
        val currentActivity = activity
        // contentset is also called from the dialog dismiss and mode handlers, so it checks that
        // the fragment is still attached before using requireContext or requireActivity.
        if (currentActivity != null && isAdded) {
            // The font size is the stored value plus 20, in pixels, for both body and table. The
            // sheet also declares a 'bamini' font face whose file is read from the app's assets.
            val styleSheet = "<style> body { font-size:" + (sharedPreference!!.getInt(requireActivity(), "font_sizee") + 20) + "px; }" + " table { font-size:" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 20) + "px; <font face='bamini' > }</style>" + "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" + "<style type='text/css'> #container { padding: 1em; } </style>"
            // Night mode paints the WebView black and passes the text through Utils.rmv_color; day
            // mode paints it white and uses Utils.rmv_color1.
            val myHtmlString: String = if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                contentview!!.setBackgroundColor(Color.BLACK)
                Utils.rmv_color(currentActivity, str)
            } else {
                contentview!!.setBackgroundColor(Color.WHITE)
                Utils.rmv_color1(currentActivity, str)
            }
            // The body is wrapped in a padded container div, followed by two trailing line breaks.
            val html = "<!DOCTYPE html> <html><head>$styleSheet</head> <body><div id='container'><p>$myHtmlString</p></div> <br> <br></body></html>"
            contentview!!.loadDataWithBaseURL("", html, "text/html", "utf-8", null)
            // The client is replaced after every load. Each link navigation is sent out as an
            // ACTION_VIEW intent in the BROWSABLE category, and returning true stops the WebView
            // from loading the link itself. The String overload is used on older API levels and
            // the WebResourceRequest overload on newer ones.
            contentview!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url: Uri = request.url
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

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }
            }
        }
    }

    fun tablescreated() {
        // IF NOT EXISTS makes this safe to repeat on every onCreateView. cat_id carries no unique
        // constraint.
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }

    /**
     * Extras play no part in intent resolution, so the sample EXTRA_TEXT does not change which
     * activities match. Only the action and the text/plain type decide that.
     */
    private fun showAllShareApp(): List<ResolveInfo> {
        val shareIntent = Intent(Intent.ACTION_SEND, null)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareIntent.type = "text/plain"
        val pm = requireActivity().packageManager
        return pm.queryIntentActivities(shareIntent, 0)
    }

    private fun share(info: ResolveInfo, sharefinal: String) {
        // The converted title is written back to the field, so a second share converts the result
        // of the first.
        strtitle = CodetoTamilUtil.convertToTamil(0, strtitle)
        // For the one package matched here, a VIEW intent is sent with the whole message
        // URI-encoded into a send query string and locked to that package. The action is first set
        // to SEND and then replaced by VIEW, so VIEW is the action actually used.
        if (info.activityInfo.packageName == "com.whatsapp") {
            val convertedShare=CodetoTamilUtil.convertToTamil(0,sharefinal)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            val uri = Uri.parse("whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download\n\n$convertedShare \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download "))
               shareIntent.action = Intent.ACTION_VIEW
            shareIntent.data = uri
            shareIntent.setPackage("com.whatsapp")
            startActivity(shareIntent)
        } else {
            // facebook, gmail, hike, viber etc.
           val convertedShare=CodetoTamilUtil.convertToTamil(0,sharefinal)
            // Other apps get an explicit intent to the chosen activity. The component comes from
            // the ResolveInfo picked in the list, and the converted text sits between fixed Tamil
            // promotional lines with a download link. The log line records the unconverted text.
            val shareintent = Intent()
            shareintent.action = Intent.ACTION_SEND
            shareintent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            Log.e("firstahhh",sharefinal)
            shareintent.putExtra(
                Intent.EXTRA_TEXT,
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download\n\n" + convertedShare+" \n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download "
            )
            shareintent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            shareintent.type = "text/*"
            startActivity(shareintent)
        }
    }

    /**
     * This holds the three views of a share row and is stored in the row's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    // Adapter that lists the apps in listApp
    inner class MyAdapter : BaseAdapter() {
        /**
         * requireActivity throws if the adapter is built while the fragment is detached. The
         * PackageManager is read once, when the adapter is created.
         */
        var pm: PackageManager = requireActivity().packageManager

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(i: Int): Any {
            return listApp!![i]
        }

        /**
         * Every id is 0. The click listener looks items up by position only.
         */
        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var row: View? = null
            // A new row is inflated only when nothing is recycled. A recycled row reuses its
            // holder from the tag and is rebound below.
            if (convertView == null) {
                holder = ViewHolder()
                val inflater = LayoutInflater.from(activity)
                row = inflater.inflate(R.layout.layout_share_app, parent, false)
                holder.ivLogo = row.findViewById(R.id.iv_logo)
                holder.tvAppName = row.findViewById(R.id.tv_app_name)
                holder.tvPackageName = row.findViewById(R.id.tv_app_package_name)
                row.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                row = convertView
            }

            // get information about the app at this position
            val ri = listApp!![position]
            holder.ivLogo!!.setImageDrawable(ri.loadIcon(pm))
            holder.tvAppName!!.text = ri.loadLabel(pm)
            holder.tvPackageName!!.text = ri.activityInfo.packageName
            return row
        }

    }
}
