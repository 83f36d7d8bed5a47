/*
 * Lets a user edit an existing contractor entry. Text fields are filled from intent extras, two
 * groups of check boxes are built from a server reply, and three cascading location spinners are
 * filled from local SQLite tables, each preselecting the ids passed in. onCreate starts
 * load_category: a worker thread stores the reply body in result, and a main-thread handler builds
 * the boxes and then calls state_fill. From there each spinner's selection listener fills the next
 * level down. Submit runs submit_detail, which validates the form and then posts the edited
 * values, including the extra "id", on a second worker that reuses result for the reply.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils.isNetworkAvailable
import brinoria.samayalkurippu.Utils.toast_center

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContractorActivityEdit : AppCompatActivity() {
    lateinit var state_spinner: AppCompatSpinner
    lateinit var district_spinner: AppCompatSpinner
    lateinit var taluk_spinner: AppCompatSpinner
    lateinit var state_category: EditText
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    lateinit var back: ImageView
    /**
     * One flag per entry of the "special" array, at the same index. It starts empty, so until
     * load_category succeeds the validation in submit_detail finds nothing selected and stops.
     */
    var special_check:Array<Boolean?> = arrayOfNulls(0)
    /**
     * One flag per entry of the "function" array. It is paired by index with function_list_id, not
     * with expert_list_id.
     */
    var expert_check:Array<Boolean?> = arrayOfNulls(0)
    /**
     * Labels and ids of the "special" array, as parallel lists. submit_detail sends
     * expert_list_id[i] for each true special_check[i].
     */
    var expert_list=ArrayList<String>()
    var expert_list_id=ArrayList<Int>()
    /**
     * Titles and ids of the "function" array, as parallel lists. submit_detail sends
     * function_list_id[i] for each true expert_check[i].
     */
    var function_list=ArrayList<String>()
    var function_list_id=ArrayList<Int>()
    lateinit var expert_check_parent:LinearLayout
    lateinit var special_check_parent:LinearLayout
   lateinit var id_edit:EditText
   lateinit var company_edit:EditText
   lateinit var name_edit:EditText
    lateinit var mobile_edit:EditText
    lateinit var experience_edit:EditText
    lateinit var members_edit:EditText
    lateinit var address_edit:EditText
    lateinit var details_edit:EditText
    lateinit var progresslay:RelativeLayout
    lateinit var submit:TextView
    /**
     * Reply body shared by both worker threads and read by their handlers. It is null or stale if
     * a request throws before assignment.
     */
    var result:String?=null
    var sp=SharedPreference()
    var state_adapter:ArrayAdapter<*>?=null
    var district_adapter:ArrayAdapter<*>?=null
    var taluk_adapter:ArrayAdapter<*>?=null
    var expert_adapter:ArrayAdapter<*>?=null
    /**
     * Opened in onCreate and closed in onDestroy. Every spinner fill reads its location tables
     * through it.
     */
    var sqLiteDatabase:SQLiteDatabase?=null
    var imm:InputMethodManager?=null
    var expert_string=""
    var special_string=""
    /**
     * Each location list is parallel to its _id list. Index 0 always holds a placeholder label
     * with id 0, so spinner position p maps to id list[p].
     */
    var state_list =ArrayList<Any>()
    var state_list_id =ArrayList<Int>()
    var district_list =ArrayList<Any>()
    var district_list_id =ArrayList<Int>()
    var taluk_list =ArrayList<Any>()
    var taluk_list_id =ArrayList<Int>()

    //edit
    var id_edit_contract:String?=""
    /**
     * Location ids, category names and the record id as passed in the extras. The three location
     * ids must parse as Int when the spinners are filled.
     */
    var state:String?=""
    var district:String?=""
    var taluk:String?=""
    var expert:String?=""
    var function:String?=""
    /**
     * Both the system back gesture and the on-screen back arrow reach this callback, which
     * finishes the activity without returning a result.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
               finish()
            }
        }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contractor)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        id_edit=findViewById(R.id.id_edit)
        company_edit=findViewById(R.id.company_edit)
        name_edit=findViewById(R.id.name_edit)
        mobile_edit=findViewById(R.id.mobile_edit)
        experience_edit=findViewById(R.id.experience_edit)
        members_edit=findViewById(R.id.members_edit)
        special_check_parent=findViewById(R.id.special_check_parent)
        expert_check_parent=findViewById(R.id.expert_check_parent)
        progresslay=findViewById(R.id.progresslay)
       back=findViewById(R.id.back)
        submit=findViewById(R.id.submit_text)
        address_edit=findViewById(R.id.address_edit)
        details_edit=findViewById(R.id.details_edit)
        state_spinner=findViewById(R.id.state_spinner)
        district_spinner=findViewById(R.id.distict_spinner)
        taluk_spinner=findViewById(R.id.taluk_spinner)
        state_category=findViewById(R.id.state_category)
        distict_category=findViewById(R.id.distict_category)
        taluk_category=findViewById(R.id.taluk_category)
        // The extras are required: the !! throws if the activity is started without any.
        val bundle= intent.extras
        company_edit.setText(bundle!!.getString("companyname"))
        name_edit.setText(bundle.getString("aname"))
        mobile_edit.setText(bundle.getString("mobile"))
        experience_edit.setText(bundle.getString("experience"))
        members_edit.setText(bundle.getString("members"))
        id_edit.setText(bundle.getString("userid"))
        // Kept only to be sent back as "id" so the server can match the edited record.
        id_edit_contract= bundle.getString("id")
        state= bundle.getString("state")
        district= bundle.getString("district")
        taluk= bundle.getString("taluk")
        expert= bundle.getString("expert")
        function= bundle.getString("function")
        address_edit.setText(bundle.getString("address"))
        details_edit.setText(bundle.getString("details"))

        val tit=findViewById<TextView>(R.id.tit)
        tit.text="சமையல் காண்ட்ராக்டர் மாற்ற"
        company_edit.requestFocus()
        // Puts the cursor after the prefilled company name.
        company_edit.setSelection(company_edit.text.toString().length)
        imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This replaces the "userid" extra set a few lines above, so the saved preference value is
        // what the field shows.
        id_edit.setText(sp.getString(this@ContractorActivityEdit, "user_id").toString())
        try {
            // On SQLiteException the same open is tried once more. A second failure propagates out
            // of onCreate.
            sqLiteDatabase = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (se: SQLiteException) {
            println("Sqlite Exception : $se")
            sqLiteDatabase = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        state_spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the placeholder, so choosing it hides and clears both lower
                    // levels instead of querying.
                    if (position > 0) {
                        // spinner_fill ends with setSelection, which fires the district listener
                        // in turn. Example: state_list_id [0, 1, 3] and state extra "3" select
                        // position 2, then spinner_fill(2) queries state_id '3'.
                        spinner_fill(position)
                    } else {
                        district_spinner.visibility = View.GONE
                        distict_category.setText("")
                        taluk_spinner.visibility = View.GONE
                        taluk_category.setText("")
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        district_spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (position > 0) {
                        taluk_fill(position)
                    } else {
                        taluk_spinner.visibility = View.GONE
                        taluk_category.setText("")
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Hides the keyboard when a spinner is touched. Returning false lets the spinner still
        // handle the touch and open its list.
        state_spinner.setOnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        district_spinner.setOnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        taluk_spinner.setOnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        // Without a network, neither the check boxes nor the location spinners are filled, since
        // state_fill runs only from load_category's handler.
        if (isNetworkAvailable(this@ContractorActivityEdit)) {
            load_category()
        } else {
            toast_center(
                this@ContractorActivityEdit,
                "இணைய சேவையை சரிபார்க்கவும்"
            )
        }
        submit.setOnClickListener(View.OnClickListener {
            if (isNetworkAvailable(this@ContractorActivityEdit)) {
                // Disabled to block repeat taps while submit_detail runs. It is enabled again at
                // the end of submit_detail when validation stops the request, or when the response
                // arrives.
                submit.isEnabled = false
                submit_detail()
            } else {
                toast_center(
                    this@ContractorActivityEdit,
                    "இணைய சேவையை சரிபார்க்கவும்"
                )
            }
        })
        back.setOnClickListener(View.OnClickListener {
           onBackPressedDispatcher.onBackPressed()
        })
    }

    /**
     * Reads every row of state_list_table behind the placeholder and attaches a new adapter. It
     * then selects the position of the state extra. indexOf gives -1 when that id is not in the
     * table.
     */
    fun state_fill() {
        val cursor: Cursor = sqLiteDatabase!!.rawQuery("select * from state_list_table", null)
        state_list_id.clear()
        state_list.clear()
        state_list.add("மாநிலத்தை தேர்வு செய்க")
        state_list_id.add(0)
        state_category.setText("  ")
        state_spinner.visibility=View.VISIBLE
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            state_list.add(cursor.getString(cursor.getColumnIndexOrThrow("state_name")))
            state_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        state_adapter =
            ArrayAdapter(this@ContractorActivityEdit, R.layout.spinner, state_list)
        state_spinner!!.adapter = state_adapter
        state_spinner.setSelection(state_list_id.indexOf(state!!.toInt()))
    }
    /**
     * Queries districts for the state id at pos, rebuilds the list behind its placeholder and
     * shows the spinner. It then selects the district extra, which fires taluk_fill.
     */
    fun spinner_fill(pos: Int) {
        val cursor: Cursor = sqLiteDatabase!!.rawQuery(
            "select * from district_list_table where state_id='" +
                    state_list_id[pos].toString() + "'", null
        )
        district_list_id.clear()
        district_list.clear()
        district_list.add("மாவட்டத்தை தேர்வு செய்க")
        district_list_id .add(0)
        // The category field gets blank spaces while the spinner is shown, and is emptied when the
        // state listener hides it.
        distict_category.setText(" ")
        district_spinner.visibility=View.VISIBLE
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            district_list.add(cursor.getString(cursor.getColumnIndexOrThrow("district_name")))
            district_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        district_adapter =
            ArrayAdapter(
                this@ContractorActivityEdit,
                R.layout.spinner,
                district_list
            )
        district_spinner.adapter = district_adapter
        // The district extra is looked up again on every call. After the user picks a different
        // state, the id is usually absent and indexOf returns -1.
        district_spinner.setSelection(district_list_id.indexOf(district!!.toInt()))

    }
    /**
     * Same pattern one level down, keyed by the district id at pos, and it preselects the taluk
     * extra.
     */
    fun taluk_fill(pos: Int) {
        val cursor: Cursor = sqLiteDatabase!!.rawQuery(
            "select * from taluk_list_table where district_id='" +
                    district_list_id[pos].toString() + "' ",
            null
        )
        // When the district has no taluks, the lists hold only the placeholder, and the adapter
        // below is rebuilt from it.
        taluk_list.clear()
        taluk_list_id.clear()
        taluk_list.add("நகரத்தை தேர்வு செய்க...")
        taluk_list_id.add(0)
        // The spinner is made visible and its category text set only when rows exist. With zero
        // rows its visibility is left as it was.
        if (cursor.count > 0) {
            taluk_category.setText("  ")
            taluk_spinner.visibility=View.VISIBLE
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                taluk_list.add(cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")))
                taluk_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            }
        }
        cursor.close()
        taluk_adapter =
            ArrayAdapter(this@ContractorActivityEdit, R.layout.spinner, taluk_list)
        taluk_spinner.adapter = taluk_adapter
        // The !! and toInt throw if the taluk extra is null or not numeric.
        taluk_spinner.setSelection(taluk_list_id.indexOf(taluk!!.toInt()))
    }
    /**
     * Shows the progress layer, fetches both category arrays off the main thread and builds one
     * check box per entry on return. It finishes by calling state_fill, so the location spinners
     * depend on this call completing. The lists are cleared first, but views already added to the
     * two parent layouts are not.
     */
    fun load_category() {
        progresslay.visibility=View.VISIBLE
        expert_list.clear()
        expert_list_id.clear()
        function_list.clear()
        function_list_id.clear()
        // Created on the calling thread's looper. Since onCreate calls this method, handleMessage
        // runs on the main thread and may touch views.
        val update_Handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    // Skips building views and querying the database once the activity is
                    // destroyed, because onDestroy has already closed it.
                    if (applicationContext != null && !isDestroyed) {
                        try {
                            // A null result becomes an empty string, whose parse throws
                            // JSONException. The empty catch below then swallows it, and
                            // state_fill still runs.
                            val jsonObject=JSONObject(result ?: "")
                            val array=jsonObject.getJSONArray("special")
                            // Sized to the array so index i of the box, the flag and the two lists
                            // stay aligned.
                            special_check= arrayOfNulls(array.length())
                            var linear_child: LinearLayout?=null
                            var linear_bool=false
                            // Check boxes are laid out two per row
                            for (i in 0 until array.length()) {
                                val jsonObject=array.getJSONObject(i)
                                expert_list_id.add(jsonObject.getInt("id"))
                                expert_list.add(jsonObject.getString("special"))
                                special_check[i]=false
                                // A new row starts at every even index and is attached after every
                                // odd index. Example with 5 entries: rows start at 0, 2 and 4,
                                // rows are attached at 1 and 3, and the lone box at 4 is attached
                                // after the loop because linear_bool is still true.
                                if (i%2==0){
                                    linear_child= LinearLayout(this@ContractorActivityEdit)
                                    linear_child.layoutParams=LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                    linear_child.orientation= LinearLayout.HORIZONTAL
                                    linear_bool=true
                                }
                                var check= CheckBox(this@ContractorActivityEdit)
                                // Weight 1.0 on each box lets the two boxes in a row split its
                                // width equally.
                                check.setLayoutParams(
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        1.0f));
                                check.text=jsonObject.getString("special")
                                // The listener is set before the box may be checked below, so the
                                // preselected state is written into special_check[i] too.
                                check.setOnCheckedChangeListener { buttonView, isChecked ->
                                   special_check[i]=isChecked
                                }
                                // A label starts checked when it is one of the comma-separated
                                // items of the "expert" extra.
                                if (expert!!.split(",").map { it.trim() }.contains(check.text.toString())){
                                    check.isChecked=true
                                }
                                linear_child!!.addView(check)
                                if ((i+1)%2==0){
                                    // Boxes from the "special" array go into expert_check_parent.
                                    expert_check_parent.addView(linear_child)
                                    linear_bool=false
                                }
                            }
                            if (linear_bool){
                                expert_check_parent.addView(linear_child)
                            }

                            val array_function=jsonObject.getJSONArray("function")
                            expert_check= arrayOfNulls(array_function.length())
                            var linear_child2: LinearLayout?=null
                            var linear_bool2=false
                            // The same two-per-row layout for the "function" array. These boxes go
                            // into special_check_parent and their states into expert_check.
                            for (i in 0 until array_function.length()) {
                                val jsonObject=array_function.getJSONObject(i)
                                function_list_id.add(jsonObject.getInt("id"))
                                function_list.add(jsonObject.getString("title"))
                                expert_check[i]=false
                                if (i%2==0){
                                    linear_child2= LinearLayout(this@ContractorActivityEdit)
                                    linear_child2.layoutParams=LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                    linear_child2.orientation= LinearLayout.HORIZONTAL
                                    linear_bool2=true
                                }
                                var check2= CheckBox(this@ContractorActivityEdit)
                                check2.setLayoutParams(
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        1.0f));
                                check2.text=jsonObject.getString("title")
                                check2.setOnCheckedChangeListener { buttonView, isChecked ->
                                    expert_check[i]=isChecked
                                }
                                // Same item test against the "function" extra.
                                if (function!!.split(",").map { it.trim() }.contains(check2.text.toString())){
                                    check2.isChecked=true
                                }
                                linear_child2!!.addView(check2)
                                if ((i+1)%2==0){
                                    special_check_parent.addView(linear_child2)
                                    linear_bool2=false
                                    // Cleared after attaching so a later row cannot reuse a view
                                    // that already has a parent.
                                    linear_child2=null
                                }
                            }
                            if (linear_bool2){
                                special_check_parent.addView(linear_child2)
                            }
                        } catch (e: JSONException) {
                        }
                        // Called after the try so the location spinners are filled even when the
                        // category reply fails to parse.
                        state_fill()
                        progresslay.visibility=View.GONE
                    }
                })
            }
        }
        // Posts only the action name. Any exception is swallowed, but the handler message is still
        // sent, so the progress layer is always hidden.
        val update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("action", "get_food_preparation_for")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result =
                        sh.makeServiceCall("https://recipes.example/api/post_page.php",
                            jsonObj)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                }
                update_Handler.sendEmptyMessage(0)
            }
        }
        update_thread.start()

    }
    /**
     * Validates the form on the main thread and starts the request only when every check passes.
     * The reply is handled by the handler defined first. The thread is created on every call but
     * started only from the successful branch at the end.
     */
    fun submit_detail() {
        val feedback_update_Handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    // Re-enables submit for every reply, including failures, so the user can
                    // retry.
                    submit.isEnabled=true
                    try {
                        // The reply must be a JSON array. Anything else, including an empty body,
                        // lands in the catch and shows the retry toast.
                        val array = JSONArray(result)
                        var status_error=""
                        // Only the last element's status counts. Example:
                        // [{"status":"x"},{"status":"contractor_updated"}] leaves
                        // contractor_updated.
                        for (i in 0 until array.length()) {
                            val jsonObject = array.getJSONObject(i)
                            status_error=jsonObject.getString("status")
                        }
                        if (status_error=="contractor_updated") {
                            progresslay.visibility=View.GONE
                            val dialog=Dialog(this@ContractorActivityEdit,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            // The dialog cannot be dismissed by a tap outside or by back, so its
                            // button is the only way out. That button sets the result and
                            // finishes.
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btn=dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncan=dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val textt=dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cancel_card=dialog.findViewById<CardView>(R.id.cancel_card)
                            val ok_card=dialog.findViewById<CardView>(R.id.ok_card)
                            val textView=dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            textt.text="அன்பான பயனாளரே!\n     " +
                                    "தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும்."+
                                    " எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'சமையல் காண்ட்ராக்டர்' பகுதியில் காண்பிக்கப்படும்."
                            btn.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                                setResult(RESULT_OK, Intent())
                                finish()
                            })
                            // Avoids showing a dialog on an activity that is already finishing.
                            if (!isFinishing()) {
                                dialog.show()
                            }

                        }
                        else if (status_error=="inactive_user") {
                            progresslay.visibility=View.GONE
                            val dialog=Dialog(this@ContractorActivityEdit,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btn=dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncan=dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val textt=dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cancel_card=dialog.findViewById<CardView>(R.id.cancel_card)
                            val ok_card=dialog.findViewById<CardView>(R.id.ok_card)
                            val textView=dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            textt.text="அன்பான பயனாளரே!\n" +
                                    "     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                            btn.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                                // An inactive-user reply ends the screen with RESULT_CANCELED,
                                // unlike the RESULT_OK of a successful update.
                                setResult(RESULT_CANCELED, Intent())
                                finish()
                            })
                            if (!isFinishing()) {
                                dialog.show()
                            }

                        }
                        else {
                            progresslay.visibility=View.GONE
                            toast_center(
                                this@ContractorActivityEdit,
                                "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்"
                            )
                        }
                    } catch (e: JSONException) {
                        progresslay.visibility=View.GONE
                        toast_center(
                            this@ContractorActivityEdit,
                            "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்"
                        )
                    }
                })
            }
        }
        // Builds the request on the worker thread, reading the field texts and spinner positions
        // at the moment it runs.
        val feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("action", "add_contractor")
                        jsonObj.put("name", "" + name_edit.text)
                        jsonObj.put("phone", "" + mobile_edit.text)
                        jsonObj.put("company_name", "" + company_edit.text)
                        jsonObj.put("experience", "" + experience_edit.text)
                        jsonObj.put("max_person", "" + members_edit.text)
                        expert_string = ""
                        // Joins the ids of checked boxes with commas. Example: ids [4, 7, 9] with
                        // boxes 0 and 2 checked give "4,9", and nothing checked gives "". The !!
                        // relies on every flag being set to false when its box was built.
                        for (i in 0 until expert_check.size) {
                            if (expert_check[i]!!){
                                expert_string = if (expert_string == "") {
                                    "" + function_list_id[i].toString()
                                } else {
                                    expert_string + "," + function_list_id[i].toString()
                                }

                            }
                        }
                        // The "function" selections are sent under food_preparation_for, and the
                        // "special" selections under special below.
                        jsonObj.put("food_preparation_for", "" + expert_string)
                        special_string = ""
                        for (i in 0 until special_check.size) {
                            if (special_check[i]!!){
                                special_string = if (special_string == "") {
                                    "" + expert_list_id[i].toString()
                                } else {
                                    special_string + "," + expert_list_id[i].toString()
                                }

                            }
                        }
                        jsonObj.put("special", "" + special_string)
                        // Positions map through the parallel id lists. The validation guarantees
                        // none is the placeholder 0 when the thread starts.
                        jsonObj.put("state", ""+state_list_id[state_spinner.selectedItemPosition])
                        jsonObj.put("district", ""+district_list_id[district_spinner.selectedItemPosition])
                        jsonObj.put("taluk", ""+taluk_list_id[taluk_spinner.selectedItemPosition])
                        jsonObj.put("user_id", ""+sp.getString(this@ContractorActivityEdit, "user_id").toString())
                        jsonObj.put("address", ""+address_edit.text)
                        jsonObj.put("details", ""+details_edit.text)
                        // An empty id extra is sent as "", while a null one becomes the text
                        // "null" through string concatenation.
                        jsonObj.put("id", ""+id_edit_contract)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result =
                        sh.makeServiceCall("https://recipes.example/api/post_page.php",
                            jsonObj)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("sout : $e")
                }
                feedback_update_Handler.sendEmptyMessage(0)
            }
        }

        if (isNetworkAvailable(this@ContractorActivityEdit)) {
            var expert_selected="false"
            var special_selected="false"
            // Copies of the flag arrays, scanned for at least one true. Null entries count as
            // unchecked.
            var list_selected:ArrayList<Boolean?>?=ArrayList(expert_check.asList())
            var list_selected1:ArrayList<Boolean?>?=ArrayList(special_check.asList())
            for (l in list_selected!!){
                if (l==true){
                    expert_selected="true"
                }
            }
            for (l in list_selected1!!){
                if (l==true){
                    special_selected="true"
                }
            }
            println("list 1 : "+ list_selected)
            println("list  : "+ list_selected1)
            // The checks run in a fixed order and only the first failing one shows a toast. trim
            // with it <= ' ' also strips control characters, so whitespace-only names are
            // rejected.
            if (company_edit.text.toString().trim { it <= ' ' }.isNotEmpty()){
                if (name_edit.text.toString().trim { it <= ' ' }.isNotEmpty()){
                    // Accepts exactly 10 characters. Digits are not checked here.
                    if (mobile_edit.text.length==10){
                        if (state_spinner.selectedItemPosition==0){
                            toast_center(this@ContractorActivityEdit,"மாநிலத்தை தேர்வு செய்க")
                        }
                        else if (district_spinner.selectedItemPosition==0){
                            toast_center(this@ContractorActivityEdit,"மாவட்டத்தை தேர்வு செய்க")
                        }
                        else if (taluk_spinner.selectedItemPosition==0){
                            toast_center(this@ContractorActivityEdit,"நகரத்தை தேர்வு செய்க")
                        }
                        else if (address_edit.text.toString().trim { it <= ' ' }.isEmpty()){
                            toast_center(this@ContractorActivityEdit,"முகவரியை உள்ளிடவும்")
                        }
                        else if (experience_edit.text.isEmpty()){
                            toast_center(this@ContractorActivityEdit,"தங்களின் சமையல் அனுபவத்தை உள்ளிடவும்")
                        }
                        else if (special_selected=="false"){
                            toast_center(this@ContractorActivityEdit,"தங்களுக்கு தெரிந்த சமையல் முறையை தேர்வுசெய்க")
                        }
                        else if (expert_selected=="false"){
                            toast_center(this@ContractorActivityEdit,"தங்கள் சமையல் செய்யும் நிகழ்ச்சியை தேர்வுசெய்க")
                        }
                        else{
                            progresslay.visibility=View.VISIBLE
                            feedback_update_thread.start()
                            // Returning here skips the re-enable below, so submit stays disabled
                            // until the reply handler runs.
                            return
                        }

                    }
                    else{
                        toast_center(this@ContractorActivityEdit,"சரியான அலைபேசி எண்ணை உள்ளிடவும்")
                    }
                }
                else{
                    toast_center(this@ContractorActivityEdit,"காண்ட்ராக்டர் பெயரை உள்ளிடவும்")
                }
            }
            else{
                toast_center(this@ContractorActivityEdit,"கம்பெனி பெயரை உள்ளிடவும்")
            }
            // Runs after every validation outcome that does not start the request.
            submit.isEnabled=true
        }
        else {
            toast_center(
                this@ContractorActivityEdit,
                "இணைய சேவையை சரிபார்க்கவும்..."
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Closed before super.onDestroy. The isDestroyed check in load_category's handler keeps
        // state_fill from using the closed database afterwards.
        sqLiteDatabase?.close()
        super.onDestroy()
    }
}
