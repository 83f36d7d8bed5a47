/*
 * Shows one recipe in a fragment: it looks up the row whose id arrives in the "title" argument,
 * fills the title, header image and favourite icon, and renders the recipe text as styled HTML in
 * a WebView. A private "myDB" database, opened in onCreateView and closed in onDestroyView, holds
 * the favourite marks that the heart button toggles. The night-mode and font-size controls write
 * to SharedPreference, rebuild the ViewPager in Main_Activity2 and re-render this page, and
 * content_set reads those same preferences each time. The share button sends the recipe as plain
 * text.
 */
package brinoria.samayalkurippu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Fragment_detail12 extends Fragment {

    WebView content_view;
    DataBaseHelper db;
    Button mark_but;
    /**
     * ismark first holds "1" or "0" for the favourite state and is then reused for the image name;
     * content keeps the raw Explanation HTML so content_set and sharing can reuse it.
     */
    String str_title = "", ismark = "", content = "";
    ImageView backdrop;
    SharedPreference sharedPreference;
    TextView sticky;
    /**
     * Opened again on every onCreateView and closed in onDestroyView, so it may only be used while
     * the view exists.
     */
    SQLiteDatabase myDB = null;
    private int lastposition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_series_detail_new, container, false);

        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());

        // The mark table must exist before data_get queries it, so the database is opened and
        // tablescreated runs first.
        myDB = getActivity().openOrCreateDatabase("myDB", getActivity().MODE_PRIVATE, null);
        tablescreated();

        // mark_but, backdrop and content_view are looked up before data_get, because data_get sets
        // their images and calls content_set on the WebView.
        mark_but = (Button) view.findViewById(R.id.mark_but);
        backdrop = (ImageView) view.findViewById(R.id.backdrop);
        Bundle bundle = getArguments();

        content_view = (WebView) view.findViewById(R.id.web);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not happen.
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });


        // The "title" argument carries the row id, not the title text; the title comes from
        // data_get.
        data_get(bundle.getString("title"));

        // This runs after data_get so that str_title is already filled, or set to the app name
        // when no row matched.
        sticky = (TextView) view.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);

        final Button share_but = (Button) view.findViewById(R.id.share_but);
        final Button font_but = (Button) view.findViewById(R.id.font_but);
        final Button mode_but = (Button) view.findViewById(R.id.mode_but);

        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            mode_but.setBackgroundResource(R.drawable.sun);
        } else {
            mode_but.setBackgroundResource(R.drawable.moon);
        }

        mode_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Flips the stored night-mode flag and shows the icon for the other mode: the sun
                // while night mode is on, the moon while it is off.
                if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {


                    sharedPreference.putBoolean(getActivity(), "mode_night", false);
                    mode_but.setBackgroundResource(R.drawable.moon);
                } else {

                    sharedPreference.putBoolean(getActivity(), "mode_night", true);
                    mode_but.setBackgroundResource(R.drawable.sun);

                }

                // Setting the same adapter again rebuilds the pager's pages so they pick up the
                // new mode; the current index is saved first and restored so the user stays on
                // this page.
                int currentPosition = Main_Activity2.viewPager.getCurrentItem();
                Main_Activity2.viewPager.setAdapter(Main_Activity2.adapter);
                Main_Activity2.viewPager.setCurrentItem(currentPosition);

                // This page is rendered again at once from the stored content.
                content_set(content);

            }
        });

        font_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextView font_txt;
                final AppCompatSeekBar font_seek;
                final Dialog font_dialog = new Dialog(getActivity(), R.style.AppTheme);
                font_dialog.setContentView(R.layout.font_dia);
                font_dialog.setCancelable(true);

                font_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ColorDrawable d = new ColorDrawable(Color.parseColor("#B3000000"));
                font_dialog.getWindow().setBackgroundDrawable(d);

                font_txt = (TextView) font_dialog.findViewById(R.id.font_txt);

                font_seek = (AppCompatSeekBar) font_dialog.findViewById(R.id.font_seek);

                RelativeLayout homeLayout = (RelativeLayout) font_dialog.findViewById(R.id.homeLayout);

                homeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        font_dialog.dismiss();
                    }
                });
//      seekbar properties set

                font_seek.setMax(15);
                font_seek.setProgress(sharedPreference.getInt(getActivity(), "font_sizee"));
                font_txt.setText("" + (sharedPreference.getInt(getActivity(), "font_sizee") + 5));

                // seek action

                font_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        font_txt.setText("" + (i + 5));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The size is saved only on dismiss. Tapping the background, which calls dismiss,
                // or cancelling with back both reach this listener, so any close keeps the last
                // slider value.
                font_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sharedPreference.putInt(getActivity(), "font_sizee", font_seek.getProgress());
                        int currentPosition = Main_Activity2.viewPager.getCurrentItem();
                        Main_Activity2.viewPager.setAdapter(Main_Activity2.adapter);
                        Main_Activity2.viewPager.setCurrentItem(currentPosition);

                        content_set(content);

                    }
                });

                font_dialog.show();
            }
        });

        share_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Table rows become line breaks, double quotes are removed, and each header-cell
                // boundary with that inline style becomes " - ". Html.fromHtml then turns the
                // markup into plain text before CodetoTamilUtil.convertToTamil is applied.
                String shareBody = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(content.replaceAll("<tr>", "<br>").replaceAll("\"", "").replaceAll("</th><th style=color: #6600CC;>", " - ")).toString());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, " " + shareBody + "\nஇது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://share.example/app");

                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });


        return view;
    }

    /**
     * Runs only when the card sits fully hidden, shifted down by its height plus bottom margin. It
     * then makes the card visible and slides it up to translation 0 over 200 ms.
     */
    public void slideInFab(final CardView fab) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
        float targetY = fab.getHeight() + p.bottomMargin;
        if (fab.getTranslationY() != targetY) {
            return;
        }

        fab.setVisibility(View.VISIBLE);
        fab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).start();
    }

    /**
     * Mirrors slideInFab: it acts only when the card is at translation 0, slides it down by its
     * height plus bottom margin, and hides it once the animation ends.
     */
    public void slideOutFab(final CardView mFab) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        float targetY = mFab.getTranslationY();
        if (targetY != 0) {
            return;
        }


        mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(mFab.getHeight() + p.bottomMargin)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFab.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /**
     * Reads the first row that matches the id and fills the title, favourite icon, backdrop and
     * content. When no row matches, only the title changes, to the app name, and the favourite
     * button gets no listener.
     */
    public void data_get(String hero) {

        final Cursor c = db.getQry("select * from main_table where id = '" + hero + "'");

        if (c.getCount() != 0) {
            c.moveToFirst();

            str_title = c.getString(c.getColumnIndex("SubCat3"));

            // A row in mark whose cat_id equals this recipe's id means the recipe is a favourite;
            // only whether such a row exists matters.
            Cursor c1 = myDB.rawQuery("SELECT * FROM mark WHERE cat_id='" + c.getInt(c.getColumnIndex("id")) + "'", null);

            if (c1.getCount() != 0) {
                ismark = "1";
            } else {
                ismark = "0";
            }
            c1.close();

            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
            }


            // An image_name of "0" means no picture, so the placeholder is used. Any other value
            // is looked up as a drawable by name, and getIdentifier returns 0 when no such
            // drawable exists.
            ismark = c.getString(c.getColumnIndex("image_name"));
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                int imgeid = getResources().getIdentifier(c.getString(c.getColumnIndex("image_name")),
                        "drawable", getActivity().getPackageName());
                backdrop.setImageResource(imgeid);
            }


            content = c.getString(c.getColumnIndex("Explanation"));


            content_set(c.getString(c.getColumnIndex("Explanation")));

            // The cursor c is left open because this listener reads the id from it on every click.
            mark_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the mark: with no row, one is inserted and the filled heart is
                    // shown; otherwise every row with this cat_id is deleted and the outline heart
                    // is shown.
                    Cursor cc = myDB.rawQuery("SELECT * FROM mark WHERE cat_id = '" + c.getInt(c.getColumnIndex("id")) + "' ", null);
                    cc.moveToFirst();
                    if (cc.getCount() == 0) {
                        myDB.execSQL("INSERT INTO mark (cat_id) values('" + c.getInt(c.getColumnIndex("id")) + "');");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
                    } else {
                        myDB.execSQL("Delete from mark where cat_id='" + c.getInt(c.getColumnIndex("id")) + "';");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
                    }
                    cc.close();

                }
            });


        } else {
            // Here content stays empty, so content_set is not called and sharing sends only the
            // fixed message text.
            c.close();
            str_title = getResources().getString(R.string.app_name);
        }
    }

    /**
     * Builds a full HTML page around the body and loads it into the WebView. It is called again
     * after each mode or font change, so every setting is read fresh here.
     */
    public void content_set(String body) {
        String ex_text = body;
        String style = "";

        content_view.getSettings().setJavaScriptEnabled(true);
        // The stored size plus 20 gives the CSS pixel size; for example, 0 gives 20px and 15 gives
        // 35px. The @font-face rule loads baamini.ttf from the app assets.
        style = "<style> body { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20) + "px; } table { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20) + "px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style><style type='text/css'> #container { padding: 1em; } </style>";

        // Night mode uses a black background and Utils.rmv_color on the body; day mode uses white
        // and Utils.rmv_color1.
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            ex_text = Utils.rmv_color(getActivity(), body);
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            ex_text = Utils.rmv_color1(getActivity(), body);
        }
        String htmlBody = "<!DOCTYPE html> <html><head>" + style + "</head> <body>" +
                "<div id='container'><p>" + ex_text + "</p></div>" +
                " <br> <br></body></html>";

        content_view.loadDataWithBaseURL("", htmlBody,
                "text/html", "utf-8", null);

        content_view.setWebViewClient(new WebViewClient() {


            // links open in an external browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; an ACTION_VIEW
                // intent marked BROWSABLE opens it in another app instead.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;

            }


            // This overload receives a WebResourceRequest and is only available from API 24 (N);
            // it sends the link to the same external viewer as the string version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(uri);
                startActivity(i);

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
     * IF NOT EXISTS lets this run on every onCreateView without failing. Each mark row stores one
     * recipe id in cat_id.
     */
    public void tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This closes the database that onCreateView opened.
        if (myDB != null) {
            myDB.close();
        }
    }

}
