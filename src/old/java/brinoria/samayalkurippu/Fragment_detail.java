/*
 * Shows one recipe's detail screen. onCreateView opens a private "myDB" database and ensures its
 * mark table exists, then data_get loads the main_table row whose id came in as the "title"
 * argument. From that row it fills the title, image, favourite button and explanation, and
 * content_set wraps the explanation in an HTML page for the WebView. The app bar's scroll fraction
 * decides whether the sticky title shows. The share button turns the stored HTML into plain text
 * for a chooser, and onDestroyView closes the kept cursor and the database.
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
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class Fragment_detail extends Fragment {

    CollapsingToolbarLayout collapsing;
    Button mark_but;
    WebView content_view;
    AppBarLayout appBarLayout;
    TextView sticky;
    DataBaseHelper db;
    SharedPreference sharedPreference;
    String str_title = "";
    /**
     * Scroll fractions of the app bar's total range: 0.3 is the threshold for handleAlphaOnTitle
     * and 0.9 for handleToolbarTitleVisibility.
     */
    private final static float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private final static int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Each flag records what its handler last set, so visibility is only touched when a threshold
     * is crossed, not on every offset event.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private final static float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    SQLiteDatabase myDB = null;
    Cursor mainCursor = null;
    String content = "";
    CircleImageView backdrop;
    /**
     * Holds "1" or "0" for the favourite state, then is reused in data_get for the row's
     * image_name.
     */
    String ismark = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgment_detail, container, false);
        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(getActivity());
        getActivity();
        // myDB must be open and the mark table created before data_get, which queries mark through
        // it.
        myDB = getActivity().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        tablescreated();
        appBarLayout = view.findViewById(R.id.appbar);
        mark_but = view.findViewById(R.id.mark_but);
        backdrop = view.findViewById(R.id.backdrop);

        Bundle bundle = getArguments();
        content_view = view.findViewById(R.id.web);
        // The "title" argument is matched against main_table's id column. This must run after
        // mark_but, backdrop and content_view are bound and before sticky.setText, because
        // data_get fills str_title.
        data_get(bundle.getString("title"));

        sticky = view.findViewById(R.id.sticky);
        sticky.setText(str_title);
        Utils.settypeface(getActivity(), sticky);

        // Consume long presses so the content cannot be selected
        content_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        sticky.setVisibility(View.INVISIBLE);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                // Offset is negative while collapsing, so it is made positive: offset -150 with
                // range 300 gives 0.5. A range of 0 with offset 0 yields NaN, which fails both
                // threshold checks and takes the hiding branches.
                float percentage = (float) Math.abs(offset) / (float) maxScroll;

                // Both handlers write the same view, and each changes it only when its own flag
                // flips. The result depends on which threshold was crossed last: scrolling to 0.5
                // passes 0.3 and makes the title visible, while the 0.9 handler stays untouched.
                handleAlphaOnTitle(percentage);
                handleToolbarTitleVisibility(percentage);
            }
        });

        Button shareBut = view.findViewById(R.id.share_but);
        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Table rows become line breaks and quotes are stripped first. A header separator
                // such as </th><th style="color: #6600CC;"> then reads exactly as the pattern on
                // the next line and becomes " - ".
                String test = content.replaceAll("<tr>", "<br>").replaceAll("\"", "");
                test = test.replaceAll("</th><th style=color: #6600CC;>", " - ");
                // fromHtml drops the remaining tags, leaving plain text for the share body.
                Spanned span = Html.fromHtml(test);

                String str = CodetoTamilUtil.convertToTamil(0, span.toString());

                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/*");
                share.putExtra("android.intent.extra.SUBJECT", "சமையல் குறிப்புகள்");
                share.putExtra("android.intent.extra.TEXT", " " + str + "\nஇது போன்ற மேலும் சமையல் குறிப்புகளை அறிய எங்களது சமையல் குறிப்புகள் Android Application - யை டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்." + "\nhttps://share.example/app");
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling after close keeps a second call from closing the cursor or database again.
        if (mainCursor != null) {
            mainCursor.close();
            mainCursor = null;
        }
        if (myDB != null) {
            myDB.close();
            myDB = null;
        }
    }

    private void handleToolbarTitleVisibility(float percentage) {
        // At 0.95 the title is shown once; dropping back to 0.5 hides it once.
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                mIsTheTitleVisible = true;
                sticky.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIsTheTitleVisible) {
                mIsTheTitleVisible = false;
                sticky.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = false;
                sticky.setVisibility(View.VISIBLE);
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = true;
                sticky.setVisibility(View.INVISIBLE);
            }
        }
    }


    public static void startAlphaAnimation(View v, long duration, int visibility) {
        // VISIBLE fades 0 to 1, any other value fades 1 to 0. setFillAfter keeps the final alpha
        // after the animation ends.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    public void data_get(String s) {
        // With no matching row, only str_title is set (to the app name), and the button, image and
        // WebView are left as inflated.
        final Cursor c = db.getQry("select * from main_table where id = '" + s + "'");
        // The cursor is kept open in a field because the favourite click listener below reads its
        // id on every click; onDestroyView closes it.
        mainCursor = c;
        if (c.getCount() != 0) {
            c.moveToFirst();
            str_title = c.getString(c.getColumnIndex("SubCat3"));
            String qry = "SELECT * FROM mark WHERE cat_id='" + c.getInt(c.getColumnIndex("id")) + "'";
            Cursor m_cur = myDB.rawQuery(qry, null);

            // Any mark row for this id means it is already a favourite, which selects the filled
            // icon instead of the outline.
            if (m_cur.getCount() != 0) {
                ismark = "1";
            } else {
                ismark = "0";
            }
            m_cur.close();

            if (ismark.equals("0")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
            } else if (ismark.equals("1")) {
                mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
            }

            ismark = c.getString(c.getColumnIndex("image_name"));

            // An image_name of "0" means the recipe has no picture. Otherwise the name is resolved
            // as a drawable resource in the app package.
            if (ismark.equals("0")) {
                backdrop.setImageResource(R.drawable.empty_photo);
            } else {
                int imageResource = getResources().getIdentifier(c.getString(c.getColumnIndex("image_name")), "drawable", getActivity().getPackageName());
                backdrop.setImageResource(imageResource);
            }

            content_set(c.getString(c.getColumnIndex("Explanation")));
            // Kept in the field so the share button can rebuild text from the raw explanation.
            content = c.getString(c.getColumnIndex("Explanation"));

            mark_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is re-read on each click, so the button toggles against the
                    // current table state: no row inserts one and shows the filled icon, an
                    // existing row deletes every row for that id.
                    String qry = "SELECT * FROM mark WHERE cat_id = '" + c.getInt(c.getColumnIndex("id")) + "' ";
                    Cursor m_cur = myDB.rawQuery(qry, null);
                    m_cur.moveToFirst();
                    int count = m_cur.getCount();
                    m_cur.close();
                    if (count == 0) {
                        String sql = "INSERT INTO mark (cat_id) values('" + c.getInt(c.getColumnIndex("id")) + "');";
                        myDB.execSQL(sql);
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றில் சேர்க்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_black);
                    } else {
                        String sql = "Delete from mark where cat_id='" + c.getInt(c.getColumnIndex("id")) + "';";
                        myDB.execSQL(sql);
                        Utils.toast_center(getActivity(), "இந்த குறிப்பு விருப்பமானவற்றிலிருந்து நீக்கப்பட்டது");
                        mark_but.setBackgroundResource(R.drawable.ic_favorite_outline);
                    }
                }
            });
        } else {
            str_title = getResources().getString(R.string.app_name);
        }
    }

    public void content_set(final String content) {
        // night mode picks a black background with rmv_color, otherwise white with rmv_color1.
        // Either result is placed inside a page that declares a font face loaded from the app's
        // assets.
        content_view.getSettings().setJavaScriptEnabled(true);
        String cont;
        if (sharedPreference.getBoolean1(getActivity(), "mode_night")) {
            content_view.setBackgroundColor(Color.BLACK);
            cont = Utils.rmv_color(getActivity(), content);
        } else {
            content_view.setBackgroundColor(Color.WHITE);
            cont = Utils.rmv_color1(getActivity(), content);
        }
        String html;
        html = "<!DOCTYPE html> <html><head>"
                + "<style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') }"
                + " </style></head> <body><div id='container'><p>" + cont + "</p></div> <br> <br></body></html>";

        // An empty base URL is passed, and the asset font is referenced by its absolute file URL.
        content_view.loadDataWithBaseURL("", html, "text/html", "utf-8", null);

        content_view.setWebViewClient(new WebViewClient() {
            // Both overrides hand any tapped link to an external ACTION_VIEW browsable intent and
            // return true, so the WebView itself never navigates away. The String variant serves
            // older API levels and the request variant API N and later.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);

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

    public void tablescreated() {
        // IF NOT EXISTS makes the call harmless on every view creation. Each row records one
        // favourited main_table id in cat_id.
        String s = "CREATE TABLE IF NOT EXISTS mark " + "(id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cat_id integer" + ");";
        myDB.execSQL(s);
    }
}
