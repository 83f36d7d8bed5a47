/*
 * Shows one recipe record from main_table in a WebView, with a header image, a sticky title and
 * buttons for favourites, night mode, text size and sharing. onCreateView opens a private database
 * and makes sure its mark table exists, then calls data_get. data_get reads the record, sets the
 * image and favourite icon, and passes the HTML to content_set for rendering. Night mode and font
 * size are kept in SharedPreference; changing either resets the pager adapter held by
 * Main_Activity3 and re-renders this page. The content field keeps the raw HTML so the share and
 * refresh paths can reuse it without querying again.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Each instance displays the single record whose id arrives in the "title" argument.
 */
public class Fragment_detail13 extends Fragment {
    Button mark_but;
    WebView content_view;
    DataBaseHelper db;
    SharedPreference sharedPreference;
    TextView sticky;
    /**
     * ismark is reused: data_get first stores the favourite state in it as "1" or "0", then
     * overwrites it with the image_name column to choose the backdrop.
     */
    String str_title = "", ismark = "", content = "";
    ImageView backdrop;
    /**
     * A separate private database that holds only the favourites (mark) table, apart from the
     * content served by DataBaseHelper.
     */
    SQLiteDatabase myDB = null;
    private int lastposition;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_series_detail_new, container, false);
        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());
        // Opened each time the view is created and closed in onDestroyView, so the mark button's
        // queries depend on the view still existing.
        myDB = getActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // Must run before data_get, which queries the mark table right away.
        tablescreated();
        // mark_but, backdrop and content_view are bound before data_get because data_get writes to
        // all three.
        mark_but = (Button) view.findViewById(R.id.mark_but);
        backdrop = (ImageView) view.findViewById(R.id.backdrop);
        Bundle bundle = getArguments();
        content_view = (WebView) view.findViewById(R.id.web);
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume long presses so no text selection starts
                return true;
            }
        });
        String itemId = bundle.getString("title");
        // data_get fills str_title, so the sticky title can only be set after it returns.
        data_get(itemId);

        sticky = (TextView) view.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);


        final Button shareBut = (Button) view.findViewById(R.id.share_but);

        final Button fontBut = (Button) view.findViewById(R.id.font_but);
        final Button mode_but = (Button) view.findViewById(R.id.mode_but);

        // The icon shows the mode a tap switches to: a sun while night mode is on, a moon while it
        // is off.
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")){
            mode_but.setBackgroundResource(R.drawable.sun);
        }else {
            mode_but.setBackgroundResource(R.drawable.moon);
        }


        mode_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag and swaps the icon to match the new state.
                if (sharedPreference.getBoolean1(getActivity(), "mode_night")){
                    sharedPreference.putBoolean(getActivity(), "mode_night", false);
                    mode_but.setBackgroundResource(R.drawable.moon);
                }else {
                    sharedPreference.putBoolean(getActivity(), "mode_night", true);
                    mode_but.setBackgroundResource(R.drawable.sun);
                }
                // Setting the same adapter again makes the pager rebuild its pages so they pick up
                // the new mode; the saved index puts the user back on the same page.
                int cont = Main_Activity3.viewPager.getCurrentItem();
                Main_Activity3.viewPager.setAdapter(Main_Activity3.adapter);
                Main_Activity3.viewPager.setCurrentItem(cont);
                // Re-renders this fragment's own WebView from the cached HTML with the new
                // colours.
                content_set(content);

            }
        });

        fontBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A full-screen dialog over a translucent dark background that holds the font size
                // slider.
                final Dialog font_dialog = new Dialog(getActivity(), R.style.AppTheme);
                font_dialog.setContentView(R.layout.font_dia);
                font_dialog.setCancelable(true);
                font_dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                font_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));

                final TextView font_txt = (TextView) font_dialog.findViewById(R.id.font_txt);
                final AppCompatSeekBar font_seek = (AppCompatSeekBar) font_dialog.findViewById(R.id.font_seek);
                RelativeLayout relativeLayout = (RelativeLayout) font_dialog.findViewById(R.id.homeLayout);
                // Tapping the dim background closes the dialog; because it is cancelable, the back
                // key closes it too, and either way the dismiss listener saves the size.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        font_dialog.dismiss();
                    }
                });
                // Slider range is 0 to 15 and the label shows progress plus 5. For example, a
                // stored 3 shows 8 here and becomes 23px in content_set, which adds 20.
                font_seek.setMax(15);
                font_seek.setProgress(sharedPreference.getInt(getActivity(), "font_sizee"));


                font_txt.setText("" + (sharedPreference.getInt(getActivity(), "font_sizee") + 5));
                font_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar se, int progress, boolean fromUser) {
                        // Updates only the label; the value is stored when the dialog is
                        // dismissed.
                        font_txt.setText("" + (progress + 5));
                    }
                });
                font_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Saves the slider value, then rebuilds the pager and re-renders this
                        // page, as the night-mode toggle does.
                        sharedPreference.putInt(getActivity(), "font_sizee", font_seek.getProgress());
                        int cont = Main_Activity3.viewPager.getCurrentItem();
                        Main_Activity3.viewPager.setAdapter(Main_Activity3.adapter);
                        Main_Activity3.viewPager.setCurrentItem(cont);
                        content_set(content);
                    }
                });

                font_dialog.show();
            }
        });
        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String shareSub = "சமையல் குறிப்புகள்";


                String txt = "";

                // Turns the HTML into plain text: each table row start becomes a line break,
                // double quotes are removed, and the header-cell boundary becomes " - ". Quotes
                // must be stripped first, because the header pattern is written without them.
                // Html.fromHtml then drops the remaining tags before
                // CodetoTamilUtil.convertToTamil runs.
                txt = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(content.replaceAll("<tr>", "<br>").replaceAll("\"", "").replaceAll("</th><th style=color: #6600CC;>", " - ")).toString());

                // The converted recipe text comes first, followed by a fixed Tamil invitation to
                // download the app.
                final String shareBody = " " + txt + "\nஇது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்." + "\nhttps://app.example/share";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick any app that accepts ACTION_SEND text.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });


        return view;
    }

    /**
     * Slides the card back into view by animating translationY to 0 over 200 ms.
     */
    public void slideInFab(final CardView mFab) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        final float translation = mFab.getHeight() + p.bottomMargin;
        // Runs only when the card sits exactly at its hidden offset (height plus bottom margin),
        // so calls made mid-animation or while already shown do nothing.
        if (mFab.getTranslationY() != translation) {
            return;
        }
        mFab.setVisibility(View.VISIBLE);
        mFab.animate().setStartDelay(0).setDuration(200).setInterpolator(
                new FastOutLinearInInterpolator()).translationY(0).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).start();



    }

    /**
     * Slides the card down by its height plus bottom margin over 200 ms, then hides it.
     */
    public void slideOutFab(final CardView mFab) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        final float translationY = mFab.getHeight() + p.bottomMargin;
        // Runs only from the fully shown position (translationY 0); any other offset means it is
        // already hidden or still moving.
        if (mFab.getTranslationY() != 0) {
            return;
        }
        mFab.animate().setStartDelay(0).setDuration(200).setInterpolator(
                new FastOutLinearInInterpolator()).translationY(translationY).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hiding after the slide keeps the card invisible once it is off screen;
                        // slideInFab makes it visible again before animating.
                        mFab.setVisibility(View.INVISIBLE);
                    }
                }).start();


    }

    /**
     * Loads one main_table row by id and spreads it over the view. SubCat3 becomes the title, the
     * mark table decides the favourite icon, image_name picks the backdrop, and Explanation is
     * cached and rendered. With no matching row only the title is set, so nothing is rendered and
     * the mark button gets no listener.
     */
    public void data_get(String str_id) {
        // The id is quoted into the SQL as a string literal.
        Cursor cursor = db.getQry("select * from main_table where id = '" + str_id + "'");
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            str_title = cursor.getString(cursor.getColumnIndex("SubCat3"));
            final int rec_id = cursor.getInt(cursor.getColumnIndex("id"));
            // Any mark row with this record's id means the record is a favourite.
            Cursor markcheck = myDB.rawQuery(
                    "SELECT * FROM mark WHERE cat_id='" + rec_id + "'",
                    null);

            if (markcheck.getCount() != 0) {
                ismark = "1";
            } else {
                ismark = "0";
            }
            markcheck.close();
            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
            }
            // From here on ismark holds the image name, not the favourite flag.
            ismark = cursor.getString(cursor.getColumnIndex("image_name"));

            // An image_name of "0" means the record has no picture, so the placeholder is shown.
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                // Any other image_name is looked up as a drawable resource with that exact name in
                // this package.
                int inoid = getResources().getIdentifier(
                        cursor.getString(cursor
                                .getColumnIndex("image_name")),
                        "drawable", getActivity().getPackageName());
                backdrop.setImageResource(inoid);
            }
            // Cached for the share button and for the re-renders triggered by the mode and font
            // controls.
            content = cursor.getString(cursor.getColumnIndex("Explanation"));
            content_set(cursor.getString(cursor.getColumnIndex("Explanation")));
            // Each tap re-reads the mark table, so the toggle follows the stored rows rather than
            // ismark. The id is read once from the outer cursor before it is closed.
            mark_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor check = myDB.rawQuery(
                            "SELECT * FROM mark WHERE cat_id = '" + rec_id + "' ",
                            null);
                    check.moveToFirst();
                    final boolean notMarked = check.getCount() == 0;
                    check.close();
                    if (notMarked) {
                        myDB.execSQL("INSERT INTO mark (cat_id) values('"
                                + rec_id + "');");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
                    } else {
                        myDB.execSQL("Delete from mark where cat_id='"
                                + rec_id + "';");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
                    }
                }
            });

        } else {
            // Unknown id: the app name is used as the title.
            str_title = getResources().getString(R.string.app_name);
        }
        // Closed only after every column has been read, including the image lookup.
        cursor.close();
    }

    /**
     * Wraps the stored HTML in a full page and loads it. The font size and colour scheme are read
     * from preferences on every call, so calling it again applies changed settings.
     */
    public void content_set(String cont_val) {
        content_view.getSettings().setJavaScriptEnabled(true);
        String message = "";
        // Body and table text use the stored size plus 20 px (0 gives 20px, 15 gives 35px); the
        // bamini face is loaded from the app's assets and the container gets 1em padding.
        String head = "<style> body { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20)
                + "px; } table { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20)
                + "px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style><style type='text/css'> #container { padding: 1em; } </style>";
        // Night mode pairs a black WebView background with Utils.rmv_color; day mode pairs white
        // with Utils.rmv_color1.
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            message = Utils.rmv_color(getActivity(), cont_val);
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            message = Utils.rmv_color1(getActivity(), cont_val);
        }
        final String mimeType = "text/html";
        final String encoding = "utf-8";
        final String text = "<!DOCTYPE html> <html><head>" + head
                + "</head> <body><div id='container'><p>" + message
                + "</p></div> <br> <br></body></html>";

        // The page is loaded from a string, so the empty base URL leaves nothing relative to
        // resolve except the absolute asset URL above.
        content_view.loadDataWithBaseURL("", text, mimeType, encoding, null);
        // Each call installs a fresh client that replaces the previous one.
        content_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links open in an external app through a browsable VIEW intent; returning true
                // stops the WebView from navigating itself.
                Intent Int = new Intent();
                Int.setAction(Intent.ACTION_VIEW);
                Int.addCategory(Intent.CATEGORY_BROWSABLE);
                Int.setData(Uri.parse(url));
                startActivity(Int);
                return true;
            }

            // API 24 and later call this overload with a request object instead of a string, so
            // both must send links out in the same way.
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the database opened in onCreateView.
        if (myDB != null) {
            myDB.close();
        }
    }

    /**
     * Favourites table: one row per marked record, with cat_id holding the main_table id.
     */
    public void tablescreated() {
        myDB.execSQL("CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);");
    }
}
