/*
 * Shows a saved shop list as an HTML table in a WebView and exports that page as a PDF to share.
 * onCreate opens the "myDB" database, creates both list tables if they are missing, and calls
 * loadPreview, which reads the shop_itmes rows whose uid equals the "shoplist_idd" preference. The
 * edit menu action sets reload and opens ListActivity, so the next onResume rebuilds the table.
 * The share action goes through checkPermissionAndExport, which either asks for storage permission
 * (answered in onRequestPermissionsResult) or calls exportPdf, whose PdfCreator callback passes
 * the written file to shareFile.
 */
package brinoria.samayalkurippu.shop;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PrintDocumentAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;

import brinoria.samayalkurippu.AdUtils;
import brinoria.samayalkurippu.BuildConfig;
import brinoria.samayalkurippu.R;
import brinoria.samayalkurippu.SharedPreference;
import brinoria.samayalkurippu.Utils;

/**
 * The list rows come from the "shoplist_idd" preference, while the toolbar title and the PDF name
 * come from "shoplist_title". Other screens set both before this one opens.
 */
public class PreviewActivity extends androidx.appcompat.app.AppCompatActivity {

    WebView web;
    String content="";
    Toolbar toolbar;
    /**
     * It is public and static, so the handle opened in onCreate can be reached from other classes.
     * List_Activity opens its own handle to the same "myDB" file.
     */
    public static SQLiteDatabase a_database;
    SharedPreference prefs;
    /**
     * Holds the table HTML only. loadPreview rebuilds it on each call, and it is empty when the
     * list has no rows.
     */
    String db_content;
    /**
     * Indexed by quantity_type, the unit spinner position saved in ListActivity; a value outside
     * 0 to 6 throws.
     */
    String[] quantit= {"Kgs","Ltrs","Pkts","Gms","mL","Pcs","Rs"};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_lay);
        // A builder with no detections turns off every VM check, including the one on file URIs
        // handed to other apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        prefs = new SharedPreference();
        // If opening fails once, the same call is tried again. A second SQLiteException is not
        // caught and ends onCreate.
        try {
            a_database = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        } catch (SQLiteException s) {
            System.out.println("Sqlite Exception : " + s);
            a_database = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        }
        // Schema shared with ListActivity, which inserts into these tables; shop_itmes.uid holds
        // a shop_list.id.
        String list_table = "CREATE TABLE IF NOT EXISTS shop_list (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,date VARCHAR,time VARCHAR);";
        // IF NOT EXISTS makes both statements do nothing once the tables exist, so they can run on
        // every creation without touching rows.
        a_database.execSQL(list_table);
        String items_table = "CREATE TABLE IF NOT EXISTS shop_itmes (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,uid integer ,cat_eng VARCHAR,cat_tam VARCHAR,item_eng VARCHAR,item_tam VARCHAR, quantity VARCHAR, quantity_type VARCHAR);";
        a_database.execSQL(items_table);
        web = (WebView) findViewById(R.id.web);
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
        // Consuming every long press keeps the WebView from starting text selection or its context
        // menu on the table.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //Initiate toolbar

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        web.getSettings().setJavaScriptEnabled(true);

        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String urll) {

                Uri url = Uri.parse(urll);
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, url);

                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                PreviewActivity.this.startActivity(intent);
                return true;
            }

        });

        FloatingActionButton share = (FloatingActionButton) findViewById(R.id.fab_share);
        // The floating share button stays hidden, so sharing is only reached through the menu's
        // action_share.
        share.hide();

        // This runs while reload is still 0, so the first onResume does not build the page a
        // second time.
        loadPreview();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.action_edit).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Setting reload before leaving makes onResume rebuild the table on return.
            // ListActivity is opened in "edit" mode so it loads the saved rows.
            reload = 1;
            prefs.putString(PreviewActivity.this, "shop_type", "edit");
            startActivity(new Intent(PreviewActivity.this, ListActivity.class));
        }

        if (item.getItemId() == R.id.action_share) {
            checkPermissionAndExport();
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 153 is the request code passed in checkPermissionAndExport. The "permission" preference
        // records the outcome: 1 when granted, 2 when denied with no rationale to show (the system
        // will not prompt again), and 0 for a plain denial of the storage permission. A grant goes
        // straight on to exportPdf.
        if (requestCode == 153) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prefs.putInt(PreviewActivity.this, "permission", 1);
                {
                    exportPdf();
                }
            } else if (grantResults.length > 0 && grantResults[0] == -1) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    prefs.putInt(PreviewActivity.this, "permission", 2);
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    prefs.putInt(PreviewActivity.this, "permission", 0);
                }
            }
        }
    }


    LinearLayout ads_lay;

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load only when Utils reports a network, so offline the ads_lay container is left as
        // it is.
        if (Utils.isNetworkAvailable(PreviewActivity.this)) {
            AdUtils.adInitialize(PreviewActivity.this, ads_lay, getString(R.string.Banner_cate));
        }

        // Only the edit menu action sets reload. Resetting it before loadPreview means one return
        // from editing triggers exactly one rebuild.
        if (reload != 0) {
            reload = 0;
            loadPreview();
        }
        // The title is read again on every resume, so a title changed on another screen shows here
        // on return.
        toolbar.setTitle((prefs.getString(this, "shoplist_title")));
        getSupportActionBar().setTitle((prefs.getString(this, "shoplist_title")));
    }

    int reload = 0;

    public void loadPreview() {
        // The uid is bound as a query parameter, taken from the "shoplist_idd" preference written
        // when the list was saved or opened.
        Cursor vers = a_database.rawQuery("select * from shop_itmes where  uid = ? ", new String[]{"" + prefs.getString(PreviewActivity.this, "shoplist_idd")});
        if (vers.getCount() != 0) {
            db_content = "<table id='myTable'>" +
                    "  <tr class='header'>" +

                    "    <th style='width:55%;'>பொருட்கள்</th>" +
                    "    <th style='width:35%;'>அளவு</th>" +

                    "  </tr>";
            // Each row shows item_tam, then the quantity followed by its unit word. For example,
            // quantity "2" with quantity_type "0" renders as "2 Kgs". quantity_type must parse as
            // an int within quantit, or this loop throws.
            for (int i = 0; i < vers.getCount(); i++) {
                vers.moveToPosition(i);
                db_content = db_content +
                        " <tr>" +
                        "    <td>" + vers.getString(vers.getColumnIndex("item_tam")) + "</td>" +

                        "    <td>" + vers.getString(vers.getColumnIndex("quantity")) + " " + quantit[Integer.parseInt(vers.getString(vers.getColumnIndex("quantity_type")))] + "</td>" +

                        "  </tr>";
            }
            db_content = db_content + "</table>";
        } else {
            // With no rows, the page body holds only the line break and no table.
            db_content = "";
        }
        vers.close();

        String pendingSync_data = "<!DOCTYPE html> <html><head> <style>* { " +
                " box-sizing: border-box;}#myTable {  " +
                "border-collapse: collapse;  width: 100%;  border: 1px solid #ddd;}#myTable th, #myTable td " +
                "{  text-align: left;  padding: 12px;}#myTable tr {  " +
                "border-bottom: 1px solid #ddd;}#myTable tr.header, #myTable tr:hover {  " +
                "background-color: #f1f1f1;}</style> </head> <body><br>" + db_content + "</body></html>";

        // loadDataWithBaseURL loads asynchronously. exportPdf prints whatever the WebView
        // currently shows, so it relies on this load having finished.
        web.loadDataWithBaseURL("", pendingSync_data, "text/html", "utf-8", null);
    }

    public void checkPermissionAndExport() {
        // The runtime check applies only from API 23 (M). On older versions, or once the
        // permission is granted, the export starts at once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PreviewActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            final Dialog dialog = new Dialog(PreviewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            dialog.setContentView(R.layout.permission_dialog_layout);

            TextView permission_ok = (TextView) dialog.findViewById(R.id.permission_ok);
            TextView txt = (TextView) dialog.findViewById(R.id.txt);

            // A stored 2, from a permanent denial, switches the message to one that points at the
            // app's settings screen.
            int permission = prefs.getInt(this, "permission");
            if (permission == 2) {
                txt.setText("தகவலை பகிர settings பகுதியில் உள்ள storage permission - ஐ allow செய்ய வேண்டும்");
            } else {
                txt.setText("தகவலை பகிர பின்வரும் அனுமதிகளை அனுமதிக்கவும்");
            }
            permission_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int permission = prefs.getInt(PreviewActivity.this, "permission");
                    // The preference is read again at click time. With 2, the app details settings
                    // page opens, because a new request would be refused without a prompt.
                    // Otherwise a normal request with code 153 is made.
                    if (permission == 2) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + BuildConfig.APPLICATION_ID));
                        startActivity(intent);
                        dialog.dismiss();
                        dialog.dismiss();
                    } else {
                        ActivityCompat.requestPermissions(PreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 153);
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            exportPdf();
        }
    }

    public void exportPdf() {

        // The progress dialog stays up until PdfCreator reports back or an IOException ends the
        // attempt.
        final ProgressDialog progressDialog = Utils.mProgress(PreviewActivity.this, "ஏற்றுகிறது. காத்திருக்கவும்  ...", false);
        progressDialog.show();
        try {
            String pathh = Environment.getExternalStorageDirectory().toString();
            // Files go into a Brinoria/Samayal folder under the external storage root. mkdirs just
            // returns false when the folder already exists.
            File dirr = new File(pathh + "/Brinoria/Samayal");
            dirr.mkdirs();

            // The file name is the list title plus ".pdf", so two lists with the same title write
            // to one file.
            String name = prefs.getString(this, "shoplist_title") + ".pdf";

            File mediaStorageDir = new File(dirr, name);
            // An existing file is deleted and recreated, so each export starts from an empty file.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.createNewFile();
            } else {
                mediaStorageDir.delete();
                mediaStorageDir.createNewFile();
            }

            // The adapter prints the WebView's current page, so the PDF shows the table built by
            // loadPreview.
            PrintDocumentAdapter printAdapter = web.createPrintDocumentAdapter();
            PdfCreator pdfCreator = new PdfCreator(this.getApplicationContext(), printAdapter, mediaStorageDir);

            // PdfCreator is given the application context, the print adapter and the target file,
            // and it reports the outcome through onDone.
            pdfCreator.create(new PdfCreator.PdfCreateListener() {
                @Override
                public void onDone(boolean pdf_done) {
                    // Dismisses the progress dialog and shares the file only when pdf_done reports success.
                    progressDialog.dismiss();
                    if (pdf_done) {
                        shareFile(mediaStorageDir);
                    }
                }
            });

        } catch (IOException e) {
            // Only the IOException from createNewFile is caught here. The dialog is dismissed and
            // nothing is shared.
            e.printStackTrace();
            System.out.println("dir==" + e);
            progressDialog.dismiss();
        }

    }

    // Sends the PDF to the app the user picks. The file:// URI is allowed by the VM policy set in
    // onCreate.
    private void shareFile(File file) {
        // ACTION_SEND carries the file in EXTRA_STREAM with the PDF MIME type. Both the subject
        // and the chooser title use the list title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString(this, "shoplist_title"));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, prefs.getString(this, "shoplist_title")));
    }
}
