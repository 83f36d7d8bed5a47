/*
 * Shows one database entry (title, header image and HTML body) in a WebView, with buttons for
 * night mode, font size and sharing. onCreateView opens the databases, loads the row named by the
 * "title" argument through dataget, then wires the buttons. Night mode and font size are stored in
 * SharedPreference; after either changes, the host ViewPager's adapter is reset so its pages
 * rebuild, and contentset re-renders this page. The raw HTML is kept in content so re-rendering
 * and sharing can reuse it without a new query. Sharing turns that HTML into plain text and lets
 * the user pick an app from a list of ACTION_SEND handlers.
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

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

class Fragmentdetailtipsnew1 : Fragment() {
    private lateinit var contentView: WebView
    /**
     * Read-only access to main_table; the private "myDB" database below is a separate store that
     * holds the mark table.
     */
    var db: DataBaseHelper? = null
    var sticky: TextView? = null
    var backdrop: ImageView? = null
    private var strTitle = ""
    private lateinit var markBut: ImageView

    var myDB: SQLiteDatabase? = null
    /**
     * Holds the row's image_name value; "0" means the row has no picture.
     */
    var ismark = ""
    var sharedPreference: SharedPreference ?= null

    var listApp: List<ResolveInfo>? = null
    /**
     * Raw HTML of the loaded row; it stays "" when no row matches the id.
     */
    var content = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()

        db = DataBaseHelper(requireContext())
        try {
            // If opening fails, the catch repeats the same call once; a second failure is not
            // caught and propagates out of onCreateView.
            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            myDB = requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }
        // Must run after myDB is assigned, because tablescreated dereferences it with !!.
        tablescreated()

        markBut = view.findViewById(R.id.mark_but)
        backdrop=view.findViewById(R.id.backdrop)
        markBut.visibility = View.GONE

        val bundle = arguments
        // backdrop and contentView must be found before dataget runs, since it writes the image
        // and calls contentset on them.
        contentView = view.findViewById(R.id.web)
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not start.
        contentView.setOnLongClickListener {
            true
        }
        // Throws if the fragment has no arguments; a missing "title" key gives a null id, which
        // becomes the text 'null' in the query and so matches nothing.
        dataget(bundle!!.getString("title"))
        sticky = view.findViewById(R.id.sticky)
        // strTitle is only filled by dataget, so this must follow that call.
        sticky!!.text = strTitle
        Utils.settypeface(requireContext(), sticky!!)
        val share = view.findViewById<ImageView>(R.id.share_but)
        val fontdate = view.findViewById<ImageView>(R.id.font_but)
        val moder = view.findViewById<ImageView>(R.id.mode_but)
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
            moder.setBackgroundResource(R.drawable.sun)
        } else {
            moder.setBackgroundResource(R.drawable.moon)
        }
        // Flips the stored flag and the icon, then resets the pager adapter so every page rebuilds
        // with the new mode; the saved index is restored without animation so the user stays on
        // the same page.
        moder.setOnClickListener {
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", false)
                moder.setBackgroundResource(R.drawable.moon)

            } else {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", true)
                moder.setBackgroundResource(R.drawable.sun)

            }
            val curpost =  MainActivity1.viewPager.currentItem

            MainActivity1.viewPager.adapter = MainActivity1.adapter

            MainActivity1.viewPager.setCurrentItem(curpost,false);
            contentset(content)



        }
        fontdate.setOnClickListener {
            val dialog: Dialog = Dialog(requireActivity(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")))
            val font = dialog.findViewById<TextView>(R.id.font_txt)
            val seek = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek)
            val homeli = dialog.findViewById<RelativeLayout>(R.id.homeLayout)
            homeli.setOnClickListener { dialog.dismiss() }
            // Progress runs from 0 to 15 and is stored as is; the label shows progress + 5 and
            // contentset uses progress + 20 px, so progress 3 shows "8" and renders at 23px.
            seek.max = 15
            val size = sharedPreference!!.getInt(requireContext(), "font_sizee")


            seek.progress = size

            font.text = "" + (sharedPreference!!.getInt(requireContext(), "font_sizee")+5).toString()


            seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    font.text = "" + (i+5).toString()


                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            // The size is saved only here, on dismiss (a tap on the backdrop layout or back), so
            // moving the slider alone changes just the label.
            dialog.setOnDismissListener {
                val curpost =  MainActivity1.viewPager.currentItem

                sharedPreference!!.putInt(requireContext(), "font_sizee", seek.progress)
                MainActivity1.viewPager.adapter = MainActivity1.adapter

                MainActivity1.viewPager.setCurrentItem(curpost,false);
                contentset(content)

            }

            dialog.show()
        }
        share.setOnClickListener {
            // Order matters: quotes are removed first, so the header pattern, written without
            // quotes, can match the cleaned text; HtmlCompat then strips the remaining markup to
            // plain text.
            var sharefinalans = content.replace("<tr>".toRegex(), "<br>")
            sharefinalans = sharefinalans.replace("\"".toRegex(), "")

            sharefinalans =
                sharefinalans.replace("</th><th style=color: #6600CC;>".toRegex(), " - ")
            val str: CharSequence =
                HtmlCompat.fromHtml(sharefinalans, HtmlCompat.FROM_HTML_MODE_LEGACY)
            sharefinalans = str.toString()

            val dialog =
                Dialog(
                    requireActivity(),
                    android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
                )
            dialog.setContentView(R.layout.share_dialog)

            val mListView = dialog.findViewById<ListView>(R.id.share_list)
            listApp = showAllShareApp()
            val shareApp = listApp!!.toMutableList()
            // Leave Google Maps out of the share targets
            var i = 0
            while (i < shareApp.size) {
                val pkg = shareApp[i].activityInfo.packageName
                if (pkg.contains("com.google.android.apps.maps")) {
                    shareApp.removeAt(i)
                    // Stepping back cancels the ++i below, so the entry that shifted into slot i
                    // after the removal is checked too.
                    i--
                }
                ++i
            }
            listApp = shareApp
            // With an empty list no adapter is set, so the dialog opens with an empty list.
            if (listApp!!.isNotEmpty()){
                mListView.adapter = MyAdapter()
                mListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _
                    ->
                    share(listApp!![position], sharefinalans)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
        return view
    }

    override fun onDestroyView() {
        // Closes the private database opened in onCreateView and drops the reference so no closed
        // handle is kept.
        myDB?.close()
        myDB = null
        super.onDestroyView()
    }

    private fun showAllShareApp(): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_SEND, null)
        // Extras play no part in intent matching; only the action and the text/plain type decide
        // which activities are returned.
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        intent.type = "text/plain"
        return requireActivity().packageManager.queryIntentActivities(intent, 0)

    }

    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        // strTitle is overwritten with the converted value, which changes the field itself, not a
        // local copy.
        strTitle= CodetoTamilUtil.convertToTamil(0, strTitle)
        var sharefinalans= sharefinalans
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            sharefinalans = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val watsAppIntent = Intent()
            watsAppIntent.action = Intent.ACTION_SEND
            watsAppIntent.type = "text/*"
            watsAppIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "சமையல் குறிப்புகள்"
            )
            // The whole message, including line breaks, goes through Uri.encode so it survives as
            // one query parameter.
            val u = Uri.parse("whatsapp://send?text=" + Uri.encode("சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n" + sharefinalans + " \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get "))
            // This replaces the SEND action set above, so the app is opened with a VIEW intent on
            // the send URI, limited to that one package.
            watsAppIntent.action = Intent.ACTION_VIEW
            watsAppIntent.data = u
            watsAppIntent.setPackage("com.whatsapp")
            startActivity(watsAppIntent)
        } else {
            sharefinalans = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(
                Intent.EXTRA_SUBJECT,
                "சமையல் குறிப்புகள்"
            )
            Log.e("firstahhh",sharefinalans)
            share.putExtra(
                Intent.EXTRA_TEXT,
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/get\n\n" + sharefinalans + " \nஇலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/get "
            )
            val componentName = ComponentName(
                appInfo.activityInfo.packageName,
                appInfo.activityInfo.name
            )
            // An explicit component sends the intent straight to the chosen activity, with no
            // system chooser.
            share.component = componentName
            share.type = "text/*"
            startActivity(share)
        }
    }

    /**
     * Reads listApp on each call, so the list must be set before this adapter is attached; rows
     * are reused through the ViewHolder kept in the row tag.
     */
    inner class MyAdapter: BaseAdapter()
    {
        var pm: PackageManager
        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any? {
            return listApp!![position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val holder: ViewHolder
            val row: View
            if (convertView == null) {
                holder = ViewHolder()
                row = LayoutInflater.from(activity).inflate(R.layout.layout_share_app, parent, false)
                holder.ivLogo = row.findViewById(R.id.iv_logo)
                holder.tvAppName = row.findViewById(R.id.tv_app_name)
                holder.tvPackageName = row.findViewById(R.id.tv_app_package_name)
                row.tag = holder
            } else {
                row = convertView
                holder = row.tag as ViewHolder
            }
            val resolveInfo = listApp!![position]
            holder.ivLogo!!.setImageDrawable(resolveInfo.loadIcon(pm))
            holder.tvAppName!!.text = resolveInfo.loadLabel(pm)
            holder.tvPackageName!!.text = resolveInfo.activityInfo.packageName
            return row
        }

        init {
            pm = requireActivity().packageManager
        }
    }
    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }
    /**
     * Animates only when the card sits exactly at its hidden offset (its height plus bottom
     * margin), so calls while already shown or mid-animation do nothing.
     */
    fun slideInFab(mFab: CardView) {
        val marginLayoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val fabBottomMargin = (mFab.height + marginLayoutParams.bottomMargin).toFloat()
        if (mFab.translationY == fabBottomMargin) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f)
                .start()
        }
    }
    /**
     * Mirror of slideInFab: runs only from translationY 0, slides down by height plus bottom
     * margin, and hides the card once the animation ends.
     */
    fun slideOutFab(mFab: CardView) {
        val marginLayoutParams = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0f) {
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY((mFab.height + marginLayoutParams.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE

                    }
                }).start()
        }
    }
    private fun dataget(book_id: String?) {
        // Single quotes in the id are doubled so the value stays inside the SQL string literal.
        val checkcats =
            db!!.getQry("select * from main_table where id = '${book_id?.replace("'", "''")}'")!!
        if (checkcats.count != 0) {
            checkcats.moveToFirst()
            strTitle=checkcats.getString(checkcats.getColumnIndexOrThrow("SubCat2"))
            ismark=checkcats.getString(checkcats.getColumnIndexOrThrow("image_name"))
            if (ismark=="0")
            {
                backdrop!!.setImageResource(R.drawable.empty_photo)

            }
            else{
                // Looks up a drawable whose resource name equals image_name; the lookup returns 0
                // when no such drawable exists.
                val pro2 = resources.getIdentifier(
                    checkcats.getString(
                        checkcats.getColumnIndexOrThrow("image_name")
                    ), "drawable", requireActivity().packageName
                )
                backdrop!!.setImageResource(pro2)
            }
            // Keeping the raw HTML in content lets the mode, font and share handlers reuse it
            // without another query.
            content = checkcats.getString(checkcats.getColumnIndexOrThrow("medicine_details"))
            contentset(checkcats.getString(checkcats.getColumnIndexOrThrow("medicine_details")))


        } else {
            strTitle = resources.getString(R.string.app_name)
        }
        checkcats.close()
    }

    fun contentset(makeup:String)
    {
        contentView.settings.javaScriptEnabled = true
        // Skips rendering when the fragment is detached, because requireContext would throw there.
        if (activity !=null && isAdded){
            // Both body and table get the stored size + 20 px, so the default of 0 renders at
            // 20px; the bamini font face is loaded from the app's assets.
            var size: String = "<style> body { font-size:" + (sharedPreference!!.getInt(requireContext(), "font_sizee") +
                    20) + "px; } table { font-size:" + (
                    sharedPreference!!.getInt(requireContext(), "font_sizee") + 20) + "px; <font face='bamini' > }" +
                        "</style>" +
                        "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } " +
                        "</style>" + "<style type='text/css'> #container { padding: 1em; } </style>"
            val htmlBuilder = StringBuilder()
            // Night mode sets a black background and passes the HTML through Utils.rmv_color; day
            // mode sets white and uses rmv_color1.
            if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
                contentView.setBackgroundColor(Color.BLACK)
                htmlBuilder.append(Utils.rmv_color(activity, makeup))
            } else {
                contentView.setBackgroundColor(Color.WHITE)
                htmlBuilder.append(Utils.rmv_color1(activity, makeup))
            }
            var finaltext = ("<!DOCTYPE html> <html><head>" + size + "</head> <body><div id='container'><p>"
                    + htmlBuilder + "</p></div> <br> <br></body></html>")

            contentView
                .loadDataWithBaseURL("", finaltext, "text/html", "utf-8", null)

            // Each link tap is handed to an external ACTION_VIEW activity, and returning true
            // keeps the WebView itself from navigating; the older String overload covers versions
            // that do not call the request overload.
            contentView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val uri =request.url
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
    fun tablescreated() {
        // IF NOT EXISTS makes this safe to run on every onCreateView, as the table is created only
        // once.
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")

    }
}
