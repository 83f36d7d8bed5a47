/*
 * Shows one recipe from the bundled database on a detail page of the main pager. It looks the
 * recipe up by the id passed in the arguments, fills in the title, picture and favourite button,
 * and renders the recipe HTML in a WebView. A private SQLite database holds a favourites table
 * that the heart button toggles; the fragment opens it in onCreateView and closes it in
 * onDestroyView. Night mode and font size live in shared preferences, and changing either one
 * rebuilds the whole pager and re-renders this page from the cached content. The share button
 * sends a plain-text version of the same content.
 */
package brinoria.samayalkurippu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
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

/**
 * Expects arguments with a "title" key holding the recipe id, which onCreateView reads straight
 * from getArguments().
 */
public class Fragment_detail1 extends Fragment {
    TextView sticky;
    /**
     * Filled by data_get from the SubCat3 column, or with the app name when no row matches, and
     * shown in the sticky header.
     */
    String str_title = "";
    String ismark = "";
    /**
     * Raw Explanation HTML of the recipe, kept so the mode toggle, the font dialog and the share
     * button can reuse it; it stays empty when no row matches.
     */
    String content = "";
    Button mark_but;
    DataBaseHelper db;
    ImageView backdrop;
    SharedPreference sharedPreference;
    private int lastposition;

    WebView content_view;

    public Fragment_detail1() {

    }

    /**
     * Handle for the favourites table, separate from the bundled recipe database in db.
     */
    SQLiteDatabase myDB = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.activity_series_detail_new, container,
                false);

        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());

        // Opened again each time the view is created, because onDestroyView closes it.
        myDB = getActivity().openOrCreateDatabase("myDB",
                Context.MODE_PRIVATE, null);

        // The mark table must exist before data_get queries it below.
        tablescreated();

        // mark_but, backdrop and content_view are looked up before data_get, which sets their
        // images, click listener and HTML.
        mark_but = (Button) v.findViewById(R.id.mark_but);

        backdrop = (ImageView) v.findViewById(R.id.backdrop);
        Bundle extras = getArguments();

        content_view = (WebView) v.findViewById(R.id.web);
        // Swallow long presses so the WebView shows no text selection
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View paramAnonymousView) {
                return true;
            }
        });
        // The "title" argument is matched against the id column, not against a title.
        data_get(extras.getString("title"));

        // Set after data_get so that str_title already holds the looked-up name.
        sticky = (TextView) v.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);

        Button share_but = (Button) v.findViewById(R.id.share_but);
        final Button mode_but = (Button) v.findViewById(R.id.mode_but);

        Button font_but = (Button) v.findViewById(R.id.font_but);

        // The icon shows the mode a tap switches to: a sun while night mode is on, a moon
        // otherwise.
        if (sharedPreference.getBoolean1(getActivity(),"mode_night")) {
            mode_but.setBackgroundResource(R.drawable.sun);
        }else{
            mode_but.setBackgroundResource(R.drawable.moon);
        }

        mode_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sharedPreference.getBoolean1(getActivity(),"mode_night")){
                    sharedPreference.putBoolean(getActivity(),"mode_night",false);
                    mode_but.setBackgroundResource(R.drawable.moon);
                } else {
                    sharedPreference.putBoolean(getActivity(), "mode_night",true);
                    mode_but.setBackgroundResource(R.drawable.sun);
                }

                // Reassigning the adapter makes the pager rebuild its pages so the other pages
                // pick up the new mode, and the saved index puts the user back on the same page.
                int page = Main_Activity.viewPager.getCurrentItem();


                Main_Activity.viewPager.setAdapter(Main_Activity.adapter);
                Main_Activity.viewPager.setCurrentItem(page);

                // This fragment re-renders its own WebView from the cached content.
                content_set(content);

            }
        });

        font_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Full-screen dialog over a tinted backdrop; tapping the outer layout closes it.
                final Dialog font_dialog = new Dialog(getActivity(), R.style.AppTheme);
                font_dialog.setContentView(R.layout.font_dia);
                font_dialog.setCancelable(true);
                font_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                font_dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.parseColor("#B3000000")));

                final TextView font_txt = (TextView) font_dialog.findViewById(R.id.font_txt);
                final AppCompatSeekBar font_seek = (AppCompatSeekBar) font_dialog.findViewById(R.id.font_seek);

                RelativeLayout homeLayout = (RelativeLayout)font_dialog.findViewById(R.id.homeLayout);

                homeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        font_dialog.dismiss();
                    }
                });

                // Progress runs from 0 to 15 and the label adds 5, so it reads 5 to 20, while
                // content_set adds 20 to the same value for the CSS size; for example, progress 3
                // shows 8 and renders at 23px.
                font_seek.setMax(15);
                font_seek.setProgress(sharedPreference.getInt(getActivity(), "font_sizee"));

                int font__ = 5 + sharedPreference.getInt(getActivity(), "font_sizee");
                font_txt.setText(font__ + "");

                font_seek
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {

                                // Only the label changes while dragging; the value is stored when
                                // the dialog is dismissed.
                                font_txt.setText((5 + progress) + "");

                            }
                        });

                // Runs however the dialog closes, whether by a tap or by back, so the chosen size
                // is saved and the pager is rebuilt the same way as in the mode toggle.
                font_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int page = Main_Activity.viewPager.getCurrentItem();
                        sharedPreference.putInt(getActivity(), "font_sizee",
                                font_seek.getProgress());

                        Main_Activity.viewPager.setAdapter(Main_Activity.adapter);
                        Main_Activity.viewPager.setCurrentItem(page);

                        content_set(content);
                    }
                });
                font_dialog.show();

            }
        });

        share_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns the HTML into text for sharing: table rows become line breaks, and quotes
                // are stripped so the styled header-cell boundary can match and become " - ".
                // Html.fromHtml then drops the remaining tags, and CodetoTamilUtil converts the
                // result.
                String jeeva_str = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(content.replaceAll("<tr>", "<br>").replaceAll("\"", "")
                        .replaceAll("</th><th style=color: #6600CC;>", " - ")).toString());
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்");
                sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        " " + jeeva_str
                                + "\nஇது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://link.example/recipes"
                );
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        return v;

    }

    /**
     * Slides the card up into place over 200 ms. It starts only when the card sits exactly at the
     * hidden offset, which is its height plus its bottom margin (a 56px card with a 16px margin
     * hides at 72), so calls while the card is shown or moving do nothing.
     */
    public void slideInFab(final CardView mFab) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        float hidePosition = mFab.getHeight() + params.bottomMargin;

        if (mFab.getTranslationY() != hidePosition) {
            return;
        }

        mFab.setVisibility(View.VISIBLE);
        mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .start();
    }

    /**
     * Reverse of slideInFab, starting only from translation 0: it moves the card down by its
     * height plus its bottom margin and makes it invisible when the animation ends, leaving it at
     * the offset slideInFab checks for.
     */
    public void slideOutFab(final CardView mFab) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();

        if (mFab.getTranslationY() != 0) {
            return;
        }
        mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(mFab.getHeight() + params.bottomMargin)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFab.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * Looks up the recipe whose id equals ti and fills the view from it. With no match, only the
     * title is set, to the app name, and the favourite button gets no click listener.
     */
    public void data_get(String ti) {

        Cursor row = db.getQry("select * from main_table where id = '" + ti
                + "'");
        if (row.getCount() != 0) {
            row.moveToFirst();
            str_title = row.getString(row.getColumnIndex("SubCat3"));


            // A recipe counts as a favourite when any mark row holds its id in cat_id.
            Cursor mark_up = myDB.rawQuery("SELECT * FROM mark WHERE cat_id='"
                    + row.getInt(row.getColumnIndex("id")) + "'", null);
            if (mark_up.getCount() != 0) {
                ismark = "1";
            } else {
                ismark = "0";
            }
            mark_up.close();

            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);


            }

            // An image_name of "0" means there is no picture; any other value is resolved as a
            // drawable resource name.
            ismark = row.getString(row.getColumnIndex("image_name"));


            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {

                // getIdentifier returns 0 when no drawable has that name.
                int id_ = getResources().getIdentifier(row.getString(row.getColumnIndex("image_name")), "drawable",
                        getActivity().getPackageName());
                backdrop.setImageResource(id_);


            }

            content = row.getString(row.getColumnIndex("Explanation"));

            // Renders right away, while content keeps the same HTML for later re-renders.
            content_set(row.getString(row.getColumnIndex("Explanation")));

            final int rowId = row.getInt(row.getColumnIndex("id"));

            // Toggle this recipe in the favourites table
            mark_but.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The state is queried again on every click rather than read from ismark,
                    // because ismark is overwritten with the image name. The recipe id is copied
                    // out of the row cursor before it is closed.
                    Cursor up = myDB
                            .rawQuery("SELECT * FROM mark WHERE cat_id = '"
                                    + rowId
                                    + "' ", null);
                    up.moveToFirst();
                    int upCount = up.getCount();
                    up.close();

                    // No matching row means the recipe is not yet a favourite, so a row is
                    // inserted; otherwise every row for this id is deleted, which also clears
                    // duplicates.
                    if (upCount == 0) {
                        myDB.execSQL("INSERT INTO mark (cat_id) values('"
                                + rowId
                                + "');");
                        Utils.toast_center(getActivity(),
                                "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_black);

                    } else {
                        myDB.execSQL("Delete from mark where cat_id='"
                                + rowId
                                + "';");
                        Utils.toast_center(getActivity(),
                                "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது");

                        mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
                    }
                }
            });

        } else {
            str_title = getResources().getString(R.string.app_name);
        }
        row.close();
    }

    /**
     * Wraps str in an HTML page with the font size, the bamini font from the app assets and
     * padding, recolours it for the current mode, and loads it. Both body and table text get 20px
     * plus the saved offset.
     */
    public void content_set(String str) {
        content_view.getSettings().setJavaScriptEnabled(true);
        String Font_size = "<style> body { font-size:"
                + (20 + sharedPreference.getInt(getActivity(), "font_sizee")) + "px; }"
                + " table { font-size:"
                + (20 + sharedPreference.getInt(getActivity(), "font_sizee")) + "px; <font face='bamini' > }</style>";
        String avenirNext = "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style>";
        String space = "<style type='text/css'> #container { padding: 1em; } </style>";
        // Night mode pairs a black background with Utils.rmv_color, and day mode pairs a white one
        // with Utils.rmv_color1.
        if (sharedPreference.getBoolean1(getActivity(),"mode_night")) {

            content_view.setBackgroundColor(Color.BLACK);
            str = Utils.rmv_color(getActivity(),str);
        }else{
            content_view.setBackgroundColor(Color.WHITE);
            str = Utils.rmv_color1(getActivity(),str);
        }


        System.out.println("ooooooo" + "<!DOCTYPE html> <html><head>" + Font_size + avenirNext + space + "</head>"
                + " <body><div id='container'><p>"
                + str + "</p></div> <br> <br></body></html>");
        String summary = "<!DOCTYPE html> <html><head>" + Font_size + avenirNext + space
                + "</head>" + " <body><div id='container'><p>"
                + str + "</p></div> <br> <br></body></html>";

        content_view.loadDataWithBaseURL("", summary, "text/html", "utf-8", null);
        // Links inside the recipe open in an external browser
        content_view.setWebViewClient(new WebViewClient() {

            // Used before API 24, and the request-based override below takes over from Android N.
            // Both hand the link to a browsable ACTION_VIEW intent and return true, so the WebView
            // itself never navigates away from the recipe.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                browserIntent.setData(uri);
                startActivity(browserIntent);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();

                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(uri);
                startActivity(browserIntent);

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
     * Creates the favourites table on first use; cat_id holds the recipe id and carries no unique
     * constraint.
     */
    public void tablescreated() {


        myDB.execSQL("CREATE TABLE IF NOT EXISTS " + "mark"
                + " (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "cat_id" + " integer);");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myDB != null) {
            myDB.close();
        }
    }


}
