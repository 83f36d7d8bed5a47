/*
 * Shows the recipes saved in the local SQLite table notify_mark as a list, newest uid first, and
 * lets the user open, unmark or delete them. onCreate opens the database and binds
 * CustomListAdapter to the static movieList. onResume refills that shared list through set_ada, so
 * the list is read again each time the screen returns to the front. Row taps open ST_Activity.
 * Unliking a row deletes it in place. A long press goes through the confirmation dialog in
 * delet_fun, which deletes and then calls set_ada again. otfun shows a URL in a dialog WebView.
 */
package brinoria.samayalkurippu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import items.Item_noti;

import java.util.ArrayList;
import java.util.List;

import like.LikeButton;
import like.OnLikeListener;

public class Noti_Mark extends AppCompatActivity {


	SharedPreference sharedPreference;
	LinearLayout ads_lay;
	ListView listView;
	RelativeLayout txtNoNotification;
	private CustomListAdapter adapter;
	/**
	 * Static, so every instance of this activity shares one list, and the adapter holds this same
	 * reference: set_ada's clear and add calls change the adapter's data directly before
	 * notifyDataSetChanged.
	 */
	public static List<Item_noti> movieList = new ArrayList<>();
	SQLiteDatabase myDB;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_mark );
		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		// The handle stays open for the activity's lifetime and is shared by set_ada, the row
		// listeners and delet_fun. onDestroy closes it.
		myDB = openOrCreateDatabase("myDB", 0, null);
		sharedPreference = new SharedPreference();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("சேமிக்கப்பட்டவை");
			toolbar.setTitle("சேமிக்கப்பட்டவை");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		ads_lay = (LinearLayout) findViewById(R.id.ads_lay );
        txtNoNotification = (RelativeLayout) findViewById(R.id.txtNoNotification);

		listView = (ListView) findViewById(R.id.listView1);

		// The adapter gets the list object itself rather than a copy, which is what lets set_ada
		// refresh rows by editing movieList.
		adapter = new CustomListAdapter( this , movieList );
		listView.setAdapter(adapter);

	}
	@Override
	public void onResume() {
		super.onResume();
			// Both the ad and the list are reloaded on every resume, so deletions or saves made on
			// other screens show when the user comes back.
			MainActivity.load_addFromMain(Noti_Mark.this , ads_lay );
			set_ada();

	}
	@Override
	protected void onDestroy() {
		if (myDB != null && myDB.isOpen())
			myDB.close();
		super.onDestroy();
	}
	public void set_ada()
	{
		// Rows come back newest-first by uid; each row's columns are copied into an Item_noti
		// below.
		Cursor rst1 = myDB.rawQuery("select b.* from notify_mark b order by b.uid desc",null);


		// With no saved rows, the list is hidden and the txtNoNotification placeholder is shown
		// instead.
		if(rst1.getCount() != 0){
			movieList.clear();
			listView.setVisibility(View.VISIBLE);
			txtNoNotification.setVisibility(View.GONE);
			for (int i = 0; i < rst1.getCount(); i++) {
				rst1.moveToPosition(i);
				Item_noti bean = new Item_noti();

				bean.setId(rst1.getInt(rst1.getColumnIndex("id")));
				bean.setTitle(rst1.getString(rst1.getColumnIndex("title")));
				bean.setmessage(rst1.getString(rst1.getColumnIndex("message")));
				bean.setmsgType(rst1.getString(rst1.getColumnIndex("type")));
				bean.setisclose(rst1.getInt(rst1.getColumnIndex("isclose")));
				bean.setbm(rst1.getString(rst1.getColumnIndex("bm")));
				bean.seturll(rst1.getString(rst1.getColumnIndex("url")));
				bean.setntype(rst1.getString(rst1.getColumnIndex("ntype")));

				// The id is concatenated into the SQL, e.g. id 7 gives "select * from notify_mark
				// where id =7 ". Because rst1 reads this same table, a matching row exists for
				// each id read, and ismark is set from that lookup.
				Cursor rst2 = myDB.rawQuery("select * from notify_mark where id =" + rst1.getInt(rst1.getColumnIndex("id")) + " ", null);
				if (rst2.getCount()==0)
					bean.setismark(0);
				else
					bean.setismark(1);

				// Each inner cursor is closed inside the loop so one cursor is not left open per
				// row.
				rst2.close();
				movieList.add(bean);
			}

			adapter.notifyDataSetChanged();
		}else
		{
			listView.setVisibility(View.GONE);
			txtNoNotification.setVisibility(View.VISIBLE);
		}
		rst1.close();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);

	}
	/**
	 * Inner class so its listeners can reach myDB, listView, txtNoNotification and the activity's
	 * dialogs directly.
	 */
	public class CustomListAdapter extends BaseAdapter
	{
		private Activity activity;
		private LayoutInflater inflater;
		private List<Item_noti> movieItems;

		public CustomListAdapter(Activity activity, List<Item_noti> movieItems)
		{
			this.activity = activity;
			this.movieItems = movieItems;
		}
		@Override
		public int getCount()
		{
			return movieItems.size();
		}

		@Override
		public Object getItem(int location) {
			return movieItems.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView1, ViewGroup parent) {

			// The inflater is fetched once on first bind and reused for later rows.
			if (inflater == null) {
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// Recycled row views are reused; every field and listener below is set again so the
			// row reflects the item at the current position.
			if (convertView1 == null) {
				convertView1 = inflater.inflate(R.layout.notify_item1, null);
			}
			TextView tvName =(TextView) convertView1.findViewById(R.id.textView1);
			final ImageView ii = (ImageView) convertView1.findViewById(R.id.cunt);
			final LikeButton likeButton = (LikeButton) convertView1.findViewById(R.id.markk);
			final Item_noti rowItem = movieItems.get(position);
			tvName.setText("" +  rowItem.getbm());

			// The like state mirrors ismark, so a rebound row shows the saved state of its own
			// item, not that of the view's previous item.
			if (rowItem.getismark()==0)
				likeButton.setLiked(false);
			else
				likeButton.setLiked(true);

			likeButton.setOnLikeListener(new OnLikeListener()
			{
				@Override
				public void liked(LikeButton likeButton)
				{
					// The item is looked up again when the event fires, using the position
					// captured when the row was bound.
					final Item_noti rowItem = movieItems.get(position);
					Cursor rst2 = myDB.rawQuery("select * from notify_mark where id =" + rowItem.getId() + " ", null);
					if (rst2.getCount()==0) {
						// values are bound as text so quotes in the content cannot break the statement
						myDB.execSQL("INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) values (?,?,?,?,?,?,?,?,?,?);",
								new Object[]{"" + rowItem.getId(), "" + rowItem.getTitle(), "" + rowItem.getmessage(), "" + rowItem.getdate(), "" + rowItem.gettimee(), "" + rowItem.getisclose(), "" + rowItem.getmsgType(), "" + rowItem.getbm(), "" + rowItem.getntype(), "" + rowItem.geturll()});
					}
					rst2.close();
					Utils.toast_center(Noti_Mark.this , "தகவல் சேமிக்கப்பட்டது");
				}

				@Override
				public void unLiked(LikeButton likeButton) {
					final Item_noti rowItem = movieItems.get(position);
					// Deletes by id, then removes the item from the adapter's list at this
					// position, so the row disappears without a new query.
					myDB.execSQL("delete from notify_mark where id = '"+ rowItem .getId() +"'");
					movieItems.remove(position);
					adapter.notifyDataSetChanged();

					Utils.toast_center(Noti_Mark.this , "தகவல் நீக்கப்பட்டது");

					// Once the last item is removed, the view switches to the empty placeholder,
					// matching what set_ada shows for an empty table.
					if (movieItems.isEmpty())
					{
						listView.setVisibility(View.GONE);
						txtNoNotification.setVisibility(View.VISIBLE);
					}
				}
			});
			// A new random colour is picked on every bind, so a badge's colour can change when the
			// row is redrawn.
			int color = mColorGenerator.getRandomColor();
			// The badge shows the 1-based position, e.g. position 0 shows "1", drawn as a rounded
			// rectangle with corner radius 15.
			TextDrawable textDrawable = TextDrawable.builder().buildRoundRect("" + (position+1), color, 15);
			ii.setImageDrawable(textDrawable);

			convertView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Item_noti rowItem = movieItems.get(position);
					// Marks the matching row in noti_cal as opened. The in-memory item and
					// notify_mark are not changed here, so this row's background stays as set from
					// its isclose value.
					myDB.execSQL("update noti_cal set isclose='"+1+"' where id='"+ rowItem.getId() +"'");
					adapter.notifyDataSetChanged();
					// ST_Activity receives the message, the title and the id as "idd", with
					// Noti_add set to 0.
					Intent ab = (new Intent(Noti_Mark.this, ST_Activity.class));
					ab.putExtra("message", rowItem.getmessage() );
					ab.putExtra("title", rowItem.getTitle() );
					ab.putExtra("idd", rowItem.getId() );
					ab.putExtra("Noti_add", 0 );
					startActivity(ab);
				}
			});
			convertView1.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View p1)
				{
					final Item_noti rowItem = movieItems.get(position);
					delet_fun("" + rowItem.getId() , 0 );
					// Returning true consumes the long press, so the normal click
					// handler does not run when the finger lifts.
					return true;
				}
			});

			// An isclose of 1 gives a white background; any other value gives the teal tint.
			if (rowItem.getisclose()==1)
			{
				convertView1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			else
			{
				convertView1.setBackgroundColor(Color.parseColor("#B2DFDB"));
			}

			return convertView1;
		}
	}
	public void otfun( String title, String url )
	{
		// The dialog uses a translucent, title-less theme and shows a title, an ad slot and a
		// WebView.
		final Dialog ot = new Dialog(Noti_Mark.this, android.R.style.Theme_Translucent_NoTitleBar);
		ot.setContentView( R.layout.otdia );

		TextView textView1 = (TextView)ot.findViewById(R.id.title );
		textView1.setText( title );

		MainActivity.load_addFromMain(Noti_Mark.this , (LinearLayout) ot.findViewById( R.id.addview ) );

		WebView wv = (WebView)ot.findViewById(R.id.webView2);
		wv.getSettings().setJavaScriptEnabled(true);
		// JavaScript is enabled before loading, so pages that need scripts can render.
		wv.loadUrl( url );

		// Consuming the long press stops the WebView's own long-press handling.
		wv.setOnLongClickListener ( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A progress dialog is shown at each page start. onPageFinished dismisses it
				// through the shared Utils.mProgress reference and ignores any exception from that
				// call.
				Utils.mProgress(Noti_Mark.this, "ஏற்றுகிறது. காத்திருக்கவும் ", true).show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					Utils.mProgress.dismiss();
				} catch (Exception e) {
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {

			}
		});

		ot.show();
	}
	/**
	 * A type of 0 asks about and deletes the single row with this id. Any other type asks about
	 * and deletes every row in notify_mark.
	 */
	public void delet_fun(final String id, final int type) {

		final Dialog no_datefun = new Dialog(Noti_Mark.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		no_datefun.setContentView(R.layout.nodate_dia);
		// Stretches the dialog window to fill the screen, matching its fullscreen translucent
		// theme.
		no_datefun.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		Button btnSet = (Button) no_datefun.findViewById(R.id.btnSet);
		Button btnok = (Button) no_datefun.findViewById(R.id.btnok);
		TextView txt_cat = (TextView) no_datefun.findViewById(R.id.head_txt);
		TextView txt = (TextView) no_datefun.findViewById(R.id.editText1);

		btnSet.setText("ஆம்");
		btnok.setText("இல்லை");
		// The heading is hidden, so the dialog shows only the question and the yes and no buttons.
		txt_cat.setVisibility( View.GONE );

		if (type==0) {
			txt.setText("இந்த பதிவை நீக்க வேண்டுமா?");

		}else{

			txt.setText("அனைத்து அறிவிப்புகளையும் நீக்க வேண்டுமா?");
		}

		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type==0) {
					myDB.execSQL("delete from notify_mark where id = '" + id + "'");

				}else {
					myDB.execSQL("delete from notify_mark ");
				}
				// Reloads from the database after deleting, so the list and the empty placeholder
				// follow the table's new contents.
				set_ada();
				no_datefun.dismiss();
			}
		});

		// "No" only closes the dialog and leaves the data unchanged.
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				no_datefun.dismiss();
			}
		});

		no_datefun.show();
	}

	}
