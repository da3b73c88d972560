/*
 * The app's home screen. It wires buttons that open the saved-creations and photo-search screens
 * behind a storage-permission check, promo images and option tabs that open store or social links,
 * and a dialog that loads one of four frame sets into a two-column grid. Tapping a thumbnail
 * copies the chosen set and position into MainActivity's static fields, then starts it.
 * Interstitial state lives in public static fields: a one-minute timer sets canShowAd when it
 * ends, and each closed ad bumps adsShown, restarts the timer and loads the next ad. Permission
 * results resume the blocked action through pendingRequest and pendingAction.
 */
package galsavio.new_year_2015_fireworks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galsavio.new_year_2015_fireworks.permissions.PermissionHelper;
import galsavio.new_year_2015_fireworks.permissions.PermissionHelper.PermissionType;
import galsavio.new_year_2015_fireworks.exitpage.CloseActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

public class LauncherActivity extends Activity implements FrameAdapter.OnItemSelectedListener
{
	/**
	 * Reassigned on every onCreate, so it refers to the ad created by the most recent launcher
	 * instance.
	 */
	public static InterstitialAd interstitial;
	
	Button selectPhotoButton;
	
	/**
	 * Which promo image (1 to 4) was last dimmed on click, so onPause can clear that overlay. 0
	 * means none yet.
	 */
	protected int promoIndex;
	
	protected Dialog framesDialog;
	
	Uri promoUri;
	
	PlusOneButton plusOneButton;
	
	/**
	 * Within this class the timer is started only in onAdClosed. canShowAd therefore stays false
	 * until an ad has closed and a full minute has passed.
	 */
	public static CountDownTimer adTimer;
	
	/**
	 * Both are reset in onDestroy, so they only count within one launcher lifetime.
	 */
	public static int adsShown = 0;
	public static boolean canShowAd = false;
	
	/**
	 * 1 after a fresh create, 2 after a restore. onStart uses it to skip the slide-left transition
	 * only on the very first start.
	 */
	private int launchState = 0;
	
	/**
	 * Each array is one frame set. Their lengths (10, 6, 9, 9) bound the positions
	 * onThumbnailClick may receive for that set.
	 */
	private int[] type1Frames = new int[] {R.drawable.type_1_1, R.drawable.type_1_2, R.drawable.type_1_3, R.drawable.type_1_4, R.drawable.type_1_5, R.drawable.type_1_6, R.drawable.type_1_7, R.drawable.type_1_8, R.drawable.type_1_9, R.drawable.type_1_10};
	private int[] type2Frames = new int[] {R.drawable.type_2_1, R.drawable.type_2_2, R.drawable.type_2_3, R.drawable.type_2_4, R.drawable.type_2_5, R.drawable.type_2_6};
	private int[] type3Frames = new int[] {R.drawable.type_3_1, R.drawable.type_3_2, R.drawable.type_3_3, R.drawable.type_3_4, R.drawable.type_3_5, R.drawable.type_3_6, R.drawable.type_3_7, R.drawable.type_3_8, R.drawable.type_3_9};
	private int[] type4Frames = new int[] {R.drawable.type_4_1, R.drawable.type_4_2, R.drawable.type_4_3, R.drawable.type_4_4, R.drawable.type_4_5, R.drawable.type_4_6, R.drawable.type_4_7, R.drawable.type_4_8, R.drawable.type_4_9};

	private ImageView promo1Image, promo2Image, promo3Image, promo4Image;
	private RelativeLayout framesListLayout, settingsTab, facebookTab, rateUsTab, googleTab;
	
	private RecyclerView gridView;
	
	/**
	 * Which action a storage request is blocking: 1 opens creations, 2 opens search, 0 means none.
	 */
	private int pendingAction = 0;
	/**
	 * The storage buttons set this to 1 before requesting. The 3433 branch of
	 * onRequestPermissionsResult switches on it to pick the follow-up action or message.
	 */
	private int pendingRequest;
	/**
	 * Matched by position against the permissions returned for request 3434, so its order must
	 * follow the order they were requested in.
	 */
	private ArrayList<PermissionType> pendingPermissions;
	
	/**
	 * Static selection of which frame array onThumbnailClick indexes; it stays 0 until a type button
	 * is pressed.
	 */
	static int currentFrameType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		launchState = 1;
		if (savedInstanceState == null)
		{
			// The slide-in animation plays only for a fresh launch, not when the activity is
			// recreated from saved state.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		else
		{
			launchState = 2;
		}
		
		super.onCreate(savedInstanceState);
		// Runtime permission checks apply from API 23 (M). Below that, every storage check in this
		// class is skipped and actions open directly.
		PermissionHelper.runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		setContentView(R.layout.launch_activity);
		
		
		// Every 50 ms tick keeps canShowAd false. Only onFinish, after 60000 ms with no cancel,
		// makes it true.
		adTimer = new CountDownTimer(60000L, 50)
		{	
			@Override
			public void onTick(long millisUntilFinished)
			{
				canShowAd = false;
			}
			
			@Override
			public void onFinish()
			{
				canShowAd = true;
			}
		};
		
		// adRequest is a field so the retry and reload paths can rebuild it. Loading starts here,
		// before the listener is attached.
		adRequest = new AdRequest.Builder().addTestDevice("C7E0F9C1503F3C59B536FB30DB4172E8").build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.wall_id));
		interstitial.loadAd(adRequest);
	    
	    
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				// Retries the load only when online and after the ad interval, so failures do not loop.
				if (NetworkUtils.isNetworkAvailable(LauncherActivity.this))
				{
					// The retry runs 60 s later on adRetryHandler, whose pending callbacks
					// onDestroy removes. When offline, nothing is retried.
					adRetryHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							adRequest = new AdRequest.Builder().addTestDevice("C7E0F9C1503F3C59B536FB30DB4172E8").build();
							interstitial.loadAd(adRequest);
						}
					}, 60000L);
				}
			}
			
			// Counts the shown ad, restarts the timer and loads the next ad.
			@Override
			public void onAdClosed()
			{
				// When offline, a closed ad is not counted, the timer is not restarted and no new
				// ad is loaded.
				if (NetworkUtils.isNetworkAvailable(LauncherActivity.this))
				{
					adsShown++;
					adTimer.start();
					
					adRequest = new AdRequest.Builder().addTestDevice("C7E0F9C1503F3C59B536FB30DB4172E8").build();
					interstitial.loadAd(adRequest);	
				}
			}
		});
		
		pendingPermissions = new ArrayList<PermissionType>();

		if (PermissionHelper.runtimePermissions)
		{
			// Check storage permission.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// Storage is queued only when the system says a rationale should be shown, that is
				// after an earlier denial. On a first run nothing is requested here, and the
				// buttons below ask instead.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					pendingPermissions.add(PermissionType.READ);
				}
			}
			
			if (pendingPermissions.size() > 0)
			{
				// Only reached with at least one queued permission, so an empty list is never
				// passed.
				PermissionHelper.requestMissing(this, pendingPermissions);
			}
		}
		
		plusOneButton = findViewById(R.id.plus_one_button);

		selectPhotoButton = findViewById(R.id.select_photo);
		
		Button creationsButton = findViewById(R.id.creations);
		
		Button moreAppsButton = findViewById(R.id.more_apps);
		
		Button searchPhotosButton = findViewById(R.id.search);
		
		
		settingsTab =findViewById(R.id.options_settings_lay);
		facebookTab = findViewById(R.id.options_facebook_lay);
		googleTab = findViewById(R.id.options_google_lay);
		rateUsTab = findViewById(R.id.options_rate_us_lay);

		ImageButton optionsSettings = findViewById(R.id.options_settings);
		ImageButton optionsFacebook = findViewById(R.id.options_facebook);
		ImageButton optionsRateUs = findViewById(R.id.options_rate_us);
		
		promo1Image = findViewById(R.id.promo_1);
		promo2Image = findViewById(R.id.promo_2);
		promo3Image = findViewById(R.id.promo_3);
		promo4Image = findViewById(R.id.promo_4);
		
		
		// The settings tab starts highlighted white and the others use tab_bg. Every tab listener
		// and onResume repeats this pattern, with exactly one tab white.
		settingsTab.setBackgroundColor(Color.WHITE);
		facebookTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_bg));
		googleTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_bg));
		rateUsTab.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_bg));
		
		

		creationsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (PermissionHelper.runtimePermissions)
				{
					// Check storage permission.
					if (ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						// Both fields are set before the request, so the result callback knows to
						// call openCreations once storage is granted.
						pendingRequest = 1;
						pendingAction = 1;
						PermissionHelper.requestStorage(LauncherActivity.this, pendingRequest, PermissionHelper.STORAGE_REQUEST);
					}
					else
					{
						openCreations();
					}
				}
				else
				{
					openCreations();
				}
			}
		});

		moreAppsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The store search intent is built and started on a new thread, not on the click
				// thread.
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Uri uri = Uri.parse("market://search?q=pub:Example+Studio");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}
				});

				thread.start();
				System.gc();
			}
		});
		
		//Promo app click listeners
		promo1Image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoIndex = 1;
				// The translucent black overlay in SRC_ATOP mode darkens only the image's opaque
				// pixels, marking it as tapped. onPause clears it using promoIndex.
				promo1Image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				promo1Image.invalidate();
				
				promoUri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.background_changer_photos");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(promoUri);
				
				startActivity(intent);
				
			}
		});
		
		
		promo2Image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoIndex = 2;
				promo2Image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				promo2Image.invalidate();
				
				promoUri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.edit_photo");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(promoUri);
				
				startActivity(intent);
				
			}
		});
		
		
		promo3Image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoIndex = 3;
				promo3Image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				promo3Image.invalidate();
				
				promoUri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.lotus_3d");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(promoUri);
				
				startActivity(intent);
				
			}
		});
		
		
		promo4Image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoIndex = 4;
				promo4Image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				promo4Image.invalidate();
				
				promoUri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.photo_album_maker");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(promoUri);
				
				startActivity(intent);
				
			}
		});
		
		

		//Options Click Listeners
		   optionsSettings.setOnClickListener(new OnClickListener()
		   {
                
                @Override
                public void onClick(View v)
                {
                                settingsTab.setBackgroundColor(Color.WHITE);
                                facebookTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                                googleTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                                rateUsTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                }
       		});

		   
		   
		  optionsFacebook.setOnClickListener(new OnClickListener()
		    {

                @SuppressLint("InlinedApi")
				@Override
                public void onClick(View v)
                {
                		settingsTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                		facebookTab.setBackgroundColor(Color.WHITE);
                		googleTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                		rateUsTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                        // The intent depends on whether a particular app package is installed; see
                        // createFacebookIntent.
                        Intent facebookIntent = LauncherActivity.createFacebookIntent(getApplicationContext());
                        startActivity(facebookIntent);
                }
       		});
		   
		   
		  optionsRateUs.setOnClickListener(new OnClickListener()
		    {

                @Override
                public void onClick(View v)
                {
                		settingsTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                		facebookTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                		googleTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
                		rateUsTab.setBackgroundColor(Color.WHITE);
                		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.new_year_2015_fireworks");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						goToMarket.setData(uri);
						startActivity(goToMarket);
                }
       		});

		selectPhotoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// framesDialog is created further down in onCreate. It already exists before any
				// click can reach this listener.
				framesDialog.show();
			}
		});

		searchPhotosButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (PermissionHelper.runtimePermissions)
				{
					// Check storage permission.
					if (ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						pendingRequest = 1;
						// Same as the creations button, but pendingAction 2 makes a granted result
						// call openSearch.
						pendingAction = 2;
						PermissionHelper.requestStorage(LauncherActivity.this, pendingRequest, PermissionHelper.STORAGE_REQUEST);
					}
					else
					{
						openSearch();
					}
				}
				else
				{
					openSearch();
				}
			}
		});
		
		
		framesDialog = new Dialog(LauncherActivity.this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.framestypes, null);
		// The title bar must be removed before setContentView, and the transparent window
		// background lets the layout's own shape show.
		framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		framesDialog.setContentView(layout);
		framesDialog.getWindow().setGravity(Gravity.CENTER);
		framesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		framesDialog.setCancelable(true);
		framesDialog.setCanceledOnTouchOutside(true);
		
		
		Button type_1 = framesDialog.findViewById(R.id.type_1);
		Button type_2 = framesDialog.findViewById(R.id.type_2);
		Button type_3 = framesDialog.findViewById(R.id.type_3);
		Button type_4 = framesDialog.findViewById(R.id.type_4);
		
		
		type_1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every type button follows the same steps: a new adapter over its frame array,
				// the dialog closed, the grid shown, and currentFrameType set so onThumbnailClick
				// indexes the same array the grid displays.
				System.gc();
				FrameAdapter adapter = new FrameAdapter(LauncherActivity.this, type1Frames);
				gridView.setAdapter(adapter);
				framesDialog.dismiss();
				framesListLayout.setVisibility(RelativeLayout.VISIBLE);
				currentFrameType = 1;
			}
		});
		
		type_2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.gc();
				FrameAdapter adapter = new FrameAdapter(LauncherActivity.this, type2Frames);
				gridView.setAdapter(adapter);
				framesDialog.dismiss();
				framesListLayout.setVisibility(RelativeLayout.VISIBLE);
				currentFrameType = 2;
			}
		});
		
		type_3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.gc();
				FrameAdapter adapter = new FrameAdapter(LauncherActivity.this, type3Frames);
				gridView.setAdapter(adapter);
				framesDialog.dismiss();
				framesListLayout.setVisibility(RelativeLayout.VISIBLE);
				currentFrameType = 3;
			}
		});
		
		type_4.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.gc();
				FrameAdapter adapter = new FrameAdapter(LauncherActivity.this, type4Frames);
				gridView.setAdapter(adapter);
				framesDialog.dismiss();
				framesListLayout.setVisibility(RelativeLayout.VISIBLE);
				currentFrameType = 4;
			}
		});
		
		
		
		// These views are looked up after the listeners that use them are created. That works
		// because the listeners read the fields only when clicked, after onCreate has returned.
		framesListLayout = findViewById(R.id.frames_list);	

		gridView = findViewById(R.id.grid);
        gridView.setHasFixedSize(true);
        // Two columns. setHasFixedSize tells the RecyclerView that item changes will not alter its
        // own size.
        gridView.setLayoutManager(new GridLayoutManager(LauncherActivity.this, 2));
	}

	private void openSearch()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Started with the application context from a worker thread, like openCreations.
				Intent searchPhotosIntent = new Intent(getApplicationContext(), PhotoSettings.class);
				startActivity(searchPhotosIntent);
			}
		});

		thread.start();
	}

	private void openCreations()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent openCreationsIntent = new Intent(LauncherActivity.this, CreationDisplay.class);
				startActivity(openCreationsIntent);
				System.gc();
			}
		});

		thread.start();
	}

	@Override
	public void onBackPressed()
	{
		// The first back press only hides an open frame grid. Otherwise the default back handling
		// runs and CloseActivity is started.
		if (framesListLayout.getVisibility() == RelativeLayout.VISIBLE)
		{
			framesListLayout.setVisibility(RelativeLayout.INVISIBLE);
		}
		else
		{

			super.onBackPressed();
			
			startActivity(new Intent(getApplicationContext(), CloseActivity.class));
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		System.out.println("req " + requestCode + " " + permissions.length + " " + grantResults.length);
		// Request 3434 is matched to pendingPermissions. 3433 is the single storage request from
		// the buttons, read at index 0. Any other code goes to the superclass.
		if (requestCode == 3434)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				String permission = permissions[i];
				if (grantResults[i] == PackageManager.PERMISSION_DENIED)
				{
					// User denied permission.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
					{
						// A rationale should be shown for this permission.
						PermissionType type = pendingPermissions.get(i);
						// For example, if storage was queued as READ at index 0 and is denied with
						// a rationale due, the storage toast is shown. A denial with no rationale
						// gets no message in this branch.
						switch (type)
						{
							case READ:
								Toast.makeText(this, "Sorry.. images cannot be retrieved, " + "please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
							break;
							case CAMERA:
								Toast.makeText(this, "Sorry.. Camera is not Accessible, " + "please allow Camera permission in app settings, to capture images", Toast.LENGTH_LONG).show();
							break;
						}
					}
				}
			}
		}
		else if (requestCode == 3433)
		{
			// Pending request: 0 store, 1 retrieve, 2 camera.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Only pendingRequest 1 leads anywhere: it resumes the stored action. Values 0 and
				// 2 are accepted but do nothing.
				switch (pendingRequest)
				{
					case 0:
						break;

					case 1:

						if(pendingAction == 1)
						{
							openCreations();
						}
						else if(pendingAction == 2)
						{
							openSearch();
						}
						break;

					case 2:
						break;
				}
			}
			else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				// Permission was denied.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
				{
					// A rationale should be shown for this permission.
					String toastPermanent = null;
					// A denial with a rationale due is a plain refusal, so a toast explains what
					// is lost. Example: tapping Creations and refusing gives pendingRequest 1 and
					// the "cannot be retrieved" message.
					switch (pendingRequest)
					{
						case 0:
							toastPermanent = "Sorry.. images can not be Stored, " + "please allow Storage permission in app settings, to capture images";
							break;
						case 1:
							toastPermanent = "Sorry.. images cannot be retrieved, " + "please allow Storage permission in app settings, to see images";
							break;
						case 2:
							toastPermanent = "Sorry.. Camera is not Accessible, " + "please allow Camera permission in app settings, to capture images";
							break;
					}
					if (toastPermanent != null)
					{
						Toast.makeText(this, toastPermanent, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// A denial with no rationale means the system will not ask again, so
					// PermissionHelper shows its denied notice for the matching case.
					switch (pendingRequest)
					{
						case 0:
							PermissionHelper.showDenied(this, PermissionHelper.STORE_DENIED);
							break;
						case 1:
							PermissionHelper.showDenied(this, PermissionHelper.RETRIEVE_DENIED);
							break;
						case 2:
							PermissionHelper.showDenied(this, PermissionHelper.CAMERA_DENIED);
							break;
					}
				}
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Hiding the grid here means that returning to this screen shows the launcher, not the
		// frame list.
		framesListLayout.setVisibility(RelativeLayout.INVISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only the last tapped promo is cleared. promoIndex keeps its value, so a later pause
		// clears the same image again.
		switch(promoIndex)
		{
			case 1:
				promo1Image.getDrawable().clearColorFilter();
				promo1Image.invalidate();
			break;
			
			case 2:
				promo2Image.getDrawable().clearColorFilter();
				promo2Image.invalidate();
			break;
			
			case 3:
				promo3Image.getDrawable().clearColorFilter();
				promo3Image.invalidate();
			break;
			
			case 4:
				promo4Image.getDrawable().clearColorFilter();
				promo4Image.invalidate();
			break;
		}
		
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Trace: a fresh create sets 1, and the first onStart raises it to 2 without an override.
		// Every later start, or a start after a restore (already 2), plays the slide-left
		// transition.
		if(launchState > 1)
		{
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		else if(launchState == 1)
		{
			launchState++;
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, so a tab highlighted before leaving shows as
		// unselected again with settings white.
		plusOneButton.initialize("https://plus.google.com/100000000000000000000/plusones", 0);
		settingsTab.setBackgroundColor(Color.WHITE);
        facebookTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
        googleTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
        rateUsTab.setBackgroundColor(ContextCompat.getColor(LauncherActivity.this, R.color.tab_bg));
	}
	    
	public static Intent createFacebookIntent(Context context) {
	    Intent intent;
	    try {
	    	// getPackageInfo throws when the package is not installed. The catch then picks the
	    	// fb_not_installed URL, so the method always returns a VIEW intent.
	    	context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        String facebookUrl = context.getString(R.string.fb_installed);
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
	    } catch (Exception e) {
	        String facebookUrl =  context.getString(R.string.fb_not_installed);
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
	    }
	    return intent;
	}
	    
	    AdRequest adRequest;
	    
	    /**
	     * Created during construction on the main thread, so posted retries run on the main
	     * looper.
	     */
	    private final Handler adRetryHandler = new Handler();
	    
	    @Override
   		public void onDestroy()
   		{
   			// Stopping the timer and any queued retry, then resetting the static ad state, means a
   			// new launcher instance starts with canShowAd false and a count of 0.
   			adTimer.cancel();
   			adRetryHandler.removeCallbacksAndMessages(null);
   			
   			canShowAd = false;
   			adsShown = 0;
   			
   			super.onDestroy();
   		}

		@Override
		public void onThumbnailClick(int position)
		{
			// The position indexes the set chosen in the dialog. For example, type 2 with position
			// 3 sets frameResId to type_2_4, and frameIds to all six type 2 frames. If
			// currentFrameType is still 0, only frameIndex is set before MainActivity starts.
			MainActivity.frameIndex = position;
			
			switch(currentFrameType)
			{
				case 1:
					MainActivity.frameResId = type1Frames[position];
					MainActivity.frameIds = type1Frames;
				break;
				
				case 2:
					MainActivity.frameResId = type2Frames[position];
					MainActivity.frameIds = type2Frames;
				break;
				
				case 3:
					MainActivity.frameResId = type3Frames[position];
					MainActivity.frameIds = type3Frames;
				break;
				
				case 4:
					MainActivity.frameResId = type4Frames[position];
					MainActivity.frameIds = type4Frames;
				break;
			}
			
			
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
}
