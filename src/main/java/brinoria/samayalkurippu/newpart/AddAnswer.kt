/*
 * Lets a user post an answer to one question, with at most one optional picture. onCreate reads
 * the question and question_id extras, shows the question, and wires the picture tile, the remove
 * icon and submit. Tapping an empty tile opens the gallery with request code 204; onActivityResult
 * passes the chosen URI to onresult_binding, which saves it on a worker thread and sets image_204
 * when a Handler message reports success. load_submit sends a multipart POST on another thread and
 * reads the last response line as a JSON status. While progresslay is visible, back is ignored, so
 * the screen cannot close during a save or upload.
 */
package brinoria.samayalkurippu.newpart

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputLayout

import java.io.File

import org.json.JSONArray

import image.Image_save
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

/**
 * Screen for posting an answer to one question, with at most one optional image, which is kept as
 * Image_204.webp under filesDir/brinoria/samayal/saved_images.
 */
class AddAnswer : AppCompatActivity() {
    /**
     * Answer input; its trimmed text is both the required check in load_submit and the answer form
     * field sent to the server.
     */
    lateinit var exprement: EditText
    /**
     * Shows the question passed in by the caller.
     */
    lateinit var ingredents: EditText
    lateinit var img1: ImageView
    lateinit var remove_img1: ImageView
    lateinit var submit: Button
    /**
     * Overlay shown during an image save or an upload; its visibility also acts as the busy flag
     * read by the back callback.
     */
    lateinit var progresslay: RelativeLayout
    /**
     * Set in onActivityResult before onresult_binding runs; it is empty when the URI could not be
     * resolved, and reading it before the first pick throws.
     */
    lateinit var imgpath: String
    var sp = SharedPreference()
    /**
     * File name of the attached picture, or empty when none; load_submit sends a file part only
     * when it is non-empty, and it is set only after a successful save.
     */
    var image_204 = ""

    var question: String? = ""
    var question_id: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_question_answer)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        ingredents = findViewById(R.id.edit_ingredients);
        exprement = findViewById(R.id.edit_question);
        img1 = findViewById(R.id.img1);
        remove_img1 = findViewById(R.id.remove_img_1);
        submit = findViewById(R.id.button_submit);
        progresslay = findViewById(R.id.progresslay);

        findViewById<TextView>(R.id.tit).text = "பதில் சேர்க்க"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // extras!! throws if the activity is started without extras; a missing key gives null
        // rather than an error.
        question = intent.extras!!.getString("question")
        question_id = intent.extras!!.getString("question_id")

        ingredents.setText(question)
        findViewById<TextInputLayout>(R.id.edit_question_lay).hint = "பதில் உள்ளிடுக *"
        exprement.requestFocus()

        img1.setOnClickListener {
            // The remove icon's visibility marks whether a picture is attached: GONE opens the
            // picker, otherwise removal is confirmed first.
            if (remove_img1.visibility == View.GONE) {
                // The code 204 is matched in onActivityResult and also names the saved file
                // Image_204.webp.
                storagePermissionCheck(204)
            } else {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)

                alertDialog.setMessage("படத்தை நீக்க வேண்டுமா?")
                alertDialog.setPositiveButton("ஆம்") { dialog, _ ->
                    dialog.dismiss()

                    // Same path onresult_binding writes to; File.delete just returns false when
                    // the file is already gone.
                    val myDirectory = File(this.filesDir.toString() + "/brinoria/samayal/saved_images/Image_204.webp")
                    myDirectory.delete()

                    img1.setImageResource(R.drawable.newpartcamera)
                    remove_img1.visibility = View.GONE
                    // With image_204 cleared, load_submit sends answer_image as an empty text
                    // field instead of a file.
                    image_204 = ""

                }

                alertDialog.setNegativeButton("இல்லை") { dialog, _ ->
                    dialog.dismiss()
                }

                val alert = alertDialog.create()
                alert.show()
            }
        }

        // Same confirm-and-remove flow as the tile's else branch, so both controls leave identical
        // state.
        remove_img1.setOnClickListener {
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)

            alertDialog.setMessage("படத்தை நீக்க வேண்டுமா?")
            alertDialog.setPositiveButton("ஆம்") { dialog, _ ->
                dialog.dismiss()

                val myDirectory = File(
                    this.filesDir.toString() + "/brinoria/samayal/saved_images/Image_204.webp"
                )
                myDirectory.delete()

                img1.setImageResource(R.drawable.newpartcamera)
                remove_img1.visibility = View.GONE
                image_204 = ""
            }

            alertDialog.setNegativeButton("இல்லை") { dialog, _ ->
                dialog.dismiss()
            }

            val alert = alertDialog.create()
            alert.show()
        }

        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this@AddAnswer)) {
                // Disabled before the upload to block repeat taps; load_submit and uploadFailed
                // turn it back on when no upload runs or one fails.
                submit.isEnabled = false
                load_submit()
            } else Utils.toast_center(this@AddAnswer, "இணைய சேவையை சரிபார்க்கவும்")
        }
    }

    /**
     * Builds the upload thread first, then validates on the UI thread; the thread starts only when
     * the trimmed answer is non-empty.
     */
    fun load_submit() {
        val feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    if (this@AddAnswer != null) {
                        val myDirectory = File(this@AddAnswer.filesDir.toString() + "/brinoria/samayal/saved_images")

                        // Ensures the folder exists so File(myDirectory, image_204) points where
                        // onresult_binding saved; mkdirs returning false for an existing folder is
                        // harmless.
                        myDirectory.mkdirs()

                        val requestUrl = "https://recipes.example/api/post_page.php"
                        val multipart = MultipartUtility(requestUrl, "UTF-8")
                        multipart.addFormField("action", "add_answers")
                        multipart.addFormField("user_id", "" + sp.getString(this@AddAnswer, "user_id"))
                        multipart.addFormField("question_id", question_id)
                        // The trim predicate drops spaces and control characters at both ends, so
                        // an answer of only spaces becomes empty.
                        multipart.addFormField("answer", exprement.text.toString().trim { it <= ' ' })
                        // Either way the server always receives an answer_image key, as a file
                        // part or as an empty field.
                        if (image_204 != "") multipart.addFilePart("answer_image", File(myDirectory, image_204))
                        else multipart.addFormField("answer_image", "")

                        val response = multipart.finish()

                        println("SERVER REPLIED:$response")
                        // The last response line carries the JSON status
                        var getString1: String? = null
                        var `object`: JSONArray
                        // Only the last line survives the loop; for a reply of a warning line
                        // followed by [{"status":"answer_inserted"}], getString1 ends as the JSON
                        // line.
                        for (line in response) {
                            getString1 = line
                            println("==============line$line")
                        }
                        // getString1 stays null only when the reply has no lines at all.
                        if (getString1 != null) {
                            // A malformed array, an empty array or a missing status throws a
                            // JSONException, which the catch below turns into uploadFailed.
                            `object` = JSONArray(getString1)
                            val cont = `object`.getJSONObject(0)
                            val getString = cont.getString("status")
                            println("==============line2222$getString")
                            if (getString == "answer_inserted") {
                                // This runs on the worker thread, so every view and dialog change
                                // is posted to the UI thread.
                                runOnUiThread {
                                    progresslay.visibility = View.GONE
                                    val d = Dialog(
                                        this@AddAnswer,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                    )
                                    d.setContentView(R.layout.submit_lay_dialog)
                                    d.setCanceledOnTouchOutside(false)
                                    // Not cancelable, so only btnSend closes it, and the result is
                                    // always set before finish.
                                    d.setCancelable(false)
                                    val btnSend: AppCompatButton = d.findViewById(R.id.btnSend)
                                    val btncancel: AppCompatButton = d.findViewById(R.id.btncancel)
                                    val messageText: AppCompatTextView = d.findViewById(R.id.textt)
                                    val cancel_card: CardView = d.findViewById(R.id.cancel_card)
                                    val ok_card: CardView = d.findViewById(R.id.ok_card)
                                    val textView1: AppCompatTextView = d.findViewById(R.id.textView1)
                                    messageText.text = """அன்பான பயனாளரே!
     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'கேள்வி பதில்' பகுதியில் காண்பிக்கப்படும்."""
                                    btnSend.setOnClickListener {
                                        d.dismiss()
                                        val returnIntent = Intent()
                                        // Reports success to whichever activity started this one
                                        // for a result.
                                        setResult(RESULT_OK, returnIntent)
                                        finish()
                                    }
                                    // Skips showing when the activity is already finishing, since
                                    // its window may no longer be usable.
                                    if (!isFinishing) d.show()
                                }
                            } else if (getString == "inactive_user") {
                                runOnUiThread {
                                    progresslay.visibility = View.GONE
                                    val d = Dialog(
                                        this@AddAnswer,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                    )
                                    d.setContentView(R.layout.submit_lay_dialog)
                                    d.setCanceledOnTouchOutside(false)
                                    d.setCancelable(false)
                                    val btnSend: AppCompatButton = d.findViewById(R.id.btnSend)
                                    val btncancel: AppCompatButton = d.findViewById(R.id.btncancel)
                                    val messageText: AppCompatTextView = d.findViewById(R.id.textt)
                                    val cancel_card: CardView = d.findViewById(R.id.cancel_card)
                                    val ok_card: CardView = d.findViewById(R.id.ok_card)
                                    val textView1: AppCompatTextView = d.findViewById(R.id.textView1)
                                    messageText.text = """அன்பான பயனாளரே!
     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."""
                                    btnSend.setOnClickListener {
                                        d.dismiss()
                                        val returnIntent = Intent()
                                        setResult(RESULT_CANCELED, returnIntent)
                                        finish()
                                    }
                                    if (!isFinishing) d.show()
                                }
                            } else {
                                // Any other status counts as a failed upload.
                                uploadFailed()
                            }
                        } else {
                            uploadFailed()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("printf : $e")
                    uploadFailed()
                }
            }
        }

        if (Utils.isNetworkAvailable(this@AddAnswer)) {
            // No thread is started here, so submit must be re-enabled directly.
            if (exprement.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(this@AddAnswer, "பதிலை உள்ளிடவும்")
                submit.isEnabled = true
            } else {
                // Showing the overlay also makes the back callback ignore presses until the upload
                // ends.
                progresslay.visibility = View.VISIBLE
                feedback_update_thread.start()
            }
            // Submit is enabled again when the upload ends, not as soon as it starts.
        } else {
            val toast2 = Toast.makeText(this, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT)
            toast2.setGravity(Gravity.CENTER, 0, 0);
            toast2.show()
        }
    }

    /** A failed upload hides the overlay, lets submit be tapped again and says so. */
    private fun uploadFailed() = runOnUiThread {
        progresslay.visibility = View.GONE
        submit.isEnabled = true
        Utils.toast_center(this, "தகவல்கள் பதிவேறவில்லை...")
    }

    /**
     * Shows the overlay, saves the picked image on a worker thread, then updates the tile through
     * a Handler message: what 0 means saved, 1 means failed.
     */
    fun onresult_binding(uri: Uri?, requestcode: Int, imgpath: String) {
        var myDir: File? = null

        progresslay.visibility = View.VISIBLE
        // Shows the saved image once the background save has finished
        val myHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                val saveOk = msg.what == 0
                runOnUiThread {
                    println("onPostExecute")
                    myDir = File("" + filesDir + "/brinoria/samayal/saved_images")
                    myDir!!.mkdirs()
                    // Only code 204 updates the tile; for any other code, or a failed save, the
                    // overlay just hides.
                    if (requestcode == 204 && saveOk) {
                        val mImg: File = File(myDir, "Image_204.webp")
                        // decodeFile returns null for an unreadable file, which leaves the tile
                        // blank.
                        val myBitmap: Bitmap? = BitmapFactory.decodeFile(mImg.path)
                        img1.setImageBitmap(myBitmap);
                        img1.scaleType = ImageView.ScaleType.FIT_XY;
                        remove_img1.visibility = View.VISIBLE
                        image_204 = "Image_204.webp"
                    }
                    // Hidden whatever the outcome, so a failed save never leaves the screen
                    // locked.
                    progresslay.visibility = View.GONE
                }
            }
        }
        val img_save_thread: Thread = object : Thread() {
            override fun run() {
                println("feedback_update_thread starts")
                var saved = false
                try {
                    // For request code 204 this gives Image_204.webp, the same name the removal
                    // dialogs delete.
                    val name = "Image_" + requestcode + ".webp"

                    // A failed save is reported to the handler, which then leaves the image
                    // unattached.
                    Image_save.img_save(uri!!, "/brinoria/samayal/saved_images", name, this@AddAnswer)
                    saved = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                myHandler.sendEmptyMessage(if (saved) 0 else 1)
            }
        }


        img_save_thread.start()
    }

    /**
     * Data is null when the pick was cancelled, so nothing happens; resultCode itself is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == 204) {
                val uri = data.data

                // An empty path results if the content provider has no row or no DATA value for
                // this URI.
                imgpath = getPathFromURI(uri) ?: ""

                println("path image : $imgpath")
                onresult_binding(uri, requestCode, imgpath);
            }
        }
    }

    /**
     * Asks the content resolver for the DATA column of the URI and returns the first row's value,
     * or null when there is no row.
     */
    fun getPathFromURI(contentUri: Uri?): String? {
        val builder = StrictMode.VmPolicy.Builder()
        // A builder with no detect calls replaces the process VM policy with one that flags
        // nothing.
        StrictMode.setVmPolicy(builder.build())
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        // Both !! operators throw on a null URI or a null cursor.
        val cursor: Cursor = contentResolver.query(contentUri!!, proj, null, null, null)!!
        var res: String? = null
        if (cursor.moveToFirst()) {
            // A provider without the DATA column throws here; the path then stays null.
            try {
                val column_index: Int =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                res = cursor.getString(column_index)
            } catch (e: IllegalArgumentException) {
            }
        }
        // Closed on every path that reaches here, including a caught column error.
        cursor.close()
        return res
    }

    /**
     * Launches the gallery picker over external images for the given request code; no permission
     * is requested here.
     */
    fun storagePermissionCheck(requestcode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, requestcode)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Also handles the toolbar back icon, which calls onBackPressed on the dispatcher.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Presses while the overlay is visible are dropped, so an image save or upload cannot
            // be left mid-way.
            if (progresslay.visibility == View.GONE) finish()
        }
    }
}
