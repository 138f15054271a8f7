/*
 * Full-screen promotion with two exits: cancel only finishes, while download opens the store page
 * for a fixed package through AdHelper and then finishes.
 */
package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.utils.AdHelper;

public class FullAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_ad);

		findViewById(R.id.btnCancelAd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FullAdActivity.this.finish();
			}
		});

		findViewById(R.id.btnDownloadApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdHelper.openStoreLink(FullAdActivity.this, "com.example.cartoonsticker");
				FullAdActivity.this.finish();
			}
		});
	}
}
