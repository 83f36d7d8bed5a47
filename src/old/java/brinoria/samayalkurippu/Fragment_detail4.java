/*
 * Shows one recipe entry from the local database and lets the reader favourite, share and restyle
 * it. onCreateView opens a private "myDB" database, creates the mark table if needed, then calls
 * data_get to look up the main_table row and fill the title, backdrop image, favourite icon and
 * WebView. content_set wraps the stored HTML in a page whose font size comes from the "font_sizee"
 * preference and whose colours come from "mode_night". It is run again after either setting
 * changes, along with a reset of Main_Activity4's static viewPager adapter so the other pages
 * rebuild. Favourites are stored as cat_id rows in mark, and the database handle is closed in
 * onDestroyView.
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
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Fragment_detail4 extends Fragment {
    TextView sticky;
    SharedPreference sharedPreference;
    Button mark_but;
    ImageView backdrop;
    /**
     * ismark first holds "1" or "0" for the favourite state and is later overwritten with the
     * image name. content keeps the raw Explanation HTML so that sharing and re-rendering can
     * reuse it without another query.
     */
    String str_title = "", ismark = "", content = "";
    DataBaseHelper db;
    /**
     * A second database handle next to db: main_table is read through db, while the mark table
     * lives in this private "myDB" file.
     */
    SQLiteDatabase myDB = null;
    WebView content_view;
    private int lastposition;

    public Fragment_detail4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_series_detail_new, container, false);
        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());
        // Mode 0 opens the file as app-private and creates it if it is missing. tablescreated must
        // run next, because data_get queries mark right away.
        myDB = getActivity().openOrCreateDatabase("myDB", 0, null);
        tablescreated();

        mark_but = view.findViewById(R.id.mark_but);
        backdrop = view.findViewById(R.id.backdrop);

        // The value stored under the "title" key is used as the main_table id, not as display
        // text.
        Bundle bundle = getArguments();
        content_view = view.findViewById(R.id.web);
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never starts.
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Must run after mark_but, backdrop and content_view are found, because data_get sets
        // their icons and content. It must also run before sticky.setText, because it is what
        // fills str_title.
        data_get(bundle.getString("title"));

        sticky = view.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);

        Button share_but = view.findViewById(R.id.share_but);
        Button font_but = view.findViewById(R.id.font_but);
        final Button mode_but = view.findViewById(R.id.mode_but);

        // The icon shows the mode a tap would switch to: a sun while night mode is on, a moon
        // while it is off.
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            mode_but.setBackgroundResource(R.drawable.sun);
        } else {
            mode_but.setBackgroundResource(R.drawable.moon);
        }

        mode_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
                    sharedPreference.putBoolean(getActivity(), "mode_night", false);
                    mode_but.setBackgroundResource(R.drawable.moon);
                } else {
                    sharedPreference.putBoolean(getActivity(), "mode_night", true);
                    mode_but.setBackgroundResource(R.drawable.sun);
                }
                // Setting the same adapter again makes the pager rebuild its pages so they pick up
                // the new mode. The current position is read first and restored afterwards, so the
                // reader stays on this entry.
                int pos = Main_Activity4.viewPager.getCurrentItem();
                Main_Activity4.viewPager.setAdapter(Main_Activity4.adapter);
                Main_Activity4.viewPager.setCurrentItem(pos);
                // Re-renders this fragment's own WebView from the cached content, using the
                // preference just written.
                content_set(content);
            }
        });

        font_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog font_dialog = new Dialog(getActivity(), R.style.AppTheme);
                font_dialog.setContentView(R.layout.font_dia);
                font_dialog.setCancelable(true);
                font_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                font_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));

                final TextView font_txt = font_dialog.findViewById(R.id.font_txt);
                final AppCompatSeekBar font_seek = font_dialog.findViewById(R.id.font_seek);

                RelativeLayout homeLayout = font_dialog.findViewById(R.id.homeLayout);
                homeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        font_dialog.dismiss();
                    }
                });

                // Progress runs from 0 to 15 and the label shows progress + 5. For example,
                // progress 4 shows "9", and content_set then renders the text at 4 + 20 = 24px.
                font_seek.setMax(15);
                font_seek.setProgress(sharedPreference.getInt(getActivity(), "font_sizee"));
                font_txt.setText(sharedPreference.getInt(getActivity(), "font_sizee") + 5 + "");

                font_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        font_txt.setText((progress + 5) + "");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // The size is saved only on dismiss, so dragging just updates the label. Closing
                // by tapping homeLayout or by cancelling (the dialog is cancelable) both commit
                // the value and rebuild the pages.
                font_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int pos = Main_Activity4.viewPager.getCurrentItem();
                        sharedPreference.putInt(getActivity(), "font_sizee", font_seek.getProgress());
                        Main_Activity4.viewPager.setAdapter(Main_Activity4.adapter);
                        Main_Activity4.viewPager.setCurrentItem(pos);
                        content_set(content);
                    }
                });
                font_dialog.show();
            }
        });

        share_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns table rows into line breaks and strips double quotes. Only after that can
                // the header-cell boundary, whose pattern has no quotes, be matched and replaced
                // with " - ". Html.fromHtml then reduces the result to plain text before
                // CodetoTamilUtil.convertToTamil is applied.
                String share = CodetoTamilUtil.convertToTamil(0, Html.fromHtml(content.replaceAll("<tr>", "<br>").replaceAll("\"", "").replaceAll("</th><th style=color: #6600CC;>", " - ")).toString());
                Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
                share_intent.setType("text/*");
                share_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்");
                // The shared text is a leading space, the converted recipe and a fixed Tamil
                // footer line.
                share_intent.putExtra(android.content.Intent.EXTRA_TEXT, " " + share + "\n" + "இது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://goo.gl/euhGKZ");
                startActivity(Intent.createChooser(share_intent, "Share via"));
            }
        });
        return view;
    }

    /**
     * Runs only when translationY equals height + bottomMargin, the exact offset slideOutFab
     * leaves it at. For example, with a height of 56 and a margin of 16, it slides from 72 back to
     * 0 over 200 ms. Visibility is set first so the card can be seen moving.
     */
    public void slideInFab(final CardView mFab) {
        final android.view.ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        // only slide in when the FAB is fully moved off-screen
        if (mFab.getTranslationY() == mFab.getHeight() + layoutParams.bottomMargin) {
            // Setup the animator to animate the translationY value to 0
            mFab.setVisibility(View.VISIBLE);

            mFab.animate()
                    .setStartDelay(0) // Cancels any start delay
                    .setDuration(200)
                    .setInterpolator(new FastOutLinearInInterpolator())
                    .translationY(0) // Animate to original position
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        }
    }

    /**
     * Runs only from the resting position 0, so a call made while the card is already sliding or
     * hidden returns at once. The card moves down by its height plus bottom margin and becomes
     * INVISIBLE when the animation ends.
     */
    public void slideOutFab(final CardView mFab) {
        final android.view.ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
        if (mFab.getTranslationY() != 0)
            return;

        mFab.animate()
                .setStartDelay(0)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator()).translationY(mFab.getHeight() + layoutParams.bottomMargin)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFab.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /**
     * Reads the first main_table row whose id matches. If there is no row, only the title falls
     * back to the app name: content stays empty, the image and icon keep their layout defaults,
     * and the favourite button gets no listener.
     */
    public void data_get(String id) {
        Cursor res = db.getQry("select * from main_table where id = '" + id + "'");
        if (res.getCount() != 0) {
            res.moveToFirst();
            final int rowId = res.getInt(res.getColumnIndex("id"));
            str_title = res.getString(res.getColumnIndex("SubCat3"));
            // Any mark row carrying this id counts as a favourite, whatever the number of such
            // rows.
            Cursor cur = myDB.rawQuery("SELECT * FROM mark WHERE cat_id='" + res.getInt(res.getColumnIndex("id")) + "'", null);
            if (cur.getCount() != 0) {
                ismark = "1";
            } else {
                ismark = "0";
            }
            cur.close();
            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
            }

            // An image_name of "0" means the entry has no picture. Any other value is looked up by
            // name among the app's drawables.
            ismark = res.getString(res.getColumnIndex("image_name"));
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                int drawableResourceId = this.getResources().getIdentifier(res.getString(res.getColumnIndex("image_name")), "drawable", getActivity().getPackageName());
                backdrop.setImageResource(drawableResourceId);
            }
            content = res.getString(res.getColumnIndex("Explanation"));

            content_set(res.getString(res.getColumnIndex("Explanation")));

            // The listener captures rowId, so every tap works on the entry loaded here.
            mark_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the table again on every tap rather than trusting the state found at
                    // load time, so the toggle follows what is actually stored. It uses the id
                    // read from the first row of res.
                    Cursor cursor = myDB.rawQuery("SELECT * FROM mark WHERE cat_id = '" + rowId + "' ", null);
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    cursor.close();
                    // With no row, one is inserted and the heart is filled. Otherwise every row
                    // for this id is deleted and the heart is shown as an outline.
                    if (count == 0) {
                        myDB.execSQL("INSERT INTO mark (cat_id) values('" + rowId + "');");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
                    } else {
                        myDB.execSQL("Delete from mark where cat_id='" + rowId + "';");
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
                    }
                }
            });
        } else {
            str_title = getResources().getString(R.string.app_name);
        }
        res.close();
    }

    /**
     * The handle opened in onCreateView is closed here, so a recreated view opens a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myDB != null) {
            myDB.close();
        }
    }

    /**
     * Builds a page from the given HTML fragment: body and table text use the stored size plus 20
     * px, and the bamini face is loaded from baamini.ttf in the app assets. Night mode sets a
     * black background and passes the text through Utils.rmv_color; day mode sets white and uses
     * Utils.rmv_color1.
     */
    public void content_set(String test) {
        content_view.getSettings().setJavaScriptEnabled(true);
        String str_content = "<style> body { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20) + "px; } table { font-size:" + (sharedPreference.getInt(getActivity(), "font_sizee") + 20) + "px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style><style type='text/css'> #container { padding: 1em; } </style>";
        final String mimeType = "text/html";
        String encoding = "utf-8";
        String htmHeader = "", text = "";
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            text = Utils.rmv_color(getActivity(), test);
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            text = Utils.rmv_color1(getActivity(), test);
        }

        htmHeader = "<!DOCTYPE html> <html><head>" + str_content + "</head> <body><div id='container'><p>" + text + "</p></div> <br> <br></body></html>";
        // The base URL is an empty string and there is no history URL.
        content_view.loadDataWithBaseURL("", htmHeader, mimeType, encoding, null);
        // A tapped link is sent to an external ACTION_VIEW activity, and returning true stops the
        // WebView from navigating itself. The String overload serves older platforms, and the
        // WebResourceRequest one serves API 24 and up. A new client replaces the old one on each
        // call.
        content_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * IF NOT EXISTS lets this run on every onCreateView without error. cat_id holds a main_table
     * id and has no uniqueness constraint, which is why the toggle's delete removes every matching
     * row.
     */
    public void tablescreated() {
        String bookmark = "CREATE TABLE IF NOT EXISTS mark (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer);";
        myDB.execSQL(bookmark);
    }
}
