/*
 * Shows one tip as a full-screen page. onCreateView reads the title from the fragment arguments,
 * dataget loads the matching row from the tips table, and contentset wraps its HTML in a styled
 * page for the WebView. Night mode and font size are stored in SharedPreference under "mode_night"
 * and "font_sizee"; changing either rebuilds the host ViewPager's pages through MainActivity5's
 * shared adapter and then re-renders this page. Sharing turns the stored HTML into plain text,
 * lists the apps that accept a plain-text send in a dialog backed by MyAdapter, and share then
 * builds an intent for the picked app.
 */
package brinoria.samayalkurippu

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLongClickListener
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

/**
 * Keeps the loaded tip's HTML in content and its title in strTitle, so the mode, font and share
 * listeners made in onCreateView can re-render or export the page later without querying again.
 */
class Fragmentdetailtipsnew2 : Fragment() {
    lateinit var backdrop: ImageView
    /**
     * dataget compares this with "0" to pick the placeholder image; as set here it is empty, so
     * dataget takes the drawable named by the row's img column.
     */
    var ismark = ""
    private lateinit var contentView: WebView
    /**
     * Raw HTML of the current tip, set by dataget; it stays empty when no row matches, and
     * re-rendering and sharing then work on an empty string.
     */
    var content = ""


    lateinit var sharedPreference: SharedPreference
    lateinit var db: DataBaseHelper

    /**
     * Title shown in the sticky header; it falls back to the app name when no row matches, and
     * share overwrites it with the CodetoTamilUtil result.
     */
    private var strTitle = ""

    private lateinit var markBut: ImageView

    var sticky: TextView? = null


    /**
     * Share targets for the open dialog; MyAdapter and the item click both index into it, so it is
     * replaced before the adapter is set.
     */
    var listApp: List<ResolveInfo>? = null

    private var fragmentClickInterface: FragmentClickInterface? = null
    @SuppressLint("SetJavaScriptEnabled")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // FragmentClickInterface, and the share listener uses this reference with !!.
        fragmentClickInterface = context as FragmentClickInterface
    }
    /**
     * Separate private database named "myDB", opened with each view and closed in onDestroyView;
     * here only tablescreated uses it.
     */
    var myDB: SQLiteDatabase? = null

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()

        db = DataBaseHelper(requireContext())
        try {

            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (ev: SQLiteException) {

            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        // Runs after myDB is opened, because tablescreated dereferences it with !!.
        tablescreated()


        markBut = view.findViewById(R.id.mark_but)



        backdrop = view.findViewById(R.id.backdrop)
        // The bookmark button is hidden here, so no mark action can be reached from this screen.
        markBut.visibility = View.GONE
        val args = arguments
        contentView = view.findViewById(R.id.web)
        // Returning true consumes long presses, so the WebView does not start its own long-press
        // handling such as text selection.
        contentView.setOnLongClickListener(OnLongClickListener { true })
        // arguments must be present. dataget runs before the header is filled because it sets
        // strTitle, and contentView and backdrop must already be bound since it renders at once.
        dataget(args!!.getString("title"))



        sticky = view.findViewById(R.id.sticky)
        sticky!!.text = strTitle


        Utils.settypeface(requireContext(),sticky!!)

        val share = view.findViewById<ImageView>(R.id.share_but)
        val font = view.findViewById<ImageView>(R.id.font_but)
        val mode = view.findViewById<ImageView>(R.id.mode_but)

        // The icon follows the stored flag: sun while night mode is on, moon otherwise, matching
        // what the click listener sets.
        if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
            mode.setBackgroundResource(R.drawable.sun)
        } else {
            mode.setBackgroundResource(R.drawable.moon)
        }




        // Flips the flag, then reassigns the same adapter to the static viewPager so every page is
        // rebuilt in the new mode, restores the current item without animation, and re-renders
        // this page directly.
        mode.setOnClickListener {

            if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference.putBoolean(requireContext(), "mode_night", false)
                mode.setBackgroundResource(R.drawable.moon)

            } else {
                sharedPreference.putBoolean(requireContext(), "mode_night", true)
                mode.setBackgroundResource(R.drawable.sun)

            }

            // The position is read before the adapter is reassigned, because setting an adapter
            // moves the pager back to its first page.
            val current = MainActivity5.viewPager!!.currentItem
            MainActivity5.viewPager!!.adapter = MainActivity5.adapter
            MainActivity5.viewPager!!.setCurrentItem(current, false)
            contentset(content)
        }

        font.setOnClickListener {

                val dialog = Dialog(
                    requireActivity(),
                    R.style.AppTheme
                )
                dialog.setContentView(R.layout.font_dia)
                dialog.setCancelable(true)


                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                dialog.window!!
                    .setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))

                val font = dialog.findViewById<TextView>(R.id.font_txt)
                val seek = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek)
                val homeLayout = dialog.findViewById<RelativeLayout>(R.id.homeLayout)

                homeLayout.setOnClickListener { dialog.dismiss() }
                // Progress 0 to 15 maps to a shown size of progress + 5, so 0 shows 5 and 15 shows
                // 20; contentset turns the same stored value into progress + 20 px.
                seek.max = 15
                seek.progress = sharedPreference.getInt(requireContext(), "font_sizee")
                font.text = "" +( sharedPreference.getInt(requireContext(), "font_sizee")+5)

                seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        font.text = "" +( progress+5)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

                // The size is stored only when the dialog closes, by tapping the backdrop layout
                // or by cancel, so dragging the bar alone changes just the label. After that the
                // pager is rebuilt the same way as in the mode toggle.
                dialog.setOnDismissListener { dialog ->
                    val currentPosition: Int = MainActivity5.viewPager!!.currentItem
                    sharedPreference.putInt(requireContext(), "font_sizee", seek.progress)
                    MainActivity5.viewPager!!.adapter = MainActivity5.adapter
                    MainActivity5.viewPager!!.setCurrentItem(currentPosition, false)
                    contentset(content)

                }

                dialog.show()
            }

        share.setOnClickListener {
            val oldStr = content
            // Rows become line breaks, quotes are dropped, and header cells with that exact inline
            // style are joined with " - " before HtmlCompat strips the remaining markup. The third
            // pattern can only match once the quotes are gone.
            var newStr = Regex("<tr>").replace(oldStr, "<br>")
            newStr = Regex("\"").replace(newStr, "")
            newStr = Regex("</th><th style=color: #6600CC;>").replace(newStr, " - ")
            val sharefinalans =
                HtmlCompat.fromHtml(newStr, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

            val share_dialog = Dialog(
                requireActivity(),
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
            )

            share_dialog.setContentView(R.layout.share_dialog)
            val share_list = share_dialog.findViewById<ListView>(R.id.share_list)

            // Every activity that accepts a text/plain ACTION_SEND is queried again on each press.
            listApp = showAllShareApp()
            val removeList = listApp!!.toMutableList()
            // Leave Google Maps out of the share targets
            var i = 0
            while (i < removeList.size) {
                val item = removeList[i]
                val activityName = item.activityInfo.packageName
                if (activityName.contains("com.google.android.apps.maps")) {
                    removeList.removeAt(i)
                    // Stepping the index back after removeAt makes the element that shifted into
                    // slot i get checked too.
                    i--
                }
                i++
            }
            listApp = removeList

            // With an empty list no adapter is set, but the dialog is still shown.
            if (listApp!!.isNotEmpty()) {
                share_list.adapter = MyAdapter()
                share_list.setOnItemClickListener { parent, view, position, id ->
                    share(listApp!![position]!!, sharefinalans)
                    share_dialog.dismiss()
                }
            }
            share_dialog.show()
            // The host gets code 1 on every share tap, whether or not a target is then picked.
            fragmentClickInterface!!.fragmentGetClick(

                1

            )
        }




        return view

    }

    override fun onDestroyView() {
        // Closing here pairs with the open in onCreateView, so each new view opens its own handle.
        myDB?.close()
        myDB = null
        super.onDestroyView()
    }

    private fun showAllShareApp(): List<ResolveInfo> {
        // The extra text only fills the query intent; the match depends on action and type, and
        // the text actually sent is built in share.
        val sharingIntent = Intent(Intent.ACTION_SEND, null)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        sharingIntent.type = "text/plain"
        return requireActivity().packageManager.queryIntentActivities(sharingIntent, 0)
    }

    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        strTitle=CodetoTamilUtil.convertToTamil(0,strTitle)
        // For this one package, the intent ends up as ACTION_VIEW with a send URI whose text query
        // is encoded with Uri.encode, and setPackage sends it to that package only; the
        // ACTION_SEND action set first is replaced.
        if (appInfo.activityInfo.packageName.equals("com.whatsapp")) {

            val finaltext = CodetoTamilUtil.convertToTamil(0,sharefinalans)
            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.type = "text/*"
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            val stickers_uri = Uri.parse(
                "whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/euhGKZ\n\n$finaltext \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/euhGKZ ")
            )
            whatsappIntent.action = Intent.ACTION_VIEW
            whatsappIntent.data = stickers_uri

            whatsappIntent.setPackage("com.whatsapp")
            startActivity(whatsappIntent)


        } else {


            val finaltext = CodetoTamilUtil.convertToTamil(0,sharefinalans)
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            Log.e("firstahhh",finaltext)

            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://goo.gl/euhGKZ\n\n" + finaltext
                        + " \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://goo.gl/euhGKZ "
            )

            // Setting the component sends the intent straight to the chosen activity, so no system
            // chooser is shown.
            sharingIntent.component = ComponentName(
                appInfo.activityInfo.packageName,
                appInfo.activityInfo.name
            )
            sharingIntent.type = "text/*"
            startActivity(sharingIntent)



        }
    }

    fun slideInFab(mFab: CardView) {
        val layoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        // Acts only when the card sits exactly at the offset slideOutFab leaves it at, its height
        // plus bottom margin. For example, height 120 and margin 16 require translationY to equal
        // 136f.
        if (mFab.translationY == (mFab.height + layoutParams.bottomMargin).toFloat()) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f)
                .start()
        }
    }

    fun slideOutFab(mFab: CardView) {
        val layoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        // Starts only from the resting position 0f and hides the card once it has moved away by
        // height plus bottom margin; calls made while the animation runs find a nonzero offset and
        // do nothing.
        if (mFab.translationY == 0f) {
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY((mFab.height + layoutParams.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                }).start()
        }
    }


    private fun dataget(title: String?) {
        // Quotes in the title are doubled so they cannot break the SQL literal
        val c = db.getQry("select * from tips where title = '${title?.replace("'", "''")}'")!!
        // Only the first matching row is used; with no match the title falls back to the app name
        // and content keeps its old value.
        if (c.count != 0) {
            c.moveToFirst()
            strTitle = c.getString(c.getColumnIndexOrThrow("title"))

            if (ismark == "0") {
                backdrop.setImageResource(R.drawable.empty_photo)
            } else {

                // getIdentifier returns 0 when no drawable has the stored name.
                val idd = resources.getIdentifier(
                    c.getString(c.getColumnIndexOrThrow("img")),
                    "drawable",
                    requireActivity().packageName
                )
                backdrop.setImageResource(idd)
            }
            // The content column is rendered first and then kept in content for later re-rendering
            // and sharing.
            contentset(c.getString(c.getColumnIndexOrThrow("content")))
            content = c.getString(c.getColumnIndexOrThrow("content"))
        } else {
            strTitle = resources.getString(R.string.app_name)
        }
        c.close()

    }


    @SuppressLint("SetJavaScriptEnabled")
    fun contentset(str1: String) {

        contentView.settings.javaScriptEnabled = true

        val activity = activity
        // Skips rendering when the fragment is detached, since requireContext below would throw
        // then.
        if (activity!=null && isAdded){

            // Body and table text use the stored value plus 20 px, so a stored 7 gives 27px, and a
            // @font-face rule loads baamini.ttf from the app assets.
            val font_size =
                "<style> body { font-size:" + (sharedPreference.getInt(requireContext(), "font_sizee") + 20) + "px; } table { font-size:" + (sharedPreference.getInt(
                    requireContext(),
                    "font_sizee"
                ) + 20) + "px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" +
                        "<style type='text/css'> #container { padding: 1em; } </style>"
            var original = ""

            // Night mode pairs a black WebView background with Utils.rmv_color; day mode pairs a
            // white one with rmv_color1.
            if (sharedPreference.getBoolean1(requireContext(), "mode_night")) {
                contentView.setBackgroundColor(Color.BLACK)

                original = Utils.rmv_color(activity, str1)
            } else {
                contentView.setBackgroundColor(Color.WHITE)

                original = Utils.rmv_color1(activity, str1)
            }
            val summ =
                "<!DOCTYPE html> <html><head>" + font_size + "</head> <body>" + "<div id='container'><p>${original}</p></div> <br> <br></body></html>"
            contentView.loadDataWithBaseURL("", summ, "text/html", "utf-8", null)
            // The client is replaced on every render. Both overloads, the String one for older API
            // levels and the WebResourceRequest one from N on, send each tapped link to an outside
            // ACTION_VIEW intent and return true, so the WebView itself never navigates.
            contentView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val uri = request.url
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = uri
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

    fun tablescreated(){
        // IF NOT EXISTS lets this statement run on every view creation without error once the mark
        // table exists.
        val TABLE = "CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);"

        myDB!!.execSQL(TABLE)
    }

    /**
     * Declared inner so it can read the fragment's listApp and activity; the row count follows
     * listApp at the moment the list asks for it.
     */
    inner class MyAdapter : BaseAdapter() {

        var pm: PackageManager = requireActivity().packageManager

        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(stringPos: Int): Any {
            return listApp!![stringPos]
        }

        override fun getItemId(stringPos: Int): Long {
            return 0
        }

        override fun getView(stringPos: Int, convertViewtips: View?, parent: ViewGroup): View {

            val holder: ViewHolder?
            val rowView: View?

            if (convertViewtips == null) {
                holder = ViewHolder()

                rowView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_share_app, parent, false)

                holder.ivLogo = rowView.findViewById(R.id.iv_logo)
                holder.tvAppName = rowView.findViewById(R.id.tv_app_name)
                holder.tvPackageName = rowView.findViewById(R.id.tv_app_package_name)
                rowView.tag = holder

            } else {
                rowView = convertViewtips
                holder = rowView.tag as ViewHolder
            }

            val entry = listApp!![stringPos]

            // The icon and label are loaded through the PackageManager each time a row is bound.
            holder!!.ivLogo!!.setImageDrawable(entry.loadIcon(pm))
            holder.tvAppName!!.text = entry.loadLabel(pm)
            holder.tvPackageName!!.text = entry.activityInfo.packageName

            return rowView!!
        }

    }

    /**
     * Caches the three views of one share row; the fields stay null until getView fills them.
     */
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

}
