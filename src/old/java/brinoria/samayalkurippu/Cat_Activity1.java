/*
 * Lists the main_table rows flagged is_medicine = '1' as one pinned section under a fixed header.
 * getSection fills mList with names, mid with ids and mList_img with image names, all indexed by
 * adapter position. It runs before initControls wraps ImageAdapter in the sectioned adapter.
 * Tapping a row saves its name and position to preferences and opens Main_Activity1, and ads
 * reload into ads_lay on each resume.
 */
package brinoria.samayalkurippu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velvarix.SimpleSectionedListAdapter3;
import velvarix.SimpleSectionedListAdapter3.Section;
import velvarix.ui.PinnedSectionListView;

import de.hdodenhof.circleimageview.CircleImageView;

import fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("ALL")
public class Cat_Activity1 extends AppCompatActivity {
    PinnedSectionListView listview;
    private ImageAdapter mAdapter;
    /**
     * These arrays are static, so they outlive this activity and are replaced whenever any
     * instance runs onCreate.
     */
    public static String[] mList, mid;
    private String[] mList_img;
    private String[] mHeaderNames = new String[1];
    private Integer[] mHeaderPositions = new Integer[1];
    private ArrayList<Section> sections =  new ArrayList<Section>();
    private String[] mHeaderimg = new String[1];
    SharedPreference sharedPreference;
    DataBaseHelper db;
    LinearLayout ads_lay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);


        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(this);
        listview = (PinnedSectionListView) findViewById(R.id.list);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Must run before initControls, because the adapter's count and rows read the arrays that
        // getSection fills.
        mList = getSection();
        mHeaderNames[0] ="kUj;Jt Fwpg;Gfs;" ;
        mHeaderPositions[0] = 0;
        mHeaderimg[0] = "icon_images_3";

        initControls();

        fab.setVisibility(View.GONE);

        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
    }
    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.load_addFromMain(this, ads_lay);
    }
    private String[] getSection() {

        // DISTINCT applies to the whole (id, SubCat2, image_name) row, so a name can repeat when
        // its ids differ. There is no ORDER BY, so rows come in whatever order SQLite returns
        // them.
        Cursor c3 = db.getQry("select DISTINCT id,SubCat2,image_name from main_table where is_medicine ='1'");
        // All three arrays take the cursor's size, so no matches leaves them zero-length.
        String[] strarr = new String[c3.getCount()];
        mList_img = new String[c3.getCount()];
        mid = new String[c3.getCount()];
        if (c3.getCount() != 0) {

            for (int j = 0; j < c3.getCount(); j++) {
                c3.moveToPosition(j);
                mid[j]= c3.getString(0);
                strarr[j] = c3.getString(1);
                mList_img[j]=c3.getString(2);

            }

        }

        c3.close();
        return strarr;
    }

    private void initControls() {
        Random mRandom = new Random();
        // Random value of 0, 1 or 2 passed along with the header.
        int headerIndex = mRandom.nextInt(3);

        mAdapter = new ImageAdapter(this);
        // Cleared first so the single header is not added twice.
        sections.clear();
        sections.add(new Section(mHeaderPositions[0],
            mHeaderNames[0], headerIndex, mHeaderimg[0]));

        SimpleSectionedListAdapter3 simpleSectionedListAdapter =
            new SimpleSectionedListAdapter3(this,
                mAdapter, R.layout.list_item_header1,
                R.id.name, R.id.image, R.id.layy);

        simpleSectionedListAdapter.setSections(
            sections.toArray(new Section[0]));
        listview.setAdapter(simpleSectionedListAdapter);
    }

    /**
     * Caches child views per row in a SparseArray stored as the row's tag. The tag must not be
     * used for anything else.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The count comes from the static mList, which holds whatever the last getSection stored.
         */
        public int getCount() {
            return mList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {

            final View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item1,
                    parent, false);
            } else {
                view = convertView;
            }

            // Looked up through the per-row cache, so recycled rows skip findViewById.
            CircleImageView icon = ViewHolder.get(view, R.id.image);
            ImageView mark = ViewHolder.get(view, R.id.mark_img);
            TextView text = ViewHolder.get(view, R.id.name);

            text.setText(mList[position]);
            Utils.settypeface(Cat_Activity1.this, text);

            // An image name of "0" means no picture and shows empty_photo. Any other value is
            // looked up as a drawable by name, and getIdentifier returns 0 for an unknown name.
            if(mList_img[position].equals("0")){
                icon.setImageResource(R.drawable.empty_photo);
            }else {
                icon.setImageResource(getResources().getIdentifier(mList_img[position], "drawable", getPackageName()));
            }
            mark.setVisibility(View.GONE);
            // The listener is replaced on every bind so it captures this row's position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreference sharedPreference = new SharedPreference();
                    // CAT_IDD holds the row's name and IDD its position in this list, not the
                    // database id kept in mid.
                    sharedPreference.putString(getApplicationContext(), "CAT_IDD", mList[position]);
                    sharedPreference.putInt(getApplicationContext(), "IDD", position);
                    Intent intent = new Intent(Cat_Activity1.this, Main_Activity1.class);
                   startActivity(intent);
                }
            });
            return view;
        }

       
    }


}
