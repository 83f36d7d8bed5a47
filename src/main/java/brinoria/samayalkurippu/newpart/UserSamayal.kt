/*
 * Lets a user submit a recipe with a title, ingredients, preparation steps, a category picked from
 * a server-fetched list, and up to two optional pictures. At start, a worker thread fetches the
 * categories and a main-looper Handler fills the spinner. Tapping an empty picture slot opens the
 * gallery with request code 200 or 201. The picked image is saved under filesDir as Image_200.webp
 * or Image_201.webp, and that name goes into image_200 or image_201, which the upload reads to
 * decide whether to attach a file. Submitting validates the fields, shows the progress overlay and
 * posts a multipart form on a worker thread, and the reply's status picks a dialog or a toast.
 */
package brinoria.samayalkurippu.newpart

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import image.Image_save

class UserSamayal : AppCompatActivity() {

    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    lateinit var title: EditText
    lateinit var ingredents: EditText
    lateinit var exprement :EditText
    lateinit var spinner_cat: AppCompatSpinner
    lateinit var img1: ImageView
    lateinit var img2: ImageView
    lateinit var submit: Button
    /**
     * Nullable, but every use unwraps it with !!, so nothing may touch it before onCreate assigns
     * it. Its visibility also serves as the busy flag that the back callback checks.
     */
    var progresslay: RelativeLayout? = null
    /**
     * spinner_list and spinner_list_id are parallel: the spinner row at position i has the server
     * id spinner_list_id[i]. Position 0 is a placeholder with id 0, which load_submit refuses.
     */
    var spinner_list = ArrayList<Any>()
    var spinner_list_id = ArrayList<Int>()
    lateinit var remove_img1: ImageView
    lateinit var remove_img2: ImageView
    var sp = SharedPreference()
    /**
     * Written by the category thread and read by its handler. Both the success path and the catch
     * set it before the message is sent, so the handler finds it initialised.
     */
    lateinit var result: String
    /**
     * Each holds the saved file name inside saved_images, or "" when that slot is empty. Picking
     * sets it, removal clears it, and the upload attaches a file only when it is non-empty.
     */
    var image_200 = ""
    var image_201 = ""

    /**
     * Back is ignored while the overlay is visible, that is during the category load, an image
     * save or the upload. Otherwise the activity finishes.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if ( progresslay!!.visibility == View.GONE) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_samayal)

        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        title = findViewById(R.id.edit_title)
        ingredents = findViewById(R.id.edit_ingredients)
        exprement = findViewById(R.id.edit_preparation)
        spinner_cat = findViewById(R.id.spinner_cat)
        img1 = findViewById(R.id.img1)
        img2 = findViewById(R.id.img2)
        remove_img1 = findViewById(R.id.remove_img_1)
        remove_img2 = findViewById(R.id.remove_img_2)
        submit = findViewById(R.id.button_submit)
        progresslay = findViewById(R.id.progresslay)

        // The toolbar arrow goes through the dispatcher, so it gets the same busy check as the
        // system back gesture.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Must run after progresslay and spinner_cat are assigned, since it unwraps the overlay at
        // once and its handler writes to the spinner.
        load_category()
        // The visibility of remove_img1 marks whether slot 1 holds a picture. GONE means open the
        // picker, and VISIBLE means ask before removing.
        img1.setOnClickListener {
            if (remove_img1.visibility == View.GONE) {
                storagePermissionCheck(200)
            } else {
                val builder = AlertDialog.Builder(this@UserSamayal)
                builder.setMessage("படத்தை நீக்க வேண்டுமா?")
                builder.setPositiveButton("ஆம்"
                ) { di, i ->
                    di.dismiss()
                    // Deleting the file and clearing image_200 stops the upload from attaching it.
                    // The camera drawable and the hidden remove icon put the slot back into its
                    // pick state.
                    File(filesDir.toString() + "/brinoria/samayal/saved_images/Image_200.webp").delete()
                    img1.setImageResource(R.drawable.newpartcamera)
                    remove_img1.visibility = View.GONE
                    image_200 = ""
                }
                builder.setNegativeButton("இல்லை"
                ) { di, i -> di.dismiss() }
                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
        // The remove icon asks the same question and does the same clean-up as tapping a filled
        // img1.
        remove_img1.setOnClickListener {
            val builder = AlertDialog.Builder(this@UserSamayal)
            builder.setMessage("படத்தை நீக்க வேண்டுமா?")
            builder.setPositiveButton("ஆம்") { di, i ->
                di.dismiss()
                File(filesDir.toString() + "/brinoria/samayal/saved_images/Image_200.webp").delete()
                img1.setImageResource(R.drawable.newpartcamera)
                remove_img1.visibility = View.GONE
                image_200 = ""
            }
            builder.setNegativeButton("இல்லை") { di, i -> di.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
        // Slot 2 mirrors slot 1, with request code 201 and Image_201.webp.
        img2.setOnClickListener {
            if (remove_img2.visibility == View.GONE) {
                storagePermissionCheck(201)
            } else {
                val builder = AlertDialog.Builder(this@UserSamayal)
                builder.setMessage("படத்தை நீக்க வேண்டுமா?")
                builder.setPositiveButton("ஆம்") { di, i ->
                    di.dismiss()
                    File(filesDir.toString() + "/brinoria/samayal/saved_images/Image_201.webp").delete()
                    img2.setImageResource(R.drawable.newpartcamera)
                    remove_img2.visibility = View.GONE
                    image_201 = ""
                }
                builder.setNegativeButton("இல்லை") { di, i -> di.dismiss() }
                val dialog = builder.create()
                dialog.show()
            }
        }
        remove_img2.setOnClickListener {
            val builder = AlertDialog.Builder(this@UserSamayal)
            builder.setMessage("படத்தை நீக்க வேண்டுமா?")
            builder.setPositiveButton("ஆம்") { di, i ->
                di.dismiss()
                File(filesDir.toString() + "/brinoria/samayal/saved_images/Image_201.webp").delete()
                img2.setImageResource(R.drawable.newpartcamera)
                remove_img2.visibility = View.GONE
                image_201 = ""
            }
            builder.setNegativeButton("இல்லை") { di, i -> di.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        // The button is disabled before load_submit. That method turns it back on in its network
        // branch once validation has run, before the upload thread finishes.
        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this@UserSamayal)) {
                submit.isEnabled = false
                load_submit()

            } else {
                Utils.toast_center(this@UserSamayal, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }

    }

    /**
     * Builds the upload thread first but starts it only after main-thread validation passes. The
     * checks run in order: category, title, ingredients, then preparation; the first failure shows
     * a toast and nothing is sent.
     */
    fun load_submit() {
        val uploadThread: Thread = object : Thread() {
            override fun run() {
                if (applicationContext != null) {
                    try {
                        // The directory is the one Image_save wrote to, so File(writeDirectory,
                        // image_200) resolves to the saved picture. mkdirs returns false when it
                        // already exists, and that result is ignored.
                        val writeDirectory = File(filesDir.toString() + "/brinoria/samayal/saved_images")
                        writeDirectory.mkdirs()
                        val multipart =
                                MultipartUtility("https://recipes.example/samayal/api/post_page.php", "UTF-8")
                        multipart.addFormField("action", "add_payanalar_samayal")
                        multipart.addFormField("user_id", "" + sp.getString(this@UserSamayal, "user_id"))
                        // trim { it <= ' ' } strips every leading and trailing character at or
                        // below a space, control characters included. The validation uses the same
                        // trim, so the values sent are the ones that were checked.
                        multipart.addFormField("title", title.text.toString().trim { it <= ' ' })
                        multipart.addFormField("thevaiyana_porutkal",
                                ingredents.text.toString().trim { it <= ' ' })
                        multipart.addFormField("seimurai", exprement.text.toString().trim { it <= ' ' })
                        // Example: choosing the third real category gives position 3, so
                        // spinner_list_id[3] is sent. Validation has already ruled out position 0.
                        multipart.addFormField("category_id",
                                "" + spinner_list_id[spinner_cat.selectedItemPosition])
                        // An empty slot still sends an image_1 field, as empty text, so the form
                        // always carries both image names.
                        if (image_200 != "") {
                            multipart.addFilePart("image_1", File(writeDirectory, "$image_200"))
                        } else {
                            multipart.addFormField("image_1", "")
                        }
                        if (image_201 != "") {
                            multipart.addFilePart("image_2", File(writeDirectory, "$image_201"))
                        } else {
                            multipart.addFormField("image_2", "")
                        }
                        val response = multipart.finish()
                        println("SERVER REPLIED:$response")
                        // Only the last line of the reply is kept. It must be a JSON array whose
                        // first object carries "status". A reply with no lines is treated as a
                        // failure and goes to the catch below.
                        var line: String? = null
                        for (s in response) {
                            line = s
                            println("==============line$line")
                        }
                        if (line == null) {
                            throw IOException("Empty reply")
                        }
                        if (line != null) {
                            // If the line is not a JSON array, the array is empty or "status" is
                            // missing, a JSONException is thrown. It lands in the catch below,
                            // which shows the failure toast.
                            val jObject = JSONArray(line)
                            val statusObject = jObject.getJSONObject(0)
                            val status = statusObject.getString("status")
                            println("==============line2222$status")
                            // This runs on the worker thread, so every view change and dialog is
                            // posted with runOnUiThread.
                            if (status == "kurippu_inserted") {
                                runOnUiThread {
                                    progresslay!!.setVisibility(View.GONE)
                                    val dialog = Dialog(this@UserSamayal, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    dialog.setContentView(R.layout.submit_lay_dialog)
                                    // The dialog cannot be cancelled, so btnSend is the only way
                                    // out. It returns RESULT_OK to the caller, marking a recipe as
                                    // submitted.
                                    dialog.setCancelable(false)
                                    dialog.setCanceledOnTouchOutside(false)
                                    val btnSend = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                                    val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                                    val messageText = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                    val cancel_card = dialog.findViewById<CardView>(R.id.cancel_card)
                                    val ok_card = dialog.findViewById<CardView>(R.id.ok_card)
                                    val tvclick = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                                    messageText.setText("அன்பான பயனாளரே!\n   " + "தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'பயனாளர் சமையல்' பகுதியில் காண்பிக்கப்படும்.")


                                    btnSend.setOnClickListener {
                                        println("finish == :$btnSend")
                                        dialog.dismiss()
                                        setResult(RESULT_OK, Intent())
                                        finish()
                                    }
                                    // Showing a dialog on an activity that is already finishing
                                    // throws a BadTokenException, so it is shown only while the
                                    // activity is alive.
                                    if (!isFinishing) {
                                        dialog.show()
                                    }
                                }
                            } else if (status == "inactive_user") {
                                runOnUiThread {
                                    progresslay!!.setVisibility(View.GONE)
                                    val dialog = Dialog(this@UserSamayal, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    dialog.setContentView(R.layout.submit_lay_dialog)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.setCancelable(false)
                                    val btnSend = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                                    val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                                    val messageText = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                    val cancel_card = dialog.findViewById<CardView>(R.id.cancel_card)
                                    val ok_card = dialog.findViewById<CardView>(R.id.ok_card)
                                    val tvclick = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                                    messageText.setText("அன்பான பயனாளரே!\n     " + "தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது.")


                                    // The account message finishes without RESULT_OK, as nothing
                                    // was saved.
                                    btnSend.setOnClickListener {
                                        dialog.dismiss()
                                        setResult(RESULT_CANCELED, Intent())
                                        finish()
                                    }
                                    if (!isFinishing) {
                                        dialog.show()
                                    }
                                }
                            } else {
                                // Any other status hides the overlay and shows a toast. The
                                // activity stays open with the form intact, so the user can submit
                                // again.
                                runOnUiThread {
                                    progresslay!!.setVisibility(View.GONE)
                                    Utils.toast_center(this@UserSamayal, "தகவல்கள் பதிவேறவில்லை...")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        println("printf : $e")

                        // Reached on network errors, JSON errors, the empty-reply exception and
                        // index errors. It shows the same failure text as an unknown status.
                        runOnUiThread {
                            progresslay!!.setVisibility(View.GONE)
                            val toastRed =
                                    Toast.makeText(this@UserSamayal, "தகவல்கள் பதிவேறவில்லை...", Toast.LENGTH_SHORT)
                            toastRed.setGravity(Gravity.CENTER, 0, 0)
                            toastRed.show()
                        }
                    }
                }
            }
        }
        if (Utils.isNetworkAvailable(this@UserSamayal)) {
            // Position 0 is the placeholder row added by load_category.
            if (spinner_cat.selectedItemPosition != 0) {
                    if (title.text.toString().trim { it <= ' ' }.length == 0) {
                        Utils.toast_center(this@UserSamayal, "சமையல் தலைப்பை உள்ளிடவும்")
                    } else {
                        if (ingredents.text.toString().trim { it <= ' ' }.length == 0) {
                            Utils.toast_center(this@UserSamayal, "தேவையான பொருட்களை உள்ளிடவும்")
                        } else {
                            if (exprement.text.toString().trim { it <= ' '  }.length == 0) {
                                Utils.toast_center(this@UserSamayal, "செய்முறை உள்ளிடவும்")
                            } else {
                                // The overlay is shown before the thread starts, so back is
                                // blocked for the whole upload.
                                progresslay!!.setVisibility(View.VISIBLE)
                                uploadThread.start()
                            }
                        }
                    }
                }  else {
                    Utils.toast_center(this@UserSamayal, "வகையை தேர்வு செய்யவும்")
                }

            // Runs whether or not validation passed, so a rejected form can be corrected and
            // submitted again.
            submit.isEnabled = true
        } else {
            val toastRed = Toast.makeText(this@UserSamayal, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT)
            toastRed.setGravity(Gravity.CENTER, 0, 0)
            toastRed.show()
        }
    }

    /**
     * Shows the overlay while a worker posts the action get_samayal_category. The Handler uses the
     * calling thread's Looper, which is the main looper when called from onCreate; on a thread
     * without a looper, the !! would throw.
     */
    fun load_category() {
        progresslay!!.setVisibility(View.VISIBLE)
        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(kotlinx.coroutines.Runnable {
                    try {
                        // An empty result ("") or malformed JSON throws here. The catch skips the
                        // list filling, and the overlay is still hidden below.
                        val jsonArray = JSONArray(result)
                        // The placeholder is added only after the reply has parsed, so on failure
                        // both lists stay empty.
                        spinner_list_id.add(0)
                        spinner_list.add("வகையை தேர்வு செய்க")
                        for (i in 0 until jsonArray.length()) {
                                val categoryObject = jsonArray.getJSONObject(i)
                                spinner_list_id.add(categoryObject.getInt("id"))
                                spinner_list.add(categoryObject.getString("samayal_category"))
                                // These lines sit inside the loop, so the spinner is given an
                                // adapter and made visible only when at least one category
                                // arrives. With an empty array it is left as it was.
                                spinner_cat.adapter =
                                        ArrayAdapter<Any>(this@UserSamayal, R.layout.spinner, spinner_list)
                                spinner_cat.visibility = View.VISIBLE

                        }
                    } catch (e: JSONException) {
                    }
                    // Outside the try, so the overlay clears after both success and failure.
                    progresslay!!.setVisibility(View.GONE)

                })
            }
        }
        val thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    // Creating service handler class instance
                    val sh = HttpHandler()
                    val postData = JSONObject()
                    try {
                        postData.put("action", "get_samayal_category")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The !! turns a null reply into an exception, and the catch below turns that
                    // into an empty result.
                    result = sh.makeServiceCall("https://recipes.example/samayal/api/post_page.php", postData)!!
                    println("feedback_update_thread ends")
                } catch (e: java.lang.Exception) {
                    result = ""
                }
                // The handler is signalled only after result has been set on either path.
                mHandler.sendEmptyMessage(0)
            }
        }
        thread.start()
    }

    /**
     * Saves the picked image on a worker thread, then shows it from a main-looper Handler. Message
     * 0 means saved and 1 means the save threw.
     */
    fun onresult_binding(uri: Uri?, requestcode: Int, picturePath: String) {
        // A one-element array serves as a mutable holder that the lambda below can assign.
        val myDir = arrayOfNulls<File>(1)
        progresslay!!.setVisibility(View.VISIBLE)
        val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                // On failure only the overlay is hidden, and the slot keeps its previous picture
                // and file name.
                if (msg.what != 0) {
                    progresslay!!.setVisibility(View.GONE)
                    return
                }
                runOnUiThread(kotlinx.coroutines.Runnable {
                    println("onPostExecute")

                    myDir[0] = File(filesDir.toString() + "/brinoria/samayal/saved_images")
                    myDir[0]!!.mkdirs()
                    // Code 200 fills slot 1 and anything else fills slot 2. onActivityResult only
                    // passes 200 or 201.
                    if (requestcode == 200) {
                        val bitmap = BitmapFactory.decodeFile(File(myDir[0], "Image_200.webp").path)
                        img1.setImageBitmap(bitmap)
                        img1.scaleType = ImageView.ScaleType.FIT_XY
                        remove_img1.visibility = View.VISIBLE
                        image_200 = "Image_200.webp"
                    } else {
                        val bitmap = BitmapFactory.decodeFile(File(myDir[0], "Image_201.webp").path)
                        img2.setImageBitmap(bitmap)
                        img2.scaleType = ImageView.ScaleType.FIT_XY
                        remove_img2.visibility = View.VISIBLE
                        image_201 = "Image_201.webp"
                    }
                    progresslay!!.setVisibility(View.GONE)
                })
            }
        }
        val thread = object : Thread() {
            override fun run() {
                var saved = false
                try {
                    println("feedback_update_thread starts")
                    // Example: request code 201 gives Image_201.webp, the same name the handler
                    // decodes and the removal dialog deletes.
                    val imageName = "Image_$requestcode.webp"
                    // A null uri throws at the !! and is caught, so the handler receives message
                    // 1.
                    Image_save.img_save(uri!!,
                            "/brinoria/samayal/saved_images",
                            imageName, this@UserSamayal)
                    saved = true
                } catch (e: java.lang.Exception) {
                }
                // The handler runs even when the save threw, but then it only clears the overlay
                // and records no file name.
                mHandler.sendEmptyMessage(if (saved) 0 else 1)
            }
        }
        thread.start()
    }

    /**
     * Only successful picks with code 200 or 201 and a non-null data URI are handled. A cancelled
     * pick leaves the slot unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (data != null && (requestCode == 200 || requestCode == 201)) {

                val uri = data.data
                if (uri != null) {
                    try {
                        // Opening and closing the stream first makes an unreadable URI throw here,
                        // before any copy or save starts.
                        val selectedImageStream = contentResolver.openInputStream(uri)
                        selectedImageStream?.close()
                        // The argument runs first: saveContentUriToFile copies the image, and if
                        // it throws, onresult_binding is never called.
                        onresult_binding(uri, requestCode,saveContentUriToFile(uri))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Copies the content URI to selectedImage.jpg in the app's external files directory, replacing
     * it each time, and returns its absolute path. The use blocks close both streams even when the
     * copy fails.
     */
    @Throws(IOException::class)
    private fun saveContentUriToFile(uri: Uri): String {
        val contentResolver = contentResolver
        val inputStream = contentResolver.openInputStream(uri)

        val file = File(getExternalFilesDir(null), "selectedImage.jpg")
        val outputStream = FileOutputStream(file)
        inputStream.use { input ->
            outputStream.use { output ->
                input!!.copyTo(output)
            }
        }

        return file.absolutePath
    }

    /**
     * Opens the gallery picker over MediaStore images. The request code comes back in
     * onActivityResult and tells it which slot the picture belongs to.
     */
    fun storagePermissionCheck(requestcode: Int) {

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        startActivityForResult(
                intent,
                requestcode)


    }

    override fun onResume() {
        super.onResume()

    }


}
