/*
 * Lists the subcategories of the main category saved under the "MAIN_CAT" preference, each with
 * its item count, as one pinned section. onCreate reads that preference, fills the parallel arrays
 * mList and mcount through getSection, picks a header icon, and then calls initControls to build
 * the adapters. That order matters because the adapter takes its size from mList. Tapping a row
 * saves the subcategory and its count to preferences and opens View_Activity, and ads are reloaded
 * into ads_lay on every resume.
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
public class Cat_Activity extends AppCompatActivity {

    PinnedSectionListView listview;
    private ImageAdapter mAdapter;
    /**
     * Parallel arrays indexed by adapter position, holding names and counts, both written together
     * by getSection.
     */
    private String[] mList, mcount;
    /**
     * Single-entry arrays that describe the one header placed above the rows.
     */
    private String[]mHeaderNames = new String[1];
    private Integer[] mHeaderPositions = new Integer[1];
    private String[]mHeaderimg = new String[1];
    DataBaseHelper db;
    SharedPreference sharedPreference;
    LinearLayout ads_lay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        sharedPreference = new SharedPreference();
        db = new DataBaseHelper(this);
        listview = (PinnedSectionListView) findViewById(R.id.list);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        mList = getSection(sharedPreference.getString(getApplicationContext(), "MAIN_CAT"));

        mHeaderNames[0] = sharedPreference.getString(getApplicationContext(), "MAIN_CAT");
       // The header icon name is chosen by matching the saved category string exactly. If none
       // matches, mHeaderimg[0] stays null.
       if(sharedPreference.getString(getApplicationContext(), "MAIN_CAT").equals("irtk;")){
           mHeaderimg[0]="icon_images_6";
       }else if(sharedPreference.getString(getApplicationContext(), "MAIN_CAT").equals("mirtk;")){
           mHeaderimg[0]="icon_images_1";
       }else if(sharedPreference.getString(getApplicationContext(), "MAIN_CAT").equals("fhu tiffs;")){
           mHeaderimg[0]="icon_images_2";
       }else if(sharedPreference.getString(getApplicationContext(), "MAIN_CAT").equals(",dpg;G tiffs;")){
           mHeaderimg[0]="icon_images_5";
       }else if(sharedPreference.getString(getApplicationContext(), "MAIN_CAT").equals("ePHk czTfs;")){
           mHeaderimg[0]="icon_images_7";
       }

        // Position 0 puts the header before the first subcategory row.
        mHeaderPositions[0] = 0;

        initControls();

        fab.setVisibility(View.GONE);
        // Looked up here so that onResume, which runs after onCreate, has a container for the ad.
        ads_lay = (LinearLayout) findViewById(R.id.ads_lay);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.load_addFromMain(this, ads_lay);
    }

    private String[] getSection(String mcat) {
        // The inner query removes duplicate (id, SubCat1, SubCat3) rows for the category. The
        // outer query groups by SubCat1 and counts the non-null SubCat3 values. Single quotes are
        // doubled so the name stays one SQL literal, e.g. a'b becomes 'a''b'.
        Cursor c3 = db.getQry("select  x.id,x.SubCat1, count(x.SubCat3)  from (select distinct  q.id,q.SubCat1,q.SubCat3  from main_table q   where Category = '" + String.valueOf(mcat).replace("'", "''") + "') x group by x.SubCat1 order by id");

        // Both arrays are sized from the cursor, so an empty result gives zero-length arrays and
        // no rows.
        String[] strarr = new String[c3.getCount()];
        mcount = new String[c3.getCount()];
        if (c3.getCount() != 0) {
            for (int j = 0; j < c3.getCount(); j++) {
                c3.moveToPosition(j);
                strarr[j] = c3.getString(1);
                mcount[j] = c3.getString(2);
            }
        }
        c3.close();
        return strarr;
    }

    private void initControls() {
        Random mRandom = new Random();
        // Random value of 0, 1 or 2 passed to the section.
        int headerIndex = mRandom.nextInt(3);

        mAdapter = new ImageAdapter(this);
        // Clearing first keeps a repeat call from stacking duplicate headers.
        sections.clear();
        sections.add(new Section(mHeaderPositions[0],
            mHeaderNames[0],headerIndex,mHeaderimg[0]));



        // The sectioned adapter wraps ImageAdapter and adds the header row from list_item_header1,
        // using the given name, image and container ids.
        SimpleSectionedListAdapter3 simpleSectionedListAdapter =
            new SimpleSectionedListAdapter3(this,
                mAdapter, R.layout.list_item_header1,
                R.id.name, R.id.image,R.id.layy);

        simpleSectionedListAdapter.setSections(
            sections.toArray(new Section[0]));
        listview.setAdapter(simpleSectionedListAdapter);
    }

    /**
     * Caches a row's child views in a SparseArray stored as the row's tag, so findViewById runs
     * once per id for each row view and recycled rows reuse the results. The tag must hold nothing
     * else, or the cast fails.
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
         * The row count comes straight from mList, so mList must be set before the list asks for
         * it.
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


            CircleImageView icon = ViewHolder.get(view, R.id.image);
            ImageView mark = ViewHolder.get(view, R.id.mark_img);
            TextView text = ViewHolder.get(view, R.id.name);

            // Shows the name followed by its count, e.g. a count of 4 displays as "Soup  (4)".
            text.setText(mList[position]+"  ("+mcount[position]+")");
            Utils.settypeface(Cat_Activity.this, text);

            icon.setImageResource(Utils.image_set(Cat_Activity.this,mList[position]));

            mark.setVisibility(View.GONE);
            // A new listener is set on every bind, so a recycled row acts on its current position
            // rather than an old one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreference sharedPreference = new SharedPreference();
                    sharedPreference.putString(Cat_Activity.this, "sub_cat1", mList[position]);
                    sharedPreference.putString(Cat_Activity.this, "sub_cunt", mcount[position]);
                    Intent intent = new Intent(Cat_Activity.this, View_Activity.class);
                    startActivity(intent);
                }
            });

            return view;
        }

    }

    /**
     * Section list reused by initControls. It is declared late but created along with the
     * instance, before onCreate runs.
     */
    private ArrayList<Section> sections =
        new ArrayList<Section>();
}
