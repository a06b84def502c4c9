/*
 * Sends the user to another app by package name. It uses the package's launch intent when the
 * package manager has one and otherwise a market: details page for that package, and it swallows
 * the case where nothing can handle either intent.
 */
package com.pridalix.andlekim.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RecommandAppStart {

    /**
     * Opens the given app when it is installed, else its store page. The context may be the
     * application context, so the intent starts a new task.
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // This branch also covers an app that is installed but has no launcher activity,
            // because getLaunchIntentForPackage returns null for it too.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Neither the app nor a store app to open its page is installed.
        }
    }
}
