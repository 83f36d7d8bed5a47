/*
 * Lets a signed-in user write a question, attach at most one photo and post both to the server as
 * a multipart form. Picking a photo goes from storagePermissionCheck through the system picker to
 * onActivityResult. onresult_binding then copies the photo on a worker thread into Image_203.webp
 * in the app's saved_images folder, and a main-thread Handler shows it and records its name in
 * image_203. Submitting runs load_submit, which checks the text on the main thread and uploads on
 * a worker thread, sending the file only when image_203 is non-empty. The progress overlay stays
 * visible while either background job runs, and the server's status chooses between a success
 * dialog, an inactive-account dialog and the shared uploadFailed path.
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
import android.os.StrictMode
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputLayout

import image.Image_save

import java.io.File

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray

class AddQuestionAnswer : AppCompatActivity() {
    /**
     * Used only to read the stored user_id that goes into the upload form.
     */
    var sp: SharedPreference = SharedPreference()
    /**
     * Holds the saved image's file name when a photo is attached and is empty otherwise. The
     * upload sends a file part only when it is non-empty, and both delete paths reset it so a
     * removed photo is not sent.
     */
    var image_203: String = ""
    lateinit var img1: ImageView
    lateinit var remove_img1: ImageView
    lateinit var exprement: EditText
    lateinit var submit: Button
    /**
     * Besides showing progress, its visibility acts as the busy flag that the back callback reads.
     * It is shown before each worker thread starts and hidden on every outcome of that thread.
     */
    lateinit var progresslay: RelativeLayout
    lateinit var imgpath: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_question_answer)

        // The callback object already exists here because property initializers run during
        // construction, before onCreate. Registering it with this activity ties it to the
        // activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        exprement = findViewById(R.id.edit_question)
        img1 = findViewById(R.id.img1)
        remove_img1 = findViewById(R.id.remove_img_1)
        submit = findViewById(R.id.button_submit)
        progresslay = findViewById(R.id.progresslay)

        // The shared layout carries an ingredients field and another section that this screen does
        // not use, so both are hidden.
        val instructionLay: TextInputLayout = findViewById(R.id.edit_ingredients_lay)
        instructionLay.visibility = View.GONE

        val layView = findViewById<View>(R.id.layview)
        layView.visibility = View.GONE

        val back = findViewById<ImageView>(R.id.back)
        // Routing through the dispatcher makes the toolbar back arrow obey the same busy check as
        // the system back gesture.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        img1.setOnClickListener {
            // The remove icon's visibility doubles as the has-image flag. When it is hidden there
            // is no photo, so a tap opens the picker with request code 203; when it is shown, the
            // tap offers to delete the photo instead.
            if (remove_img1.visibility == View.GONE) {
                storagePermissionCheck(203)
            } else {
                val alert = AlertDialog.Builder(this@AddQuestionAnswer)
                alert.setMessage("படத்தை நீக்க வேண்டுமா?")
                alert.setPositiveButton("ஆம்") { dialog, _ ->
                    dialog.dismiss()
                    // Deleting the file and clearing image_203 together keeps disk and state in
                    // step; a later pick writes the same file name again.
                    val dir = filesDir.toString()
                    val file = File("$dir/brinoria/samayal/saved_images", "Image_203.webp")
                    file.delete()
                    img1.setImageResource(R.drawable.newpartcamera)
                    remove_img1.visibility = View.GONE
                    image_203 = ""
                }
                alert.setNegativeButton("இல்லை") { dialog, _ -> dialog.dismiss() }
                alert.create().show()
            }
        }

        // This is the same removal as the image tap, reached directly from the small remove icon.
        remove_img1.setOnClickListener {
            val alert = AlertDialog.Builder(this@AddQuestionAnswer)
            alert.setMessage("படத்தை நீக்க வேண்டுமா?")
            alert.setPositiveButton("ஆம்") { dialog, _ ->
                dialog.dismiss()
                val dir = filesDir.toString()
                val file = File("$dir/brinoria/samayal/saved_images", "Image_203.webp")
                file.delete()
                img1.setImageResource(R.drawable.newpartcamera)
                remove_img1.visibility = View.GONE
                image_203 = ""
            }
            alert.setNegativeButton("இல்லை") { dialog, _ -> dialog.dismiss() }
            val alertDialog = alert.create()
            alertDialog.show()
        }

        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                // load_submit enables the button again when validation fails; a started upload
                // enables it when it fails, and success closes the screen.
                submit.isEnabled = false
                load_submit()
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
    }

    /**
     * Ignores back presses while the overlay is visible, so the screen stays open until the
     * running save or upload reports back.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (progresslay.visibility == View.GONE) {
                finish()
            }
        }
    }

    /**
     * Checks the text on the main thread and only then starts the prepared upload thread, so an
     * empty question never reaches the network. The thread object is built first, but nothing runs
     * until start is called.
     */
    fun load_submit() {

        val thread_s: Thread = object : Thread() {
            override fun run() {
                if (applicationContext != null) {
                    try {

                        val dir = filesDir.toString()
                        val myDir = File("$dir/brinoria/samayal/saved_images")
                        // Makes sure the folder exists, so File(myDir, image_203) points to the
                        // same place onresult_binding wrote to.
                        myDir.mkdirs()
                        val multipart = MultipartUtility(
                            "https://recipes.example/samayal/api/post_page.php",
                            "UTF-8"
                        )
                        multipart.addFormField("action", "add_questions")
                        multipart.addFormField(
                            "user_id",
                            "" + sp.getString(this@AddQuestionAnswer, "user_id")
                        )
                        // The trim predicate strips every character up to and including a space,
                        // so newlines and tabs go too: "  Why?\n" is sent as "Why?".
                        multipart.addFormField("question", exprement.text.toString().trim { it <= ' ' })
                        if (image_203 != "") {
                            multipart.addFilePart("question_image", File(myDir, image_203))
                        } else {
                            multipart.addFormField("question_image", "")
                        }
                        // finish sends the request and returns the reply as a sequence of lines,
                        // which the loop below walks.
                        val response = multipart.finish()
                        println("SERVER REPLIED:$response")
                        var line: String? = null
                        for (responses: String in response) {
                            line = responses
                            println("==============line$line")
                        }
                        // Only the last line of the reply is parsed
                        if (line != null) {
                            // The reply is expected as a JSON array whose first object carries
                            // status. Malformed JSON, an empty array or a missing status key
                            // throws and ends in the catch, which reports failure.
                            val response1 = JSONArray(line)
                            val jsonObject = response1.getJSONObject(0)
                            val posts = jsonObject.getString("status")
                            println("==============line2222$posts")

                            // Each branch switches to the UI thread because views and dialogs may
                            // only be touched there.
                            if (posts == "question_inserted") {
                                runOnUiThread {
                                    run {
                                        progresslay.visibility = View.GONE

                                        val dialog: Dialog = Dialog(
                                            this@AddQuestionAnswer,
                                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                        )
                                        dialog.setContentView(R.layout.submit_lay_dialog)
                                        // Back presses and outside touches cannot dismiss this
                                        // dialog, so OK is the only way out, and it returns
                                        // RESULT_OK to the caller before closing.
                                        dialog.setCanceledOnTouchOutside(false)
                                        dialog.setCancelable(false)

                                        val ok: AppCompatButton = dialog.findViewById(R.id.btnSend)
                                        val no: AppCompatButton = dialog.findViewById(R.id.btncancel)
                                        val dialog_text: AppCompatTextView = dialog.findViewById(R.id.textt)
                                        val cancel_card: CardView = dialog.findViewById(R.id.cancel_card)
                                        val ok_card: CardView = dialog.findViewById(R.id.ok_card)
                                        val header: AppCompatTextView = dialog.findViewById(R.id.textView1)
                                        dialog_text.setText("அன்பான பயனாளரே!\n     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'கேள்வி பதில்' பகுதியில் காண்பிக்கப்படும்.")

                                        ok.setOnClickListener {
                                            dialog.dismiss()
                                            val data = Intent()
                                            setResult(RESULT_OK, data)
                                            finish()
                                        }
                                        // Showing a dialog on a finishing activity fails because
                                        // its window token is gone, so the dialog is skipped if
                                        // the screen is already closing.
                                        if (!this@AddQuestionAnswer.isFinishing) {
                                            dialog.show()
                                        }
                                    }

                                }

                            } else if (posts == "inactive_user") {
                                runOnUiThread {
                                    progresslay.visibility = View.GONE

                                    val dialog: Dialog = Dialog(
                                        this@AddQuestionAnswer,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                    )
                                    dialog.setContentView(R.layout.submit_lay_dialog)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.setCancelable(false)

                                    val ok: AppCompatButton = dialog.findViewById(R.id.btnSend)
                                    val no: AppCompatButton = dialog.findViewById(R.id.btncancel)
                                    val dialog_text: AppCompatTextView = dialog.findViewById(R.id.textt)
                                    val cancel_card: CardView = dialog.findViewById(R.id.cancel_card)
                                    val ok_card: CardView = dialog.findViewById(R.id.ok_card)
                                    val header: AppCompatTextView = dialog.findViewById(R.id.textView1)
                                    dialog_text.setText("அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது.")

                                    // Unlike the success case, OK here returns RESULT_CANCELED, so
                                    // the caller can tell the question was not accepted.
                                    ok.setOnClickListener {
                                        dialog.dismiss()
                                        val data = Intent()
                                        setResult(RESULT_CANCELED, data)
                                        finish()
                                    }
                                    if (!this@AddQuestionAnswer.isFinishing) {
                                        dialog.show()
                                    }
                                }
                            } else {
                                // Any status other than the two handled above is reported as a
                                // failure and leaves the screen open for another try.
                                uploadFailed()
                            }
                        } else {
                            // A reply with no lines leaves line null and is treated as a failure
                            // too.
                            uploadFailed()
                        }
                    } catch (e: Exception) {
                        // Network errors, parse errors and missing keys all end here, so the
                        // overlay is hidden and submit enabled again whatever went wrong.
                        e.printStackTrace()
                        println("printf : $e")
                        uploadFailed()

                    }

                }
            }
        }

        if (Utils.isNetworkAvailable(this)) {
            // Blank or whitespace-only text counts as empty after the same trim the upload uses.
            if (exprement.text.toString().trim { it <= ' ' }.count() == 0) {
                Utils.toast_center(this, "கேள்வி உள்ளிடவும்")
                submit.isEnabled = true
            } else {
                progresslay.visibility = View.VISIBLE
                thread_s.start()
            }
            // Submit is enabled again when the upload ends, not as soon as it starts.
        } else {
            val toast: Toast = Toast.makeText(
                this@AddQuestionAnswer,
                "இணைய சேவையை சரிபார்க்கவும்...",
                Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /** A failed upload hides the overlay, lets submit be tapped again and says so. */
    private fun uploadFailed() = runOnUiThread {
        // Called from the upload thread, hence the hop to the UI thread around these view changes.
        progresslay.visibility = View.GONE
        submit.isEnabled = true
        Utils.toast_center(this, "தகவல்கள் பதிவேறவில்லை...")
    }

    /**
     * Copies the picked image into app storage off the main thread and then shows it. The Handler
     * is bound to the calling thread's looper, which is the main looper when this is called from
     * onActivityResult. Message 0 means the copy finished and 1 means it threw.
     */
    fun onresult_binding(mImageUri: Uri?, requestCode: Int, imgpath: String?) {
        progresslay.visibility = View.VISIBLE
        var myDir: File? = null
        val handlerPhoto: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    run {
                        println("onPostExecute")

                        val dir = filesDir.toString()
                        myDir = File("$dir/brinoria/samayal/saved_images")
                        myDir!!.mkdirs()
                        // Only request 203 with a finished copy updates the preview and image_203.
                        // On message 1 the preview stays as it was, and only the overlay is hidden
                        // below.
                        if (requestCode == 203 && msg.what == 0) {
                            println("path image1 : $myDir")
                            val file = File(myDir, "Image_203.webp")
                            println("path image2 : " + file.path)
                            // Reads back the file just written, under the same name the worker
                            // thread built from the request code.
                            val b = BitmapFactory.decodeFile(file.path)
                            img1.setImageBitmap(b)
                            img1.scaleType = ImageView.ScaleType.FIT_XY
                            remove_img1.visibility = View.VISIBLE
                            image_203 = "Image_203.webp"
                        }
                        progresslay.visibility = View.GONE
                    }
                }
            }
        }

        val TEST_PICTURE_THREAD: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val dir = filesDir.toString()
                    myDir = File("$dir/brinoria/samayal/saved_images")
                    myDir!!.mkdirs()
                    // For request code 203 this gives Image_203.webp, the name that the handler,
                    // the delete dialogs and the upload expect.
                    val fileName = "Image_$requestCode.webp"
                    // It is given the content URI rather than the looked-up path, so a null result
                    // from getPathFromURI does not stop the copy.
                    Image_save.img_save(
                        mImageUri!!,
                        "/brinoria/samayal/saved_images",
                        fileName,
                        this@AddQuestionAnswer
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    handlerPhoto.sendEmptyMessage(1)
                    return
                }
                // A message is sent even when saving throws, so the overlay is always hidden
                // again.
                handlerPhoto.sendEmptyMessage(0)
            }
        }
        TEST_PICTURE_THREAD.start()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result that carries data for request 203 is handled; other codes and empty
        // results leave the screen unchanged.
        if (data != null) {
            if (requestCode == 203) {
                val mImageUri = data.data
                val path = getPathFromURI(mImageUri)
                // The looked-up path is kept only when one is found; the preview does not need it
                // because the copy works from the URI.
                if (path != null) imgpath = path
                println("path image : $path")
                onresult_binding(mImageUri, requestCode, path)
            }
        }
    }

    fun getPathFromURI(contentUri: Uri?): String? {
        // Replaces the process-wide VM policy with an empty one, which switches off VM StrictMode
        // checks for the rest of the process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Asks the provider for the DATA column, which holds a file system path when the provider
        // fills it.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri!!, proj, null, null, null)
        val res: String?
        if (cursor!!.moveToFirst()) {
            // A provider without the DATA column throws here; the path is then null.
            res = try {
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            } catch (e: IllegalArgumentException) {
                null
            }
        } else {
            // An empty result set also gives null.
            res = null
        }
        cursor.close()
        return res
    }

    /**
     * Opens the system picker over images in external media storage. The choice comes back through
     * onActivityResult under the given request code, and only 203 is handled there.
     */
    fun storagePermissionCheck(requestcode: Int) {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(intent, requestcode)
    }

    /**
     * Only delegates to the superclass; the attached image stays in image_203 and on disk while
     * this activity instance lives.
     */
    override fun onResume() {
        super.onResume()
    }
}
