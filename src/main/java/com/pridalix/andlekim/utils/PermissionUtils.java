package com.pridalix.andlekim.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Request code passed to requestPermissions; the Activity's onRequestPermissionsResult must
     * compare against this value.
     */
    public static final int AndelkimPermissionResultCode = 4545;


    /**
     * Checks READ_EXTERNAL_STORAGE. True means granted now; false means a request dialog was just
     * launched.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(Context context){

        boolean result = true;

        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Permission 확인
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // No explanation is shown; the permission is requested directly.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            AndelkimPermissionResultCode);

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            AndelkimPermissionResultCode);

                    // The callback method gets the result of the request
                    // with AndelkimPermissionResultCode as request code.
                }

                // The user's answer arrives later through the Activity callback, so callers must
                // wait for it before proceeding. When permission is missing, context must be an
                // Activity or the casts above throw ClassCastException.
                result = false;

            } else {
                result = true;
            }

        }

        return result;
    }
}
