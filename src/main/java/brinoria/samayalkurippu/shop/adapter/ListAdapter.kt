/*
 * Shows saved shopping lists in a RecyclerView, one row per Listitems entry with its title, date
 * and time. The edit, view and clone areas of a row each write that entry's title and id to
 * SharedPreference before starting the next activity. Edit and clone also store a mode under
 * "shop_type". These writes come before startActivity so the opened screen can read them. Deletion
 * is handed to Shop.delefun with the row position.
 */
package brinoria.samayalkurippu.shop.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.shop.ListActivity
import brinoria.samayalkurippu.shop.PreviewActivity
import brinoria.samayalkurippu.shop.Shop
import brinoria.samayalkurippu.shop.items.Listitems

/**
 * Only the secondary constructor sets context and countries. With the primary constructor alone
 * both stay null, and the !! uses in onBindViewHolder and getItemCount would throw.
 */
class ListAdapter(cxt: Context) : RecyclerView.Adapter<ListAdapter.CountriesHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(cxt)
    private var countries: List<Listitems>? = null
    var context: Context? = null

    constructor(cxt: Context, countries: List<Listitems>) : this(cxt) {
        this.context = cxt
        this.countries = countries
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesHolder {
        val view = inflater.inflate(R.layout.item_shop_list, parent, false)
        return CountriesHolder(view)
    }

    /**
     * Each click listener captures the position passed at bind time, so the title and id it stores
     * are those of the row as it was when bound.
     */
    override fun onBindViewHolder(holder: CountriesHolder, position: Int) {

        holder.nameTv.text = countries!![position].title
        holder.dateTxt.text = countries!![position].date
        holder.timeTxt.text = countries!![position].time
        holder.delBut.setOnClickListener {
            Shop.delefun(context, position)
        }
        // Edit and clone differ only in the shop_type value they store, "edit" or "clone", and
        // both open ListActivity.
        holder.editLay.setOnClickListener {
            val preference = SharedPreference()
            preference.putString(context!!, "shop_type", "edit")
            preference.putString(context!!, "shoplist_title", countries!![position].title)
            preference.putString(context!!, "shoplist_idd", countries!![position].id)

            val intent = Intent(context, ListActivity::class.java)
            context!!.startActivity(intent)
        }
        // View opens PreviewActivity and does not write shop_type, so that key keeps whatever
        // value was stored last.
        holder.viewLay.setOnClickListener {
            val preference = SharedPreference()
            preference.putString(context!!, "shoplist_title", countries!![position].title)
            preference.putString(context!!, "shoplist_idd", countries!![position].id)
            val intent = Intent(context, PreviewActivity::class.java)
            context!!.startActivity(intent)
        }
        holder.cloneLay.setOnClickListener {
            val preference = SharedPreference()
            preference.putString(context!!, "shop_type", "clone")
            preference.putString(context!!, "shoplist_title", countries!![position].title)
            preference.putString(context!!, "shoplist_idd", countries!![position].id)
            val intent = Intent(context, ListActivity::class.java)
            context!!.startActivity(intent)
        }


    }

    /**
     * The count comes straight from the list, so an empty list shows no rows and a null list
     * throws.
     */
    override fun getItemCount(): Int {
        return countries!!.size
    }

    /**
     * Looks up the views of item_shop_list once, when the holder is created, so binding only sets
     * text and listeners.
     */
    class CountriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView = itemView.findViewById(R.id.txt)
        var dateTxt: TextView = itemView.findViewById(R.id.date_txt)
        var timeTxt: TextView = itemView.findViewById(R.id.time_txt)
        var delBut: ImageView = itemView.findViewById(R.id.del_but)
        var editLay: LinearLayout = itemView.findViewById(R.id.edit_lay)
        var viewLay: LinearLayout = itemView.findViewById(R.id.view_lay)
        var cloneLay: LinearLayout = itemView.findViewById(R.id.clone_lay)


    }
}
