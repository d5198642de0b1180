/*
 * Static helpers used by the SDK. They map the installed package name to a numeric app ID, read
 * the app's PackageInfo, hash its signing certificate or a string, and check permissions. Others
 * choose a language code and format the GPS position, date, time and the MAC address of the wlan0
 * interface as strings. getAppID feeds the batch API's license check and reads the same preference
 * key that the auth API's setIndividuel writes. Several lookups go through getPackageInfo, which
 * returns null when the app's own package cannot be found.
 */
package com.dratavo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dratavo.sdk.skin.helper.PreferenceHandler;
import com.dratavo.sdk.util.GPSTracker;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class JUtility {
    /**
     * Numeric app IDs returned by getAppID, listed out of numeric order; 64 has no package
     * constant of its own because getAppID returns it for the package that otherwise maps to 44.
     */
    public static final int APP_ID_DERMOPICO_SKIN = 40;
    public static final int APP_ID_DERMOPICO_HAIR = 41;
    public static final int APP_ID_MYSKIN_CHOICE = 42;
    public static final int APP_ID_DERMOBELLA_SKIN_CLOUD = 44;
    public static final int APP_ID_DERMOPICO_HAIR_IAMCARE = 50;
    public static final int APP_ID_MYSKIN_CHOICE_KIOSK = 51;
    public static final int APP_ID_DERMOBELLA_HAIR_CLOUD = 53;
    public static final int APP_ID_MYHAIR_CHOICE = 54;
    public static final int APP_ID_DERMOPICO_HAIR_KEUNE = 56;
    public static final int APP_ID_CHOICE_ANALYZER_SKIN_2 = 46;
    public static final int APP_ID_CHOICE_ANALYZER_SKIN_2_DBPISGA = 66;
    public static final int APP_ID_MYSKIN_CHOICE_DERMCONCEPT = 65;
    public static final int APP_ID_DERMOBELLA_SKIN_CLOUD_INDIVIDUEL = 64;

    /**
     * Package names that getAppID compares exactly and case-sensitively.
     */
    public static final String PKG_NAME_DERMOPICO_SKIN = "com.dratavo.cma.dermopico";
    public static final String PKG_NAME_DERMOPICO_HAIR = "com.dratavo.cma.dermopicohair";
    public static final String PKG_NAME_DERMOPICO_HAIR_IAMCARE = "com.iamcare.cma.dermopicohair";
    public static final String PKG_NAME_MYSKIN_CHOICE = "com.dratavo.home.myskin";
    public static final String PKG_NAME_MYHAIR_CHOICE = "com.dratavo.home.myhair";
    public static final String PKG_NAME_MYSKIN_CHOICE_KIOSK = "com.dratavo.kiosk.myskin";
    public static final String PKG_NAME_DERMOBELLA_SKIN_CLOUD = "com.dermobellaskincloud.android";
    public static final String PKG_NAME_DERMOBELLA_HAIR_CLOUD = "com.dermobellahaircloud.android";
    public static final String PKG_NAME_DERMOPICO_HAIR_KEUNE = "com.dratavo.dermopico.hair.keune";
    public static final String PKG_NAME_CHOICE_ANALYZER_SKIN_2 = "com.dratavo.analyzer.skin";
    public static final String PKG_NAME_CHOICE_ANALYZER_SKIN_2_DBPISGA = "com.dratavo.analyzer.skin.dbpisga";
    public static final String PKG_NAME_MYSKIN_CHOICE_DERMCONCEPT = "com.dratavo.home.myskin.dermconcept";

    /**
     * Same key string as the auth API's constant, so its setIndividuel writes what getAppID reads.
     */
    public static final String PREF_KEY_IS_INDIVIDUEL = "PREF_KEY_IS_INDIVIDUEL";

    /**
     * Compares the package name against each constant in turn, querying PackageManager again for
     * every comparison; an unknown package returns -1. One package maps to two IDs: with that
     * preference true it yields 64, otherwise 44.
     */
    public static int getAppID(Context context) {
        if(getAppPackageName(context).equals(PKG_NAME_DERMOPICO_SKIN))
            return APP_ID_DERMOPICO_SKIN;
        else if(getAppPackageName(context).equals(PKG_NAME_DERMOPICO_HAIR))
            return APP_ID_DERMOPICO_HAIR;
        else if(getAppPackageName(context).equals(PKG_NAME_MYSKIN_CHOICE))
            return APP_ID_MYSKIN_CHOICE;
        else if(getAppPackageName(context).equals(PKG_NAME_DERMOBELLA_SKIN_CLOUD)) {
            if (PreferenceHandler.getBoolPreferences(context, JUtility.PREF_KEY_IS_INDIVIDUEL))
                return APP_ID_DERMOBELLA_SKIN_CLOUD_INDIVIDUEL;
            else
                return APP_ID_DERMOBELLA_SKIN_CLOUD;
        }
        else if(getAppPackageName(context).equals(PKG_NAME_DERMOPICO_HAIR_IAMCARE))
            return APP_ID_DERMOPICO_HAIR_IAMCARE;
        else if(getAppPackageName(context).equals(PKG_NAME_MYSKIN_CHOICE_KIOSK))
            return APP_ID_MYSKIN_CHOICE_KIOSK;
        else if(getAppPackageName(context).equals(PKG_NAME_DERMOBELLA_HAIR_CLOUD))
            return APP_ID_DERMOBELLA_HAIR_CLOUD;
        else if(getAppPackageName(context).equals(PKG_NAME_MYHAIR_CHOICE))
            return APP_ID_MYHAIR_CHOICE;
        else if(getAppPackageName(context).equals(PKG_NAME_DERMOPICO_HAIR_KEUNE))
            return APP_ID_DERMOPICO_HAIR_KEUNE;
        else if(getAppPackageName(context).equals(PKG_NAME_CHOICE_ANALYZER_SKIN_2))
            return APP_ID_CHOICE_ANALYZER_SKIN_2;
        else if(getAppPackageName(context).equals(PKG_NAME_CHOICE_ANALYZER_SKIN_2_DBPISGA))
            return APP_ID_CHOICE_ANALYZER_SKIN_2_DBPISGA;
        else if(getAppPackageName(context).equals(PKG_NAME_MYSKIN_CHOICE_DERMCONCEPT))
            return APP_ID_MYSKIN_CHOICE_DERMCONCEPT;
        else
            return -1;
    }

    /**
     * Throws NullPointerException naming the argument, e.g. "Argument 'context' cannot be null".
     */
    public static void notNull(final Object ref, final String name) {
        if (ref == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * Looks up this app's own package; a NameNotFoundException is swallowed and null is returned.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            /* ignore */
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    /**
     * True only when the package has a launch intent, so an installed package without a launcher
     * activity counts as absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Relies on getPackageInfo being non-null, as does getAppPackageName.
     */
    public static int getAppVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppPackageName(Context context) {
        return getPackageInfo(context).packageName;
    }

    /**
     * Hashes the first signing certificate with SHA-1 and returns it as 28 Base64 characters
     * without line breaks; returns null when package info is unavailable.
     */
    public static String getKeyHash(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }

        for (Signature signature : packageInfo.signatures) {
            try {
                // Because of the return, only the first signature is hashed; a missing algorithm
                // moves on to the next signature and finally to null.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                /* ignore */
            }
        }

        return null;
    }

    /**
     * Same SHA-1 digest over the string's default-charset bytes, but Base64 flag 0 keeps the
     * encoder's default line ending, so the 28 characters are followed by a newline.
     */
    public static String getHashKey(String str) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA");
            msgDigest.update(str.getBytes());
            return new String(Base64.encode(msgDigest.digest(), 0));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also true when the calling process of an IPC holds the permission, not just this app.
     */
    public static boolean isUsablePermission(Context context, String strPermission) {
        return context.checkCallingOrSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the device language only when it is one of the listed codes, mapping zh to zh-CN;
     * any other language, e.g. de, falls back to en.
     */
    public static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage();
        String code = "en";
        if (lang.equals("el")) {
            code = "el";
        }
        else if (lang.equals("en")) {
            code = "en";
        }
        else if (lang.equals("es")) {
            code = "es";
        }
        else if (lang.equals("fr")) {
            code = "fr";
        }
        else if (lang.equals("hu")) {
            code = "hu";
        }
        else if (lang.equals("it")) {
            code = "it";
        }
        else if (lang.equals("ja")) {
            code = "ja";
        }
        else if (lang.equals("ko")) {
            code = "ko";
        }
        else if (lang.equals("nb")) {
            code = "nb";
        }
        else if (lang.equals("nl")) {
            code = "nl";
        }
        else if (lang.equals("pl")) {
            code = "pl";
        }
        else if (lang.equals("ru")) {
            code = "ru";
        }
        else if (lang.equals("th")) {
            code = "th";
        }
        else if (lang.equals("vi")) {
            code = "vi";
        }
        else if (lang.equals("zh")) {
            code = "zh-CN";
        }

        return code;
    }


    /**
     * Creates a new GPSTracker on each call and returns its longitude via String.valueOf;
     * getGPSLatitude does the same for latitude.
     */
    public static String getGPSLongitude(Context context){
        GPSTracker gps;

        gps = new GPSTracker(context);
        return String.valueOf(gps.getLongitude());
    }

    public static String getGPSLatitude(Context context){
        GPSTracker gps;

        gps = new GPSTracker(context);
        return String.valueOf(gps.getLatitude());
    }

    //yyyymmdd
    public static String getDate(){
        java.util.Date date = new Date();
        // Uses the device's default time zone and locale; a new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    //hhmmss
    public static String getTime(){
        java.util.Date date = new Date();
        // HH is the 24-hour clock, so 2:05:09 PM gives 140509.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        return sdf.format(date);
    }

    public static String getMacAddress() {
        // Removes the colons, giving 12 hex digits for a 6-byte address, or an empty string when
        // none was found.
        String macAddr = JUtility.getMACAddress("wlan0");
        macAddr = macAddr.replace(":", "");

        return macAddr;
    }

    /**
     * Returns the address of the first interface whose name matches case-insensitively, or of the
     * first interface at all when the name is null, as upper-case hex bytes joined by colons. Any
     * exception or no match gives an empty string.
     */
    private static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // An interface without a hardware address ends the search at once with an empty
                // string.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Drops the trailing colon left by the format loop.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

}
