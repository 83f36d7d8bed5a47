/*
 * Shows one recipe record as styled HTML in a WebView and lets the reader toggle a favourite flag,
 * night mode and font size, and share the text. onCreateView opens a private SQLite database,
 * reads the record picked by the "title" and "table" arguments through dataget, and wires the
 * buttons. The favourite state lives in a per-table mark table in that database, and the display
 * settings live in SharedPreference. Every change to mode or font size stores the new value,
 * rebuilds the shared pager, and calls contentset again. The share flow lists the apps that accept
 * plain text and passes the stripped text to the one the user picks.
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
import android.os.Build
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

class Fragmentdetail13 : Fragment() {
    /**
     * Holds the recipe title from dataget; it is shown in the sticky header and sent as the share
     * subject.
     */
    private var strTitle = ""
    /**
     * The share targets found by showAllShareApp after filtering; MyAdapter and the item click
     * handler both index into it, so it must not change while the dialog is open.
     */
    var listApp: List<ResolveInfo>? = null
    lateinit var sharedPreference: SharedPreference
    lateinit var db: DataBaseHelper
    lateinit var myDB: SQLiteDatabase
    var ismark=""
    private lateinit var contentView: WebView
    lateinit var backdrop: ImageView
    lateinit var sticky: TextView
    private lateinit var markBut: ImageView
    /**
     * Raw HTML of the recipe body, kept so contentset can redraw it after a mode or font change
     * and so the share button can strip it to text.
     */
    var content = ""
    /**
     * Set in onAttach, so the hosting activity must implement FragmentClickInterface; otherwise
     * the cast throws ClassCastException.
     */
    private lateinit var fragmentClickInterface: FragmentClickInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentClickInterface = context as FragmentClickInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val theview = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(requireContext())
        // If the first open throws SQLiteException, the open is tried once more; a second failure
        // propagates out of onCreateView.
        myDB = try {
            requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (se: SQLiteException) {
            println("Sqlite Exception : $se")
            requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        // Ensures the mark table exists before dataget queries it.
        tablescreated()
        markBut = theview.findViewById(R.id.mark_but)
        backdrop = theview.findViewById(R.id.backdrop)
        val bundle = this.arguments
        contentView = theview.findViewById(R.id.web)
        // Returning true consumes the long press, so the WebView shows no text-selection or
        // context menu.
        contentView.setOnLongClickListener { true }
        // markBut, backdrop and contentView must be bound before this call, because dataget sets
        // their images and content. The arguments must be present, or the !! throws. sticky is
        // bound after this call because dataget fills strTitle.
        this.dataget(bundle!!.getString("title"), bundle.getString("table"))
        sticky = theview.findViewById(R.id.sticky)
        sticky.text = strTitle
        Utils.settypeface(requireContext(), sticky)
        val shareBut = theview.findViewById<ImageView>(R.id.share_but)
        val fontBut = theview.findViewById<ImageView>(R.id.font_but)
        val modeBut = theview.findViewById<ImageView>(R.id.mode_but)
        // The icon shows the mode a tap switches to: a sun while night mode is on, a moon while it
        // is off.
        if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
            modeBut.setBackgroundResource(R.drawable.sun)
        } else {
            modeBut.setBackgroundResource(R.drawable.moon)
        }
        // Flips the stored night flag and its icon, then redraws this page with the new colours.
        modeBut.setOnClickListener {
            if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference.putBoolean(requireContext(), "mode_night", false)
                modeBut.setBackgroundResource(R.drawable.moon)
            } else {
                sharedPreference.putBoolean(requireContext(), "mode_night", true)
                modeBut.setBackgroundResource(R.drawable.sun)
            }

            // Reassigning the same adapter to the shared pager makes it build its pages again with
            // the new setting. The saved index is then restored without animation, so the reader
            // stays on the same entry.
            val currentpos = MainActivity3.viewPager!!.currentItem
            MainActivity3.viewPager!!.adapter = MainActivity3.adapter
            MainActivity3.viewPager!!.setCurrentItem(currentpos, false)
            contentset(content)
        }
        // Opens a full-screen dialog with a seek bar for the font size; the new size is only
        // applied when the dialog is dismissed.
        fontBut.setOnClickListener {
            val dia = Dialog(
                requireActivity(), R.style.AppTheme
            )
            dia.setContentView(R.layout.font_dia)
            dia.setCancelable(true)
            dia.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Uses a semi-transparent black as the dialog backdrop, so the page stays faintly
            // visible behind it.
            dia.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))
            val fonttxt = dia.findViewById<TextView>(R.id.font_txt)
            val seek = dia.findViewById<AppCompatSeekBar>(R.id.font_seek)
            val homeLayout = dia.findViewById<RelativeLayout>(R.id.homeLayout)
            homeLayout.setOnClickListener {
                dia.dismiss()
            }
            // The stored value ranges from 0 to 15. The label adds 5 and the CSS in contentset
            // adds 20. For example, a progress of 3 shows "8" and renders at 23px.
            seek.max =
                15
            seek.progress = sharedPreference.getInt(requireContext(), "font_sizee")
            fonttxt.text = "" + (sharedPreference.getInt(requireContext(), "font_sizee") + 5)
            seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    fonttxt.text = "" + (i + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Saving happens on any dismissal, whether from a tap on the backdrop layout or from
            // back, and is followed by the same pager rebuild and redraw as the mode toggle.
            dia.setOnDismissListener {
                sharedPreference.putInt(requireContext(), "font_sizee", seek.progress)
                val currentpos = MainActivity3.viewPager!!.currentItem
                MainActivity3.viewPager!!.adapter = MainActivity3.adapter
                MainActivity3.viewPager!!.setCurrentItem(currentpos, false)
                contentset(content)
            }
            dia.show()
        }
        shareBut.setOnClickListener {
            // Turns the HTML into share text. Each table row start becomes a line break, and
            // double quotes are stripped. The stripped header-cell boundary is then replaced by "
            // - ". For example, `</th><th style="color: #6600CC;">` matches only after its quotes
            // are gone, so two header cells read "A - B".
            var data = content.replace(Regex("<tr>"), "<br>")
            data = data.replace(Regex("\""), "")
            data = data.replace(
                Regex("</th><th style=color: #6600CC;>"),
                " - "
            )
            // Flag 0 is the legacy HTML mode. toString drops all spans and keeps only the plain
            // text.
            var sharefinalans = HtmlCompat.fromHtml(data, 0).toString()
            val dialog =
                Dialog(
                    requireActivity(),
                    android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
                )
            dialog.setContentView(R.layout.share_dialog)
            val shareList: ListView = dialog.findViewById(R.id.share_list)
            // Refreshes the app list on each tap, so newly installed share targets show up.
            listApp = showAllShareApp()
            //to remove map in social media list.
            val mutableList = listApp!!.toMutableList()
            // Removes every entry whose package name contains the maps package. After a removal
            // the index steps back, so the later i++ revisits the item that moved into that slot.
            var i = 0
            while (i < mutableList.size) {
                if (mutableList[i].activityInfo.packageName.contains("com.google.android.apps.maps")) {
                    // For example, with [A, M, B] and M at index 1, removing it gives [A, B]. The
                    // index goes back to 0 and then forward to 1, so B is still checked.
                    mutableList.removeAt(i)
                    i--
                }
                i++
            }
            listApp = mutableList
            // With an empty list no adapter is set, and the dialog still opens with nothing to
            // pick.
            if (listApp!!.isNotEmpty()) {
                shareList.adapter = MyAdapter()
                // The position i indexes the filtered listApp, which matches what MyAdapter shows.
                shareList.onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, i, _ ->
                        share(listApp!![i], sharefinalans)
                        dialog.dismiss()
                    }
            }
            dialog.show()
            // Notifies the host with the value 1 after the share dialog is shown.
            fragmentClickInterface.fragmentGetClick(1)
        }
        return theview
    }

    /**
     * Closes the database opened in onCreateView when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        myDB.close()
    }
    /**
     * Slides the card back to its resting place, but only when it sits exactly at the hidden
     * offset that slideOutFab leaves. For example, with a height of 56 and a bottom margin of 16,
     * it animates from 72 to 0 over 200 ms.
     */
    fun slideInFab(mFab: CardView) {
        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val translationY = (mFab.height + lp.bottomMargin).toFloat()
        // The exact-equality test makes the call do nothing while the card is already shown or
        // still mid-animation.
        if (mFab.translationY == translationY) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(
                    FastOutLinearInInterpolator()
                )
                .translationY(0f)
                .start()
        }
    }

    /**
     * Slides the card down by its height plus its bottom margin, but only when it is fully shown
     * (translationY 0). It then hides the card once the move ends.
     */
    fun slideOutFab(mFab: CardView) {
        val lp = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0f) {
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(
                    FastOutLinearInInterpolator()
                )
                .translationY((mFab.height + lp.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    // INVISIBLE keeps the card's layout space, so its height is still there for
                    // the next slideInFab offset.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                }).start()
        }
    }

    //table name through fragment
    private fun dataget(str: String?, tablename: String?) {
        val imagename: String
        var marktable = ""
        val cat: Cursor
        // Reads the single row whose id matches the title argument from the table named by the
        // table argument.
        cat = db.getQry("select * from $tablename where id = '$str'")!!
        if (cat.count != 0) {
            cat.moveToFirst()
            var markCursor: Cursor? = null
            // The table name selects the columns to read and the favourite table to check:
            // main_table uses mark, vilakala_samayal uses mark1, kiramathu_samayal uses mark2, and
            // ennai_samayal uses mark3. The name must be one of these four; otherwise markCursor
            // stays null and the !! below throws.
            if (tablename == "main_table") {
                marktable = "mark"
                strTitle = cat.getString(cat.getColumnIndexOrThrow("SubCat3"))
                content = cat.getString(cat.getColumnIndexOrThrow("Explanation"))
                contentset(cat.getString(cat.getColumnIndexOrThrow("Explanation")))
                markCursor = myDB.rawQuery("SELECT * FROM mark WHERE cat_id='" + cat.getInt(cat.getColumnIndexOrThrow("id")) + "'", null)
            }
            if (tablename == "vilakala_samayal") {
                marktable = "mark1"
                strTitle = cat.getString(cat.getColumnIndexOrThrow("subcategory"))
                content = cat.getString(cat.getColumnIndexOrThrow("explanation"))
                contentset(cat.getString(cat.getColumnIndexOrThrow("explanation")))
                markCursor = myDB.rawQuery("SELECT * FROM mark1 WHERE cat_id='" + cat.getInt(cat.getColumnIndexOrThrow("id")) + "'", null)
            }
            if (tablename == "kiramathu_samayal") {
                marktable = "mark2"
                strTitle = cat.getString(cat.getColumnIndexOrThrow("category"))
                content = cat.getString(cat.getColumnIndexOrThrow("explanation"))
                contentset(cat.getString(cat.getColumnIndexOrThrow("explanation")))
                markCursor = myDB.rawQuery("SELECT * FROM mark2 WHERE cat_id='" + cat.getInt(cat.getColumnIndexOrThrow("id")) + "'", null)
            }
            if (tablename == "ennai_samayal") {
                marktable = "mark3"
                strTitle = cat.getString(cat.getColumnIndexOrThrow("category"))
                content = cat.getString(cat.getColumnIndexOrThrow("explanation"))
                contentset(cat.getString(cat.getColumnIndexOrThrow("explanation")))
                markCursor = myDB.rawQuery("SELECT * FROM mark3 WHERE cat_id='" + cat.getInt(cat.getColumnIndexOrThrow("id")) + "'", null)
            }
            // Any matching row in the mark table means the record is a favourite. That sets the
            // filled heart; no row leaves the outline heart.
            ismark = if (markCursor!!.count != 0) {
                "1"
            } else {
                "0"
            }
            markCursor.close()
            if (ismark == "0") {
                markBut.setBackgroundResource(R.drawable.ic_favorite_outline)
            } else {
                markBut.setBackgroundResource(R.drawable.ic_favorite_black)
            }
            // An image_name of "0" means no picture and shows the placeholder. Any other value is
            // looked up as a drawable resource name in this package.
            imagename = cat.getString(cat.getColumnIndexOrThrow("image_name"))
            ismark = imagename
            if (imagename == "0") {
                backdrop.setImageResource(R.drawable.empty_photo)
            } else {
                // getIdentifier returns 0 when no drawable has that name.
                val image = resources.getIdentifier(
                    cat.getString(cat.getColumnIndexOrThrow("image_name")),
                    "drawable", requireActivity().packageName
                )
                backdrop.setImageResource(image)
            }

            // Both values are copied into locals, so the click listener keeps working after the
            // cursor is closed below.
            val finalMarktable = marktable
            // The id is read once here so this listener does not need the cat cursor on each tap.
            val catId = cat.getInt(cat.getColumnIndexOrThrow("id"))
            // Toggles the favourite. It checks for a row with this cat_id in the chosen mark
            // table, then inserts one if none exists or deletes it if one does. After that it
            // shows a centred toast and swaps the heart icon.
            markBut.setOnClickListener {
                val markCheckCursor =
                    myDB.rawQuery(
                        "SELECT * FROM " + finalMarktable + " WHERE cat_id = '" + catId + "' ",
                        null
                    )
                markCheckCursor.moveToFirst()
                if (markCheckCursor.count == 0) {
                    myDB.execSQL(
                        "INSERT INTO " + finalMarktable + " (cat_id) values('" + catId + "');"
                    )
                    Utils.toast_center(
                        activity,
                        "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது"
                    )
                    markBut.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB.execSQL("Delete from " + finalMarktable + " where cat_id='" + catId + "';")
                    Utils.toast_center(
                        activity,
                        "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது"
                    )
                    markBut.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
                markCheckCursor.close()
            }
        } else {
            // When no row matches, only the title falls back to the app name. The content, icon,
            // backdrop and mark listener are left untouched.
            strTitle = resources.getString(R.string.app_name)
        }
        // The row cursor is closed on both branches, after every column it needs has been read.
        cat.close()
    }

    /**
     * Wraps the given HTML in a page carrying the current font size and colour mode, and loads it
     * into the WebView. It runs for the first load and again after each mode or font change.
     */
    fun contentset(str1: String) {
        contentView.settings.javaScriptEnabled = true
        // Guards against redraws requested while the fragment is detached, since requireContext
        // and requireActivity would throw then.
        if (activity != null && isAdded) {
            // Sets the body and table font size to the stored value plus 20 px, and declares the
            // bamini font face from the app's asset folder.
            val bg =
                "<style> body { font-size:" + (sharedPreference.getInt(
                    requireContext(),
                    "font_sizee"
                ) + 20) + "px; } table { font-size:" + (sharedPreference.getInt(
                    requireContext(),
                    "font_sizee"
                ) + 20) + "px; " +
                        "<font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style><style type='text/css'> #container { padding: 1em; } </style>"
            val text: String
            // Night mode paints the WebView black and passes the body through Utils.rmv_color. Day
            // mode paints it white and uses Utils.rmv_color1.
            if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
                contentView.setBackgroundColor(Color.BLACK)
                text = Utils.rmv_color(requireActivity(), str1)
            } else {
                contentView.setBackgroundColor(Color.WHITE)
                text = Utils.rmv_color1(requireActivity(), str1)
            }
            val data =
                "<!DOCTYPE html> <html><head>$bg</head> <body><div id='container'><p>$text</p></div> <br> <br></body></html>"
            // Loaded with an empty base URL as UTF-8 HTML.
            contentView.loadDataWithBaseURL("", data, "text/html", "utf-8", null)
            // A new client is set on every redraw, and it takes over link handling for the loaded
            // page.
            contentView.webViewClient = object : WebViewClient() {
                // This overload is the one older platforms call. Each link is handed to an
                // external ACTION_VIEW intent, and returning true keeps the WebView from
                // navigating away.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val browse = Intent()
                    browse.action = Intent.ACTION_VIEW
                    browse.addCategory(Intent.CATEGORY_BROWSABLE)
                    browse.data = Uri.parse(url)
                    startActivity(browse)
                    return true
                }

                // This overload is the one newer platforms call. It sends links out in the same
                // way, using the request's Uri directly.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url
                    val browse = Intent()
                    browse.action = Intent.ACTION_VIEW
                    browse.addCategory(Intent.CATEGORY_BROWSABLE)
                    browse.data = url
                    startActivity(browse)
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
     * Creates only the mark table, if it does not exist yet, with an autoincrement id and a cat_id
     * per favourite.
     */
    fun tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }

    /**
     * Finds every activity that accepts ACTION_SEND with type text/plain. The extra text does not
     * affect which activities match; only the action and type do.
     */
    private fun showAllShareApp(): List<ResolveInfo> {
        val shareIntent = Intent(Intent.ACTION_SEND, null)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "This is my text to send."
        )
        shareIntent.type = "text/plain"
        val packageManager = requireActivity().packageManager
        val listApp: List<ResolveInfo>
        // API 33 and later need the ResolveInfoFlags overload, here with MATCH_DEFAULT_ONLY. Older
        // versions pass flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listApp = packageManager.queryIntentActivities(
                shareIntent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            listApp = packageManager.queryIntentActivities(shareIntent, 0)
        }
        return listApp
    }
    /**
     * Sends the title as the subject and the text between a fixed prefix and suffix. strTitle
     * itself is overwritten with its converted form before use.
     */
    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        strTitle = CodetoTamilUtil.convertToTamil(0, strTitle)
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val convertedAnswer = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle)
            // Uri.encode escapes spaces, newlines and non-ASCII text, so the whole message
            // survives as a single query parameter.
            val uri =
                Uri.parse("whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n" + convertedAnswer + " \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get "))
            sendIntent.action = Intent.ACTION_VIEW
            sendIntent.data = uri
            sendIntent.setPackage("com.whatsapp")
            startActivity(sendIntent)
        } else {// For other Apps
            // Every other app gets a SEND intent aimed at the exact activity chosen from the list,
            // using its package and class names.
            val convertedAnswer = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle)
            Log.e("firstahhh", convertedAnswer)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n" + convertedAnswer + " \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get "
            )
            sendIntent.component =
                ComponentName(
                    appInfo.activityInfo.packageName,
                    appInfo.activityInfo.name
                )
            sendIntent.type = "text/*"
            startActivity(sendIntent)
        }
    }

    /**
     * Lists the filtered share targets, reading listApp on every call so it shows whatever list
     * was set before the adapter was attached.
     */
    inner class MyAdapter : BaseAdapter() {
        /**
         * Uses the package manager to load each target's icon and label.
         */
        var pm: PackageManager

        init {
            pm = requireActivity().packageManager
        }

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any {
            return listApp!![position]
        }

        /**
         * Every row reports id 0; clicks are resolved by position, not by id.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Inflates a row only when no recycled view is given and caches its three child views in a
         * ViewHolder tag. Recycled rows reuse the cached views and only get new icon, label and
         * package text.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val view: ViewHolder
            if (convertView == null) {
                view = ViewHolder()
                convertView =
                    LayoutInflater.from(activity).inflate(R.layout.layout_share_app, parent, false)
                view.ivLogo = convertView.findViewById(R.id.iv_logo)
                view.tvAppName = convertView.findViewById(R.id.tv_app_name)
                view.tvPackageName = convertView.findViewById(R.id.tv_app_package_name)
                convertView.tag = view
            } else {
                view = convertView.tag as ViewHolder
            }
            val appInfo = listApp!![position]
            view.ivLogo!!.setImageDrawable(appInfo.loadIcon(pm))
            view.tvAppName!!.text = appInfo.loadLabel(pm)
            view.tvPackageName!!.text = appInfo.activityInfo.packageName
            return convertView!!
        }
    }

    /**
     * Holds one row's child views, so they are looked up once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }
}
