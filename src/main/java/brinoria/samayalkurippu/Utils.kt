/*
 * Gathers stateless helpers that an Android app's screens call directly: building dialogs and
 * toasts, reading device and package details, formatting times and sizes, and clearing the cache.
 * It also holds fixed lookup tables that map category strings to drawable resources and map recipe
 * ids to strings and back. The only shared state is the last dialog and progress dialog it built,
 * kept in two fields. Two cache-date helpers work as a pair: date_put stores a due date under a
 * key, and clr_chace reads the "clr_chace" key in the same shifted-month format and compares it
 * with today. Stored values go through SharedPreference.
 */
package brinoria.samayalkurippu

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.StringTokenizer
import kotlin.jvm.JvmStatic

object Utils {
    /**
     * Holds the most recent dialog built by dialog(); each call replaces the reference, so only
     * the latest one can be reached here.
     */
    var dialog: Dialog? = null
    /**
     * Holds the most recent progress dialog built by mProgress(), replaced on every call in the
     * same way as dialog.
     */
    var mProgress: ProgressDialog? = null

    @JvmStatic
    fun mProgress(context: Context?, txt: String?, aBoolean: Boolean?): ProgressDialog? {
        // A new ProgressDialog is built on each call and is not shown here, so the caller must
        // call show(). A null aBoolean throws at the !! on the cancelable line.
        mProgress = ProgressDialog(context)
        mProgress!!.setMessage(txt)
        mProgress!!.setCancelable(aBoolean!!)
        return mProgress
    }

    fun dialog(context: Context?, text: String?): Dialog? {
        // Builds a full-screen, title-less dialog from intro_loading with both back-press and
        // outside-touch cancelling turned off. Only code can dismiss it. The text goes into its
        // top_title view, and the dialog is returned unshown.
        dialog = Dialog(context!!, android.R.style.Theme_NoTitleBar_Fullscreen)
        dialog!!.setContentView(R.layout.intro_loading)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        val title = dialog!!.findViewById<TextView>(R.id.top_title)
        title.setText(text)
        return dialog
    }

    @JvmStatic
    fun android_id(context: Context): String {
        // ANDROID_ID is read once for the console print and read again for the return value.
        // getAndroidId below returns the same value without printing.
        val id = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        System.out.println("andrroid : $id")
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    @JvmStatic
    fun settypeface(context: Context, textView: TextView) {
        // The baamini.ttf asset is loaded into a new Typeface on every call and applied to the
        // given view.
        val face = Typeface.createFromAsset(context.assets, "baamini.ttf")
        textView.typeface = face
    }

    @JvmStatic
    fun versioncode_get(context: Context): Int {
        var pInfo: PackageInfo? = null
        try {
            // Flag 0 asks only for the basic package info. If the lookup throws, pInfo stays null
            // and the !! on the return throws instead of returning a code.
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return pInfo!!.versionCode
    }

    @JvmStatic
    fun versionname_get(context: Context): String {
        var pInfo: PackageInfo? = null
        try {
            // Same lookup as versioncode_get. If the package is not found, the !! below throws
            // rather than returning an empty name.
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return pInfo!!.versionName
    }

    @JvmStatic
    fun toast_center(context: Context?, str: String) {
        // Prepending "" makes the message a plain string. Gravity.CENTER with zero offsets places
        // the toast in the middle of the screen instead of the default bottom position.
        val toast = Toast.makeText(context, "" + str, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @JvmStatic
    val deviceName: String
        get() {
            // Joins manufacturer, model, brand and product with hyphens, so the result always has
            // the form manufacturer-model-brand-product with three separators.
            var deviceinfo = ""
            deviceinfo += android.os.Build.MANUFACTURER + "-"
            deviceinfo += android.os.Build.MODEL + "-"
            deviceinfo += android.os.Build.BRAND + "-"
            deviceinfo += android.os.Build.PRODUCT + ""
            return deviceinfo
        }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // The result is false when there is no active network at all, which avoids dereferencing a
        // null info, and also when one exists but is not connected.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Turns a 24-hour time into a padded 12-hour string, with the same logic as am_pm. Example: 13
     * and 5 give "01 : 05 PM". 12 and 30 become hour 0, which is shown as "12 : 30 PM".
     */
    fun am_pm1(hurs: Int, min: Int): String {
        var hurs = hurs
        val set: String
        if (hurs >= 12) {
            set = "PM"
            hurs -= 12
        } else {
            set = "AM"
        }
        var hr = "" + hurs
        // Hour 0 arises for midnight (0 AM) and for noon (12 minus 12), and both are shown as 12.
        if (hr == "0") {
            hr = "12"
        }
        return pad(hr) + " : " + pad("" + min) + " " + set
    }

    /**
     * For input 0 and 7, hurs stays 0 and set is AM, giving "12 : 07 AM". Minutes are padded but
     * otherwise passed through unchanged.
     */
    fun am_pm(hurs: Int, min: Int): String {
        var hurs = hurs
        val set: String
        if (hurs >= 12) {
            set = "PM"
            hurs -= 12
        } else {
            set = "AM"
        }
        var hr = "" + hurs
        if (hr == "0") {
            hr = "12"
        }
        return pad(hr) + " : " + pad("" + min) + " " + set
    }

    /**
     * Only strings of exactly one character get a leading zero. "5" becomes "05", while "12" and
     * "" are returned as they are.
     */
    fun pad(str1: String): String {
        return if (str1.length == 1) {
            "0$str1"
        } else {
            str1
        }
    }

    fun image_set(context: Context, str: String): Int {
        // Starts from the empty_photo drawable id, so any key not matched below returns that
        // default. getIdentifier looks resources up by name at runtime and yields 0 when the name
        // does not exist.
        var image = context.getResources()
            .getIdentifier("empty_photo", "drawable", context.getPackageName())
        // Keys must match exactly, character for character, including spaces and punctuation. A
        // match replaces the default with the id of the named drawable.
        when (str) {
            "#lhd czTfs;" -> image = context.getResources()
                .getIdentifier("steam", "drawable", context.getPackageName())
            "Nfhop (rpf;fd;)" -> image = context.getResources()
                .getIdentifier("poultry", "drawable", context.getPackageName())
            "ML(kl;ld;)" -> image = context.getResources()
                .getIdentifier("sheep", "drawable", context.getPackageName())
            "fPiufs;" -> image = context.getResources()
                .getIdentifier("greens", "drawable", context.getPackageName())
            "fha;fwpfs;" -> image = context.getResources()
                .getIdentifier("vegetables", "drawable", context.getPackageName())
            "rpw;Wz;b tiffs;" -> image = context.getResources()
                .getIdentifier("veg_idli", "drawable", context.getPackageName())
            "Nff;" -> image = context.getResources()
                .getIdentifier("plam_cake", "drawable", context.getPackageName())
            "ez;L" -> image = context.getResources()
                .getIdentifier("crab", "drawable", context.getPackageName())
            "fhil" -> image = context.getResources()
                .getIdentifier("quail", "drawable", context.getPackageName())
            "ghy;" -> image = context.getResources()
                .getIdentifier("milk", "drawable", context.getPackageName())
            "kPd;" -> image = context.getResources()
                .getIdentifier("fish", "drawable", context.getPackageName())
            "FspHe;j czTfs;" -> image = context.getResources()
                .getIdentifier("venilla_ice_cream_with_jelly", "drawable", context.getPackageName())
            ",why;" -> image = context.getResources()
                .getIdentifier("shrimp", "drawable", context.getPackageName())
            "Kl;il" -> image = context.getResources()
                .getIdentifier("egg", "drawable", context.getPackageName())
            "fUthL" -> image = context.getResources()
                .getIdentifier("dried_fish", "drawable", context.getPackageName())
            "thj;J" -> image = context.getResources()
                .getIdentifier("duck", "drawable", context.getPackageName())
            "goq;fs;" -> image = context.getResources()
                .getIdentifier("fruits", "drawable", context.getPackageName())
            "khTg; nghUl;fs;" -> image = context.getResources()
                .getIdentifier("flour", "drawable", context.getPackageName())
            "gUg;G tiffs;" -> image = context.getResources()
                .getIdentifier("chopped", "drawable", context.getPackageName())
            "fpoq;Ffs;" -> image = context.getResources()
                .getIdentifier("beet", "drawable", context.getPackageName())
            "nfsjhup" -> image = context.getResources()
                .getIdentifier("partridge", "drawable", context.getPackageName())
            "thd;Nfhop" -> image = context.getResources()
                .getIdentifier("turkey", "drawable", context.getPackageName())
        }
        return image
    }

    fun get_recipe(strrec: String): String {
        // Maps the numeric id strings "1" to "97" to fixed strings. Any other input, including
        // "0", "98" or a number with padding, falls through to the fixed value below. Ids 81, 86
        // and 90 return the same strings as 75, 50 and 84.
        when (strrec) {
            "1" -> return "rhk;ghH"
            "2" -> return "rl;dp"
            "3" -> return "rhjk;"
            "4" -> return "gpupahzp"
            "5" -> return "Gyht;"
            "6" -> return "Fok;G"
            "7" -> return "Gspf;Fok;G"
            "8" -> return "njhf;F"
            "9" -> return "nghupay;"
            "10" -> return "CWfha;"
            "11" -> return "\$l;L"
            "12" -> return "FUkh"
            "13" -> return "fpr;rb"
            "14" -> return "urk;"
            "15" -> return "NkhHFok;G"
            "16" -> return "krhyh"
            "17" -> return "nghb"
            "18" -> return "tWty;"
            "19" -> return "Nuh];l;"
            "20" -> return "rhyl;"
            "21" -> return "#g;"
            "22" -> return "[_];"
            "23" -> return "[hk;"
            "24" -> return "my;th"
            "25" -> return "g[;[p"
            "26" -> return "Njhir"
            "27" -> return "Nfrup"
            "28" -> return "tw;wy;"
            "29" -> return "filay;"
            "30" -> return "til"
            "31" -> return "fwp"
            "32" -> return "rpg;];"
            "33" -> return "gr;rb"
            "34" -> return "rh];"
            "35" -> return "gf;Nfhlh"
            "36" -> return "kpl;lha;"
            "37" -> return "ghahrk;"
            "38" -> return "Nghz;lh"
            "39" -> return "krpay;"
            "40" -> return "mil"
            "41" -> return "rNkhrh"
            "42" -> return "rg;ghj;jp"
            "43" -> return "B"
            "44" -> return "KWf;F"
            "45" -> return "cUz;il"
            "46" -> return "Gl;L"
            "47" -> return "gH/gp"
            "48" -> return ",l;yp"
            "49" -> return "kpy;f; N~f;"
            "50" -> return "gg;];"
            "51" -> return "y];]p"
            "52" -> return "Nff;"
            "53" -> return "nfhOf;fl;il"
            "54" -> return "fhg;gp"
            "55" -> return "fpNutp"
            "56" -> return "G+hp"
            "57" -> return "nghq;fy;"
            "58" -> return "cg;Gkh"
            "59" -> return "jl;il"
            "60" -> return "fQ;rp"
            "61" -> return "gzpahuk;"
            "62" -> return "\$o;"
            "63" -> return "NrhW"
            "64" -> return "Rz;ly;"
            "65" -> return "nuhl;b"
            "66" -> return ",bahg;gk;"
            "67" -> return "gNuhl;lh"
            "68" -> return "ghy;"
            "69" -> return "yl;L"
            "70" -> return "ifkh"
            "71" -> return "rhg;];"
            "72" -> return "rhy;dh"
            "73" -> return "/g;iu"
            "74" -> return "nghbkh];"
            "75" -> return "Rf;fh"
            "76" -> return "ghah"
            "77" -> return "rpy;yp"
            "78" -> return "rhz;tpl;r;"
            "79" -> return "fl;yl;"
            "80" -> return "g;iuL iu];"
            "81" -> return "Rf;fh"
            "82" -> return "kQ;#upad;"
            "83" -> return "E}Ly;];"
            "84" -> return "Nuhy;"
            "85" -> return "Mk;nyl;"
            "86" -> return "gg;];"
            "87" -> return "I];fpuPk;"
            "88" -> return "Cj;jg;gk;"
            "89" -> return "fl;nyl;"
            "90" -> return "Nuhy;"
            "91" -> return "gPl;]h"
            "92" -> return "mjpurk;"
            "93" -> return "Nrkpah"
            "94" -> return "fPH"
            "95" -> return "mg;gk;"
            "96" -> return "crpyp"
            "97" -> return "[h%d;"
        }
        // Returned for every id that the when above does not list.
        return "kw;wit"
    }

    fun get_recipe_flag(strflag: String): String {
        // Reverse of get_recipe for the listed strings. Because 75 and 81, 50 and 86, and 84 and
        // 90 share a string, those strings map back to 75, 50 and 84. An unlisted string yields
        // "0".
        when (strflag) {
            "rhz;tpl;r;" -> return "78"
            "Nrkpah" -> return "93"
            "Rz;ly;" -> return "64"
            "NkhHFok;G" -> return "15"
            "kpy;f; N~f;" -> return "49"
            "nghbkh];" -> return "74"
            "nghq;fy;" -> return "57"
            "Mk;nyl;" -> return "85"
            "nghupay;" -> return "9"
            "cUz;il" -> return "45"
            "cg;Gkh" -> return "58"
            "fhg;gp" -> return "54"
            "filay;" -> return "29"
            "fl;yl;" -> return "79"
            "gPl;]h" -> return "91"
            "fpNutp" -> return "55"
            "fpr;rb" -> return "13"
            "gNuhl;lh" -> return "67"
            "rg;ghj;jp" -> return "42"
            "Cj;jg;gk;" -> return "88"
            "krpay;" -> return "39"
            "gpupahzp" -> return "4"
            "mg;gk;" -> return "95"
            "g;iuL iu];" -> return "80"
            "njhf;F" -> return "8"
            "nuhl;b" -> return "65"
            "gzpahuk;" -> return "61"
            "rNkhrh" -> return "41"
            "rhg;];" -> return "71"
            "rhy;dh" -> return "72"
            "rpg;];" -> return "32"
            "rpy;yp" -> return "77"
            "tw;wy;" -> return "28"
            "fl;nyl;" -> return "89"
            "Nghz;lh" -> return "38"
            "I];fpuPk;" -> return "87"
            "Nuh];l;" -> return "19"
            "ghahrk;" -> return "37"
            "B" -> return "43"
            "#g;" -> return "21"
            "\$o;" -> return "62"
            "fPH" -> return "94"
            "fwp" -> return "31"
            "mil" -> return "40"
            "til" -> return "30"
            "\$l;L" -> return "11"
            "G+hp" -> return "56"
            "FUkh" -> return "12"
            "Gl;L" -> return "46"
            "Nff;" -> return "52"
            "NrhW" -> return "63"
            "[_];" -> return "22"
            "[hk;" -> return "23"
            "ghah" -> return "76"
            "ghy;" -> return "68"
            "ifkh" -> return "70"
            "nghb" -> return "17"
            "rh];" -> return "34"
            "urk;" -> return "14"
            "yl;L" -> return "69"
            ",bahg;gk;" -> return "66"
            ",l;yp" -> return "48"
            "/g;iu" -> return "73"
            "Fok;G" -> return "6"
            "Gyht;" -> return "5"
            "KWf;F" -> return "44"
            "Nfrup" -> return "27"
            "Njhir" -> return "26"
            "Nuhy;" -> return "84"
            "Rf;fh" -> return "75"
            "[h%d;" -> return "97"
            "crpyp" -> return "96"
            "fQ;rp" -> return "60"
            "gH/gp" -> return "47"
            "g[;[p" -> return "25"
            "gg;];" -> return "50"
            "gr;rb" -> return "33"
            "jl;il" -> return "59"
            "krhyh" -> return "16"
            "my;th" -> return "24"
            "rhjk;" -> return "3"
            "rhyl;" -> return "20"
            "rl;dp" -> return "2"
            "tWty;" -> return "18"
            "y];]p" -> return "51"
            "nfhOf;fl;il" -> return "53"
            "E}Ly;];" -> return "83"
            "mjpurk;" -> return "92"
            "rhk;ghH" -> return "1"
            "gf;Nfhlh" -> return "35"
            "Gspf;Fok;G" -> return "7"
            "kQ;#upad;" -> return "82"
            "kpl;lha;" -> return "36"
            "CWfha;" -> return "10"
        }
        // "0" is not an id that get_recipe lists, so passing it back there gives the fallback
        // string.
        return "0"
    }

    fun rmv_color1(context: Context?, str: String): String {
        var str = str
        val sp = SharedPreference()
        // The context!! here throws for a null context before any replacement happens.
        val strsize = sp.getInt(context!!, "font_sizee")
        val strsize1 = sp.getInt(context, "font_sizee")
        val strsize2 = sp.getInt(context, "font_sizee")
        // Each replace removes only the exact literal spelling, so variants such as size="4" or a
        // different amount of whitespace are left in the text.
        str = str.replace(" size=4", "")
        str = str.replace(" size=4", "")
        str = str.replace(" size=5", "")
        str = str.replace(" size= 5", "")
        str = str.replace(" font-size: 18px", "")
        str = str.replace(" font-size:18px", "")
        return str
    }

    fun rmv_color(context: Context?, strcolor: String): String {
        var strcolor = strcolor
        // Rewrites each listed font color to white in both the HTML attribute form (color=) and
        // the CSS form (color:). Because replace is literal, the spellings with and without a
        // space are handled separately. Black is matched only in its CSS form.
        strcolor = strcolor.replace("color=#FF0066", "color=white")
        strcolor = strcolor.replace("color= #FF0066", "color=white")
        strcolor = strcolor.replace("color=blue", "color=white")
        strcolor = strcolor.replace("color= blue", "color=white")
        strcolor = strcolor.replace("color=green", "color=white")
        strcolor = strcolor.replace("color= green", "color=white")
        strcolor = strcolor.replace("color=#CC0066", "color=white")
        strcolor = strcolor.replace("color= #CC0066", "color=white")
        strcolor = strcolor.replace("color=#6600CC", "color=white")
        strcolor = strcolor.replace("color= #6600CC", "color=white")
        strcolor = strcolor.replace("color=#CC3300", "color=white")
        strcolor = strcolor.replace("color= #CC3300", "color=white")
        strcolor = strcolor.replace("color:#FF0066", "color:white")
        strcolor = strcolor.replace("color: #FF0066", "color:white")
        strcolor = strcolor.replace("color:blue", "color:white")
        strcolor = strcolor.replace("color: blue", "color:white")
        strcolor = strcolor.replace("color:green", "color:white")
        strcolor = strcolor.replace("color: green", "color:white")
        strcolor = strcolor.replace("color:#CC0066", "color:white")
        strcolor = strcolor.replace("color: #CC0066", "color:white")
        strcolor = strcolor.replace("color:#6600CC", "color:white")
        strcolor = strcolor.replace("color: #6600CC", "color:white")
        strcolor = strcolor.replace("color:#CC3300", "color:white")
        strcolor = strcolor.replace("color: #CC3300", "color:white")
        strcolor = strcolor.replace("color: black", "color:white")
        strcolor = strcolor.replace("color:black", "color:white")
        strcolor = strcolor.replace("color=darkviolet", "color=white")
        strcolor = strcolor.replace("color= darkviolet", "color=white")
        return strcolor
    }

    @JvmStatic
    fun ClearCache(context: Context) {
        try {
            // deleteDir also removes the cache directory itself once it is empty. Any exception is
            // caught and only printed, so a failed clear is silent to the caller.
            val dir: File = context.getCacheDir()
            deleteDir(dir)
        } catch (e: Exception) {
            System.out.println("clr_chace : error ClearCache")
        }
    }

    fun deleteDir(dir: File?): Boolean {
        // Recurses depth-first: every child must be deleted before the directory can be. The first
        // child that fails stops the walk and returns false, leaving later children in place.
        return if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            // Null, or a path that is neither a file nor a directory (for example, one that does
            // not exist), returns false.
            false
        }
    }

    // True when no clear date is stored yet or the stored date has been reached
    @JvmStatic
    fun clr_chace(context: Context?): Boolean {
        // Today's date is formatted as dd/M/yyyy and split at the slashes, then rebuilt with the
        // month lowered by one, the same shift that date_put applies. For example, day 15 of month
        // 3 is rebuilt as "15/2/" followed by the year. The same formatter then parses it back, so
        // the stored date and today are compared under the same shift.
        var date: Date? = null
        val cal = Calendar.getInstance()
        val nowMillis = cal.timeInMillis
        val sdf = SimpleDateFormat("dd/M/yyyy")
        val dateString = sdf.format(Date(nowMillis))
        val st = StringTokenizer(dateString, "/")
        val d = Integer.parseInt(st.nextToken())
        val mmonth = Integer.parseInt(st.nextToken())
        val year = Integer.parseInt(st.nextToken())
        val datestrings = "" + d + "/" + (mmonth - 1) + "/" + year
        val sp = SharedPreference()
        var todayDate: Date? = null
        try {
            todayDate = sdf.parse(datestrings)
            // An empty stored value makes date equal to today here. The check on the empty value
            // below returns true before that comparison is reached.
            date = if (sp.getString(context!!, "clr_chace") != "") {
                sdf.parse("" + sp.getString(context, "clr_chace"))
            } else {
                sdf.parse(datestrings)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            System.out.println("clr_chace : error")
        }
        if (sp.getString(context!!, "clr_chace") == "") {
            System.out.println("clr_chace : true")
            return true
        }
        // compareTo of zero or more means today is on or after the stored due date.
        return if (todayDate!!.compareTo(date) >= 0) {
            System.out.println("clr_chace : true")
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun date_put(context: Context?, key: String?, days: Int) {
        // The 24L makes the product a Long, so large day counts do not overflow Int. For example,
        // 7 days gives 604,800,000 ms added to the current time.
        val datebetween = days * 24L * 60 * 60 * 1000
        val cal = Calendar.getInstance()
        val dueMillis = cal.timeInMillis + datebetween
        val sdf = SimpleDateFormat("dd/M/yyyy")
        // Formats the due date, then lowers the month by one before storing it under key. This is
        // the format that clr_chace reads back and parses.
        val dateString = sdf.format(Date(dueMillis))
        val st = StringTokenizer(dateString, "/")
        val d = Integer.parseInt(st.nextToken())
        val mmonth = Integer.parseInt(st.nextToken())
        val year = Integer.parseInt(st.nextToken())
        val datestrings = "" + d + "/" + (mmonth - 1) + "/" + year
        val sp = SharedPreference()
        sp.putString(context!!, key, datestrings)
    }

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
    }

    /**
     * Collects each text between an open marker and the next close marker, left to right, with no
     * overlap. For example, "a[b]c[d]" with "[" and "]" gives ["b", "d"]. A null str or an empty
     * marker returns null, an empty str returns an empty array, and a str with no complete pair
     * returns null.
     */
    fun substringsBetween(str: String?, open: String, close: String): Array<String>? {
        var array: Array<String>? = null
        if (str != null && !TextUtils.isEmpty(open) && !TextUtils.isEmpty(close)) {
            val strLen = str.length
            if (strLen != 0) {
                val closeLen = close.length
                val openLen = open.length
                val list: MutableList<String> = ArrayList()
                var pos = 0
                // The scan stops once fewer than closeLen + 1 characters remain after pos, since
                // no further pair could complete there.
                while (pos < strLen - closeLen) {
                    var start = str.indexOf(open, pos)
                    if (start < 0) {
                        break
                    }
                    start += openLen
                    val end = str.indexOf(close, start)
                    if (end < 0) {
                        break
                    }
                    list.add(str.substring(start, end))
                    // Resuming after the close marker keeps pairs from overlapping. An open marker
                    // with no later close ends the scan.
                    pos = end + closeLen
                }
                if (list.isEmpty()) {
                    return null
                }
                array = list.toTypedArray()
                return array
            }
            array = arrayOf<String>()
            return array
        }
        return array
    }

    fun size(sz: Int): String {
        var hrSize: String? = null
        // Divides by 1,048,576 for MB and by 1,073,741,824 for GB; that product still fits in an
        // Int. For example, 3,145,728 gives "3.00MB" and 524,288 gives "0.50MB". Values below 1 MB
        // are still shown in MB.
        val mb = sz / 1048576.toDouble()
        val gb = sz / (1048576 * 1024).toDouble()
        val dec = DecimalFormat("0.00")
        // GB is chosen only when the value is strictly above 1 GB, for example 2,147,483,647 gives
        // "2.00GB". Exactly 1,073,741,824 shows as "1024.00MB".
        hrSize = if (gb > 1) {
            dec.format(gb).toString() + "GB"
        } else if (mb > 1) {
            dec.format(mb).toString() + "MB"
        } else {
            dec.format(mb).toString() + "MB"
        }
        return hrSize
    }

    /** True for a non-empty text of the form name@domain.tld. */
    fun isValidEmail(target: CharSequence?): Boolean {
        // isEmpty runs first, so the !! is reached only with non-null, non-empty text.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target!!).matches()
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        // Hides the soft keyboard for the window that the given view is attached to. Flags 0 means
        // no special hide conditions.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun body_font(): String? {
        // Returns a fixed style block that sets 20px text for body and tables and declares the
        // bamini font from the bundled baamini.ttf asset, for placing ahead of HTML content.
        return "<style> body { font-size:20px; } table { font-size:20px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>"
    }

    /** A mail to `to` with the subject, text and cc a mailto: link carries, for a mail app. */
    fun newEmailIntent(context: Context, to: String?, subject: String?, body: String?, cc: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the chooser to apps that handle mail. EXTRA_EMAIL takes
        // an array, so the single recipient is wrapped in one.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        // A mailto link without cc gives null, and no cc extra is added then.
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
        return intent
    }
}
