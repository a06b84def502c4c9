/*
 * About screen that shows the installed version name, a row that opens an email chooser and a
 * version row that opens the app's store page. When the view is set up it also starts a background
 * lookup of the store's latest version. The result arrives on the main thread and is written to
 * the screen only while the view still exists, which isShowing tracks. A fetched version is saved
 * through AndlekimManager so that a later failed lookup can fall back to it.
 */
package com.pridalix.andlekim.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalix.andlekim.R;
import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.utils.MarketVersionChecker;

public class DescFragment extends BaseFragment {

    public static final String TAG = DescFragment.class.getName();

    RelativeLayout sendEmail;
    TextView curVersion;
    TextView newVersion;
    LinearLayout versionLayout;

    /**
     * True from onActivityCreated until onDestroyView; the store lookup checks it before touching
     * any view, because the task can finish after the view is gone.
     */
    boolean isShowing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desc, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isShowing = true;
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateActionbar() {
        getBaseActivity().setTitleText(getResources().getString(R.string.text_andlekim_info));
    }

    public void initView() {
        sendEmail = (RelativeLayout) getView().findViewById(R.id.setting_send_email);
        curVersion = (TextView) getView().findViewById(R.id.setting_cur_version_text);
        newVersion = (TextView) getView().findViewById(R.id.setting_new_version_text);
        versionLayout = (LinearLayout) getView().findViewById(R.id.version_layout);

        // Stays empty if the package lookup throws, so the screen then shows only the label
        // followed by a space.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The shown text is the current-version label, a space, then versionName, e.g. a
        // versionName of 1.4 is shown after the label as " 1.4".
        version = getActivity().getResources().getString(R.string.text_cur_version) + " " + version;
        curVersion.setText(version);

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI offers only apps that handle email addresses;
                // the chooser is given an empty title.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "contact@mail.example"));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMarket();
            }
        });

        // The lookup runs off the main thread; doInBackground ignores the three null arguments.
        GetStoreVersion getStoreVersion = new GetStoreVersion();
        getStoreVersion.execute((Void) null, (Void) null, (Void) null);

    }

    void goMarket() {
        String pakName = getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pakName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app is installed to open the page, so the tap does nothing.
        }
    }

    /**
     * A non-static inner class, so onPostExecute can reach the fragment's views, isShowing and
     * getBaseActivity directly.
     */
    class GetStoreVersion extends AsyncTask<Void, Void, String> {

        // Read on the main thread when the task is made: the fragment may be detached, and
        // getActivity() null, by the time doInBackground runs.
        String packageName = getActivity().getPackageName();

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; onPostExecute treats a null or empty result as a failed
            // lookup.
            return MarketVersionChecker.getMarketVersionFast(packageName);
        }

        @Override
        protected void onPostExecute(String version) {

            // Skips all work once the view is destroyed, since newVersion would belong to a dead
            // view and getActivity() could be null.
            if(isShowing) {

                if(!TextUtils.isEmpty(version)) {
                    newVersion.setText(getActivity().getResources().getString(R.string.text_new_version) + " " + version);
                    // Saving the fetched value gives later failed lookups something to show.
                    AndlekimManager.setVersion(getBaseActivity(), version);
                } else {
                    // The fallback order is fetched version, then last saved version, then the
                    // unknown text; e.g. a failed lookup after an earlier fetch of 2.0 still shows
                    // 2.0.
                    String sharedVersion = AndlekimManager.getVersion(getBaseActivity());

                    if(!TextUtils.isEmpty(sharedVersion)) {
                        newVersion.setText(getActivity().getResources().getString(R.string.text_new_version) + " " + sharedVersion);
                    } else {
                        newVersion.setText(getActivity().getResources().getString(R.string.text_new_version) + " " + getResources().getString(R.string.text_unknown));
                    }

                }


            }

        }
    }



}
