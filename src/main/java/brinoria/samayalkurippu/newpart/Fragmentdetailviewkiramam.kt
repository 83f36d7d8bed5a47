/*
 * Shows one recipe row from the kiramathu_samayal table, looked up by the "title" argument, and
 * renders its explanation HTML in a WebView styled by the stored font size and night mode.
 * onCreateView opens the private "myDB" database and finds the views. It then calls dataget, which
 * fills strtitle, content, the backdrop and the favourite toggle, and which calls contentset to
 * render the page. The mode and font buttons write preferences, rebuild the host's shared pager
 * through the MainActivityViewkiramam statics, and re-render from the cached content. The share
 * button flattens content to plain text and lists ACTION_SEND targets, and share() builds the
 * intent for the chosen app; myDB lives from onCreateView until onDestroyView.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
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
import android.os.Build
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
import androidx.core.graphics.toColorInt
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

import brinoria.samayalkurippu.CodetoTamilUtil
import brinoria.samayalkurippu.DataBaseHelper
import brinoria.samayalkurippu.FragmentClickInterface
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

@Suppress("DEPRECATION")
class Fragmentdetailviewkiramam : Fragment() {
    /**
     * Helper for the recipe data; dataget queries it through getQry and closes each cursor it
     * gets.
     */
    var db: DataBaseHelper? = null
    /**
     * Current share targets. MyAdapter and the list click listener read it at call time, and it is
     * replaced by a filtered copy each time the share dialog opens.
     */
    var listApp: List<ResolveInfo>? = null
    private var markbut: ImageView? = null
    var sticky: TextView? = null
    var backdrop: ImageView? = null
    /**
     * Private database holding favourites in mark2; it is opened in onCreateView and closed and
     * nulled in onDestroyView.
     */
    var myDB: SQLiteDatabase? = null
    /**
     * Category text from the recipe row, or the app name when no row matches. It is shown in the
     * sticky header and used as the share subject.
     */
    private var strtitle: String = ""
    private var contentview: WebView? = null
    /**
     * In dataget it first holds the favourite flag "1" or "0", then is reassigned the image_name
     * value to pick the backdrop.
     */
    var ismark: String = ""
    /**
     * Raw explanation HTML, kept so that mode changes, font changes and sharing reuse it without
     * querying again.
     */
    var content: String = ""
    var sharedPreference: SharedPreference? = null
    private var fragmentClickInterface: FragmentClickInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // FragmentClickInterface; the share button later calls it with !!.
        fragmentClickInterface = context as FragmentClickInterface
    }

    @SuppressLint("NewApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.activity_series_detail_new, container, false)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(requireContext())
        // If the first open throws, the catch logs the error and repeats the same call once; a
        // second failure propagates out of onCreateView.
        myDB = try {
            requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        } catch (e1: SQLiteException) {
            println("Sqlite Exception : $e1")
            requireActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        }

        tablescreated()
        markbut = rootView.findViewById(R.id.mark_but)
        backdrop = rootView.findViewById(R.id.backdrop)
        val args = this.arguments
        // contentview, markbut and backdrop must be found before dataget runs, because dataget and
        // contentset dereference them with !!.
        contentview = rootView.findViewById<View>(R.id.web) as WebView
        // Returning true consumes the long press, so the WebView shows no selection or context
        // menu.
        contentview!!.setOnLongClickListener { true }
        // The title argument is matched against the id column; args!! throws if the fragment was
        // created without arguments.
        dataget(args!!.getString("title"))
        sticky = rootView.findViewById(R.id.sticky)
        sticky!!.text = strtitle
        Utils.settypeface(requireContext(), sticky!!)
        val shareBut = rootView.findViewById<ImageView>(R.id.share_but)
        val fontBut = rootView.findViewById<ImageView>(R.id.font_but)
        val modeBut = rootView.findViewById<ImageView>(R.id.mode_but)
        // The sun icon shows while night mode is stored true and the moon otherwise; the click
        // listener below keeps the icon in step with the preference.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
            modeBut.setBackgroundResource(R.drawable.sun)
        } else {
            modeBut.setBackgroundResource(R.drawable.moon)
        }

        modeBut.setOnClickListener {
            if (sharedPreference!!.getBoolean1(
                    requireContext(), "mode_night"
                )
            ) {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", false)
                modeBut.setBackgroundResource(R.drawable.moon)
            } else {
                sharedPreference!!.putBoolean(requireContext(), "mode_night", true)
                modeBut.setBackgroundResource(R.drawable.sun)
            }
            // Reassigning the same adapter makes the pager rebuild its pages so the other pages
            // pick up the new setting. The saved index is restored without animation, and
            // contentset then redraws this page's WebView.
            val currentItem = MainActivityViewkiramam.viewPager!!.currentItem
            MainActivityViewkiramam.viewPager!!.adapter = MainActivityViewkiramam.adapter
            MainActivityViewkiramam.viewPager!!.setCurrentItem(currentItem, false)
            contentset(content)
        }

        fontBut.setOnClickListener {
            val dialog = Dialog(requireActivity(), R.style.AppTheme)
            dialog.setContentView(R.layout.font_dia)
            dialog.setCancelable(true)
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable("#B3000000".toColorInt()))
            val fontTxt = dialog.findViewById<TextView>(R.id.font_txt)
            val bar = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek)
            val homeLayout = dialog.findViewById<RelativeLayout>(R.id.homeLayout)
            homeLayout.setOnClickListener { dialog.dismiss() }
            // Progress runs 0 to 15 and the label shows progress plus 5, so 5 to 20; contentset
            // uses the stored value plus 20 px, so a stored 3 shows "8" here and renders at 23px.
            bar.max = 15
            bar.progress = sharedPreference!!.getInt(requireContext(), "font_sizee")
            fontTxt.text = (sharedPreference!!.getInt(requireContext(), "font_sizee") + 5).toString()
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    fontTxt.text = (progress + 5).toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The preference is written only on dismiss (a tap on homeLayout, or back since the
            // dialog is cancelable), so dragging alone does not change the page until the dialog
            // closes.
            dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                val currentItem = MainActivityViewkiramam.viewPager!!.currentItem
                sharedPreference!!.putInt(requireContext(),
                    "font_sizee", bar.progress)
                MainActivityViewkiramam.viewPager!!.adapter = MainActivityViewkiramam.adapter
                MainActivityViewkiramam.viewPager!!.setCurrentItem(currentItem, false)
                contentset(content)

            })
            dialog.show()
        }

        shareBut.setOnClickListener {
            // The row tag becomes a line break, all double quotes are removed, and two adjacent
            // header cells are joined with " - ". For example, <tr><th style="color:
            // #6600CC;">A</th><th style="color: #6600CC;">B</th> loses its quotes, the inner
            // boundary matches the third pattern, and fromHtml yields a new line followed by "A -
            // B".
            val regex1 = Regex("<tr>")
            val rowsHtml = regex1.replace(content, "<br>")
            val regex2 = Regex("\"")
            val unquotedHtml = regex2.replace(rowsHtml, "")
            val regex3 = Regex("</th><th style=color: #6600CC;>")
            val shareHtml = regex3.replace(unquotedHtml, " - ")
            val sharefinalans = HtmlCompat.fromHtml(
                shareHtml,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            ).toString()
            val dialog = Dialog(requireActivity(),
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
            dialog.setContentView(R.layout.share_dialog)
            val share = dialog.findViewById<ListView>(R.id.share_list)
            // The query result is copied into a mutable list so entries can be removed while the
            // original list stays untouched.
            listApp = showAllShareApp()
            val listAppnew: MutableList<ResolveInfo> = ArrayList(listApp!!)
            // Drop Google Maps entries from the copied share targets
            var i = 0
            while (i < listAppnew.size) {
                val packageName = listAppnew[i].activityInfo.packageName
                if (packageName.contains("com.google.android.apps.maps")) {
                    listAppnew.removeAt(i)
                    // Stepping back after removeAt makes the loop re-check index i, which now
                    // holds the element that shifted down; without it, adjacent matches would be
                    // skipped.
                    i--
                }
                i++
            }
            listApp = listAppnew

            // When no targets remain, no adapter is set and the dialog shows an empty list.
            if (!listApp!!.isEmpty()) {
                share.adapter = MyAdapter()
                share.onItemClickListener =
                    AdapterView.OnItemClickListener { _: AdapterView<*>?, view: View?, position: Int, _: Long ->
                        share(listApp!![position], sharefinalans)
                        dialog.dismiss()
                    }
            }
            dialog.show()
            // The host is told code 1 every time the dialog opens, whether or not an app is then
            // chosen.
            fragmentClickInterface!!.fragmentGetClick(1)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the open in onCreateView; the null lets a recreated view open a fresh
        // handle.
        myDB?.close()
        myDB = null
    }

    private fun showAllShareApp(): List<ResolveInfo> {
        // Only the action and the text/plain type take part in matching; with flags 0,
        // queryIntentActivities returns every activity that accepts this send.
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        intent.type = "text/plain"
        val pm = requireActivity().packageManager
        return pm.queryIntentActivities(intent, 0)
    }

    /**
     * It is an inner class so every callback reads the fragment's current listApp rather than a
     * snapshot.
     */
    inner class MyAdapter : BaseAdapter() {
        /**
         * The package manager is taken once when the adapter is built; requireActivity throws if
         * the fragment is detached at that moment.
         */
        var pm: PackageManager = requireActivity().packageManager
        override fun getCount(): Int {
            return listApp!!.size
        }

        override fun getItem(position: Int): Any {
            return listApp!![position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are not used; the click listener works from the position only.
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // A new row is inflated and its holder stored in the tag; a recycled row reuses the
            // tag's holder, which avoids repeated findViewById calls.
            val rowView: View = if (convertView == null) {
                holder = ViewHolder()
                val inflater = LayoutInflater.from(activity)
                inflater.inflate(R.layout.layout_share_app, parent, false).also {
                    holder.ivLogo = it.findViewById(R.id.iv_logo)
                    holder.tvAppName = it.findViewById(R.id.tv_app_name)
                    holder.tvPackageName = it.findViewById(R.id.tv_app_package_name)
                    it.tag = holder
                }
            } else {
                holder = convertView.tag as ViewHolder
                convertView
            }
            val app = listApp!![position]
            holder.ivLogo!!.setImageDrawable(app.loadIcon(pm))
            holder.tvAppName!!.text = app.loadLabel(pm)
            holder.tvPackageName!!.text = app.activityInfo.packageName
            return rowView
        }
    }

    class ViewHolder {
        var ivLogo: ImageView? = null
        var tvAppName: TextView? = null
        var tvPackageName: TextView? = null
    }

    @Suppress("KotlinConstantConditions")
    private fun share(appInfo: ResolveInfo, sharefinalans: String) {
        // The converted title is written back into strtitle, so each later share converts the
        // value already stored there.
        strtitle = CodetoTamilUtil.convertToTamil(0, strtitle)
        // For this package the intent ends up as ACTION_VIEW on a send URI, limited to that
        // package, with the message carried in the query text instead of EXTRA_TEXT.
        if (appInfo.activityInfo.packageName == "com.whatsapp") {
            val cal_ranking = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/*"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            // Uri.encode percent-encodes the Tamil text, spaces and newlines, so the whole message
            // survives as a single query parameter.
            val uri = "whatsapp://send?text=" + Uri.encode("" + "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download" + "\n\n" + cal_ranking + " " + "\n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download" + " ")
            sendIntent.action = Intent.ACTION_VIEW
            sendIntent.data = Uri.parse(uri)
            sendIntent.setPackage("com.whatsapp")
            startActivity(sendIntent)
        } else {
            val cal_ranking = CodetoTamilUtil.convertToTamil(0, sharefinalans)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, strtitle)
            Log.e("firstahhh", "" +cal_ranking)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "சமையல் குறிப்பு  வழியாக பகிரப்பட்டது. செயலியை தரவிறக்கம் செய்ய https://app.example/download" + "\n\n" + cal_ranking + " " + "\n" + "இலவச சமையல் குறிப்பை கீழுள்ள லிங்கை கிளிக் செய்து இந்த இலவச ஆண்ட்ராய்டு அப்ளிகேசனை டவுன்லோடு செய்து கொள்ளுங்கள்! https://app.example/download" + " "
            )
            // The explicit component opens exactly the activity picked in the list, with no system
            // chooser.
            sendIntent.component = ComponentName(
                appInfo.activityInfo.packageName, appInfo.activityInfo.name
            )
            sendIntent.type = "text/*"
            startActivity(sendIntent)
        }
    }

    /**
     * It animates only when the view sits exactly at height plus bottom margin, where slideOutFab
     * leaves it. For example, a height of 56 and a margin of 16 give 72, and the view slides back
     * to 0 over 200 ms.
     */
    fun slideInFab(mFab: CardView) {
        val params = mFab.layoutParams as ViewGroup.MarginLayoutParams
        val distance = (mFab.height + params.bottomMargin).toFloat()
        if (mFab.translationY == distance) {
            mFab.visibility = View.VISIBLE
            mFab.animate()
                .setStartDelay(0L)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(0f)
                .start()
        }
    }

    /**
     * It starts only from offset 0, so repeated calls during the slide do nothing. The end
     * listener makes the view invisible once it is off its resting position.
     */
    fun slideOutFab(mFab: CardView) {
        val params = mFab.layoutParams as ViewGroup.MarginLayoutParams
        if (mFab.translationY == 0f) {
            mFab.animate()
                .setStartDelay(0L)
                .setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY((mFab.height + params.bottomMargin).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFab.visibility = View.INVISIBLE
                    }
                })
                .start()
        }
    }

    private fun dataget(str: String?) {
        // Single quotes are doubled so a quote in the argument cannot end the SQL literal; a null
        // argument produces the text 'null', and a null cursor from getQry throws.
        val qry = db!!.getQry("select * from kiramathu_samayal where id = '${str?.replace("'", "''")}'")!!
        // With no matching row, the header falls back to the app name, content stays empty,
        // nothing is rendered and the favourite button gets no listener.
        if (qry.count != 0) {
            qry.moveToFirst()
            strtitle = qry.getString(qry.getColumnIndexOrThrow("category"))
            val cat_id = qry.getInt(qry.getColumnIndexOrThrow("id"))
            // The recipe counts as a favourite if any mark2 row holds its id.
            val mark = myDB!!.rawQuery("SELECT * FROM mark2 WHERE cat_id='$cat_id'", null)
            ismark = if (mark.count != 0) {
                "1"
            } else {
                "0"
            }
            mark.close()
            if (ismark == "0") {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
            } else {
                markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
            }
            // An image_name of "0" means no picture; any other value is looked up by name as a
            // drawable in this package.
            ismark = qry.getString(qry.getColumnIndexOrThrow("image_name"))
            if (ismark == "0") {
                backdrop!!.setImageResource(R.drawable.empty_photo)
            } else {
                val resID: Int = resources.getIdentifier(
                    qry.getString(qry.getColumnIndexOrThrow("image_name")), "drawable",
                    requireActivity().packageName
                )
                backdrop!!.setImageResource(resID)
            }
            content = qry.getString(qry.getColumnIndexOrThrow("explanation"))
            contentset(qry.getString(qry.getColumnIndexOrThrow("explanation")))
            // This listener uses the id read above, so qry can be closed afterwards.
            markbut!!.setOnClickListener {
                // Each click checks the table again, so the toggle follows the stored state rather
                // than the flag computed at load. A missing row is inserted, and an existing one
                // is deleted.
                val cursory = myDB!!.rawQuery(
                    "SELECT * FROM mark2 WHERE cat_id = '" + cat_id + "' ",
                    null
                )
                cursory.moveToFirst()
                if (cursory.count == 0) {
                    myDB!!.execSQL("INSERT INTO mark2 (cat_id) values('" + cat_id + "');")
                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB!!.execSQL("Delete from mark2 where cat_id='" + cat_id + "';")
                    Utils.toast_center(activity, "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது")
                    markbut!!.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
                cursory.close()
            }
        } else {
            strtitle = resources.getString(R.string.app_name)
        }
        qry.close()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun contentset(str1: String) {
        var safe = ""
        contentview!!.settings.javaScriptEnabled = true
        val ctx: Activity? = activity
        // When the fragment is not attached it returns without rendering, because the preference
        // reads need a context.
        val style = if (ctx != null && isAdded) {
            "<style> body { font-size:" + (sharedPreference!!.getInt(
                requireActivity(), "font_sizee"
            ) + 20) + "px; } table { font-size:" + (sharedPreference!!.getInt(
                requireContext(), "font_sizee"
            ) + 20) + "px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style><style type='text/css'> #container { padding: 1em; } </style>"
        } else {
            return
        }

        // Night mode gives a black background and passes the text through Utils.rmv_color; day
        // mode gives white and uses rmv_color1.
        if (sharedPreference!!.getBoolean1(requireContext(), "mode_night")) {
            contentview!!.setBackgroundColor(Color.BLACK)
            safe = Utils.rmv_color(ctx, str1)
        } else {
            contentview!!.setBackgroundColor(Color.WHITE)
            safe = Utils.rmv_color1(ctx, str1)
        }
        // The page wraps the processed text in the #container div, whose 1em padding comes from
        // the style block.
        val html = "<!DOCTYPE html> <html><head>$style</head> <body>" +
                "<div id='container'><p>" + safe + "</p></div> " + "<br> <br></body>" + "</html>"
        contentview!!.loadDataWithBaseURL("", html, "text/html", "utf-8", null)
        // Every tapped link is handed to an external ACTION_VIEW intent, and returning true keeps
        // the WebView from navigating itself. The String overload serves older platforms and the
        // WebResourceRequest overload serves API 24 and later.
        contentview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val httpIntent = Intent()
                httpIntent.action = Intent.ACTION_VIEW
                httpIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                httpIntent.data = Uri.parse(url)
                startActivity(httpIntent)
                return true
            }


            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val hello: Uri = request.url
                val httpIntent = Intent()
                httpIntent.action = Intent.ACTION_VIEW
                httpIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                httpIntent.data = hello
                startActivity(httpIntent)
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

    fun tablescreated() {
        // Creates the mark table if it is absent; onCreateView runs this on every view creation,
        // before dataget queries.
        myDB!!.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }
}
