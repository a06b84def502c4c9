/*
 * Bound service that covers the screen with a full-size, translucent window which ignores touches
 * and focus, then sends the user to the home screen. The window shows either a darkened solid
 * color ("filter" mode) or a saved image stretched to the screen, plus a copy rotated for
 * landscape. onBind builds all shared state: window manager, settings object, both bitmaps and the
 * portrait and landscape layout params. onConfigurationChanged and setViewPosition swap between
 * those params and images, so they need onBind to have run first. setTv changes the overlay's
 * transparency on MainActivity's UI thread, and onDestroy removes the window.
 */
package com.pridalix.andlekim;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;
import com.pridalix.andlekim.model.ColorObj;
import com.pridalix.andlekim.utils.ColorUtils;
import com.pridalix.andlekim.utils.Logger;
import com.pridalix.andlekim.utils.ScreenManager;

import java.io.FileInputStream;
import java.io.IOException;

public class ServiceActivity extends Service{
	/**
	 * Returned from onBind; ServiceBinder hands clients this service object.
	 */
	private final IBinder mBinder = new ServiceBinder();
	LayoutInflater inflater;
	public ImageView tv_vertical;
	WindowManager.LayoutParams paramsPort;
	/**
	 * Same window settings as paramsPort but with width and height swapped, to fit the rotated
	 * bitmap90.
	 */
	WindowManager.LayoutParams paramsLand;
	WindowManager wm;
	View view_vertical;
	boolean isLandscape = false;
	boolean hasSoftKey = false;
	/**
	 * Screen size read once in onBind; both bitmaps and both layout params are sized from it.
	 */
	int width, height;
	Bitmap bitmap;
	/**
	 * Copy of bitmap rotated by -90 degrees, so its width and height are swapped.
	 */
	Bitmap bitmap90;
	AndleKimObj andleKimObj;
	int tempX = 0;
	int tempY = 0;
	ScreenManager screenManager;
	MainActivity mainActivity;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance can reach the running service.
	 */
	private static ServiceActivity instance = null;

	/**
	 * Make the Lollipop offset in setViewPosition apply only once per orientation; startPosition
	 * -1 means the view's start y is not yet measured.
	 */
	boolean checkLand = false;
	boolean checkPort = false;
	int startPosition = -1;

	/**
	 * Returns the instance recorded by onCreate, or constructs and caches a new object when none
	 * is recorded.
	 */
	public static ServiceActivity getInstance() {
		if (instance == null) {
			instance = new ServiceActivity();
		}
		return instance;
	}

	public ServiceActivity() {
		
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Orientations other than landscape or portrait leave the image and window as they are.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tv_vertical.setImageBitmap(bitmap90);
			isLandscape = true;
			setViewPosition();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			tv_vertical.setImageBitmap(bitmap);
			isLandscape = false;
			setViewPosition();
		}
	}

	/**
	 * Fetches its own WindowManager and removes the overlay only if one was added.
	 */
	public void onDestroy() {
		super.onDestroy();
		WindowManager wm;
		if (view_vertical != null) {
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(view_vertical);
			view_vertical = null;
		}
		instance = null;
	}

	/**
	 * Builds the overlay in order: image, rotated copy, view, alpha, layout params, add window,
	 * then start the home screen.
	 */
	public IBinder onBind(Intent intent) {
		mainActivity = MainActivity.getInstance();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		andleKimObj = AndlekimManager.getADKObj(getApplicationContext());
		screenManager = new ScreenManager(getApplicationContext(), wm);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		String path = getApplicationContext().getExternalCacheDir().toString() + Constants.ANDLEKIM_FILE_NAME;

		Toast.makeText(
				getApplicationContext(),
				getResources()
						.getString(R.string.text_go_home), Toast.LENGTH_SHORT).show();
		// 가상키버튼 유무 체킹
		boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		// Soft keys are assumed only when the device reports neither a permanent menu key nor a
		// back key.
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if (!hasMenuKey && !hasBackKey) {
			// 그런 버튼은 없어~~ 하하하하~~하하!
			hasSoftKey = true;
		} else {
			// 나 버튼 있어~~암 있다니까~~거짓말 아니라구~~
			hasSoftKey = false;
		}

		// Both branches read the same screen size, so hasSoftKey doesn't change width or height
		// here.
		if (hasSoftKey) {
			width = screenManager.getScreenWidth();
			height = screenManager.getScreenHeight();

		} else {
			width = screenManager.getScreenWidth();
			height = screenManager.getScreenHeight();

		}

		if (andleKimObj.getCurrentMode().equals("filter")) {
			Rect rect = new Rect(0, 0, width, height);
			bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			float[] hsv = new float[3];
			ColorObj co = ColorUtils.getColorObj(andleKimObj.getFilterColor());
			Color.RGBToHSV(co.getRed(), co.getGreen(), co.getBlue(), hsv);
			// Forces brightness to 30% while keeping hue and saturation, so pure red (hue 0,
			// saturation 1, value 1) is painted as a dark red.
			hsv[2] = 0.3f;
			int color = Color.HSVToColor(hsv);

			Paint paint = new Paint();
			paint.setColor(color);
			canvas.drawRect(rect, paint);

		} else {
			try (FileInputStream in = new FileInputStream(path)) {
				// The image is stretched to the full screen size, ignoring its aspect ratio; if
				// the file can't be read or decoded, the bundled black drawable is used instead.
				Bitmap saved = BitmapFactory.decodeStream(in);
				// decodeStream returns null for unreadable data; throwing here sends that case
				// into the same fallback as a missing file.
				if (saved == null) {
					throw new IOException("cannot decode " + path);
				}
				bitmap = Bitmap.createScaledBitmap(saved, width, height, true);
			} catch (IOException e) {			
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.black), width, height, true);
				Logger.e("error = "+e.getMessage());
			}
		}

		// 회전된 화면을 만들기 위한 회전 매트릭스 부분
		Matrix matrix = new Matrix();
		// Rotates counterclockwise so the portrait image lines up with the screen once the device
		// turns to landscape.
		matrix.postRotate(-90);
		bitmap90 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		view_vertical = inflater.inflate(R.layout.activity_service, null);

		// Immersive flags hide the status and navigation bars so the overlay can span the whole
		// display.
		view_vertical.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		tv_vertical = (ImageView) view_vertical
				.findViewById(R.id.imageview);
		tv_vertical.setImageBitmap(bitmap);

		if (andleKimObj.getCurrentMode().equals("filter")) {
			// Filter alpha is scaled by 1.2, so a setting of 50 gives 0.6; touch mode uses its
			// minimum directly, so 40 gives 0.4.
			tv_vertical.setAlpha(andleKimObj.getFilterAlpha() * 1.2f / 100);
		} else if (andleKimObj.getCurrentMode().equals("touch")){
			tv_vertical.setAlpha(andleKimObj.getTouchMinAlpha() / 100.0f);
		} else {
			tv_vertical.setAlpha(0.3f);
		}

		// "normal" mode uses TYPE_PHONE, every other mode TYPE_SYSTEM_OVERLAY; NOT_TOUCHABLE and
		// NOT_FOCUSABLE let touches and keys reach the apps below.
		paramsPort = new WindowManager.LayoutParams(width, height, 0, 0,
				andleKimObj.getCurrentMode().equals("normal") ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		paramsLand = new WindowManager.LayoutParams(height, width, 0, 0,
				andleKimObj.getCurrentMode().equals("normal") ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Top-left gravity makes the x and y offsets set in setViewPosition count from the
		// screen's top-left corner.
		paramsPort.gravity = Gravity.LEFT | Gravity.TOP;
		paramsLand.gravity = Gravity.LEFT | Gravity.TOP;

		// Always added with portrait params; only a later configuration change switches to
		// paramsLand.
		wm.addView(view_vertical, paramsPort);
		
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is required to start an activity from a Service context.
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		
		return mBinder;
	}

	/**
	 * The first call records the view's on-screen y as startPosition. On Lollipop and later, the
	 * first use of each orientation shifts the window by minus that value: if the view sat at
	 * y=72, portrait gets y=-72 and landscape gets x=-72. Older versions apply the params
	 * unchanged.
	 */
	public void setViewPosition() {
		int[] location = new int[2];
		view_vertical.getLocationOnScreen(location);
		if (startPosition == -1){
			startPosition = location[1];
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (isLandscape) {
				if (!checkLand) {
					checkLand = true;
					paramsLand.x = -startPosition;
					paramsLand.y = 0;
				}
				wm.updateViewLayout(view_vertical, paramsLand);
			} else {
				if (!checkPort) {
					checkPort = true;
					paramsPort.x = 0;
					paramsPort.y = -startPosition;
				}
				wm.updateViewLayout(view_vertical, paramsPort);
			}
		} else {
			if (isLandscape)
				wm.updateViewLayout(view_vertical, paramsLand);
			else
				wm.updateViewLayout(view_vertical, paramsPort);
		}

	}

	public class ServiceBinder extends Binder {
		ServiceActivity getService() {
			return ServiceActivity.this;
		}
	}

	/**
	 * Returning true asks the system to call onRebind when clients bind again after all have
	 * unbound.
	 */
	public boolean onUnbind(Intent intent) {
		return true;
	}

	public void setTv(float result) {
		new setTvTask().execute(result);
	}

	class setTvTask extends AsyncTask<Float, Void, Float> {
		public setTvTask(){
		}

		/**
		 * The alpha change is posted to MainActivity's UI thread because views may only be changed
		 * there; any exception while posting is logged instead of propagated.
		 */
		protected Float doInBackground(Float... params) {
			float result = params[0];
			try {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_vertical.setAlpha(result);
					}
				});
			} catch (Exception e) {
				Logger.e("e = "+e.getMessage());
			}
			return result;
		}

		/**
		 * Nothing to do after the change is posted; the returned value is unused.
		 */
		protected void onPostExecute(Float count) {

		}

	}
}
