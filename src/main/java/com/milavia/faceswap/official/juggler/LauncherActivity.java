/*
 * Entry screen that starts the ad SDK, records the screen with SessionTracker and then waits for
 * the user. The start button moves on to DeciderActivity. Each promo view calls adClicks, which
 * maps the clicked view's id to one of the package-name fields and passes that name to
 * AdHelper.openStoreLink. Back lets StartAppAd handle the press before the activity itself closes.
 */
package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tracking.SessionTracker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.utils.AdHelper;

public class LauncherActivity extends Activity {
    /**
     * Package names handed to AdHelper.openStoreLink by adClicks; each one pairs with exactly one
     * promo view id in that switch.
     */
    private final String photoArtPackage = "com.mindray.photo.effect.art";
	private final String stitchPicsPackage = "com.photo.collage.stitch.pics";
	private final String fruitQuestPackage = "com.crazygames.fruitsquest";
	private final String paintBookPackage = "com.mindray.paint.effect.pintar.effecto";
	private final String pixMixPackage = "com.appstree.photoshapesmix";
	private final String pixAlbumPackage = "com.appstree.PixAlbum";
	private final String mirrorCollagePackage = "com.appstree.MirrorFotoCollage";
	private final String threeDFramesPackage = "com.appstree.photoframes3d";
	private final String faceMorphPackage = "com.lovelyapps.FunnyAnimalFaceMasks";
	private final String tattooManiaPackage = "com.appstree.cooldude.tattomania";
	private final String selfieBoothPackage = "com.mindarray.fineselfiebooth";
	private final int photoArtId = 1;
	private final int stitchPicsId = 2;
	private final int fruitQuestId = 3;
	private final int paintBookId = 4;
	private final int pixMixId = 5;
	private final int pixAlbumId = 6;
	private final int mirrorCollageId = 7;
	private final int threeDFramesId = 8;
	private final int faceMorphId = 9;
	private final int tattooManiaId = 10;
	private final int selfieBoothId = 11;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated and before tracking starts, using the app id kept in
		// string resources.
		StartAppSDK.init(this, getString(R.string.STARTAPP_ID), true);
		setContentView(R.layout.activity_launcher);
		// A tracker is built for this context first, and the screen is then recorded through the
		// static trackScreen call.
		new SessionTracker(this);
		SessionTracker.trackScreen(this);

		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// finish() removes this launcher from the back stack, so Back in DeciderActivity
				// does not return here.
				startActivity(new Intent(LauncherActivity.this,DeciderActivity.class));
				finish();
			}
		});
	}

	/**
	 * Public and taking a single View, which is the form Android needs for a method named in a
	 * layout onClick attribute; ids not listed in the switch do nothing.
	 */
	public void adClicks(View view) {
		switch (view.getId()) {
		case R.id.adPhotoArt:
			AdHelper.openStoreLink(LauncherActivity.this, photoArtPackage);
			break;
		case R.id.adStitchPics:
			AdHelper.openStoreLink(LauncherActivity.this, stitchPicsPackage);
			break;
		case R.id.adFruitQuest:
			AdHelper.openStoreLink(LauncherActivity.this, fruitQuestPackage);
			break;
		case R.id.adKidsPaintBook:
			AdHelper.openStoreLink(LauncherActivity.this, paintBookPackage);
			break;
		case R.id.adPixMix:
			AdHelper.openStoreLink(LauncherActivity.this, pixMixPackage);
			break;
		case R.id.adPixAlbum:
			AdHelper.openStoreLink(LauncherActivity.this, pixAlbumPackage);
			break;
		case R.id.adMirrorCollage:
			AdHelper.openStoreLink(LauncherActivity.this, mirrorCollagePackage);
			break;
		case R.id.adThreeDFrames:
			AdHelper.openStoreLink(LauncherActivity.this, threeDFramesPackage);
			break;
		case R.id.adFaceMorph:
			AdHelper.openStoreLink(LauncherActivity.this, faceMorphPackage);
			break;
		case R.id.adTattooMania:
			AdHelper.openStoreLink(LauncherActivity.this, tattooManiaPackage);
			break;
		case R.id.adSelfieBooth:
			AdHelper.openStoreLink(LauncherActivity.this, selfieBoothPackage);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The ad SDK sees the press first; super then finishes the activity as usual.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
}
