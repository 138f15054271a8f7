/*
 * Picker screen that shows face drawables in a grid and returns the chosen one's resource ID to
 * its caller. One adapter both supplies the grid cells and handles clicks. A click puts the ID
 * under the resID extra with RESULT_OK and finishes, which AnimalFaceActivity receives as request
 * code 1011.
 */
package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tracking.SessionTracker;

public class FaceGridActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_grid);

		GridView gv=(GridView) findViewById(R.id.gridViewStickers);
		StickerGridAdapter adapter = new StickerGridAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(adapter);
		
		new SessionTracker(this);
		SessionTracker.trackScreen(this);
	}

	public final class StickerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		private Context context;
		/**
		 * Twenty faces; their order is the grid order, and a clicked position maps back through
		 * this array.
		 */
		private int[] drawableIds = {R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
							R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7,
							R.drawable.face_8, R.drawable.face_9, R.drawable.face_10, R.drawable.face_11,
							R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15,
							R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19,
							R.drawable.face_20};
		/**
		 * Shared by every cell: square, a quarter of the screen width, for example 270x270 pixels
		 * on a screen 1080 pixels wide.
		 */
		AbsListView.LayoutParams itemLayoutParams;

		public StickerGridAdapter(Context context){
			this.context = context;
			int size = getWindowManager().getDefaultDisplay().getWidth();
			itemLayoutParams = new AbsListView.LayoutParams(size/4, size/4);
		}
		
		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled cells are reused as they are, so the background and layout params are set
			// on every call, not only for new views.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(this.context);
			}
			imageView.setBackgroundResource(drawableIds[position]);
			imageView.setLayoutParams(itemLayoutParams);
			return imageView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The ID is taken from the array by position; getItem and getItemId are not used.
			int resId = drawableIds[position];

			Intent resultIntent = new Intent();
			resultIntent.putExtra("resID", resId);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();			
		}
	}
}
