/*
 * Shows one record from main_table in a WebView with a header image and a sticky title, and shares
 * its text through the floating button. onCreateView opens a private database and creates the mark
 * table, then data_get reads the record, picks the image and passes the medicine_details HTML to
 * content_set. The night-mode preference selects both the background colour and the colour filter
 * applied to the HTML.
 */
package brinoria.samayalkurippu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class Fragment_detail2 extends Fragment {
    FloatingActionButton mark_but;
    WebView content_view;
    DataBaseHelper db;
    SharedPreference sharedPreference;
    TextView sticky;
    /**
     * Here ismark only ever holds the image_name column.
     */
    String str_title = "", ismark = "", content = "";
    ImageView backdrop;
    SQLiteDatabase myDB = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_series_detail2, container, false);
        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());
        // Opened for each created view, then closed and set to null in onDestroyView.
        myDB = getActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
        mark_but = (FloatingActionButton) view.findViewById(R.id.mark_but);
        backdrop = (ImageView) view.findViewById(R.id.backdrop);
        Bundle bundle = getArguments();
        content_view = (WebView) view.findViewById(R.id.web);

        // Runs after backdrop and content_view are bound, since data_get writes to both, and
        // before the title is set, since it fills str_title.
        String itemId = bundle.getString("title");
        data_get(itemId);

        sticky = (TextView) view.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume long presses so no text selection starts
                return true;
            }
        });

        // Despite its name, this button shares the record's text rather than marking it.
        mark_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String shareSub = "சமையல் குறிப்புகள்";


                String txt = "";

                // Rows become line breaks, quotes are dropped, and the header-cell boundary
                // becomes " - ". The quote removal has to come first because that pattern is
                // written without quotes. Html.fromHtml strips the remaining tags before
                // CodetoTamilUtil.convertToTamil runs.
                txt = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(content.replaceAll("<tr>", "<br>").replaceAll("\"", "").replaceAll("</th><th style=color: #6600CC;>", " - ")).toString());

                final String shareBody = " " + txt + "\nஇது போன்ற மேலும் மருத்துவ குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்." + "\nhttps://app.example/share";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Any app that accepts ACTION_SEND text can receive the message.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });


        return view;
    }


    /**
     * Reads one main_table row by id. SubCat2 becomes the title, image_name picks the backdrop,
     * and medicine_details is cached and rendered. This version does not touch the mark table.
     */
    public void data_get(String str_id) {
        Cursor cursor = db.getQry("select * from main_table where id = '" + str_id + "'");
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            str_title = cursor.getString(cursor.getColumnIndex("SubCat2"));
            ismark = cursor.getString(cursor.getColumnIndex("image_name"));

            // An image_name of "0" shows the placeholder; any other value is looked up as a
            // drawable of that name.
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                int inoid = getResources().getIdentifier(
                        cursor.getString(cursor
                                .getColumnIndex("image_name")),
                        "drawable", getActivity().getPackageName());
                backdrop.setImageResource(inoid);
            }
            // Cached so the share button can rebuild the text without another query.
            content = cursor.getString(cursor.getColumnIndex("medicine_details"));
            content_set(cursor.getString(cursor.getColumnIndex("medicine_details")));


        } else {
            // No matching row: the title falls back to the app name and content stays empty, so
            // sharing sends only the fixed text.
            str_title = getResources().getString(R.string.app_name);
        }
        cursor.close();
    }

    /**
     * Builds the page from the record's HTML with the night or day colour scheme. Unlike the
     * font-size-aware version, it adds no size or padding styles, so the WebView's default text
     * size applies.
     */
    public void content_set(String cont_val) {
        content_view.getSettings().setJavaScriptEnabled(true);
        String message = "";
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            message = Utils.rmv_color(getActivity(), cont_val);
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            message = Utils.rmv_color1(getActivity(), cont_val);
        }
        final String mimeType = "text/html";
        final String encoding = "utf-8";
        // Only the bamini font face is declared; nothing in the head applies it to the body.
        final String text = "<!DOCTYPE html> <html><head><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>" +
                "</head> <body><div id='container'><p>" + message + "</p></div> <br> <br></body></html>";
        content_view.loadDataWithBaseURL("", text, mimeType, encoding, null);
        content_view.setWebViewClient(new WebViewClient() {
            // Link taps leave the WebView and open in an external app; returning true cancels
            // in-page navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent Int = new Intent();
                Int.setAction(Intent.ACTION_VIEW);
                Int.addCategory(Intent.CATEGORY_BROWSABLE);
                Int.setData(Uri.parse(url));
                startActivity(Int);
                return true;
            }

            // The request-based overload used on API 24 and later, kept in step with the string
            // version above.
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Intent Int = new Intent();
                Int.setAction(Intent.ACTION_VIEW);
                Int.addCategory(Intent.CATEGORY_BROWSABLE);
                Int.setData(uri);
                startActivity(Int);


                return true;
            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }
        });

    }


    /**
     * Creates the favourites table if it is absent; each row stores a main_table id in cat_id.
     */
    public void tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myDB != null) {
            myDB.close();
            // Clearing the field keeps a second onDestroyView call from closing it again.
            myDB = null;
        }
    }
}
