/*
 * Lets a user edit one of their recipes and send it back to the server as a multipart form with up
 * to two images. onCreate fills the fields from the intent, then load_category fetches the
 * category list on a worker thread. Once the spinner is built, it asks onresult_binding to
 * download the recipe's current images into two fixed slot files. Tapping a slot either opens the
 * gallery (request codes 200 and 201, routed back through onActivityResult into onresult_binding)
 * or offers to delete that slot's file. The image_200 and image_201 fields record which slots hold
 * a file, and load_submit attaches only those; the visibility of progresslay acts as a busy flag
 * that blocks back navigation.
 */
package brinoria.samayalkurippu.newpart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import image.Image_save;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brinoria.samayalkurippu.HttpHandler;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.SharedPreference;
import brinoria.samayalkurippu.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing a user's recipe. Fields are prefilled from the launching intent's extras
 * "title", "ingredents", "exprement", "imageurl1", "imageurl2", "category" and "id". The two image
 * slots map to request codes 200 and 201 and to the files Image_200.webp and Image_201.webp under
 * the app's files/brinoria/samayal/saved_images folder.
 */
public class UserSamayalEdit extends AppCompatActivity {

    /**
     * The visibility of remove_img1 and remove_img2 is the per-slot "has an image" flag: GONE
     * means a tap on the slot opens the picker, VISIBLE means a tap offers deletion.
     */
    ImageView img1, img2, remove_img1, remove_img2;
    /**
     * spinner_list and spinner_list_id are parallel: the label at index i belongs to the category
     * id at the same index. Index 0 is a placeholder with id 0, which load_submit refuses to send.
     */
    ArrayList<String> spinner_list;
    ArrayList<Integer> spinner_list_id;
    AppCompatSpinner spinner_cat;
    SharedPreference sp;
    EditText title, ingredents, exprement;
    Button submit;
    /**
     * result holds the raw category reply, written by the worker thread and read by the handler.
     * image_200 and image_201 hold a file name inside saved_images, or "" for an empty slot.
     * imgurl1 and imgurl2 are the recipe's current image addresses.
     */
    String result, imgpath, image_200, image_201, imgurl1, imgurl2, id, category;
    /**
     * Overlay shown during network and file work; the back callback reads its visibility.
     */
    RelativeLayout progresslay;

    /**
     * Fields start as "" so the equals("") checks never meet null before onCreate runs; onCreate
     * then overwrites imgurl1, imgurl2, id and category from the extras.
     */
    public UserSamayalEdit() {
        spinner_list = new ArrayList<>();
        spinner_list_id = new ArrayList<>();
        sp = new SharedPreference();
        image_200 = "";
        image_201 = "";
        imgurl1 = "";
        imgurl2 = "";
        id = "";
        category = "";
    }


    /**
     * Back only finishes while the overlay is hidden, so back presses during a download or upload
     * are ignored. The on-screen back arrow goes through the same dispatcher, so it obeys the same
     * rule.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (progresslay.getVisibility() == View.GONE) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_samayal);
        // Registering with the activity as lifecycle owner ties the callback to this screen's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);

        title = findViewById(R.id.edit_title);
        ingredents = findViewById(R.id.edit_ingredients);
        exprement = findViewById(R.id.edit_preparation);
        spinner_cat = findViewById(R.id.spinner_cat);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        remove_img1 = findViewById(R.id.remove_img_1);
        remove_img2 = findViewById(R.id.remove_img_2);
        submit = findViewById(R.id.button_submit);
        progresslay = findViewById(R.id.progresslay);
        Bundle extras = getIntent().getExtras();

        title.setText(extras.getString("title"));
        ingredents.setText(extras.getString("ingredents"));
        exprement.setText(extras.getString("exprement"));
        // These four values feed later steps: the URLs drive the image download, category drives
        // the spinner preselection, and id is sent with the submit.
        imgurl1 = extras.getString("imageurl1");
        imgurl2 = extras.getString("imageurl2");
        category = extras.getString("category");
        id = extras.getString("id");
        findViewById(R.id.back).setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        TextView tit = findViewById(R.id.tit);
        tit.setText("உங்கள் சமையல் மாற்ற");
        // load_category starts the image download only after the categories arrive, so category
        // loading always comes before the images.
        load_category();
        // An empty slot opens the gallery with request code 200; a filled slot asks for
        // confirmation before deleting.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remove_img1.getVisibility() == View.GONE) {
                    storagePermissionCheck(200);
                } else {
                    AlertDialog.Builder removeBuilder = new AlertDialog.Builder(UserSamayalEdit.this);
                    removeBuilder.setMessage("படத்தை நீக்க வேண்டுமா?");
                    removeBuilder.setPositiveButton("ஆம்", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String dir = getFilesDir().toString();
                            File in = new File(dir + "/brinoria/samayal/saved_images/Image_200.webp");
                            in.delete();
                            img1.setImageResource(R.drawable.newpartcamera);
                            remove_img1.setVisibility(View.GONE);
                            image_200 = "";
                        }
                    });

                    removeBuilder.setNegativeButton("இல்லை", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog removeDialog = removeBuilder.create();
                    removeDialog.show();

                }
            }
        });
        // The remove icon performs the same confirmed deletion as tapping the filled first slot.
        remove_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder removeBuilder = new AlertDialog.Builder(UserSamayalEdit.this);
                removeBuilder.setMessage("படத்தை நீக்க வேண்டுமா?");
                removeBuilder.setPositiveButton("ஆம்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String dir = getFilesDir().toString();
                        File in = new File(dir + "/brinoria/samayal/saved_images/Image_200.webp");
                        in.delete();
                        img1.setImageResource(R.drawable.newpartcamera);
                        remove_img1.setVisibility(View.GONE);
                        image_200 = "";
                    }
                });

                removeBuilder.setNegativeButton("இல்லை", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog removeDialog = removeBuilder.create();
                removeDialog.show();
            }
        });
        // Same logic as the first slot, using request code 201, Image_201.webp and image_201.
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remove_img2.getVisibility() == View.GONE) {
                    storagePermissionCheck(201);
                } else {
                    AlertDialog.Builder removeBuilder = new AlertDialog.Builder(UserSamayalEdit.this);
                    removeBuilder.setMessage("படத்தை நீக்க வேண்டுமா?");
                    removeBuilder.setPositiveButton("ஆம்", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String dir = getFilesDir().toString();
                            File in = new File(dir + "/brinoria/samayal/saved_images/Image_201.webp");
                            in.delete();
                            img2.setImageResource(R.drawable.newpartcamera);
                            remove_img2.setVisibility(View.GONE);
                            image_201 = "";
                        }
                    });

                    removeBuilder.setNegativeButton("இல்லை", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog removeDialog = removeBuilder.create();
                    removeDialog.show();
                }
            }
        });
        // The remove icon for the second slot performs the same confirmed deletion as tapping the
        // filled second slot.
        remove_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder removeBuilder = new AlertDialog.Builder(UserSamayalEdit.this);
                removeBuilder.setMessage("படத்தை நீக்க வேண்டுமா?");
                removeBuilder.setPositiveButton("ஆம்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String dir = getFilesDir().toString();
                        File in = new File(dir + "/brinoria/samayal/saved_images/Image_201.webp");
                        in.delete();
                        img2.setImageResource(R.drawable.newpartcamera);
                        remove_img2.setVisibility(View.GONE);
                        image_201 = "";
                    }
                });

                removeBuilder.setNegativeButton("இல்லை", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog removeDialog = removeBuilder.create();
                removeDialog.show();
            }
        });
        // The button is disabled before load_submit runs its checks, and load_submit enables it
        // again once validation is done.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(UserSamayalEdit.this)) {
                    submit.setEnabled(false);
                    load_submit();
                } else {
                    Utils.toast_center(UserSamayalEdit.this, "இணைய சேவையை சரிபார்க்கவும்");
                }
            }
        });
    }

    /**
     * Builds the upload thread first, then validates on the UI thread, and starts the thread only
     * when every check passes. The checks run in order (category, title, ingredients,
     * preparation), and the first failure shows a field-specific toast and stops.
     */
    public void load_submit() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (getApplicationContext() != null) {
                    try {

                        String dir = getFilesDir().toString();
                        File saved_image = new File(dir + "/brinoria/samayal/saved_images");
                        // mkdirs makes the folder exist before File objects are built against it;
                        // it does nothing when the folder is already there.
                        saved_image.mkdirs();

                        MultipartUtility multipart = new MultipartUtility("https://app-server.example/samayal/api/post_page.php", "UTF-8");
                        multipart.addFormField("action", "add_payanalar_samayal");

                        multipart.addFormField("user_id", "" + sp.getString(UserSamayalEdit.this, "user_id"));
                        multipart.addFormField("title", "" + title.getText().toString().trim());
                        multipart.addFormField("thevaiyana_porutkal", "" + ingredents.getText().toString().trim());
                        multipart.addFormField("seimurai", "" + exprement.getText().toString().trim());
                        // The selected spinner position indexes spinner_list_id directly. For
                        // example, position 2 sends the id of the second category in the server
                        // reply, because index 0 is the placeholder.
                        multipart.addFormField("category_id", "" + spinner_list_id.get(spinner_cat.getSelectedItemPosition()));
                        multipart.addFormField("id", "" + id);

                        // Debug output of the submitted values.
                        System.out.println("userid == :" + sp.getString(UserSamayalEdit.this, "user_id"));
                        System.out.println("userid title == :" + title.getText().toString().trim());
                        System.out.println("userid thevaiyana_porutkal == :" + ingredents.getText().toString().trim());
                        System.out.println("userid seimurai == :" + exprement.getText().toString().trim());
                        System.out.println("userid category_id == :" + spinner_list_id.get(spinner_cat.getSelectedItemPosition()));
                        System.out.println("userid id == :" + id);


                        // An empty slot is sent as an empty text field named image_1, so the
                        // request always carries both image keys in one form or the other.
                        if (!image_200.equals("")) {
                            multipart.addFilePart("image_1", new File(saved_image, image_200));
                        } else {
                            multipart.addFormField("image_1", "");
                        }


                        if (!image_201.equals("")) {
                            multipart.addFilePart("image_2", new File(saved_image, image_201));
                        } else {
                            multipart.addFormField("image_2", "");
                        }

                        // finish returns the reply split into lines.
                        List<String> resultt = multipart.finish();
                        System.out.println("SERVER REPLIED:" + resultt);
                        String line = null;
                        // After the loop, line holds the last reply line. For a three-line reply
                        // it ends as the third line; for no lines it stays null.
                        for (String s : resultt) {
                            line = s;
                            System.out.println("==============line" + line);
                        }
                        if (line != null) {
                            // Only the last line of the reply is parsed. It must be a JSON array
                            // whose first object carries "status". A reply with no lines is
                            // handled as a failed upload.
                            final JSONArray msg_result_array = new JSONArray(line);
                            String msg_result1 = msg_result_array.getJSONObject(0).getString("status");
                            System.out.println("==============line2222" + msg_result1);
                            // The status "kurippu_updated" counts as success: a dialog is shown on
                            // the UI thread, and its button opens UserSamayalCategoryGridId and
                            // finishes this screen.
                            if (msg_result1.equals("kurippu_updated")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progresslay.setVisibility(View.GONE);
                                        final Dialog rating_dialog = new Dialog(UserSamayalEdit.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                                        rating_dialog.setContentView(R.layout.submit_lay_dialog);
                                        // Both cancel flags are off, so only btnSend closes the
                                        // dialog.
                                        rating_dialog.setCanceledOnTouchOutside(false);
                                        rating_dialog.setCancelable(false);

                                        final AppCompatButton btnSend, btncancel;
                                        final AppCompatTextView textt;
                                        final CardView ok_card, cancel_card;
                                        final AppCompatTextView textView1;

                                        btnSend = rating_dialog.findViewById(R.id.btnSend);
                                        btncancel = rating_dialog.findViewById(R.id.btncancel);
                                        textt = rating_dialog.findViewById(R.id.textt);
                                        cancel_card = rating_dialog.findViewById(R.id.cancel_card);
                                        ok_card = rating_dialog.findViewById(R.id.ok_card);
                                        textView1 = rating_dialog.findViewById(R.id.textView1);

                                        textt.setText("அன்பான பயனாளரே!\n     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'பயனாளர் சமையல்' பகுதியில் காண்பிக்கப்படும்.");

                                        btnSend.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                rating_dialog.dismiss();
                                                Intent i = new Intent(UserSamayalEdit.this, UserSamayalCategoryGridId.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        });
                                        // The dialog is shown only while the activity is not
                                        // finishing, so no window is attached to a closing
                                        // activity.
                                        if (!UserSamayalEdit.this.isFinishing()) {
                                            rating_dialog.show();
                                        }
                                    }
                                });

                            } else if (msg_result1.equals("inactive_user")) {
                                // The status "inactive_user" uses the same dialog layout and the
                                // same navigation, but with an account message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progresslay.setVisibility(View.GONE);
                                        final Dialog rating_dialog = new Dialog(UserSamayalEdit.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                                        rating_dialog.setContentView(R.layout.submit_lay_dialog);
                                        rating_dialog.setCanceledOnTouchOutside(false);
                                        rating_dialog.setCancelable(false);

                                        final AppCompatButton btnSend, btncancel;
                                        final AppCompatTextView textt;
                                        final CardView ok_card, cancel_card;
                                        final AppCompatTextView textView1;

                                        btnSend = rating_dialog.findViewById(R.id.btnSend);
                                        btncancel = rating_dialog.findViewById(R.id.btncancel);
                                        textt = rating_dialog.findViewById(R.id.textt);
                                        cancel_card = rating_dialog.findViewById(R.id.cancel_card);
                                        ok_card = rating_dialog.findViewById(R.id.ok_card);
                                        textView1 = rating_dialog.findViewById(R.id.textView1);

                                        textt.setText("அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது.");

                                        btnSend.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                rating_dialog.dismiss();
                                                Intent i = new Intent(UserSamayalEdit.this, UserSamayalCategoryGridId.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        });
                                        if (!UserSamayalEdit.this.isFinishing()) {
                                            rating_dialog.show();
                                        }
                                    }
                                });

                            } else {
                                // Any other status hides the overlay and shows the failure toast
                                // without leaving the screen.
                                progresslay.setVisibility(View.GONE);
                                Utils.toast_center(UserSamayalEdit.this, "தகவல்கள் பதிவேற்றவில்லை...");
                            }
                        } else {
                            // A reply with no lines is thrown as IOException so the catch below
                            // treats it like any other failure.
                            throw new IOException();
                        }
                    } catch (Exception e) {
                        // Network errors, JSON parse errors, a missing "status" key and an empty
                        // array all end here: the overlay is hidden and a centered failure toast
                        // is posted to the UI thread.
                        e.printStackTrace();
                        System.out.println("printf : " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progresslay.setVisibility(View.GONE);

                                Toast toast = Toast.makeText(UserSamayalEdit.this, "தகவல்கள் பதிவேற்றவில்லை...", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }

                }
            }
        };
        if (Utils.isNetworkAvailable(UserSamayalEdit.this)) {

            // Position 0 is the placeholder entry, meaning no category has been chosen.
            if (spinner_cat.getSelectedItemPosition() == 0) {
                Utils.toast_center(UserSamayalEdit.this, "வகையை தேர்வு செய்யவும்");
            } else if (title.getText().toString().trim().length() == 0) {
                Utils.toast_center(UserSamayalEdit.this, "சமையல் தலைப்பை உள்ளிடவும்");
            } else if (ingredents.getText().toString().trim().length() == 0) {
                Utils.toast_center(UserSamayalEdit.this, "தேவையான பொருட்களை உள்ளிடவும்");
            } else if (exprement.getText().toString().trim().length() == 0) {
                Utils.toast_center(UserSamayalEdit.this, "செய்முறை உள்ளிடவும்");
            } else {
                // The overlay becomes visible before the thread starts, so back stays blocked for
                // the whole upload.
                progresslay.setVisibility(View.VISIBLE);
                thread.start();
            }
            // Re-enabled as soon as validation finishes, whether or not the upload thread was
            // started.
            submit.setEnabled(true);
        } else {
            Toast toast1 = Toast.makeText(UserSamayalEdit.this, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT);
            toast1.setGravity(Gravity.CENTER, 0, 0);
            toast1.show();
        }
    }


    /**
     * Shows the overlay and fetches categories on a worker thread. A Handler then rebuilds the
     * spinner and, when either image URL is set, starts the image download.
     */
    public void load_category() {
        progresslay.setVisibility(View.VISIBLE);
        // The Handler is created in onCreate, so it uses the main looper; its work is also wrapped
        // in runOnUiThread.
        final Handler handler1 = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // A JSON or null-pointer failure is swallowed, which leaves the
                            // spinner lists holding whatever was added before the failure.
                            final JSONArray msg_result_array = new JSONArray(result);
                            // The placeholder is added first so that server entries start at index
                            // 1 in both lists.
                            spinner_list_id.add(0);
                            spinner_list.add("வகையை தேர்வு செய்க");
                            for (int index_splitting_list = 0; index_splitting_list < msg_result_array.length(); index_splitting_list++) {

                                final JSONObject msg_result_object = msg_result_array.getJSONObject(index_splitting_list);
                                int id1 = msg_result_object.getInt("id");
                                spinner_list_id.add(id1);
                                String category_name = msg_result_object.getString("samayal_category");
                                spinner_list.add(category_name);

                                // The adapter and selection are rebuilt on every iteration, and
                                // the last iteration's adapter holds every entry. The selection
                                // matches the category name from the extras: with entries
                                // [placeholder, A, B] and category "B", indexOf gives 2.
                                ArrayAdapter adapter1 = new ArrayAdapter<>(UserSamayalEdit.this, R.layout.spinner, spinner_list);
                                spinner_cat.setAdapter(adapter1);
                                spinner_cat.setVisibility(View.VISIBLE);
                                spinner_cat.setSelection(spinner_list.indexOf(category));

                            }
                        } catch (JSONException | NullPointerException ignore) {
                        }
                        // The overlay is hidden even after a failed fetch. Then, if either URL is
                        // non-empty, code 100 starts the download, and that download shows the
                        // overlay again.
                        progresslay.setVisibility(View.GONE);
                        if (!imgurl1.equals("") || !imgurl2.equals("")) {
                            storagePermissionCheck(100);
                        }
                    }
                });
            }
        };
        Thread feedback_update_thread = new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("feedback_update_thread starts");
                    HttpHandler sh = new HttpHandler();
                    JSONObject reqParam = new JSONObject();
                    try {
                        reqParam.put("action", "get_samayal_category");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request body is a JSON object carrying only the action. Any exception is
                    // ignored, so result keeps its earlier value.
                    result = sh.makeServiceCall("https://app-server.example/samayal/api/post_page.php", reqParam);
                    System.out.println("feedback_update_thread ends");
                } catch (Exception ignored) {
                }
                // The message is sent on success and on failure, so the spinner step and the
                // overlay reset always run.
                handler1.sendEmptyMessage(0);
            }
        };
        feedback_update_thread.start();
    }

    /**
     * Works in two modes chosen by reqcode. Code 100 downloads both recipe URLs on a worker thread
     * and re-encodes them as WebP slot files; codes 200 and 201 copy the picked image through
     * Image_save.img_save into Image_<code>.webp. Afterwards the handler loads the saved files
     * into the slots and records their names.
     */
    public void onresult_binding(final Uri uri, final int reqcode, final String path) {

        File myDir;
        Uri uri1;
        uri1 = uri;
        String dir = getFilesDir().toString();
        myDir = new File(dir + "/brinoria/samayal/saved_images");
        // Creates the shared folder that the worker and the handler both read and write.
        myDir.mkdirs();

        // Shown here and hidden only by the handler, so back stays blocked until both the file
        // work and the display are done.
        progresslay.setVisibility(View.VISIBLE);
        final Handler handler_photo = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");
                        Bitmap bmp;
                        // For a picked image the slot is filled and marked as present without
                        // checking the file size.
                        if (reqcode == 200) {
                            bmp = BitmapFactory.decodeFile(new File(myDir, "Image_200.webp").getPath());
                            img1.setImageBitmap(bmp);
                            img1.setScaleType(ImageView.ScaleType.FIT_XY);
                            remove_img1.setVisibility(View.VISIBLE);
                            image_200 = "Image_200.webp";
                        } else if (reqcode == 201) {
                            bmp = BitmapFactory.decodeFile(new File(myDir, "Image_201.webp").getPath());
                            img2.setImageBitmap(bmp);
                            img2.setScaleType(ImageView.ScaleType.FIT_XY);
                            remove_img2.setVisibility(View.VISIBLE);
                            image_201 = "Image_201.webp";
                        } else if (reqcode == 100) {
                            // For code 100, a slot is filled only when its URL is set and its file
                            // has bytes. A missing file has length 0, so a failed download leaves
                            // the camera placeholder in place.
                            if (!imgurl1.equals("") && new File(myDir, "Image_200.webp").length() > 0) {
                                bmp = BitmapFactory.decodeFile(new File(myDir, "Image_200.webp").getPath());
                                img1.setImageBitmap(bmp);
                                img1.setScaleType(ImageView.ScaleType.FIT_XY);
                                remove_img1.setVisibility(View.VISIBLE);
                                image_200 = "Image_200.webp";
                            }
                            if (!imgurl2.equals("") && new File(myDir, "Image_201.webp").length() > 0) {
                                bmp = BitmapFactory.decodeFile(new File(myDir, "Image_201.webp").getPath());
                                img2.setImageBitmap(bmp);
                                img2.setScaleType(ImageView.ScaleType.FIT_XY);
                                remove_img2.setVisibility(View.VISIBLE);
                                image_201 = "Image_201.webp";
                            }
                        }
                        progresslay.setVisibility(View.GONE);
                    }
                });
            }
        };
        Thread feedback_update_thread1 = new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("feedback_update_thread starts");
                    if (reqcode == 100) {
                        Bitmap one = null;
                        if (!imgurl1.equals("")) {
                            // Opens the URL connection and decodes the stream into a Bitmap. On
                            // IOException the error is printed and one stays null.
                            try (InputStream stream = new URL(imgurl1).openConnection().getInputStream()) {
                                one = BitmapFactory.decodeStream(stream);
                            } catch (IOException e) {
                                System.out.println(e);
                            }
                            File Image = new File(myDir, "Image_200.webp");

                            // Any earlier slot file is deleted before the new one is written.
                            if (Image.exists()) {

                                Image.delete();
                            }

                            try (FileOutputStream out = new FileOutputStream(Image)) {
                                // The quality argument is 1 on Android's 0–100 scale. If decoding
                                // failed, one is null; the NullPointerException is caught here
                                // after FileOutputStream has already created an empty file, which
                                // the length check in the handler then skips.
                                one.compress(Bitmap.CompressFormat.WEBP, 1, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (!imgurl2.equals("")) {
                            try (InputStream stream = new URL(imgurl2).openConnection().getInputStream()) {
                                one = BitmapFactory.decodeStream(stream);
                            } catch (IOException e) {
                                System.out.println(e);
                                // Resetting one to null on failure keeps the first slot's bitmap
                                // from being written into the second slot.
                                one = null;
                            }
                            File Image = new File(myDir, "Image_201.webp");

                            if (Image.exists()) {

                                Image.delete();
                            }

                            try (FileOutputStream out = new FileOutputStream(Image)) {
                                one.compress(Bitmap.CompressFormat.WEBP, 1, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        System.out.println("feedback_update_thread starts");

                        // The name comes from the request code: 201 becomes "Image_201.webp", the
                        // same name the handler reads for the second slot.
                        String name_fin = "Image_" + reqcode + ".webp";
                        Image_save.img_save(uri1, "/brinoria/samayal/saved_images", name_fin, UserSamayalEdit.this);
                    }
                } catch (Exception ignored) {
                }
                // Failures in the block above are swallowed, so this message always arrives and
                // the overlay is always hidden.
                handler_photo.sendEmptyMessage(0);
            }
        };
        feedback_update_thread1.start();

    }

    /**
     * Only gallery results that carry a data intent are handled. The picked URI and its request
     * code go to onresult_binding, which fills the matching slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 200 || requestCode == 201) {
                Uri uri = data.getData();
                imgpath = getPathFromURI(uri);
                System.out.println("path image : " + imgpath);
                onresult_binding(uri, requestCode, imgpath);
            }

        }

    }

    /**
     * Resets the VM policy to an empty StrictMode policy, then reads the MediaStore DATA column
     * from the first row for the URI. It returns null when there is no row or no such column.
     */
    public String getPathFromURI(Uri contentUri) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            // A provider without the DATA column throws here; the path then stays null.
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            } catch (IllegalArgumentException ignore) {
            }
        }
        cursor.close();
        return res;
    }

    /**
     * No permission is requested here. Any code other than 100 launches the gallery picker with
     * that code as the request code, so the result comes back to onActivityResult tagged with its
     * slot.
     */
    public void storagePermissionCheck(int reqcode) {

        if (reqcode != 100) {

            Intent intent4 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent4, reqcode);
        } else {
            // 100 downloads the recipe's existing images instead of opening the gallery
            if (!imgurl1.equals("") || !imgurl2.equals("")) {
                onresult_binding(null, 100, imgurl1);
            }
        }


    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
