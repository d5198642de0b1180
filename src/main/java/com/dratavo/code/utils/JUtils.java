/*
 * Converts raw moisture readings into 0–100 scores and provides small file, asset, bitmap and
 * random helpers. getPreparedMoistureValue loads a seven-entry reference table from a text file on
 * external storage. It maps the reading onto a fixed standard table by piecewise-linear
 * interpolation, then passes the result to onCMANormCalculate. The three *NormCalculate methods
 * share one scheme: subtract the value from a ceiling so larger inputs score lower, find its
 * segment among eleven breakpoints, and interpolate ten points per segment. onNormCalculate takes
 * its breakpoints from a JSON asset through getLevel, which reads the asset with
 * getBytesFromInputStream.
 */
package com.dratavo.code.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JUtils {

    private static final String TAG = "JUtils";

    /**
     * Asset read by getLevel; its content is parsed as a JSON object with VER and DATE strings and
     * one numeric array per mode, despite the .txt suffix.
     */
    private static final String MOISTURE_LEVEL_FILE_NAME = "cdp_skin_level.txt";

    /**
     * Ceiling for onNormCalculate: the value is subtracted from it, so a higher reading lands on a
     * lower breakpoint.
     */
    private static final int REFERENCE = 18000;
    /**
     * Same role in onCMANormCalculate: a corrected value of 12200 or more scores 0, and one of
     * 1550 or less scores 100.
     */
    private static final int REFERENCE_MOISTURE = 12200;


    /**
     * Seven descending values ending in 0, the same shape as the tables that getRefValue reads.
     */
    public static int nStdRefValue[] = {20851, 15468, 3000, 1546, 1055, 495, 0};
    public static int nStdDSRefValue[] = {53154, 39772, 6464, 3360, 2538, 1271, 0};

    /**
     * Returns a 0–100 score for a raw reading. A missing reference file falls back to a table
     * equal to nStdValue, which makes the interpolation an identity. A first entry below zero
     * marks a read error and yields onCMANormCalculate(0), which is 100.
     */
    public static int getPreparedMoistureValue(Context context, int pureValue) {

        int nCorrectedValue;
        // Target scale: reference entry k maps onto entry k here. Both tables descend and end in
        // 0.
        int nStdValue[] = {12179, 10532, 4979, 2922, 2399, 1666, 0};
        int nRefValue[];
        int i;
        int nRange = 0;

        // moisture white
        nRefValue = getRefValue(context);
        if (nRefValue == null) {
            nRefValue = new int[]{12179, 10532, 4979, 2922, 2399, 1666, 0};
        }

        if (nRefValue[0] < 0)    // error reading the reference file
        {
            nCorrectedValue = 0;
            nCorrectedValue = onCMANormCalculate(nCorrectedValue);
            return nCorrectedValue;
        }

        // Picks the first entry among indexes 0 to 5 that the reading reaches; index 6 covers
        // readings below nRefValue[5]. Example with the default table and reading 7000: 12179 and
        // 10532 fail, 4979 passes, so nRange is 2.
        for (i = 0; i < 6; i++) {
            if (pureValue >= nRefValue[i]) {
                nRange = i;
                break;
            }
        }
        if (i == 6) {
            nRange = 6;
        }

        // A reading at or above the top reference entry is clamped to the top standard value
        // rather than extrapolated.
        if (nRange == 0) {
            nCorrectedValue = nStdValue[0];
        } else {
            if (pureValue == 0) {
                nCorrectedValue = 0;    //default 0
            } else {
                double temp;
                // Takes the fraction of the way from the upper to the lower reference entry and
                // applies it to the standard segment. Continuing the example: temp = (10532 -
                // 7000) / 5553 ≈ 0.636, giving 10532 - 5553 × 0.636 ≈ 7000. onCMANormCalculate
                // then turns 12200 - 7000 = 5200 into 20 + 10 × 1000 / 1500 = 26.
                temp = (double) (nRefValue[nRange - 1] - pureValue) / ((double) (nRefValue[nRange - 1] - nRefValue[nRange]));
                nCorrectedValue = (int) (nStdValue[nRange - 1] - (double) (nStdValue[nRange - 1] - nStdValue[nRange]) * temp);
            }
        }
        nCorrectedValue = onCMANormCalculate(nCorrectedValue);

        return nCorrectedValue;
    }


    /**
     * Reads up to seven integers, one per line, from PC<mac>_H.txt in the system folder of
     * external storage, with colons stripped from the MAC. Returns null when the file does not
     * exist. Fewer lines leave the remaining entries 0. A non-numeric line or an eighth line sets
     * entry 0 to -1, which getPreparedMoistureValue treats as a read error.
     */
    public static int[] getRefValue(Context context) {
        int[] refValueArray = new int[7];

        String mac = SharedPref.INSTANCE.getCmaPairedMacAddress().replace(":", "");
        Log.d("TEST", "PREF_DEVICE_MAC_ADDRESS - mac: " + mac);

        String fname = Environment.getExternalStorageDirectory() + "/system/PC" + mac + "_H.txt";
        File file = new File(fname);

        if (!file.exists()) {
            return null;
        } else {
            try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
                String line;
                int count = -1;
                while ((line = br.readLine()) != null) {
                    count++;
                    refValueArray[count] = Integer.valueOf(line);
                }
            } catch (Exception e) {
                refValueArray[0] = -1;
                e.printStackTrace();
            }

        }

        return refValueArray;
    }

    /**
     * Same as the three-argument form with a multiplier of 1.
     */
    public static int[] getRefValue(Context mContext, String optic) {
        return getRefValue(mContext, optic, 1);
    }

    /**
     * Get all optic reference values
     *
     * @return int array
     */

    public static int[] getRefValue(Context mContext, String optic, int times) {
        // Unlike getRefValue(Context), this does not check for the file first. A missing file, a
        // bad line or more than seven lines all reach the catch, which sets entry 0 to -1 and
        // keeps any entries already read.
        int[] refValue = new int[7];

        String fname = Environment.getExternalStorageDirectory() + "/system/" + optic + "_H.txt";
        try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
            String line;
            int count = -1;
            while ((line = br.readLine()) != null) {
                count++;
                // Each value is scaled by times before storing, in int arithmetic.
                refValue[count] = Integer.valueOf(line) * times;
            }
        } catch (Exception e) {
            refValue[0] = -1;
            e.printStackTrace();
        }

        return refValue;
    }

    /**
     * Scores a value against the Moisture breakpoints from getLevel after flipping it around
     * 18000. getLevel must return at least eleven ascending entries, since dLevel[10] is read.
     */
    public static int onNormCalculate(Context mContext, int nCorrectedValue) {
        double dLevel[];

        int ret;
        nCorrectedValue = REFERENCE - nCorrectedValue;    // for changing graph direction.

        dLevel = getLevel(mContext, "Moisture");
        int i;
        for (i = 0; i < 10; i++) {
            if (nCorrectedValue >= dLevel[i] && nCorrectedValue < dLevel[i + 1]) {
                break;
            }
        }
        if (i == 10) {
            i = 9;
        }

        if (nCorrectedValue >= dLevel[10]) {
            ret = 100;
        } else if (nCorrectedValue <= dLevel[0]) {
            ret = 0;
        } else {
            // Each segment spans ten points; the factor 10 * (i + 1) - 10 * i is always 10.
            ret = (int) ((double) i * 10.0 + ((double) (10 * (i + 1) - 10 * i)) * ((double) nCorrectedValue - dLevel[i]) / (dLevel[i + 1] - dLevel[i]));
        }

        return ret;
    }

    /**
     * Same scheme with fixed breakpoints and a ceiling of 42000. Example: 20000 becomes 22000,
     * which lies in [18000, 22500), so i = 2 and the score is (int)(20 + 10 × 4000 / 4500) = 28.
     */
    public static int onCNDNormCalculate(Context mContext, int nCorrectedValue) {
        double dLevel[] = {0, 11000, 18000, 22500, 27000, 32000, 34500, 36500, 37000, 40000, 42000};

        int ret = 0;
        int i = 0;
        nCorrectedValue = 42000 - nCorrectedValue;    // for changing graph direction.
        for (i = 0; i < 10; i++) {
            if (nCorrectedValue >= dLevel[i] && nCorrectedValue < dLevel[i + 1]) {
                break;
            }
        }
        if (i == 10) {
            i = 9;
        }

        if (nCorrectedValue >= dLevel[10]) {
            ret = 100;
        } else if (nCorrectedValue <= dLevel[0]) {
            ret = 0;
        } else {
            ret = (int) ((double) i * 10.0 + ((double) (10 * (i + 1) - 10 * i)) * ((double) nCorrectedValue - dLevel[i]) / (dLevel[i + 1] - dLevel[i]));
        }

        return ret;
    }

    /**
     * Returns the numeric array stored under mode in the level asset. A missing or unparseable
     * asset leaves json empty, so a missing key gives null instead of an exception. A non-numeric
     * element stops the copy and leaves the later entries 0.
     */
    public static double[] getLevel(Context mContext, String mode) {
        JSONObject json = new JSONObject();
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream inputStream = am.open(MOISTURE_LEVEL_FILE_NAME);
            String jsonString = new String(JUtils.getBytesFromInputStream(inputStream));
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double levelArr[] = null;
        Log.d(TAG, " === LEVEL === ");
        // VER and DATE are only logged; if they are absent, the error is caught and the lookup of
        // mode still runs.
        try {
            Log.d(TAG, "VER: " + json.getString("VER"));
            Log.d(TAG, "DATE: " + json.getString("DATE"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = json.getJSONArray(mode);
            int length = jsonArray.length();
            levelArr = new double[length];
            for (int i = 0; i < length; i++) {
                levelArr[i] = jsonArray.getDouble(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return levelArr;
    }

    /**
     * Fixed-breakpoint version used by getPreparedMoistureValue. The breakpoints ascend, so a
     * value outside every segment is either at or above 10650, giving 100, or below 0, giving 0.
     * The fallback i = 9 never reaches the interpolation.
     */
    public static int onCMANormCalculate(int nCorrectedValue) {
        double dLevel[] = {0, 2400, 4200, 5700, 7200, 8100, 8750, 9450, 9900, 10300, 10650};
        int ret = 0;
        int i = 0;
        nCorrectedValue = REFERENCE_MOISTURE - nCorrectedValue;    // for changing graph direction.
        for (i = 0; i < 10; i++) {
            if (nCorrectedValue >= dLevel[i] && nCorrectedValue < dLevel[i + 1]) {
                break;
            }
        }
        if (i == 10) {
            i = 9;
        }

        if (nCorrectedValue >= dLevel[10]) {
            ret = 100;
        } else if (nCorrectedValue <= dLevel[0]) {
            ret = 0;
        } else {
            ret = (int) ((double) i * 10.0 + ((double) (10 * (i + 1) - 10 * i)) * ((double) nCorrectedValue - dLevel[i]) / (dLevel[i + 1] - dLevel[i]));
        }

        return ret;
    }

    /**
     * Prefixes the package's version name with "Version ". The fallback " 1.X" already starts with
     * a space, so that case has two spaces after the word.
     */
    public static String getApplicationVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Unable to get application version: " + e.getMessage());
            versionName = " 1.X";
        }

        return "Version " + versionName;
    }

    /**
     * Decodes at a power-of-two subsample that keeps both sides at or above requiredSize where
     * possible. Returns null on an IOException or when decoding fails.
     */
    public static Bitmap decodeFile(String filePath, int requiredSize) {

        final File file = new File(filePath);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;//Temp. suppose the new bitmap not created and the calculated size of the new bitmap is stored in optimal.
            try (FileInputStream boundsStream = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsStream, null, o);
            }
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            // Halves while both halves would still reach requiredSize. Example: 4000 × 3000 with
            // requiredSize 500 becomes 2000 × 1500 (scale 2), then 1000 × 750 (scale 4). It stops
            // because 750 / 2 < 500.
            while (true) {
                if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true;
            o2.inDither = true;//인터폴레이션을 사용  픽셀에 점을 찍어서 색 그라데이션을 사용하기 위한 수단
            // A fresh stream is needed because the bounds pass consumed the first one.
            try (FileInputStream bitmapStream = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(bitmapStream, null, o2);
            }

        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Reads the whole stream into an exact-size array and does not close it; the caller owns the
     * stream. The buffer starts at 512 KB and grows by 512 KB when the next chunk of at most 8 KB
     * would not fit, so one step always suffices. On an IOException, the bytes read so far are
     * returned.
     */
    public static byte[] getBytesFromInputStream(InputStream is) {

        int acceptableSize = 1024 * 512 * 1;
        int n = 0;
        byte buffer[] = new byte[acceptableSize];
        byte temp[] = new byte[1024 * 8];
        int offset = 0;

        try {
            while ((n = is.read(temp)) >= 0) {
                if ((offset + n) > buffer.length) {
                    byte[] newbyte = new byte[buffer.length + acceptableSize];
                    System.arraycopy(buffer, 0/* srcPos */, newbyte, 0/* destPos */, offset);
                    buffer = newbyte;
                }
                System.arraycopy(temp, 0/* srcPos */, buffer, offset/* destPos */, n);
                offset += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Trims to the bytes actually read; an empty stream gives a zero-length array.
        byte[] result = new byte[offset];
        System.arraycopy(buffer, 0/* srcPos */, result, 0/* destPos */, result.length);

        return result;
    }

    /**
     * Truncates or creates save_file. The result is true when the source exists and the whole copy
     * is written, and false if the copy throws part way through.
     */
    public static boolean copyFile(File file, String save_file) {
        boolean result;

        // A null or missing source returns false without opening save_file, so an existing target
        // is left as it was.
        if (file != null && file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                 FileOutputStream newfos = new FileOutputStream(save_file)) {
                int readcount = 0;
                byte[] buffer = new byte[1024];

                // 1K byte씩 복사.
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    newfos.write(buffer, 0, readcount);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            result = true;
        } else {
            result = false;
        }

        return result;

    }

    /**
     * @param min 최소
     * @param max 최대
     */
    public static int getRandomIntNum(int min, int max) {
        // Math.random() lies in [0, 1), so the double lies in [min, max + 1) and intValue
        // truncates it. For min 1 and max 6 this gives 1 to 6 inclusive.
        int randomInt = Double.valueOf((Math.random() * (max - min + 1)) + min).intValue();
        return randomInt;
    }
}
