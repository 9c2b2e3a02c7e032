package com.sl.slfaq.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sl.slfaq.base.net.SlNetwork;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SLUtils {
    /**
     * Object storage. An object's URL is OSS_URL + its name, e.g. "img/<uuid>.jpg".
     */
    public static final String OSS_URL = "https://oss.example/oss/";

    /**
     * SHA-1 of the app's signing certificate as upper-case hex pairs joined by ":" (as keytool
     * prints it), "" when there is none.
     */
    public static String getSHA1Signature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(":");
                }
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A new, uniquely named file (not yet created) in the "media" folder of the app's files
     * directory, for recordings.
     */
    public static File createMediaFile() {
        File dir;
        try {
            // No Context here: the running application is asked for its files directory.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            dir = new File(app.getFilesDir(), "media");
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
        dir.mkdirs();
        return new File(dir, "SL_" + UUID.randomUUID());
    }

    /**
     * Stored form of uploaded image names: joined with ",".
     */
    public static String concanctImageNames(List<String> names) {
        return TextUtils.join(",", names);
    }

    /**
     * The loadable URLs of a stored image value, null when it names nothing.
     */
    public static List<String> parseImgsStr(String value) {
        if (value == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (String name : value.split(",")) {
            if (name.trim().length() > 0) {
                urls.add(SlNetwork.resolve(OSS_URL + name.trim()));
            }
        }
        return urls.size() == 0 ? null : urls;
    }

    public static String parseImgsForFirstImg(String value) {
        List<String> urls = parseImgsStr(value);
        return urls == null ? null : urls.get(0);
    }

    /**
     * The loadable URL of a stored video or voice name, null when there is none.
     */
    public static String parseVideoStr(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return SlNetwork.resolve(OSS_URL + value.trim());
    }
}
