/*
 * Lists filter titles as checkboxes whose checked state lives in ListFragment.checkBoxState,
 * indexed by position. getView and the click handler keep arrayList in step with that state, and
 * getChkTxt joins the checked titles in list order.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox

class FilterAdapter(private val context: Activity, private val title: Array<String?>?) : ArrayAdapter<String>(
    context, R.layout.filter_item, title!!
) {
    private val arrayList: ArrayList<Int> = ArrayList()
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.filter_item, null, true)
        val checkBox = rowView.findViewById<View>(R.id.chk) as CheckBox
        Utils.settypeface(context, checkBox)
        checkBox.text = title!![position]
        // Each bind re-syncs arrayList from the shared state without adding a position twice.
        checkBox.isChecked = ListFragment.checkBoxState!![position]
        if (ListFragment.checkBoxState!![position]) {
            if (!arrayList.contains(position)) {
                arrayList.add(position)
            }
        } else {
            arrayList.remove(position)
        }
        checkBox.setOnClickListener { v: View ->
            val checkBox1 = v as CheckBox
            if (checkBox1.isChecked) {
                ListFragment.checkBoxState!![position] = true
                arrayList.add(position)
            } else {
                ListFragment.checkBoxState!![position] = false
                arrayList.remove(position)
            }
        }
        return rowView
    }

    /**
     * Sorts the checked positions and joins their titles with ">", then drops the trailing
     * separator. For example, with positions 2 and 0 checked and titles A, B, C, it returns "A>C".
     * With nothing checked, it returns an empty string.
     */
    fun getChkTxt(): String? {
        arrayList.sort()
        var str: String? = ""
        if (arrayList.size != 0) {
            for (i in arrayList.indices) {
                str += title!![arrayList[i]] + ">"
            }
            str = str!!.substring(0, str.length - 1)
        }
        return str
    }

}
