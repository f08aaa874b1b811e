/*
 * Opens the system share sheet from the current Unity activity, for text or for a PNG image. Both
 * methods build one ACTION_SEND intent and branch on API level: from Android 11 that intent goes
 * straight into a chooser. Below it they query the activities that accept the intent, copy it once
 * per package other than this app, adjust the text for certain packages, and show a chooser whose
 * target is the first copy and whose extra entries are the rest. When the query finds no match,
 * the method returns without showing anything.
 */
package com.Elbeza.Livly.Photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidSocialShare {

    public static void ShareText(String message, String url)
    {

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        final PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");


        // From API 30 all targets get the same text, and no package-specific handling is applied.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Message and URL are joined with one space: "Hi" and "u" give "Hi u".
            intent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
            Intent share = Intent.createChooser(intent, null);
            UnityPlayer.currentActivity.startActivity(share);
        }
        else
        {
            // From API 23 MATCH_ALL turns off any platform filtering of the results; below that,
            // flag 0 is passed.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0);
            if (matches.isEmpty()) {
                return;
            }

            // 共有アプリ単位に個別にIntentを作成する
            List<Intent> targetShareIntents = new ArrayList<>();
            for (final ResolveInfo resInfo : matches) {
                final String packageName = resInfo.activityInfo.packageName;
                // 自アプリを除外する.
                if (context.getPackageName().equals(packageName)) {
                    continue;
                }

                // The copy keeps the base intent's action, type and any extras already set, so
                // every copy starts from the same content.
                Intent targetShareIntent = new Intent(intent);

                // Facebookの場合は、Urlだけシェアする
                if(packageName.toLowerCase().equals("com.facebook.katana"))
                {
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, url);
                }
                else
                {
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
                }

                // setPackage ties the copy to that app, so picking it opens that app directly.
                targetShareIntent.setPackage(resInfo.activityInfo.packageName);
                targetShareIntents.add(targetShareIntent);
            }

            // シェアアプリ一覧を表示する
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), null);
            // EXTRA_INITIAL_INTENTS adds the remaining copies as extra choices that the chooser
            // lists before its own matches.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            UnityPlayer.currentActivity.startActivity(chooserIntent);
        }
    }

    /**
     * An empty texturePath sends an image/png intent with no stream attached.
     */
    public static void ShareImage(String message, String texturePath) {

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        final PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/png");

        // The stream is attached to the base intent, so every per-package copy made below carries
        // it.
        if(!texturePath.isEmpty()) {
            Uri contentUri;
            // From API 24 the file is exposed as a content URI through FileProvider under the
            // authority of this app's package name plus ".fileprovider"; older versions send a
            // plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(texturePath);
                contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                contentUri = Uri.fromFile(new File(texturePath));
            }
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On this path every target receives the message, unlike the older path.
            intent.putExtra(Intent.EXTRA_TEXT, message);
            Intent share = Intent.createChooser(intent, null);
            UnityPlayer.currentActivity.startActivity(share);
        }else
        {
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0);
            if (matches.isEmpty()) {
                return;
            }

            // 共有アプリ単位に個別にIntentを作成する
            List<Intent> targetShareIntents = new ArrayList<>();
            for (final ResolveInfo resInfo : matches) {
                final String packageName = resInfo.activityInfo.packageName;
                // 自アプリを除外する.
                if (context.getPackageName().equals(packageName)) {
                    continue;
                }

                Intent targetShareIntent = new Intent(intent);

                // Only these two package names get the message as text; other targets receive the
                // image alone with no text extra.
                if(packageName.toLowerCase().equals("com.twitter")|| packageName.toLowerCase().equals("com.twitter.android"))
                {
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, message);
                }

                targetShareIntent.setPackage(resInfo.activityInfo.packageName);
                targetShareIntents.add(targetShareIntent);
            }

            // シェアアプリ一覧を表示する
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            UnityPlayer.currentActivity.startActivity(chooserIntent);
        }
    }
}
