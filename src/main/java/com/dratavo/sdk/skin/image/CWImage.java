/*
 * Holds one capture in memory and moves it to and from a .cpg file. SaveFile writes the magic, a
 * length-prefixed JSON header with the five subject fields, and the raw JPEG; OpenFile reads the
 * same layout back into those fields and imageData. The request fields (mode, GPS, weather values,
 * ids, token) are never written to the file, and OpenFile leaves them unchanged, so they must be
 * set separately. makeSnapshot copies the stored picture bytes out as a plain JPEG file.
 */
package com.dratavo.sdk.skin.image;

import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines.CWDiagnosisMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A handset capture (.cpg file): the JPEG picture with the subject's metadata, plus the request
 * fields a cloud analysis sends with it.
 * File format: "CPG1", the length of the metadata (int, big-endian), the metadata as UTF-8 JSON
 * (subject_id, gender, age, skin_color, capture_zone_code), then the JPEG bytes.
 */
public class CWImage {
    /**
     * Four ASCII bytes at the start of every .cpg, compared one by one in OpenFile.
     */
    private static final byte[] MAGIC = {'C', 'P', 'G', '1'};

    /**
     * Null until setImageData or a successful OpenFile; SaveFile and makeSnapshot refuse to run
     * without it.
     */
    private byte[] imageData;
    /**
     * Starts as "" so the header always carries a subject_id string.
     */
    private String subjectID = "";
    private int gender;
    private int age;
    private int skinColor;
    private int captureZoneCode;

    private CWDiagnosisMode mode;
    private double gpsLatitude;
    private double gpsLongitude;
    private String temperature;
    private String humidity;
    private String uv_index;
    private String skin_color_group;
    private int batch_id;
    private int customer_id;
    private String access_token;

    public void inputSubjectID(String subjectID) { this.subjectID = subjectID; }
    public void inputGender(int gender) { this.gender = gender; }
    public void inputAge(int age) { this.age = age; }
    public void inputSkinColor(int skinColor) { this.skinColor = skinColor; }
    public void inputCaptureZoneCode(int captureZoneCode) { this.captureZoneCode = captureZoneCode; }

    /** The captured JPEG picture, which SaveFile writes into the .cpg. */
    public void setImageData(byte[] jpeg) { this.imageData = jpeg; }

    /** Writes this capture as a .cpg file; false when there is no picture or the write fails. */
    public boolean SaveFile(String cpgPath) {
        if (imageData == null) return false;
        // FileOutputStream truncates any existing file at this path.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(cpgPath))) {
            JSONObject meta = new JSONObject()
                    .put("subject_id", subjectID)
                    .put("gender", gender)
                    .put("age", age)
                    .put("skin_color", skinColor)
                    .put("capture_zone_code", captureZoneCode);
            // The length is counted in UTF-8 bytes, not characters, because OpenFile reads back a
            // byte count; "é" counts as 2.
            byte[] metaBytes = meta.toString().getBytes(StandardCharsets.UTF_8);
            out.write(MAGIC);
            // writeInt writes 4 bytes, big-endian: an 87-byte header gives 00 00 00 57, and the
            // file totals 4 + 4 + 87 + the JPEG size.
            out.writeInt(metaBytes.length);
            out.write(metaBytes);
            // The JPEG has no length prefix and runs to the end of the file, which is why OpenFile
            // reads until end of stream.
            out.write(imageData);
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads a .cpg file; false when it is missing or not a .cpg. */
    public boolean OpenFile(String cpgPath) {
        File file = new File(cpgPath);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[MAGIC.length];
            // A file shorter than 4 bytes makes readFully throw EOFException, an IOException, so
            // OpenFile returns false.
            in.readFully(magic);
            // A wrong magic returns false before any field is changed.
            if (magic[0] != MAGIC[0] || magic[1] != MAGIC[1] || magic[2] != MAGIC[2] || magic[3] != MAGIC[3]) return false;
            // Reads back the big-endian length that SaveFile wrote.
            byte[] metaBytes = new byte[in.readInt()];
            in.readFully(metaBytes);
            JSONObject meta = new JSONObject(new String(metaBytes, StandardCharsets.UTF_8));
            // optString and optInt give "" and 0 for absent keys, so a header that lacks some
            // fields still opens.
            subjectID = meta.optString("subject_id");
            gender = meta.optInt("gender");
            age = meta.optInt("age");
            skinColor = meta.optInt("skin_color");
            captureZoneCode = meta.optInt("capture_zone_code");
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) image.write(buffer, 0, read);
            imageData = image.toByteArray();
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the picture as a JPEG file. */
    public void makeSnapshot(String jpgPath) throws IOException {
        // Throws rather than creating an empty JPEG file.
        if (imageData == null) throw new IOException("No image opened");
        // Replaces any existing file at jpgPath.
        try (FileOutputStream out = new FileOutputStream(jpgPath)) {
            out.write(imageData);
        }
    }

    public void setMode(CWDiagnosisMode mode) { this.mode = mode; }
    public void setGPSLatitude(double gpsLatitude) { this.gpsLatitude = gpsLatitude; }
    public void setGPSLongitude(double gpsLongitude) { this.gpsLongitude = gpsLongitude; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
    public void setHumidity(String humidity) { this.humidity = humidity; }
    public void setUv_index(String uv_index) { this.uv_index = uv_index; }
    public void setSkin_color_group(String skin_color_group) { this.skin_color_group = skin_color_group; }
    public void setBatch_id(int batch_id) { this.batch_id = batch_id; }
    public void setCustomer_id(int customer_id) { this.customer_id = customer_id; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public String getSubjectID() { return subjectID; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public int getSkinColor() { return skinColor; }
    public int getCaptureZoneCode() { return captureZoneCode; }
    public CWDiagnosisMode getMode() { return mode; }
    public double getGPSLatitude() { return gpsLatitude; }
    public double getGPSLongitude() { return gpsLongitude; }
    public String getTemperature() { return temperature; }
    public String getHumidity() { return humidity; }
    public String getUv_index() { return uv_index; }
    public String getSkin_color_group() { return skin_color_group; }
    public int getBatch_id() { return batch_id; }
    public int getCustomer_id() { return customer_id; }
    public String getAccess_token() { return access_token; }
}
