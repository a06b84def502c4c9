/*
 * Hosts the settings screen: a banner ad, a header with a back button and title, two preview
 * images, and a fragment container that starts with SettingFragment. Fragments call the public
 * preview setters to show how a chosen alpha or color will look. They report themselves through
 * pushFragmentTag and removeFragmentByTag, which maintain a static tag stack. onBackPressed reads
 * the top tag to decide between finishing the activity and popping the fragment back stack.
 */
package com.pridalix.andlekim;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridalix.andlekim.fragment.BaseFragment;
import com.pridalix.andlekim.fragment.SettingFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

public class SettingActivity extends Activity implements View.OnClickListener {
	
	ImageView backBtn,filterPreviewImg,touchPreviewImg;
	TextView settingTitle;
	LinearLayout settingParentView;

	private FragmentManager mFm;

	/**
	 * Static, so the stack outlives a single activity instance and peekTopFragment can be called
	 * without one; addFragment never pushes onto it.
	 */
	private static Stack<String> mFragmentTags = new Stack<String>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFm = getFragmentManager();
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 the color is resolved with a theme argument; API 21 and 22 use the
				// older single-argument call.
				window.setStatusBarColor(getResources().getColor(R.color.andlekim_theme,null));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(getResources().getColor(R.color.andlekim_theme));

			}

		}
		
		initView();
	}
	
	public void initView(){

		//Create Adview
		AdView mAdView = (AdView) findViewById(R.id.setting_adView);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL,R.id.main_parent_layout);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,R.id.main_parent_layout);
		// This margin is in raw pixels, not dp.
		adParams.bottomMargin = 10;
		mAdView.setLayoutParams(adParams);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Init View
		backBtn = (ImageView) findViewById(R.id.setting_back);
		settingTitle = (TextView) findViewById(R.id.setting_title);
		touchPreviewImg = (ImageView) findViewById(R.id.setting_touch_preview);
		filterPreviewImg = (ImageView) findViewById(R.id.setting_filter_preview);
		touchPreviewImg.setVisibility(View.GONE);
		filterPreviewImg.setVisibility(View.GONE);
		// The touch preview is a bitmap file kept in the app's external cache directory.
		String path = getApplicationContext().getExternalCacheDir().toString()+Constants.ANDLEKIM_FILE_NAME;

		try (FileInputStream fileInputStream = new FileInputStream(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
			touchPreviewImg.setImageBitmap(bitmap);
		} catch (IOException e) {
			touchPreviewImg.setImageBitmap(null);
			touchPreviewImg.setBackgroundColor(Color.BLACK);
        } catch (OutOfMemoryError e) {
			File file = new File(path);
			file.delete();
			touchPreviewImg.setImageBitmap(null);
			touchPreviewImg.setBackgroundColor(Color.BLACK);
		}

		// Set Listener
		backBtn.setOnClickListener(this);
		addFragment(new SettingFragment(), SettingFragment.TAG);

	}
	

	@Override
	public void onClick(View v) {
       switch(v.getId()){
       case R.id.setting_back:
    	   onBackPressed();
    	   break;
       }
	}

	protected void removeFragment() {
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		settingParentView.setVisibility(View.GONE);
	}
	
	
	@Override
    public void onBackPressed() {
        // When SettingFragment's tag is on top, the activity closes. An empty stack or any other
        // top tag pops the back stack instead, and errors are only printed.
        if (!mFragmentTags.isEmpty()
                && SettingFragment.TAG.equalsIgnoreCase(peekTopFragment())) {
            finish();
        } else {
            try {
                // Pop the back stack
                super.onBackPressed();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	
	/**
	 * Progress is a percentage; e.g. 40 gives alpha 0.4. The preview is made visible first.
	 */
	public void setPrevTouchAlpha(int progress){
		touchPreviewImg.setVisibility(View.VISIBLE);
		touchPreviewImg.setAlpha((float)progress/100);
	}
	public void stopPrevTouchAlpha(){
		touchPreviewImg.setVisibility(View.GONE);
	}

	public void setPrevFilterColor(int color){
		filterPreviewImg.setBackgroundColor(color);
	}
	public void setPrevFilterAlpha(float progress){
		filterPreviewImg.setVisibility(View.VISIBLE);
		filterPreviewImg.setAlpha(progress/100);
	}
	public void stopPrevFilterAlpha(){
		filterPreviewImg.setVisibility(View.GONE);
	}
	public void startFilterSetting(){
		filterPreviewImg.setVisibility(View.VISIBLE);
	}
	
	public void addFragment(Fragment fragment, String tag) {
		addFragment(fragment, tag, null);
	}
	
	public void pushFragmentTag(Fragment fragment) {
        mFragmentTags.push(fragment.getTag());

        // The action bar refresh goes to the fragment whose tag was just pushed, looked up through
        // the FragmentManager; if no fragment matches the tag, the refresh is skipped.
        BaseFragment topFragment = (BaseFragment) mFm.findFragmentByTag(mFragmentTags.peek());
        
        // Latest Fragment 가져와서 Action Bar 갱신
        if (topFragment != null) topFragment.updateActionbar();
        
    }
	
	public void removeFragmentByTag(String tag) {
		// Stack.remove deletes the first, bottom-most match of the tag, which is not necessarily
		// the top; if the stack is then empty, nothing else happens.
		mFragmentTags.remove(tag);

        if (!mFragmentTags.isEmpty()) {
                FragmentTransaction ft = mFm.beginTransaction();

                        try {
                                ft.commit();
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        BaseFragment topFragment = (BaseFragment) mFm.findFragmentByTag(mFragmentTags.peek());
                        
                        // Latest Fragment 가져와서 Action Bar 갱신
                        if (topFragment != null) topFragment.updateActionbar();
        }
	}
	
	/**
	 * Returns an empty string when the stack is empty, so comparisons against a real tag fail.
	 */
	public static String peekTopFragment() {
        return mFragmentTags.isEmpty() ? "" : mFragmentTags.peek();
	}
	
	public void addFragment(Fragment fragment, String tag, String tagToKeep) {
        FragmentTransaction ft = mFm.beginTransaction();
        ft.add(R.id.fragment_placeholder, fragment, tag);
        // A null back-stack name lets onBackPressed's super call undo each add one at a time.
        ft.addToBackStack(null);
        ft.commit();
	}

	public void setTitleText(String str) {
		settingTitle.setText(""+str);
	}
}
