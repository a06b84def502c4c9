/*
 * Runs the app's start screen. It loads a settings object from preferences or builds defaults,
 * lets the user pick one of three modes, and binds two services once the draw-over-other-apps
 * permission is held. The start button first checks that permission, then a four-hour
 * rewarded-video gate, and then calls checkStart. In filter mode checkStart binds the services at
 * once; in the other modes it shows an image selection layout, where a gallery picture is scaled
 * to the screen and cached as a PNG before the services are bound. The top service replies through
 * a Messenger handled by IncomingHandler, and the shared mBound flag keeps the click handlers,
 * connections and handler from binding twice.
 */
package com.pridalix.andlekim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;
import com.pridalix.andlekim.utils.PermissionUtils;
import com.pridalix.andlekim.utils.RecommandAppStart;
import com.pridalix.andlekim.utils.ScreenManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity{

	// Main Instance
	private static MainActivity instance = null;
	/**
	 * onCreate stores the running activity in instance, so other classes can reach it through
	 * getInstance.
	 */
	public static MainActivity getInstance(){if (instance == null)instance = new MainActivity();return instance;}

	// Select Image Related
	public static final int RESULT_LOAD_IMAGE = 0;
	AlertDialog dialog;
	ImageView img;
	ImageView defultImg;
	RelativeLayout selectImgLayout;
	LinearLayout progressCircle;
	LinearLayout mainBtnLayout;
	// Screen Related
	int screenWidth;
	int screenHeight;
	// Ad Related
	AdRequest adRequest;
	/**
	 * Created in initAdView; its listener calls checkStart when the video rewards the user or
	 * fails to load.
	 */
	private RewardedVideoAd mRewardedVideoAd;
	// Service Related
	boolean mBound = false;

	// Mode Select Button;
	ImageView normalChk,touchChk,filterChk;
	LinearLayout normalLay,touchLay,filterLay;
	TextView normalText,touchText,filterText;
	
	// Start Service Button
	Button mainStartBtn, mainSettingBtn;
	
	// Select Image Button
	Button readyStartBtn,readyGetPicBtn,readyResetBtn;
	
	// Bitmap for Image
	public Bitmap bitmap = null;

	// Operator Activity for Top Service
	ServiceActivityTop	TopService;
	// Operator Activity for Bottom Service (My Service)
	public ServiceActivity BottomService;
	/**
	 * Messenger to the top service, set in TopConnection and cleared when that service
	 * disconnects.
	 */
	Messenger topService = null;
	/**
	 * Passed as replyTo when registering, so messages from the top service reach IncomingHandler
	 * on the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	// Flag for Select Image Layout Shown
	boolean selectImageLayoutShown = false;
	// AndleKimObj
	AndleKimObj andleKimObj = null;
	// Main Activity
	MainActivity activity;


	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The translucent flags let
		// content draw under the status and navigation bars, which is why showAd lifts the banner
		// above a soft navigation bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // getColor(int, Theme) exists only from API 23, so Lollipop and KitKat devices use the
        // one-argument form; below Lollipop the status bar colour is not set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			getWindow().setStatusBarColor(getResources().getColor(R.color.andlekim_theme,null));
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(getResources().getColor(R.color.andlekim_theme));
		}
		setContentView(R.layout.activity_main2);
		activity = this;
		instance = this;
		// checkData must run before initView, because initView ends in setData, which reads the
		// mode from andleKimObj.
		checkData();
		initView();
	}
    // Check Data
	public void checkData(){
		// A non-empty stored string is parsed as JSON into AndleKimObj; an empty one makes
		// initPreferences build defaults and hand them to AndlekimManager.
		if(!TextUtils.isEmpty(getPreferences())){
			andleKimObj = new Gson().fromJson(getPreferences(), AndleKimObj.class);
		}else{
			initPreferences();
		}
	}
	// Init View
	public void initView(){
		Point pt = new Point();
		// On API 17 and later the real size includes the system bar area, so the cached gallery
		// picture is scaled to the whole display rather than to the area above the navigation bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){getWindowManager().getDefaultDisplay().getRealSize(pt);}else{getWindowManager().getDefaultDisplay().getSize(pt);}
		screenWidth=pt.x; screenHeight=pt.y;
		normalChk = (ImageView)findViewById(R.id.main_normal_chk);
		touchChk = (ImageView)findViewById(R.id.main_touch_chk);
		filterChk = (ImageView)findViewById(R.id.main_filter_chk);
		normalLay = (LinearLayout)findViewById(R.id.main_normal_lay);
		touchLay = (LinearLayout)findViewById(R.id.main_touch_lay);
		filterLay = (LinearLayout)findViewById(R.id.main_filter_lay);
		normalText = (TextView)findViewById(R.id.main_normal_text);
		touchText = (TextView)findViewById(R.id.main_touch_text);
		filterText = (TextView)findViewById(R.id.main_filter_text);
		normalLay.setOnClickListener(mainModeSelectListener);
		touchLay.setOnClickListener(mainModeSelectListener);
		filterLay.setOnClickListener(mainModeSelectListener);
		
		selectImgLayout = (RelativeLayout)findViewById(R.id.selectimglayout);
		mainBtnLayout = (LinearLayout)findViewById(R.id.mainBtnLayout);
		mainBtnLayout.setVisibility(View.INVISIBLE);
		mainStartBtn = (Button)findViewById(R.id.main_start_btn);
		mainSettingBtn = (Button)findViewById(R.id.main_setting_btn);
		readyStartBtn = (Button)findViewById(R.id.doservicebtn);
		readyGetPicBtn = (Button)findViewById(R.id.gallerybtn);
		readyResetBtn = (Button)findViewById(R.id.resetimgbtn);
		img = (ImageView)findViewById(R.id.image);
		defultImg = (ImageView)findViewById(R.id.defultimage);
		progressCircle = (LinearLayout)findViewById(R.id.progresscircle);
		// Get Ad
		showAd();
		initAdView();
		// Set Visibility
		progressCircle.setVisibility(View.GONE);
		mainBtnLayout.setVisibility(View.VISIBLE);
		// Load Saved Image
		new LoadSavedImageTask().execute();
		defultImg.setBackgroundColor(Color.BLACK);
		mainStartBtn.setOnClickListener(mainOnclickListener);
		mainSettingBtn.setOnClickListener(mainOnclickListener);
		readyStartBtn.setOnClickListener(mainOnclickListener);
		readyGetPicBtn.setOnClickListener(mainOnclickListener);
		readyResetBtn.setOnClickListener(mainOnclickListener);
		// Exit Dialog Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle(getResources().getString(R.string.text_exit_check))
				.setMessage(getResources().getString(R.string.text_exit_question))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						finish();
					}
                }).setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.cancel();
					}
                });
		dialog = builder.create();
		// SetData
		setData();
		// Get Image Button setup func
		setGalleryBtnToggle();
	}
	// Set Main Data To View
	public void setData(){
		// Only "normal", "touch" and "filter" change the views, and any other mode string leaves
		// them as they were. Filter mode labels the button "start" because checkStart binds the
		// services directly in that mode, while the other two modes show the image selection
		// layout first ("next").
		String currentMode = andleKimObj.getCurrentMode();
		switch(currentMode){
		case "normal":
			normalChk.setImageResource(R.drawable.main_check_on);
			touchChk.setImageResource(R.drawable.main_check_off);
			filterChk.setImageResource(R.drawable.main_check_off);
			mainStartBtn.setText(getResources().getString(R.string.text_next));
		break;
		case "touch":
			normalChk.setImageResource(R.drawable.main_check_off);
			touchChk.setImageResource(R.drawable.main_check_on);
			filterChk.setImageResource(R.drawable.main_check_off);
			mainStartBtn.setText(getResources().getString(R.string.text_next));
		break;
		case "filter":
			normalChk.setImageResource(R.drawable.main_check_off);
			touchChk.setImageResource(R.drawable.main_check_off);
			filterChk.setImageResource(R.drawable.main_check_on);
			mainStartBtn.setText(getResources().getString(R.string.text_start));
		break;
		}
	}

	// Do Service Func.
	void doService(){
		// Binds the bottom service first and then the top one; BIND_AUTO_CREATE creates each
		// service if it is not running. mBound is set right away rather than waiting for the
		// connections.
		Intent bintent = new Intent(activity, ServiceActivity.class);
		bindService(bintent, BottomConnection, Context.BIND_AUTO_CREATE);
		Intent topintent = new Intent(activity, ServiceActivityTop.class);
		bindService(topintent, TopConnection, Context.BIND_AUTO_CREATE);
		mBound = true;
	}
	// Undo Service Func.
	public void undoService(){
		// Unbinds only while mBound is set, so a MSG_QUIT followed later by onDestroy does not
		// unbind a connection twice, which unbindService would reject with an exception.
		if(mBound){
			unbindService(TopConnection);
			unbindService(BottomConnection);
			mBound = false;
		}
	}


	 /*
     *    Connections
     */
	//Top Service Connection
	private ServiceConnection TopConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
				  // Registers with the top service by sending MSG_REGISTER_CLIENT with replyTo set,
				  // so the service has a Messenger for replies to IncomingHandler.
				  topService = new Messenger(service);
				  try{
					  // Register this activity as client of the top service
					  Message msg = Message.obtain(null, ServiceActivityTop.MSG_REGISTER_CLIENT);
					  msg.replyTo = mMessenger;
					  topService.send(msg);
				  }catch (RemoteException e) {
				  }
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0){topService = null;mBound = false;}
	};
	// Bottom Service Connection
	private ServiceConnection BottomConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service){
			// The cast to ServiceActivity.ServiceBinder gives a direct reference to the service
			// object, so setViewPosition is called on it as soon as it connects.
			ServiceActivity.ServiceBinder binder = (ServiceActivity.ServiceBinder)service;
			BottomService = binder.getService();
			BottomService.setViewPosition();
			mBound = true;
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0){mBound = false;}
	};


	//Mode Select Onclick Listener
	public View.OnClickListener mainModeSelectListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap stores the new mode through AndlekimManager at once, then setData refreshes
			// the check marks and the start button text.
			switch(v.getId()){
			  case R.id.main_normal_lay:
				  andleKimObj.setCurrentMode("normal");
				  AndlekimManager.setADKObj(getApplicationContext(), andleKimObj);
				  setData();
				break;
			  case R.id.main_touch_lay:
				  andleKimObj.setCurrentMode("touch");
				  AndlekimManager.setADKObj(getApplicationContext(), andleKimObj);
				  setData();
				break;
			  case R.id.main_filter_lay:
				  andleKimObj.setCurrentMode("filter");
				  AndlekimManager.setADKObj(getApplicationContext(), andleKimObj);
				  setData();
				break;
			}
		}
	};
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public View.OnClickListener mainOnclickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action that starts something is ignored while mBound is set; the settings and
			// reset buttons are not guarded.
			switch(v.getId()){
			  case R.id.gallerybtn:
				  // The picker opens here only when checkPermission returns true;
				  // onRequestPermissionsResult opens it after a grant for
				  // PermissionUtils.AndelkimPermissionResultCode.
				  if(!mBound){
					  if(checkPermission()){
						  Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						  startActivityForResult(i, RESULT_LOAD_IMAGE);
					  }
				  }
			        break;
			  case R.id.doservicebtn:
				  // Used from the image selection layout in normal and touch modes: the layout is
				  // hidden first, then both services are bound.
				  if(!mBound){
					  removeSelectImageLayout();
					  doService();
				  }
			        break;
			  case R.id.main_start_btn:
				  // The order of checks is overlay permission, then the ad time window, then
				  // checkStart. Without the permission the system settings page opens instead, and
				  // outside the window the rewarded-video popup appears.
				  if(!mBound){
					  if(hasOverlayWindowPermission(activity)){
						  if(checkAdTime()){
							  checkStart();
						  }else{
							  showAdsPopup();
						  }
					   }else{
						   startOverlayWindowPermission();
					   }
				  }else{
					  Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_already_start), Toast.LENGTH_LONG).show();
				  }
			        break;
			  case R.id.main_setting_btn:
					Intent i = new Intent(getApplicationContext(), SettingActivity.class);
					startActivity(i);
					break;
			  case R.id.resetimgbtn:
				  // Deletes the cached picture, clears the shown bitmap and swaps the reset button
				  // back to the pick button.
				  String destPath = getApplicationContext().getExternalCacheDir().toString();
					File filedir = new File(destPath, Constants.ANDLEKIM_FILE_NAME);
					if(filedir.exists()){
						filedir.delete();
					}
					bitmap = null;
					img.setImageBitmap(bitmap);
					setGalleryBtnToggle();
					break;
			}
		}
	};
	
	 /*
     * Handler
     */
	class IncomingHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			// MSG_QUIT from the top service unbinds both services; any other unknown code goes to
			// the base Handler.
			switch(msg.what){
				case ServiceActivityTop.MSG_QUIT:
					undoService();
					break;
				// arg1 is divided by 20 as a float before reaching setTv, so 10 becomes 0.5f and
				// 30 becomes 1.5f.
				case ServiceActivityTop.MSG_SET_INT_VALUE:
					// Relies on the bottom service being connected before the top service sends
					// MSG_SET_INT_VALUE.
					BottomService.setTv(msg.arg1/20f);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}
	
	/*
	 * Get Bottom Service
	 */
	public ServiceActivity getService(){
		return BottomService;
	}
	
	/*
	 *  Gallery Func
	 */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Handles only a successful picker result that carries data; cancelled picks and other
	    // request codes are ignored.
	    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
	        try {
	        			Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// Resolves the picked content Uri to a file path through the DATA column
						// of the first cursor row.
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
						// Save Scaled Image
						String destPath = getApplicationContext().getExternalCacheDir().toString();
						// The same cache file is read at startup by LoadSavedImageTask, checked by
						// setGalleryBtnToggle and deleted by the reset button.
						File filedir= new File(destPath, Constants.ANDLEKIM_FILE_NAME);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						// A sample size of 2 halves both dimensions while decoding, so a 4000x3000
						// photo decodes as 2000x1500 and uses a quarter of the memory before
						// scaling.
						options.inSampleSize = 2;
						bitmap = BitmapFactory.decodeFile(picturePath,options);
						// Scales to the exact screen size without keeping the aspect ratio, and
						// filtering is off, so the result always has the display's pixel size.
						Bitmap srcBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight , false);
						// Opened only once the picture has decoded and scaled, so a failure leaves no
						// empty file behind.
						OutputStream fOut = new FileOutputStream(filedir);
						// PNG is lossless, so the quality value 100 has no effect on the output.
						srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						img.setImageBitmap(srcBitmap);
						fOut.flush();
						fOut.close();
						setGalleryBtnToggle();
	           }catch (Exception e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_fail_load_image), Toast.LENGTH_LONG).show();
			   }catch(OutOfMemoryError e){
				   Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_fail_load_image_large), Toast.LENGTH_LONG).show();
			   }
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returning;
	    // The back key never reaches super.onKeyDown. It either hides the selection layout or
	    // shows the exit dialog, and all other keys get the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if(!selectImageLayoutShown){
	    		dialog.show();
	    		returning = false;
	    	}else{
	    		removeSelectImageLayout();
	    		returning = false;
	    	}
	    }else{
	    	returning = super.onKeyDown(keyCode, event);
	    }
	    return returning;
	}
	private void removePreferences(){
		// All preference helpers use the private file "pref".
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(Constants.PREF_KEY_MY_INFO);
		editor.commit();
	}
	private String getPreferences(){
		return getSharedPreferences("pref", MODE_PRIVATE).getString(Constants.PREF_KEY_MY_INFO, "");
	}
	private void savePreferences(String result){
		SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Constants.PREF_KEY_MY_INFO, result);
		editor.commit();
	}
	/**
	 * The last reward time is stored in milliseconds as a string; "0" means no reward counts.
	 */
	private void saveAdTime(String result){
		SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Constants.PREF_KEY_LAST_ADVIEW_TIME, result);
		editor.commit();
	}
	private String getAdTime(){
		return  getSharedPreferences("pref", MODE_PRIVATE).getString(Constants.PREF_KEY_LAST_ADVIEW_TIME, "0");
	}
	/**
	 * Returns true only when a reward was recorded under four hours ago (14,400,000 ms). For
	 * example, a reward three hours ago gives a gap of 10,800,000, which is less than the limit,
	 * so the start skips the ad; "0" always gives false.
	 */
	private boolean checkAdTime(){
		String saveTime = getAdTime();
		boolean result = false;
		if(!saveTime.equals("0")){
			long now = System.currentTimeMillis();
			long saveTimeLong = Long.parseLong(saveTime);
			long inTime = (long) 1000*60*60*4;
			long gapTime = now - saveTimeLong;
			if(gapTime < inTime){result = true;}
		}
		return result;
	}
	/**
	 * Defaults used when nothing is stored: normal mode, middle control size, right gravity in
	 * both orientations, touch alpha from 20 to 90, filter colour 0 and filter alpha 50.
	 */
	private void initPreferences(){
		AndleKimObj obj = new AndleKimObj();
		obj.setCurrentMode("normal");
		obj.setControlSize("middle");
		obj.setTouchLandGravity("right");
		obj.setTouchPortGravity("right");
		obj.setTouchMinAlpha(20);
		obj.setTouchMaxAlpha(90);
		obj.setFilterColor(0);
		obj.setFilterAlpha(50);
		andleKimObj = obj;
		AndlekimManager.setADKObj(getApplicationContext(), obj);
	}
	@Override
	protected void onResume() {
		// Reloads the object through AndlekimManager, the same store the mode listener writes to,
		// but only once onCreate has set andleKimObj.
		if(andleKimObj!=null){
			andleKimObj = AndlekimManager.getADKObj(getApplicationContext());
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Unbinds both services so the bindings do not outlive the activity.
		undoService();
		super.onDestroy();
	}
	// AdMob
	public void displayAd(){
		
	}
	public boolean checkPermission(){
		return PermissionUtils.checkStoragePermission(MainActivity.this);
	}
	@TargetApi(Build.VERSION_CODES.M) @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Once the permission is granted, the gallery picker opens straight away.
		if(requestCode == PermissionUtils.AndelkimPermissionResultCode){
			// Only the first requested permission and its result are examined.
			String permission = permissions[0];
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}else{
				// After a denial where Android no longer offers a rationale, the user is sent
				// toward the app settings dialog; when a rationale is still offered, nothing more
				// happens.
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
				if(!showRationale){
					goSettingWindow(permission);
					return;
				}
			}
		}
	}
	/**
	 * Opens this package's application details screen in a new task that stays out of history and
	 * recents.
	 */
	public void goSettingWindow(final String permission){
		AlertDialog.Builder alertBuilder =  new AlertDialog.Builder(MainActivity.this);
		alertBuilder.setCancelable(true);
		alertBuilder.setMessage(getResources().getString(R.string.text_permission_notice));
		alertBuilder.setPositiveButton(getResources().getString(R.string.text_go_setting), new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		    	i.addCategory(Intent.CATEGORY_DEFAULT);
		    	i.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    	i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		    	startActivity(i);    
			}
		});
		alertBuilder.setNegativeButton(getResources().getString(R.string.text_close), new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
	    });
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
	/**
	 * Offers three choices: watch a rewarded video, open the other app via RecommandAppStart, or
	 * close.
	 */
	public void showAdsPopup(){
		AlertDialog.Builder alertBuilder =  new AlertDialog.Builder(MainActivity.this);
		alertBuilder.setCancelable(true);
		alertBuilder.setMessage(getResources().getString(R.string.text_ad_request));
		alertBuilder.setPositiveButton(getResources().getString(R.string.text_start_video), new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress circle stays up until a listener callback in initAdView hides it.
				progressCircle.setVisibility(View.VISIBLE);
				showAdVideo();
				dialog.dismiss();
			}
		});
		
		alertBuilder.setNeutralButton(getResources().getString(R.string.text_go_andlekimpro), new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecommandAppStart.startApp(getApplicationContext(), "com.pridalix.andlekimpro");
				dialog.dismiss();
			}
	    });
		alertBuilder.setNegativeButton(getResources().getString(R.string.text_close), new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Storing "0" keeps checkAdTime false, so the next start press shows this popup
				// again.
				saveAdTime("0");
				dialog.dismiss();
			}
	    });
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
	/**
	 * In filter mode the services are bound directly; otherwise the image selection layout is
	 * shown and its start button binds them.
	 */
	public void checkStart(){
		if(andleKimObj.getCurrentMode().equals("filter")){
			if(!mBound){
				doService();
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_already_start), Toast.LENGTH_LONG).show();
			}
		}else{
			addSelectImageLayout();
		}
	}
	/**
	 * selectImageLayoutShown tracks whether the image selection layout is shown, and onKeyDown
	 * uses it.
	 */
	public void addSelectImageLayout(){	selectImgLayout.setVisibility(View.VISIBLE);selectImageLayoutShown = true;}
	public void removeSelectImageLayout(){selectImgLayout.setVisibility(View.INVISIBLE);selectImageLayoutShown = false;}
	/**
	 * Below Android M the overlay permission is granted at install, so this returns true on those
	 * devices.
	 */
	public boolean hasOverlayWindowPermission(Context context) {
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
	/**
	 * If no settings screen can handle the overlay permission intent, a notice toast is shown
	 * instead.
	 */
	public void startOverlayWindowPermission() {
		try{
			Uri uri = Uri.fromParts("package", getPackageName(), null);
	        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
	        startActivity(intent);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_overlay_permission_notice), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The existence of the cached picture file decides which of the two buttons is visible.
	 */
	public void setGalleryBtnToggle(){
		String destPath = getApplicationContext().getExternalCacheDir().toString();
		File filedir = new File(destPath, Constants.ANDLEKIM_FILE_NAME);
		if(filedir.exists()){
			readyGetPicBtn.setVisibility(View.GONE);
			readyResetBtn.setVisibility(View.VISIBLE);
		}else{
			readyGetPicBtn.setVisibility(View.VISIBLE);
			readyResetBtn.setVisibility(View.GONE);
		}
	}


	/**
	 * Every callback hides the progress circle. A reward records the current time, so starts
	 * within the next four hours skip the ad. A failed load still calls checkStart, so the user
	 * can start even when no video is available.
	 */
	public void initAdView(){
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
		    @Override
		    public void onRewardedVideoAdLoaded() {
		    	progressCircle.setVisibility(View.GONE);
		        mRewardedVideoAd.show();
		    }
		    @Override
		    public void onRewardedVideoAdOpened() {
		    	progressCircle.setVisibility(View.GONE);
		    }
		    @Override
		    public void onRewardedVideoStarted() {
		    	progressCircle.setVisibility(View.GONE);
		    }
		    @Override
		    public void onRewardedVideoAdClosed() {
		    	progressCircle.setVisibility(View.GONE);
		    }
		    @Override
		    public void onRewarded(RewardItem rewardItem) {
		    	progressCircle.setVisibility(View.GONE);
		    	saveAdTime(System.currentTimeMillis()+"");
		    	checkStart();
		    }
		    @Override
		    public void onRewardedVideoAdLeftApplication() {
		    	progressCircle.setVisibility(View.GONE);
		    }
		    @Override
		    public void onRewardedVideoAdFailedToLoad(int errorCode) {
		    	progressCircle.setVisibility(View.GONE);
		    	checkStart();
		    }
		});
	}
	/**
	 * Only requests the video; it is shown from onRewardedVideoAdLoaded once loading finishes.
	 */
	public void showAdVideo(){
		mRewardedVideoAd.loadAd(getResources().getString(R.string.banner_ad_unit_video),
                new AdRequest.Builder().build());
	}
	/**
	 * Builds the cache path by appending the file name to the cache directory string.
	 */
	class LoadSavedImageTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			String destPath = getApplicationContext().getExternalCacheDir().toString()+Constants.ANDLEKIM_FILE_NAME;
			File sourcef = new File(destPath);
			if(sourcef.exists()){
				try(FileInputStream streamIn = new FileInputStream(destPath)){
					bitmap = BitmapFactory.decodeStream(streamIn);
				}catch(IOException e){
					bitmap = null;
				}catch(OutOfMemoryError e){
					File filedir = new File(destPath);
					filedir.delete();
					bitmap = null;
				}
			}else{
				bitmap = null;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so it is safe to touch img here; a null bitmap clears the
			// view.
			img.setImageBitmap(bitmap);
			super.onPostExecute(result);
		}
	}
    // Ads
	public void showAd(){
	    adRequest = new AdRequest.Builder().build();
		final AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(adRequest);
		// A device with neither a permanent menu key nor a hardware back key is treated as having
		// a soft navigation bar.
		boolean isPhysicalMenuButton = ViewConfiguration.get(this).hasPermanentMenuKey();
		boolean isPhysicalBackButton = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean isSoftNaviBar = !isPhysicalMenuButton && !isPhysicalBackButton;
		// Lift the banner above a soft navigation bar
		if(isSoftNaviBar){
			ScreenManager screenManager = new ScreenManager(getApplicationContext(), (WindowManager) getSystemService(Context.WINDOW_SERVICE));
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.main_parent_layout);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.main_parent_layout);
			// Because the navigation bar is translucent, content extends under it. Adding the
			// bar's height plus 10 pixels keeps the banner above the bar.
			adParams.bottomMargin = screenManager.getNavigationBarHeightPx() + 10;
			mAdView.setLayoutParams(adParams);
		}
	}


}
