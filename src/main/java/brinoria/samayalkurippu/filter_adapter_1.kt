/*
 * Shows filter titles as checkbox rows, and keeps each row's checked state in the shared
 * ListFragment1.checkBoxState array, indexed by row position. Binding a row and clicking it both
 * update that array and this adapter's list of checked positions, which get_chk_txt turns into
 * text.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox

class filter_adapter_1(
    private val context: Activity,
    private val title: Array<String?>?,
) : ArrayAdapter<String?>(context, R.layout.filter_item, title!!) {
    /**
     * Checked positions in the order they were added, sorted only inside get_chk_txt; a row that
     * is checked in checkBoxState but not yet bound or clicked is missing here.
     */
    private val arrayList: ArrayList<Int> = ArrayList()
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val listViewItem: View = inflater.inflate(R.layout.filter_item, null, true)
        val chk = listViewItem.findViewById<CheckBox>(R.id.chk)
        Utils.settypeface(context, chk)
        chk.text = title!![position]
        // checkBoxState must be at least as long as title, because both are read at the same
        // position.
        if (ListFragment1.checkBoxState!![position]) {
            if (!arrayList.contains(position)) arrayList.add(position)
        } else {
            // On a list of Int, remove drops the value position, not the item at that index.
            arrayList.remove(position)
        }
        chk.isChecked = ListFragment1.checkBoxState!![position]
        chk.setOnClickListener { v ->
            if ((v as CheckBox).isChecked) {
                ListFragment1.checkBoxState!![position] = true
                if (!arrayList.contains(position)) arrayList.add(position)
            } else {
                ListFragment1.checkBoxState!![position] = false
                arrayList.remove(position)
            }
        }
        return listViewItem
    }

    // Joins the titles of the checked rows in position order, separated by '>'
    fun get_chk_txt(): String {
        var ret_txt: String = ""
        arrayList.sort()
        if (arrayList.size != 0) {
            for (i in 0 until arrayList.size) {
                ret_txt = ret_txt + title!![arrayList[i]] + ">"
            }
            // With titles A, B, C and positions 2 then 0 checked, the sort gives [0, 2], the loop
            // builds "A>C>", and this trim gives "A>C".
            ret_txt = ret_txt.substring(0, ret_txt.length - 1)
        }
        return ret_txt
    }
}
