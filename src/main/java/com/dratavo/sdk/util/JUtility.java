/*
 * Collects static helpers for an Android SDK: device identifiers, SHA-based Base64 hashes, date
 * and time stamps, GPS coordinates, the UI language code, and facts about the running package.
 * getAppID and getUserTypebyApp both start from the package name, which comes from getPackageInfo,
 * and check it against the PKG_NAME constants. getAppID can also read a boolean preference.
 * setAppID writes the chosen ID and user type back to preferences. The class holds no state of its
 * own; all shared state goes through PreferenceHandler.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dratavo.sdk.common.PreferenceHandler;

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
	 * Package names known to getAppID and getUserTypebyApp; a package missing from this list gets
	 * ID -1 and UserType.UNKNOWN.
	 */
	public static final String PKG_NAME_DERMOPICO_SKIN = "com.dratavo.cma.dermopico";
	public static final String PKG_NAME_DERMOPICO_HAIR = "com.dratavo.cma.dermopicohair";
	public static final String PKG_NAME_DERMOPICO_HAIR_KEUNE = "com.dratavo.dermopico.hair.keune";
	public static final String PKG_NAME_DERMOPICO_HAIR_IAMCARE = "com.iamcare.cma.dermopicohair";
	public static final String PKG_NAME_MYSKIN_CHOICE = "com.dratavo.home.myskin";
	public static final String PKG_NAME_MYSKIN_CHOICE_DERMCONCEPT = "com.dratavo.home.myskin.dermconcept";
	public static final String PKG_NAME_MYSKIN_CHOICE_KIOSK = "com.dratavo.kiosk.myskin";
	public static final String PKG_NAME_MYHAIR_CHOICE = "com.dratavo.home.myhair";
	public static final String PKG_NAME_CHOICE_ANALYZER_SKIN_2 = "com.dratavo.analyzer.skin";
	public static final String PKG_NAME_CHOICE_ANALYZER_SKIN_2_DBPISGA = "com.dratavo.analyzer.skin.dbpisga";
	public static final String PKG_NAME_MYSKIN_CHOICE_EONE = "com.dratavo.eone.myskin";
	
	
	public static final String PKG_NAME_DERMOBELLA_SKIN_CLOUD = "com.dermobellaskincloud.android";
	public static final String PKG_NAME_DERMOBELLA_HAIR_CLOUD = "com.dermobellahaircloud.android";

	/**
	 * Numeric IDs that getAppID returns, each paired with a package name above.
	 */
	public static final int APP_ID_DERMOPICO_SKIN = 40;
	public static final int APP_ID_DERMOPICO_HAIR = 41;
	public static final int APP_ID_DERMOPICO_HAIR_KEUNE = 56;
	public static final int APP_ID_DERMOPICO_HAIR_IAMCARE = 50;
	public static final int APP_ID_MYSKIN_CHOICE = 42;
	public static final int APP_ID_MYSKIN_CHOICE_DERMCONCEPT = 65;
	public static final int APP_ID_MYSKIN_CHOICE_KIOSK = 51;
	public static final int APP_ID_MYHAIR_CHOICE = 54;
	public static final int APP_ID_CHOICE_ANALYZER_SKIN_2 = 46;
	public static final int APP_ID_CHOICE_ANALYZER_SKIN_2_DBPISGA = 66;
	public static final int APP_ID_DERMOBELLA_SKIN_CLOUD = 44;
	/**
	 * No package name maps straight to this ID; getAppID picks it for the skin cloud package only
	 * when PREF_KEY_IS_INDIVIDUEL is true.
	 */
	public static final int APP_ID_DERMOBELLA_SKIN_CLOUD_INDIVIDUEL = 64;
	public static final int APP_ID_DERMOBELLA_HAIR_CLOUD = 53;
	public static final int APP_ID_MYSKIN_CHOICE_EONE = 70;
	
	/**
	 * Preference keys; setAppID writes the first two, and getAppID reads PREF_KEY_IS_INDIVIDUEL.
	 */
	public static final String PREF_KEY_IS_APP_ID = "PREF_KEY_IS_APP_ID";
	public static final String PREF_KEY_IS_USER_TYPE = "PREF_KEY_IS_USER_TYPE";
	public static final String PREF_KEY_IS_INDIVIDUEL = "PREF_KEY_IS_INDIVIDUEL";
	
	// MAC address of the wlan0 interface, without separators
	public static String getMacAddress() {
		// Stays empty if there is no wlan0 interface or enumeration throws, because the catch
		// below swallows every exception.
		String marshmallowMacAddress = "";
		try {
	        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	            // Interface names are compared case-insensitively, and the loop stops after the
	            // first match.
	            if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

	            byte[] macBytes = nif.getHardwareAddress();
	            if (macBytes == null) {
	                return "";
	            }

	            StringBuilder res1 = new StringBuilder();
	            for (int i = 0; i < macBytes.length; i++) {
	                // %02X prints a negative byte as its unsigned value, so 0xFF gives "FF" and
	                // not a sign-extended value.
	                res1.append(String.format("%02X:", macBytes[i]));
	            }

	            if (res1.length() > 0) {
	                // Removes the trailing colon, so bytes 0A,FF give "0A:FF:" then "0A:FF"; the
	                // final replace then gives "0AFF".
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            marshmallowMacAddress = res1.toString();
	            break;
	        }
	    } catch (Exception ex) {
	    }
	    return marshmallowMacAddress.replace(":", "");
	}
	
	/**
	  * create key hash
	  */
	public static String getHashKey(String key) {
		MessageDigest md;
		try {
			// "SHA" is the standard Java alias for SHA-1, which gives a 20-byte digest.
			md = MessageDigest.getInstance("SHA");
			// getBytes() uses the platform default charset, so non-ASCII keys hash by that
			// encoding.
			md.update(key.getBytes());
			// Flag 0 is Base64.DEFAULT, which adds a line terminator, so the 28-character result
			// ends with a newline, unlike getKeyHash.
			return new String(Base64.encode(md.digest(), 0));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get date
	 */
	public static String getDate() {
		Date now = new Date();
        // Formats in the default time zone and locale and gives eight digits, year then month then
        // day.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd");
        return time.format(now);
	}
	
	/**
	 * get time
	 */
	public static String getTime() {
        Date now = new Date();
        // 24-hour clock with no separators, so 2:05:09 pm gives "140509".
        SimpleDateFormat time = new SimpleDateFormat("HHmmss");
        return time.format(now);
	}
	
	
	/**
	 * get latitude GPS
	 */
	public static String getGPSLatitude(Context context) {
		// A new GPSTracker is built on every call, so latitude and longitude come from two
		// separate trackers.
		GPSTracker gpsTracker = new GPSTracker(context);
		return String.valueOf(gpsTracker.getLatitude());
	}
	
	/**
	 * get longitude GPS
	 */
	public static String getGPSLongitude(Context context) {
		GPSTracker gpsTracker = new GPSTracker(context);
		return String.valueOf(gpsTracker.getLongitude());
	}
	
	/**
	 * get key hash
	 */
	public static String getKeyHash(final Context context) {
	    // GET_SIGNATURES fills packageInfo.signatures; without that flag the array would not be
	    // requested.
	    PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
	    if (packageInfo == null) return null;
	
	    // Returns inside the first iteration, so only the first signature is hashed; later ones
	    // are reached only if SHA is unavailable.
	    for (Signature signature : packageInfo.signatures) {
	        try {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            // NO_WRAP keeps the result on one line with no trailing newline.
	            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
	        } catch (NoSuchAlgorithmException e) { }
	    }
	    return null;
	}
	
	public static String getLanguageCode() {
		// Language codes that are passed through unchanged; matching is exact and case-sensitive
		// on Locale.getLanguage().
		final String[] checklang = {"el", "en", "es", "fr", "hu", "it", "ja", "ko", "nb", "nl", "pl", "ru", "th", "vi"};
		final String defaultLang = "en";
		String ll;
		Locale locale;
		
		try {
			locale = Locale.getDefault();
			ll = locale.getLanguage();
			// Chinese always maps to "zh-CN" whatever the country, so a zh_TW locale also gives
			// "zh-CN".
			if (ll.equals("zh")) return "zh-CN";
			// check supported languages
			for (String l : checklang ) if (ll.equals(l)) return ll;
			// else default
			return defaultLang;
		} catch(Exception e){	}
		// Reached only when reading the locale throws; a locale of "de" returns "en" from inside
		// the try instead.
		return defaultLang;
	}
	
	public static boolean isPackageInstalled(Context context, String packageName){
		boolean installed;
		// Counts a package as installed only if it has a launch intent, so an installed package
		// with no launcher activity gives false.
		if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {  
		    installed = true;  
		} else {  
		     installed = false;  
		}
		return installed;
	}
	
	public static PackageInfo getPackageInfo(Context context) {
		// Flag 0 asks for the basic package info with no extra data such as signatures.
		return getPackageInfo(context, 0);
	}
	
	public static PackageInfo getPackageInfo(final Context context, int flags) {
		try {
	    	// Always queries the calling app's own package; returns null when the lookup throws
	    	// NameNotFoundException.
	    	return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
	    } catch (PackageManager.NameNotFoundException e) { }
		return null;
	}
	
	public static String getAppPackageName(final Context context) {
		// Gives the running app's package name, which getAppID and getUserTypebyApp compare with
		// the constants.
		return getPackageInfo(context).packageName;
	}
	
	public static int getAppVersion(final Context context) {
		// versionCode is the integer build number, not the display version string.
		return getPackageInfo(context).versionCode;
	}
	
	// return Application ID (assign ID value) instead of packageName
	public static int getAppID(Context context) {
		// -1 marks a package that matches no branch below.
		int appid = -1;
		 if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_SKIN ) ) {
			appid = APP_ID_DERMOPICO_SKIN;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR ) ) {
			appid = APP_ID_DERMOPICO_HAIR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE ) ) {
			appid = APP_ID_MYSKIN_CHOICE;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_DERMCONCEPT ) ) {
			appid = APP_ID_MYSKIN_CHOICE_DERMCONCEPT;
		}
		else if ( getAppPackageName(context).equals( PKG_NAME_DERMOBELLA_SKIN_CLOUD ) ) {
			
			// check individuel type of dermobella skin cloud
			if (PreferenceHandler.getBoolPreferences(context, PREF_KEY_IS_INDIVIDUEL))
				appid = APP_ID_DERMOBELLA_SKIN_CLOUD_INDIVIDUEL;
			else 
				appid = APP_ID_DERMOBELLA_SKIN_CLOUD;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR_IAMCARE ) ) {
			appid = APP_ID_DERMOPICO_HAIR_IAMCARE;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_KIOSK ) ) {
			appid = APP_ID_MYSKIN_CHOICE_KIOSK;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOBELLA_HAIR_CLOUD ) ) {
			appid = APP_ID_DERMOBELLA_HAIR_CLOUD;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYHAIR_CHOICE ) ) {
			appid = APP_ID_MYHAIR_CHOICE;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR_KEUNE ) ) {
			appid = APP_ID_DERMOPICO_HAIR_KEUNE;
		} else if ( getAppPackageName(context).equals( PKG_NAME_CHOICE_ANALYZER_SKIN_2 ) ) {
			appid = APP_ID_CHOICE_ANALYZER_SKIN_2;
		} else if ( getAppPackageName(context).equals( PKG_NAME_CHOICE_ANALYZER_SKIN_2_DBPISGA ) ) {
			appid = APP_ID_CHOICE_ANALYZER_SKIN_2_DBPISGA;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_EONE ) ) {
			appid = APP_ID_MYSKIN_CHOICE_EONE;
		}
		
		return appid;
	}
	
	/**
	 * set Application ID 
	 */
	public static void setAppID(Context context, int appid, UserType usertype) {
		// Stores the ID and the user type's int value under separate keys through
		// PreferenceHandler.
		PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_APP_ID, appid);
		PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_USER_TYPE, usertype.getValue());
	}
	
	public static UserType getUserTypebyApp(Context context) {
		// UNKNOWN is kept when the package matches no branch; each listed package maps to
		// COUNSELOR or USER.
		UserType user = UserType.UNKNOWN;
		if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_SKIN ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE ) ) {
			user = UserType.USER;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_DERMCONCEPT ) ) {
			user = UserType.USER;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOBELLA_SKIN_CLOUD ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR_IAMCARE ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_KIOSK ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOBELLA_HAIR_CLOUD ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYHAIR_CHOICE ) ) {
			user = UserType.USER;
		} else if ( getAppPackageName(context).equals( PKG_NAME_DERMOPICO_HAIR_KEUNE ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_CHOICE_ANALYZER_SKIN_2 ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_CHOICE_ANALYZER_SKIN_2_DBPISGA ) ) {
			user = UserType.COUNSELOR;
		} else if ( getAppPackageName(context).equals( PKG_NAME_MYSKIN_CHOICE_EONE ) ) {
			user = UserType.USER;
		}
		
		return user;
	}
	
	
	/**
	 * check user authority. It has permission or not.
	 */
	public static boolean isUsablePermission(Context context, String permission) {
		// checkCallingOrSelfPermission grants if either the current IPC caller or this process
		// holds the permission.
		return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);	
	}
	
	/**
	 * if object is null. it will throw exception.
	 */
	public static void notNull(Object obj, String name) {
		// With name "ctx" the message is "Argument 'ctx' cannot be null"; a non-null obj returns
		// with no effect.
		if (obj == null) throw new NullPointerException("Argument '" + name + "' cannot be null");
	}
	
	public static String getPassword(Context context){
		return "<PASSWORD>";
	}
}
