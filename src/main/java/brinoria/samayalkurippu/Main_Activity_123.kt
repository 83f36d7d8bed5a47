/*
 * Shows one recipe entry from a bundled database in a WebView, styled by a stored font size and
 * night-mode flag. `onCreate` reads the entry's id and table name from `SharedPreference`, then
 * calls `data_get`, which loads the row, renders it through `content_set` and wires the bookmark
 * toggle. The share button turns the stored HTML `content` into plain text and sends it to an app
 * picked from a filtered `ACTION_SEND` list. Back presses and the exit dialog work with an
 * interstitial ad that `exitInterstitialAd` loads only on some openings, counted in preferences.
 * `str_title` and `content` are set by `data_get` and later read by the share and re-render paths.
 */
package brinoria.samayalkurippu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.ComponentName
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
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import java.util.ArrayList

class Main_Activity_123 : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    /**
     * Share targets shown in the share dialog; `MyAdapter` reads this field on every call, so it
     * must be filled before the adapter is attached.
     */
    var listApp: List<ResolveInfo>? = null
    lateinit var myDB: SQLiteDatabase
    lateinit var db: DataBaseHelper
    lateinit var content_view: WebView
    lateinit var backdrop: ImageView
    lateinit var mark_but: ImageView
    /**
     * Title of the loaded entry; stays empty until `data_get` finds a row, and falls back to the
     * app name when none is found.
     */
    var str_title: String = ""
    /**
     * Holds the bookmark result ("1"/"0") first, then is reused for the row's `image_name`.
     */
    var ismark: String = ""
    /**
     * Raw HTML of the entry; kept so that mode and font changes can re-render it and sharing can
     * convert it.
     */
    var content: String = ""
    lateinit var ads_lay: LinearLayout
    /**
     * Stays null unless `exitInterstitialAd` hit its load turn during this `onCreate`.
     */
    var interstitialAd: MaxInterstitialAd? = null
    lateinit var sharedPreference: SharedPreference


    /**
     * A ready ad routes back to the exit dialog; otherwise the activity just finishes. The
     * `exit_add` counter is updated after either choice.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (interstitialAd != null) {
                    if (interstitialAd!!.isReady) {
                        exitAlertfun();
                        sharedPreference.putInt(this@Main_Activity_123, "exit_add", 3)
                    } else {
                        finish()

                    }
                } else {
                    finish()

                }
                println("---InterstitialAd exit_add :" + sharedPreference.getInt(
                    this@Main_Activity_123,
                    "exit_add"
                ))

                // Values 0 and 3 restart the count at 1; any other value goes up by one. Setting 3
                // just above means a ready-ad press always leaves 1 here; with no ready ad, a
                // stored 5 becomes 6.
                if (sharedPreference.getInt(this@Main_Activity_123, "exit_add") == 0 || sharedPreference.getInt(this@Main_Activity_123, "exit_add") == 3) {
                    sharedPreference.putInt(this@Main_Activity_123, "exit_add", 1)

                } else {
                    sharedPreference.putInt(
                        this@Main_Activity_123, "exit_add",
                        sharedPreference.getInt(this@Main_Activity_123, "exit_add") + 1
                    )

                }
            }
        }


    override fun onDestroy() {
        super.onDestroy()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detail_new)
        sharedPreference = SharedPreference()
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        db = DataBaseHelper(this)
        // A failed open is retried once; a second `SQLiteException` is not caught and leaves
        // `onCreate`.
        myDB = try {
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            System.out.println("Sqlite Exception : $e")
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }

        // Must run before `data_get`, which queries the `mark` table.
        tablescreated()
        toolbar = findViewById(R.id.toolbar)
        mark_but = findViewById(R.id.mark_but)
        backdrop = findViewById(R.id.backdrop)
        ads_lay = findViewById(R.id.ads_lay)
        var ads_layview = findViewById<RelativeLayout>(R.id.ads_layview)
        // Without a network the ad area is removed and no interstitial is prepared, so back
        // presses always finish directly.
        if (Utils.isNetworkAvailable(this@Main_Activity_123)) {
            ads_layview.visibility = View.VISIBLE
            AdUtils.adInitialize(this, ads_lay, getString(R.string.Banner_cate))
            exitInterstitialAd()

        } else {
            ads_layview.visibility = View.GONE
        }
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        supportActionBar!!.hide()
        content_view = findViewById(R.id.web)
        println("IDDtable view : " + sharedPreference.getString(this, "IDDtable"))
        // The id is passed as a string because `data_get` quotes it into its SQL text.
        var id1 = sharedPreference.getInt(this, "IDD").toString() + ""
        data_get(id1, sharedPreference.getString(this, "IDDtable")!!)
        // Placed after `data_get` because that call sets `str_title`.
        val sticky = findViewById<TextView>(R.id.sticky)
        sticky.text = str_title
        Utils.settypeface(this, sticky)

        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        content_view.setOnLongClickListener {
            true
        }
        findViewById<ImageView>(R.id.share_but).setOnClickListener {
            var msg = ""
            Utils.dialog?.dismiss()
            // The order matters: quotes are stripped before the header pattern is replaced, so the
            // unquoted `style=color` pattern can match attribute text that was quoted in the
            // source.
            msg = content.replace("<tr>".toRegex(), "<br>");
            msg = msg.replace("\"".toRegex(), "")
            msg = msg.replace("</th><th style=color: #6600CC;>".toRegex(), " - ")
            // Table rows became `<br>` breaks above, so the plain text keeps one line per row.
            val sharefinalans: String =
                HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

            dialog.setContentView(R.layout.share_dialog);

            val shareList = dialog.findViewById(R.id.share_list) as ListView;
            listApp = showAllShareApp();
            var listApp_ar = listApp!!.toMutableList()
            // Google Maps is left out of the share targets
            var i = 0
            while (i < listApp_ar.size) {
                val str_pack = listApp_ar.get(i).activityInfo.packageName
                if (str_pack.contains("com.google.android.apps.maps")) {
                    listApp_ar.removeAt(i)
                    // Stepping back after a removal keeps the element that shifted into slot `i`
                    // from being skipped.
                    i--
                }
                i++
            }
            listApp = listApp_ar
            if (listApp != null) {
                // `MyAdapter` reads `listApp`, which now holds the filtered list.
                shareList.adapter = MyAdapter()
                shareList.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        share(listApp!!.get(position), sharefinalans);
                        dialog.dismiss();
                    }

            }
            dialog.show();
        }



        val fontBut = findViewById<ImageView>(R.id.font_but)
        val modeBut = findViewById<ImageView>(R.id.mode_but)

        // The icon shows the mode a tap switches to: sun while night mode is on, moon while it is
        // off.
        if (sharedPreference.getBoolean1(this, "mode_night")) {
            modeBut.setBackgroundResource(R.drawable.sun);
        } else {
            modeBut.setBackgroundResource(R.drawable.moon);
        }

        modeBut.setOnClickListener(View.OnClickListener {
            if (sharedPreference.getBoolean1(this@Main_Activity_123, "mode_night")) {
                sharedPreference.putBoolean(this@Main_Activity_123, "mode_night", false)
                modeBut.setBackgroundResource(R.drawable.moon);
            } else {
                sharedPreference.putBoolean(this@Main_Activity_123, "mode_night", true)
                modeBut.setBackgroundResource(R.drawable.sun);
            }
            // Re-rendering applies the new background and text colour pass from `content_set`.
            content_set(content);
        });

        fontBut.setOnClickListener {

            val dialog = Dialog(this@Main_Activity_123, R.style.AppTheme);
            dialog.setContentView(R.layout.font_dia);
            dialog.setCancelable(true);
            dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow()!!
                .setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3000000")));
            val font_txt = dialog.findViewById<TextView>(R.id.font_txt);
            var bar = dialog.findViewById<AppCompatSeekBar>(R.id.font_seek);
            dialog.findViewById<RelativeLayout>(R.id.homeLayout).setOnClickListener {
                dialog.dismiss()
            }

            // The bar covers 0..15. The label shows progress + 5 (5..20), while `content_set` uses
            // progress + 20 px (20..35); for example, progress 4 shows 9 and renders at 24px.
            bar.setMax(15);
            bar.setProgress(sharedPreference.getInt(this@Main_Activity_123, "font_sizee"));
            font_txt.text = "" + (sharedPreference.getInt(
                this@Main_Activity_123, "font_sizee"
            ) + 5)
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    font_txt.text = "" + (progress + 5)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
            // The size is saved and the page re-rendered only on dismiss, so dragging the bar
            // updates just the label.
            dialog.setOnDismissListener {
                sharedPreference.putInt(this@Main_Activity_123, "font_sizee", bar.getProgress())
                content_set(content)
            }
            dialog.show();
        }
    }

    override fun onResume() {
        super.onResume();
    }

    /**
     * Loads row `id = str` from `tablename` through `db.getQry`, fills `str_title` and `content`,
     * renders the content, sets the bookmark icon and backdrop image, and binds the bookmark
     * toggle. Each of the four known table names selects its own title column, content column and
     * bookmark table.
     */
    fun data_get(str: String, tablename: String) {
        println("tablerview : " + tablename)
        println("tablerview id : " + str)
        var data_qry = ""
        // The id is quoted in the SQL, so it is compared to the column value as a string literal.
        data_qry = "select * from " + tablename + " where id = '" + str + "'";
        val res = db.getQry(data_qry)!!;
        var mark_qry = ""
        var mark: Cursor? = null
        if (res.getCount() != 0) {
            res.moveToFirst()
            if (tablename.equals("main_table")) {
                str_title = res.getString(res.getColumnIndexOrThrow("SubCat3"));
                content = res.getString(res.getColumnIndexOrThrow("Explanation"));
                content_set(res.getString(res.getColumnIndexOrThrow("Explanation")));
                mark = myDB.rawQuery(
                    "SELECT * FROM mark WHERE cat_id='" + res.getInt(
                        res.getColumnIndexOrThrow("id")
                    ) + "'", null
                )
                mark_qry = "mark";

            }

            if (tablename.equals("vilakala_samayal")) {
                str_title = res.getString(res.getColumnIndexOrThrow("subcategory"));
                content = res.getString(res.getColumnIndexOrThrow("explanation"));
                content_set(res.getString(res.getColumnIndexOrThrow("explanation")));
                mark = myDB.rawQuery(
                    "SELECT * FROM mark1 WHERE cat_id='" + res.getInt(res.getColumnIndexOrThrow("id")) + "'", null
                )
                mark_qry = "mark1";

            }
            if (tablename.equals("kiramathu_samayal")) {
                str_title = res.getString(res.getColumnIndexOrThrow("category"));
                content = res.getString(res.getColumnIndexOrThrow("explanation"));
                content_set(res.getString(res.getColumnIndexOrThrow("explanation")));
                mark = myDB.rawQuery(
                    "SELECT * FROM mark2 WHERE cat_id='" + res.getInt(res.getColumnIndexOrThrow("id")) + "'", null
                )
                mark_qry = "mark2";

            }
            if (tablename.equals("ennai_samayal")) {
                str_title = res.getString(res.getColumnIndexOrThrow("category"));
                content = res.getString(res.getColumnIndexOrThrow("explanation"));
                content_set(res.getString(res.getColumnIndexOrThrow("explanation")));
                mark = myDB.rawQuery(
                    "SELECT * FROM mark3 WHERE cat_id='" + res.getInt(res.getColumnIndexOrThrow("id")) + "'", null
                )
                mark_qry = "mark3";

            }

            // Any matching row in the bookmark table counts as bookmarked.
            ismark = if (mark!!.getCount() != 0) "1" else "0"
            mark.close()

            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
            }
            // An `image_name` of "0" means no image, and the placeholder drawable is used.
            ismark = res.getString(res.getColumnIndexOrThrow("image_name"))
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                val resources = this.resources
                val resPackageName = this.packageName

                // Resolves a drawable by its resource name in this package; `getIdentifier`
                // returns 0 when no drawable has that name.
                val resId =
                    resources.getIdentifier(res.getString(res.getColumnIndexOrThrow("image_name")), "drawable", resPackageName)
                backdrop.setImageResource(resId)
            }

            // The listener keeps `res` and `mark_qry` from this call, so the toggle always acts on
            // the entry loaded here.
            mark_but.setOnClickListener(View.OnClickListener {
                var mark_qry = mark_qry
                val mark = myDB.rawQuery(
                    "SELECT * FROM $mark_qry WHERE cat_id = '" + res.getInt(res.getColumnIndexOrThrow("id")) + "' ", null
                )
                mark.moveToFirst()
                // With no row the entry is added to the bookmark table and the filled icon is
                // shown; otherwise every row with this `cat_id` is deleted and the outline icon
                // returns.
                if (mark.getCount() == 0) {
                    myDB.execSQL(
                        "INSERT INTO " + mark_qry + " (cat_id) values('" + res.getInt(res.getColumnIndexOrThrow("id")) + "');"
                    )
                    Utils.toast_center(
                        this@Main_Activity_123, "\u0b87\u0ba8\u0bcd\u0ba4 \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1 \u0bb5\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bae\u0bbe\u0ba9\u0bb5\u0bb1\u0bcd\u0bb1\u0bbf\u0bb2\u0bcd \u0b9a\u0bc7\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1"
                    )
                    mark_but.setBackgroundResource(R.drawable.ic_favorite_black)
                } else {
                    myDB.execSQL(
                        "Delete from " + mark_qry + " where cat_id='" + res.getInt(res.getColumnIndexOrThrow("id")) + "';"
                    )
                    Utils.toast_center(
                        this@Main_Activity_123, "\u0b87\u0ba8\u0bcd\u0ba4 \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1 \u0bb5\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bae\u0bbe\u0ba9\u0bb5\u0bb1\u0bcd\u0bb1\u0bbf\u0bb2\u0bbf\u0bb0\u0bc1\u0ba8\u0bcd\u0ba4\u0bc1 \u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1"
                    )
                    mark_but.setBackgroundResource(R.drawable.ic_favorite_outline)
                }
                mark.close()

            })
        } else {
            // With no row, `content` stays unchanged and `content_set` is not called, so the
            // WebView is left empty.
            str_title = resources.getString(R.string.app_name)
        }
    }


    /**
     * Slides the card back up to its resting place over 200 ms.
     */
    fun slideInFab(mFab: CardView) {
        val params = mFab.layoutParams as MarginLayoutParams
        // Runs only when the card sits exactly at the offset `slideOutFab` moves it to; for a
        // height of 100 and a bottom margin of 16, that is 116.
        if (mFab.translationY == (mFab.height.toFloat() + params.bottomMargin)) {
            mFab.visibility = View.VISIBLE
            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator()).translationY(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                    }
                }).start()
        }
    }

    /**
     * Slides the card down by its height plus bottom margin, then hides it.
     */
    fun slideOutFab(mFab: CardView) {
        val params = mFab.layoutParams as MarginLayoutParams
        // Only a card at rest (translation 0) is moved, so repeated calls during or after the
        // slide do nothing.
        if (mFab.translationY == 0f) {

            mFab.animate().setStartDelay(0).setDuration(200)
                .setInterpolator(FastOutLinearInInterpolator())
                .translationY(mFab.height.toFloat() + params.bottomMargin)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // `INVISIBLE` keeps the card's layout space, so `slideInFab` can measure
                        // `height` when bringing it back.
                        mFab.visibility = View.INVISIBLE
                    }
                }).start()
        }
    }

    /**
     * Wraps `str1` in a full HTML page with the saved font size and a bundled font, picks black or
     * white by night mode, and loads it into the WebView. It also installs the client that sends
     * link taps out of the WebView.
     */
    fun content_set(str1: String) {
        val webSettings = content_view.settings
        webSettings.javaScriptEnabled = true
        var txtcolor: String
        // Both `body` and `table` get the same pixel size, so text inside tables scales with the
        // slider too. The `@font-face` rule loads the font file from the app's assets.
        val mystyle = ("<style> "
                + "body { "
                + "font-size:" + (sharedPreference.getInt(this, "font_sizee") + 20).toString() + "px; "
                + "} "
                + "table { "
                + "font-size:" + (sharedPreference.getInt(this, "font_sizee") + 20).toString() + "px; <font face='bamini' > "
                + "}"
                + "</style>"
                + "<style> @font-face {" + " font-family:'bamini';" + " src: url('file:///android_asset/baamini.ttf')"
                + " } "
                + "</style>"
                + "<style type='text/css'> #container { padding: 1em; } </style>")
        // The colour passes are done by `Utils.rmv_color`/`rmv_color1`; their result is required
        // to be non-null, since it becomes the page body.
        if (sharedPreference.getBoolean1(this, "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            str1?.let { Utils.rmv_color(this@Main_Activity_123, it) }.also { txtcolor = it!! }
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            str1?.let { Utils.rmv_color1(this, it) }.also { txtcolor = it!! }
        }
        val content_html =
            "<!DOCTYPE html> <html><head>$mystyle</head> <body><div id='container'><p>$txtcolor</p></div> <br> <br></body></html>"
        content_view.loadDataWithBaseURL("", content_html, "text/html", "utf-8", null)
        // links inside the content open in an external browser
        content_view.webViewClient = object : WebViewClient() {
            // Older callback, given only the URL string; newer platforms call the
            // `WebResourceRequest` overload below.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
                // Returning true tells the WebView not to load the URL itself, since the intent
                // has already handed it on.
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url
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

    /**
     * Only the `mark` bookmark table is created here, with `cat_id` holding the id of a bookmarked
     * row.
     */
    fun tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);")
    }


    /**
     * Rows of the share dialog, one per app in `listApp`, showing icon, label and package name.
     */
    inner class MyAdapter() : BaseAdapter() {
        lateinit var pm: PackageManager;


        init {

            pm = getPackageManager();
        }

        override fun getCount(): Int {

            return listApp!!.size;
        }

        override fun getItem(position: Int): Any {

            return listApp!!.get(position);
        }


        override fun getItemId(position: Int): Long {


            // The same id for every row; the click listener uses the position instead.
            return 0;
        }


        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {

            val holder: ViewHolder;
            var rowview = convertView;

            // New rows are inflated and their views cached in a `ViewHolder` tag; recycled rows
            // reuse that tag and skip `findViewById`.
            if (convertView == null) {

                holder = ViewHolder();

                rowview =
                    LayoutInflater.from(this@Main_Activity_123).inflate(R.layout.layout_share_app, parent, false);

                holder.ivLogo = rowview.findViewById(R.id.iv_logo) as ImageView;
                holder.tvAppName = rowview.findViewById(R.id.tv_app_name) as TextView;
                holder.tvPackageName = rowview.findViewById(R.id.tv_app_package_name) as TextView;

                rowview.tag = holder;
            } else {
                holder = convertView.getTag() as ViewHolder;
            }

            val appInfo = listApp!!.get(position);

            holder.ivLogo!!.setImageDrawable(appInfo.loadIcon(pm));
            holder.tvAppName!!.setText(appInfo.loadLabel(pm));
            holder.tvPackageName!!.setText(appInfo.activityInfo.packageName);

            return rowview!!;
        }
    }

    class ViewHolder {
        var ivLogo: ImageView? = null;
        var tvAppName: TextView? = null;
        var tvPackageName: TextView? = null;
    }

    //show share app

    private fun showAllShareApp(): List<ResolveInfo> {
        // Lists every activity that accepts a plain-text `ACTION_SEND`; the sample extra has no
        // effect on which activities match.
        val shareintent = Intent("android.intent.action.SEND", null)
        shareintent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareintent.type = "text/plain"
        return packageManager.queryIntentActivities(shareintent, 0)
    }

    /**
     * Sends the converted title and text to the chosen app, with a fixed lead-in and closing
     * appended around the text.
     */
    private fun share(appInfo: ResolveInfo, sharefinalans: String) {

        println("appinfo === $appInfo")

        // The converted title replaces `str_title`, so later reads of the field see the converted
        // form.
        str_title= str_title?.let { CodetoTamilUtil.convertToTamil(0, it) }!!

        // For this one package, the text goes in a `send?text=` URI opened with `ACTION_VIEW`.
        // Because the action is overwritten, the subject extra set below does not reach the target
        // as a send.
        if (appInfo.activityInfo.packageName.equals("com.whatsapp")) {
            var contentmsgafcode: String? = null

            contentmsgafcode =
                sharefinalans?.let { CodetoTamilUtil.convertToTamil(0, it) }!!
            val whatssapintent = Intent()
            whatssapintent.action = Intent.ACTION_SEND


            whatssapintent.type = "text/plain"
            whatssapintent.putExtra(Intent.EXTRA_SUBJECT, str_title)
            whatssapintent.setPackage("com.whatsapp")


            // `Uri.encode` escapes the whole message, including newlines and spaces, so it
            // survives as one query value. `trimIndent` runs before encoding and strips the common
            // leading whitespace of the concatenated lines.
            val uri = Uri.parse(
                "whatsapp://send?text=" + Uri.encode(("\u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://download.example/app\n" +
                        "                      " + contentmsgafcode + " \u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://download.example/app \n" +
                        "                      ").trimIndent())
            )
            whatssapintent.action = Intent.ACTION_VIEW
            whatssapintent.data = uri

            startActivity(whatssapintent)
            return
        } else {
            var contentmsgafcode: String? = null
            contentmsgafcode =
                sharefinalans?.let { CodetoTamilUtil.convertToTamil(0, it) }!!
            val shareintent = Intent()
            shareintent.action = Intent.ACTION_SEND

            shareintent.putExtra(
                Intent.EXTRA_SUBJECT, str_title
            )

            Log.e("firstahhh",contentmsgafcode)
            shareintent.putExtra(
                Intent.EXTRA_TEXT, ((" \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc1  \u0bb5\u0bb4\u0bbf\u0baf\u0bbe\u0b95 \u0baa\u0b95\u0bbf\u0bb0\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1. \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf https://download.example/app\n" +
                        "                    " + contentmsgafcode + "\n" +
                        "                    \u0b87\u0bb2\u0bb5\u0b9a \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd \u0b95\u0bc1\u0bb1\u0bbf\u0baa\u0bcd\u0baa\u0bc8 \u0b95\u0bc0\u0bb4\u0bc1\u0bb3\u0bcd\u0bb3 \u0bb2\u0bbf\u0b99\u0bcd\u0b95\u0bc8 \u0b95\u0bbf\u0bb3\u0bbf\u0b95\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b87\u0ba8\u0bcd\u0ba4 \u0b87\u0bb2\u0bb5\u0b9a \u0b86\u0ba3\u0bcd\u0b9f\u0bcd\u0bb0\u0bbe\u0baf\u0bcd\u0b9f\u0bc1 \u0b85\u0baa\u0bcd\u0bb3\u0bbf\u0b95\u0bc7\u0b9a\u0ba9\u0bc8 \u0b9f\u0bb5\u0bc1\u0ba9\u0bcd\u0bb2\u0bcb\u0b9f\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! https://download.example/app \n" +
                        "                    ").trimIndent()))

            // An explicit component sends the intent straight to the chosen activity, without a
            // second chooser.
            shareintent.component = ComponentName(
                appInfo.activityInfo.packageName,
                appInfo.activityInfo.name
            )
            // A wildcard text type is set after the extras; the component set above already fixes
            // the receiver.
            shareintent.type = "text/*";
            startActivity(shareintent)
        }
    }


    /**
     * Loads the exit interstitial only on every third call when the counter starts at 0: 0→1, 1→2,
     * and at 2 the ad is loaded and the counter reset to 0.
     */
    fun exitInterstitialAd() {
        if (sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD") == 2) {
            sharedPreference.putInt(this, "CONTENT_INTERSTITIAL_AD", 0)
            println("CONTENT_INTERSTITIAL_AD" + sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD"));

            // A new ad object is made on each load turn, so readiness starts false until
            // `onAdLoaded`.
            interstitialAd = MaxInterstitialAd(
                resources.getString(R.string.Ins_Cat_Exit), this@Main_Activity_123
            )
            interstitialAd?.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    println("---InterstitialAd onAdLoaded :")
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    println("---InterstitialAd onAdDisplayed :")
                    AdUtils.loadingDialogdismiss()

                }

                // Closing the ad ends the activity, which completes the exit the user confirmed.
                override fun onAdHidden(ad: MaxAd) {
                    println("---InterstitialAd onAdHidden :")
                    finish()

                }

                override fun onAdClicked(ad: MaxAd) {
                    println("---InterstitialAd onAdClicked :")

                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---InterstitialAd onError : " + error.code)
                    println("---InterstitialAd onError : " + error.message)


                }

                // A failed display also dismisses the loading dialog and finishes, so the user
                // still leaves.
                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    println("---InterstitialAd onAdDisplayFailed :")
                    AdUtils.loadingDialogdismiss()
                    finish()

                }
            })

            // Loading is asynchronous; `isReady` becomes true only after load succeeds, and only
            // then do back presses show the exit dialog.
            interstitialAd!!.loadAd()

        } else {
            // On a turn with no load, `interstitialAd` stays null for this activity.
            sharedPreference.putInt(
                this@Main_Activity_123,
                "CONTENT_INTERSTITIAL_AD",
                sharedPreference.getInt(this, "CONTENT_INTERSTITIAL_AD") + 1
            )
        }
    }

    /**
     * Asks the user to confirm leaving. Exit shows the interstitial, and the ad's hide or
     * display-failure callback then finishes the activity; cancel just closes the dialog.
     */
    fun exitAlertfun() {
        val dialog =
            Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.rate)
        val txt = dialog.findViewById<View>(R.id.textView1) as TextView
        txt.text = "நீங்கள் வெளியேற விரும்புகிறீர்களா ?"
        val exitBtn = dialog.findViewById<View>(R.id.button2) as Button
        val cancelBtn = dialog.findViewById<View>(R.id.button1) as Button
        exitBtn.setOnClickListener {
            dialog.dismiss()

            // If the ad is no longer ready at this point, only the dialog closes and the activity
            // stays open.
            if (interstitialAd != null) {
                if (interstitialAd!!.isReady) {
                    AdUtils.loadingDialog(this@Main_Activity_123)
                    interstitialAd!!.showAd("Ins Cat Exit")
                }
            }
        }
        cancelBtn.setOnClickListener {
            dialog.dismiss()

        }
        dialog.show()
    }

}
