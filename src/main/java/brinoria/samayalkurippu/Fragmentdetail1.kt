/*
 * Shows one recipe entry from a bundled database in a WebView, with a header image, a sticky title
 * and toolbar buttons for favourite, share, font size and night mode. onCreateView opens the
 * private "myDB" database, ensures the mark table exists, wires the toolbar and then calls dataget
 * with the "title" argument, which loads the row and hands its Explanation HTML to contentset for
 * rendering. The font and mode buttons write to SharedPreference, rebuild the host's ViewPager
 * pages at the current position and re-render through contentset. The share button turns the
 * stored HTML into plain text and lets the user pick a target from listApp, shown through
 * MyAdapter.
 */
package brinoria.samayalkurippu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_SEND
import android.content.Intent.ACTION_VIEW
import android.content.Intent.CATEGORY_BROWSABLE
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

import java.util.regex.Matcher
import java.util.regex.Pattern

class Fragmentdetail1 : Fragment() {
    /**
     * Holds "0" or "1" after the mark lookup in dataget, then is overwritten with the row's
     * image_name value.
     */
    var ismark = ""
    private var contentview: WebView? = null


    private var markbut: ImageView? = null
    var backdrop: ImageView? = null
    /**
     * Source of the recipe rows (main_table); myDB separately stores favourites in the mark table.
     */
    var db: DataBaseHelper? = null
    var myDB: SQLiteDatabase? = null
    var sticky: TextView? = null

    var sharedPreference: SharedPreference? = null
    private var strtitle = ""
    /**
     * Raw Explanation HTML of the loaded row, kept so the page can be re-rendered after a font or
     * mode change and converted for sharing.
     */
    var content = ""

    private var fragmentClickInterface: FragmentClickInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FragmentClickInterface; any other host makes this cast throw
        // ClassCastException.
        fragmentClickInterface = context as FragmentClickInterface?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()

        //inIt
        db = DataBaseHelper(requireContext())
        try {
            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        // Needs myDB opened just above; the mark table must exist before dataget queries it.
        tablescreated()

        //toolbar
        markbut = v.findViewById(R.id.mark_but)
        val sharebut: ImageView = v.findViewById(R.id.share_but)
        val fontbut: ImageView = v.findViewById(R.id.font_but)
        val modebut: ImageView = v.findViewById(R.id.mode_but)

        backdrop = v.findViewById(R.id.backdrop)

        // Picks the icon for the current state: sun while night mode is on, moon while it is off.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
            modebut.setBackgroundResource(R.drawable.sun)
        } else {
            modebut.setBackgroundResource(R.drawable.moon)
        }
        modebut.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", false)
                modebut.setBackgroundResource(R.drawable.moon)
            } else {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", true)
                modebut.setBackgroundResource(R.drawable.sun)
            }
            // Resetting the same adapter makes the ViewPager rebuild its pages so they pick up the
            // new mode; setCurrentItem then returns to position p without animation.
            val p = MainActivityFrag1.viewPager!!.currentItem
            MainActivityFrag1.viewPager!!.adapter = MainActivityFrag1.adapter
            MainActivityFrag1.viewPager!!.setCurrentItem(p, false)
            contentset(content)
        }

        fontbut.setOnClickListener {
            // Full-screen dialog whose background is a semi-transparent colour; tapping homeLayout
            // anywhere dismisses it.
            val dialog = Dialog(this.requireContext(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))

            val titletxt: TextView
            val seekbar: AppCompatSeekBar

            titletxt = dialog.findViewById(R.id.font_txt)
            seekbar = dialog.findViewById(R.id.font_seek)
            val homeLayout: RelativeLayout = dialog.findViewById(R.id.homeLayout)
            homeLayout.setOnClickListener { dialog.dismiss() }
            // Progress runs 0 to 15 and is displayed with an offset of 5, so the label reads 5 to
            // 20; e.g. stored 3 shows "8".
            seekbar.max = 15
            seekbar.progress = sharedPreference!!.getInt(requireContext(), "font_sizee")
            titletxt.text = "" + (sharedPreference!!.getInt(requireContext(), "font_sizee") + 5)
            seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    titletxt.text = "" + (i + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The size is saved only on dismiss, not while dragging; saving before resetting the
            // adapter makes the rebuilt pages render with the new size.
            dialog.setOnDismissListener {
                val p = MainActivityFrag1.viewPager!!.currentItem
                sharedPreference!!.putInt(requireContext(), "font_sizee", seekbar.progress)

                MainActivityFrag1.viewPager!!.adapter = MainActivityFrag1.adapter
                MainActivityFrag1.viewPager!!.setCurrentItem(p, false)
                contentset(content)
            }

            dialog.show()
        }
        sharebut.setOnClickListener {
            // Table rows become line breaks, then all double quotes are stripped; this order lets
            // the header pattern below match without quotes, so each header cell boundary becomes
            // " - " before HTML is flattened to text.
            val pattern: Pattern = Pattern.compile("<tr>")
            val matcher: Matcher = pattern.matcher(content)
            val con = matcher.replaceAll("<br>")
            val quotePattern: Pattern = Pattern.compile("\"")
            val quoteMatcher: Matcher = quotePattern.matcher(con)
            val unquotedContent = quoteMatcher.replaceAll("")
            val headerPattern: Pattern =
                Pattern.compile("</th><th style=color: #6600CC;>")
            val headerMatcher: Matcher = headerPattern.matcher(unquotedContent)
            val dashedContent = headerMatcher.replaceAll(" - ")
            val sharefinal: String =
                HtmlCompat.fromHtml(dashedContent, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            val dialog = Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val list = dialog.findViewById<ListView>(R.id.share_list)
            listApp = showAllShareApp()

            // drop every Google Maps entry from the share targets
            val newList = listApp!!.toMutableList()
            // Decrementing j after removeAt keeps the index on the element that shifted into slot
            // j, so consecutive matches are all removed.
            var j = 0
            while (j < newList.size) {
                val packageName = newList[j].activityInfo.packageName
                if (packageName.contains("com.google.android.apps.maps")) {
                    newList.removeAt(j)
                    j--
                }
                j++
            }
            listApp = newList
            // When no share target is left, no dialog is shown and the host is not notified.
            if (listApp!!.isNotEmpty()) {
                list.adapter = MyAdapter()
                list.onItemClickListener =
                    AdapterView.OnItemClickListener { adapterView, view, i, l ->
                        share(listApp!![i], sharefinal)
                        dialog.dismiss()
                    }
                dialog.show()
                // Tells the host a click happened, passing the code 1.
                fragmentClickInterface!!.fragmentGetClick(1)
            }

        }
        val bundle = arguments
        contentview = v.findViewById(R.id.web)

        contentview!!.setOnLongClickListener { true }
        // Fails with a NullPointerException when the fragment was created without arguments; the
        // "title" value is used as the row id.
        dataget(bundle!!.getString("title"))

        //sticky
        sticky = v.findViewById(R.id.sticky)
        // strtitle is set by dataget just above, so this must come after it.
        sticky!!.text = strtitle
        Utils.settypeface(requireContext(), sticky!!)

        return v
    }

    override fun onDestroyView() {
        myDB?.close()
        super.onDestroyView()
    }

    /**
     * Slides the card back up only when it is fully hidden, i.e. translated down by its height
     * plus bottom margin; e.g. height 100 and margin 16 gives 116, and only that exact value
     * triggers the animation.
     */
    fun slideInFab(mFab: CardView) {
        val params = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val bottomTranslationY = (mFab.height + params.bottomMargin).toFloat()
        if (mFab.translationY == bottomTranslationY) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200).setInterpolator(
                FastOutLinearInInterpolator()
            )
                .translationY(0f).start()
        }
    }

    /**
     * Runs only from the resting position 0, moving the card down by height plus bottom margin and
     * making it invisible once the animation ends.
     */
    fun slideOutFab(mFab: CardView) {
        val params = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val bottomTranslationY = (mFab.height + params.bottomMargin).toFloat()
        if (mFab.translationY == 0.0f) {
            mFab.animate().setStartDelay(0).setDuration(200).setInterpolator(
                FastOutLinearInInterpolator()
            ).translationY(bottomTranslationY)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                }).start()
        }
    }

    /**
     * Loads the row whose id equals the given string; if none is found, only the title falls back
     * to the app name and the page, image and favourite button stay unset.
     */
    fun dataget(id: String?) {
        var com = ""
        val c = db!!.getQry("select * from main_table where id = '$id'")!!
        if (c.count != 0) {
            c.moveToFirst()

            strtitle = c.getString(c.getColumnIndexOrThrow("SubCat3"))

            // Any row in mark with this cat_id means the recipe is a favourite, which decides the
            // heart icon.
            val c2 = myDB!!.rawQuery(
                "SELECT * FROM mark WHERE cat_id='" +
                        c.getInt(c.getColumnIndexOrThrow("id")) + "'", null
            )
            ismark = if (c2.count == 0) {
                "0"
            } else {
                "1"
            }
            c2.close()

            if (ismark == "0") {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
            } else {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
            }
            ismark = c.getString(c.getColumnIndexOrThrow("image_name"))
            // An image_name of "0" means no picture; any other value is resolved as a drawable
            // resource name in this package.
            if (ismark == "0") {
                backdrop!!.setImageResource(R.drawable.empty_photo)
            } else {
                val image = resources.getIdentifier(
                    c.getString(c.getColumnIndexOrThrow("image_name")),
                    "drawable",
                    requireActivity().packageName
                )
                backdrop!!.setImageResource(image)
            }
            content = c.getString(c.getColumnIndexOrThrow("Explanation"))
            com = c.getString(c.getColumnIndexOrThrow("Explanation"))

            contentset(com)
            // The listener keeps using cursor c to read the id on every tap, toggling between
            // inserting and deleting the mark row and switching the icon and Tamil toast to match.
            markbut!!.setOnClickListener {
                val c1 =
                    myDB!!.rawQuery(
                        "SELECT * FROM mark WHERE cat_id = '" +
                                c.getInt(c.getColumnIndexOrThrow("id")) + "' ", null
                    )
                c1.moveToFirst()
                if (c1.count == 0) {
                    myDB!!.execSQL(
                        "INSERT INTO mark (cat_id) values('" +
                                c.getInt(c.getColumnIndexOrThrow("id")) + "');"
                    )
                    Utils.toast_center(
                        activity,
                        "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது"
                    )
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB!!.execSQL(
                        "Delete from mark where cat_id='" +
                                c.getInt(c.getColumnIndexOrThrow("id")) + "';"
                    )
                    Utils.toast_center(
                        activity,
                        "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது"
                    )
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
                c1.close()
            }
        } else {
            strtitle = resources.getString(R.string.app_name)
        }
    }

    /**
     * Wraps the HTML in a page whose body and table font size is the saved value plus 20 px
     * (stored 3 gives 23px), with a Tamil font from the assets folder.
     */
    fun contentset(str: String) {
        contentview!!.settings.javaScriptEnabled = true
        val activity: Activity? = activity

        // Skips rendering when the fragment is detached, since requireContext would throw then.
        if (activity != null && isAdded) {
            val htmlHead =
                "<style> body { font-size:" + (sharedPreference!!.getInt(
                    requireContext(), "font_sizee"
                ) + 20) + "px; } table { font-size:" + (sharedPreference!!.getInt(
                    requireContext(), "font_sizee"
                ) + 20) + "px; <font face='bamini' > }</style>" + "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" + "<style type='text/css'> #container { padding: 1em; } </style>"
            // Night mode sets a black background and filters the text through Utils.rmv_color;
            // otherwise a white background and Utils.rmv_color1.
            val textString: String = if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")
            ) {
                contentview!!.setBackgroundColor(Color.BLACK)
                Utils.rmv_color(activity, str)
            } else {
                contentview!!.setBackgroundColor(Color.WHITE)
                Utils.rmv_color1(activity, str)
            }
            val htmlString =
                "<!DOCTYPE html> <html><head>" + htmlHead + "</head> <body><div id='container'><p>" + textString + "</p></div> <br> <br></body></html>"
            println("ooooooo $htmlString")
            // Loaded with an empty base URL and no history URL.
            contentview!!.loadDataWithBaseURL(
                "",
                htmlString,
                "text/html",
                "utf-8",
                null
            )

            // Both overloads (the deprecated String one for older platforms and the request one
            // for newer) send every link to an external browsable ACTION_VIEW activity and return
            // true, so the WebView itself never navigates away.
            contentview!!.webViewClient = object : WebViewClient() {
                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val i: Intent = Intent().apply {
                        action = ACTION_VIEW
                        addCategory(CATEGORY_BROWSABLE)
                        data = Uri.parse(url)
                    }
                    startActivity(i)
                    return true
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url
                    val i: Intent = Intent().apply {
                        action = ACTION_VIEW
                        addCategory(CATEGORY_BROWSABLE)
                        data = url
                    }
                    startActivity(i)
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
     * IF NOT EXISTS makes this harmless to run on every view creation.
     */
    fun tablescreated() {
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }

    /**
     * Shared by the share button, the list click listener and MyAdapter; it must be assigned
     * before MyAdapter is created.
     */
    var listApp:List<ResolveInfo>?=null
     /**
      * Lists every activity that accepts plain-text ACTION_SEND; the extra text only shapes the
      * query and is not what gets shared.
      */
     private fun showAllShareApp(): MutableList<ResolveInfo> {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        sendIntent.type = "text/plain"
        return  requireActivity().packageManager.queryIntentActivities(sendIntent, 0)
      }

    private fun share(appInfo: ResolveInfo, sharefinal: String) {
        // Converts the title and stores it back into strtitle.
        strtitle = CodetoTamilUtil.convertToTamil(0, strtitle)
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val sharefinalvalue=CodetoTamilUtil.convertToTamil(0, sharefinal);
            val i = Intent()
            i.action = ACTION_SEND
            i.type = "text/plain";
            i.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            val sharemore =
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download\n\n$sharefinalvalue \n" +
                        "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download "
            val uri = Uri.parse ("whatsapp://send?text=" + Uri.encode(sharemore));
            i.action = ACTION_VIEW
            i.data=uri;
            i.setPackage("com.whatsapp")
            startActivity(i)
        } else {
            val sharefinalvalue=CodetoTamilUtil.convertToTamil(0, sharefinal);
            val i = Intent()
            i.action = ACTION_SEND
            i.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            Log.e("firstahhh",sharefinal);
            i.putExtra(
                Intent.EXTRA_TEXT,
                ("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download"
                        + sharefinalvalue + " \n"
                        + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download ")
            )
            // Any other target gets an explicit component, so the chosen activity opens directly
            // with no system chooser.
            i.component = ComponentName(
                appInfo.activityInfo.packageName,
                appInfo.activityInfo.name
            )
            i.type = "text/*"
            startActivity(i)

        }

    }

    /**
     * Inner class so it can read listApp and requireActivity; the PackageManager is fetched once
     * when the adapter is built.
     */
    inner class MyAdapter: BaseAdapter() {
        var pm: PackageManager

        init {
             pm = requireActivity().packageManager
        }

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(i: Int): Any? {
            return listApp!![i]
        }

        /**
         * Returns 0 for every row; row identity is not used, as clicks go by position.
         */
        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(
            i: Int,
            convertView: View?,
            viewGroup: ViewGroup
        ): View {
            var view = convertView
            val row: ViewHolder
            // A recycled row reuses the ViewHolder stored in its tag instead of calling
            // findViewById again.
            if (view == null) {
                row = ViewHolder()
                view = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_share_app, viewGroup, false)
                row.ivLogo = view.findViewById(R.id.iv_logo)
                row.tvAppName = view.findViewById(R.id.tv_app_name)
                row.tvPackageName = view.findViewById(R.id.tv_app_package_name)
                view.tag = row
            } else {
                row = view.tag as ViewHolder
            }
            val info = listApp!![i]
            row.ivLogo!!.setImageDrawable(info.loadIcon(pm))
            row.tvAppName!!.text = info.loadLabel(pm)
            row.tvPackageName!!.text = info.activityInfo.packageName
            return view!!
        }
    }

    /**
     * Nested rather than inner, so it holds only the three row views and no fragment reference.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }
}
