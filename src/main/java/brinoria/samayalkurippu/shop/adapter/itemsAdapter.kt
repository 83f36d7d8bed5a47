/*
 * Shows the items of one shopping list as editable rows: a name, a quantity text field and a
 * spinner for the quantity type. Each edit is written twice, into this adapter's countries and
 * into ListActivity.list at the same position. The two lists are therefore expected to line up
 * index for index. Deleting opens a full-screen confirmation dialog whose confirm button removes
 * the entry from ListActivity.list and refreshes ListActivity.adapter.
 */
package brinoria.samayalkurippu.shop.adapter

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.shop.ListActivity
import brinoria.samayalkurippu.shop.items.Shopitems

class itemsAdapter(cxt: Context) : RecyclerView.Adapter<itemsAdapter.CountriesHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(cxt)
    var context: Context? = null
    var countries: List<Shopitems>? = null

    constructor(cxt: Context, countries: List<Shopitems>) : this(cxt) {
        this.context = cxt
        this.countries = countries
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesHolder {
        val view = inflater.inflate(R.layout.item_shop, parent, false)
        return CountriesHolder(view)
    }

    override fun onBindViewHolder(holder: CountriesHolder, position: Int) {

        holder.nameTv.text = countries!![position].itemTam
        holder.qunty_txt.setText(countries!![position].quantity)
        // quantityType holds a spinner index as a string, so "2" selects the third entry. A null
        // value throws here, and a non-numeric one fails in toInt.
        val quantityType = countries!![position].quantityType!!
        holder.quantit_spin.setSelection(quantityType.toInt())
        holder.del_but.setOnClickListener {
            dele_fun(context, position)
        }
        // The tags hold the row position as text, so position 3 gives "3".
        holder.quantit_spin.tag = "" + position
        holder.qunty_txt.tag = "" + position
        holder.qunty_txt.imeOptions = EditorInfo.IME_ACTION_DONE
        // Writes the spinner's current index back as a string, the same format read at bind time.
        // Picking the second entry stores "1" in both ListActivity.list and countries.
        holder.quantit_spin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, mposition: Int, id: Long) {

                ListActivity.list[position].quantityType = "" + holder.quantit_spin.selectedItemPosition
                countries!![position].quantityType = "" + holder.quantit_spin.selectedItemPosition
            }
        }

        // The watcher is attached after setText, so filling the field during bind does not trigger
        // it. Later edits copy the whole text into both lists.
        holder.qunty_txt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                ListActivity.list[position].quantity = s.toString()
                countries!![position].quantity = s.toString()

            }
        })

    }

    override fun getItemCount(): Int {
        return countries!!.size
    }


    class CountriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView = itemView.findViewById(R.id.txt)
        var qunty_txt: AppCompatEditText = itemView.findViewById(R.id.qunty_txt)
        var quantit_spin: AppCompatSpinner = itemView.findViewById(R.id.quantit_spin)
        var del_but: ImageView = itemView.findViewById(R.id.del_but)


    }

    /**
     * Asks for confirmation before removing the item at position. The dialog reuses the nodate_dia
     * layout on a translucent full-screen theme, hides its heading and replaces the button labels
     * and message text.
     */
    fun dele_fun(context: Context?, position: Int) {

        val dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.nodate_dia)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnSet = dialog.findViewById<Button>(R.id.btnSet)
        val btnok = dialog.findViewById<Button>(R.id.btnok)
        val head_txt = dialog.findViewById<AppCompatTextView>(R.id.head_txt)
        val editText1 = dialog.findViewById<AppCompatTextView>(R.id.editText1)

        btnSet.text = "ஆம்"
        btnok.text = "இல்லை"
        head_txt.visibility = View.GONE
        editText1.text = "இந்த பொருளை நீக்க வேண்டுமா?"

        // Confirming removes the entry from ListActivity.list at the captured position and
        // refreshes ListActivity.adapter. countries is not changed directly here.
        btnSet.setOnClickListener {

            ListActivity.list.removeAt(position)
            ListActivity.adapter!!.notifyDataSetChanged()

            dialog.dismiss()
        }
        // The other button only closes the dialog and leaves every list unchanged.
        btnok.setOnClickListener { dialog.dismiss() }

        dialog.show()

    }

    // Every row gets its own view type, so holders are never reused for another position
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
