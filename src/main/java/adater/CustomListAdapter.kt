/*
 * Binds a list of Movie items to rows inflated from list_row_oldnoti, one row per item in list
 * order. getView inflates a row only when no recycled view is passed in. It then sets the
 * visibility of both the post and ad containers on every call, because a recycled row may last
 * have shown the other kind. Post rows get their title, Utils' typeface and a centre-cropped Glide
 * thumbnail; ad rows pass their container to OldNoti.
 */
package adater

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import brinoria.samayalkurippu.OldNoti
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils
import com.bumptech.glide.Glide
import model.Movie

/**
 * OldNoti's rows: a post's title (tagged with the post id, which OldNoti reads on a tap) and
 * thumbnail; a row whose thumbnailUrl is "advertisement" holds the native ad instead.
 */
class CustomListAdapter(private val activity: Activity, private val movieItems: List<Movie>) : BaseAdapter() {
    /**
     * Fetched from the activity on the first getView call and reused on every later one.
     */
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return movieItems.size
    }

    override fun getItem(location: Int): Any {
        return movieItems[location]
    }

    /**
     * Row ids are simply positions, so the row at position 3 has id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (inflater == null) inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (convertView == null) convertView = inflater!!.inflate(R.layout.list_row_oldnoti, parent, false)
        val postLay = convertView!!.findViewById<LinearLayout>(R.id.post_lay)
        val adLay = convertView.findViewById<LinearLayout>(R.id.ad_container)
        val title = convertView.findViewById<TextView>(R.id.title)
        val thumbnail = convertView.findViewById<ImageView>(R.id.thumbnail)
        val m = movieItems[position]

        // Only an exact match on this string picks the ad branch; every other value is loaded as
        // an image url.
        if (m.thumbnailUrl == "advertisement") {
            postLay.visibility = View.GONE
            adLay.visibility = View.GONE
            OldNoti.loadAdNativeFullView(adLay)
        } else {
            postLay.visibility = View.VISIBLE
            adLay.visibility = View.GONE
            title.text = m.title
            title.tag = m.id
            Utils.settypeface(activity, title)
            // empty_photo shows while the image loads and stays in place if loading fails.
            Glide.with(activity).load(m.thumbnailUrl).centerCrop()
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(thumbnail)
        }
        return convertView
    }
}
