/*
 * Carries the inputs of the sensitivity cloud analysis, which CWCloudSensitivityAnalysisAsyncTask
 * sends field by field under the same names: location and weather, batch and customer ids, device,
 * date and subject data, and the four scores. The builder fills one instance and build returns it,
 * so later builder calls still change that object. The access token is left out of the builder and
 * set only through setAccess_token, the one setter, so it can be added to a param that is already
 * built.
 */
package com.dratavo.sdk.skin.cloud;

/**
 * Input of the sensitivity cloud analysis: the scores measured on the device and the
 * conditions, with no image. Hand-written builder, since Kotlin callers can't see Lombok's.
 */
public class RequestCloudSensitivityAnalysisParam {
    private double latitude;
    private double longitude;
    private double temperature;
    private double humidity;
    private int uv_index;
    private int skin_color_group;
    private int batch_id;
    private int customer_id;
    /**
     * optic_number, date, time, country_code, led_info, device_model_name and os are Strings; if
     * left unset the task sends each as the text "null".
     */
    private String optic_number;
    private int device_type;
    private String date;
    private String time;
    private int gender;
    private int age;
    private String country_code;
    /**
     * Kept as a String and sent as given; the sensitivity task does not derive it from the
     * diagnosis mode as the image task does.
     */
    private String led_info;
    private String device_model_name;
    private String os;
    private int capture_zone_code;
    private int ethnicity;
    /**
     * The four scores are ints, sent as decimal text; an unset score goes out as "0".
     */
    private int scabs_value;
    private int redness_value;
    private int itching_value;
    private int scaling_value;
    /**
     * Has no builder method; assign it with setAccess_token before the task runs, since the task
     * reads it in doInBackground, and an unset token goes out in the header as "null".
     */
    private String access_token;

    public static Builder builder() {
        return new Builder();
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getTemperature() { return temperature; }
    public double getHumidity() { return humidity; }
    public int getUv_index() { return uv_index; }
    public int getSkin_color_group() { return skin_color_group; }
    public int getBatch_id() { return batch_id; }
    public int getCustomer_id() { return customer_id; }
    public String getOptic_number() { return optic_number; }
    public int getDevice_type() { return device_type; }
    public String getDate() { return date; }
    public String getTime() { return time; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getCountry_code() { return country_code; }
    public String getLed_info() { return led_info; }
    public String getDevice_model_name() { return device_model_name; }
    public String getOs() { return os; }
    public int getCapture_zone_code() { return capture_zone_code; }
    public int getEthnicity() { return ethnicity; }
    public int getScabs_value() { return scabs_value; }
    public int getRedness_value() { return redness_value; }
    public int getItching_value() { return itching_value; }
    public int getScaling_value() { return scaling_value; }
    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public static class Builder {
        /**
         * One instance per builder; each builder() call starts from defaults of 0, 0.0 and null.
         */
        private final RequestCloudSensitivityAnalysisParam param = new RequestCloudSensitivityAnalysisParam();

        public Builder latitude(double latitude) { param.latitude = latitude; return this; }
        public Builder longitude(double longitude) { param.longitude = longitude; return this; }
        public Builder temperature(double temperature) { param.temperature = temperature; return this; }
        public Builder humidity(double humidity) { param.humidity = humidity; return this; }
        public Builder uv_index(int uv_index) { param.uv_index = uv_index; return this; }
        public Builder skin_color_group(int skin_color_group) { param.skin_color_group = skin_color_group; return this; }
        public Builder batch_id(int batch_id) { param.batch_id = batch_id; return this; }
        public Builder customer_id(int customer_id) { param.customer_id = customer_id; return this; }
        public Builder optic_number(String optic_number) { param.optic_number = optic_number; return this; }
        public Builder device_type(int device_type) { param.device_type = device_type; return this; }
        public Builder date(String date) { param.date = date; return this; }
        public Builder time(String time) { param.time = time; return this; }
        public Builder gender(int gender) { param.gender = gender; return this; }
        public Builder age(int age) { param.age = age; return this; }
        public Builder country_code(String country_code) { param.country_code = country_code; return this; }
        public Builder led_info(String led_info) { param.led_info = led_info; return this; }
        public Builder device_model_name(String device_model_name) { param.device_model_name = device_model_name; return this; }
        public Builder os(String os) { param.os = os; return this; }
        public Builder capture_zone_code(int capture_zone_code) { param.capture_zone_code = capture_zone_code; return this; }
        public Builder ethnicity(int ethnicity) { param.ethnicity = ethnicity; return this; }
        public Builder scabs_value(int scabs_value) { param.scabs_value = scabs_value; return this; }
        public Builder redness_value(int redness_value) { param.redness_value = redness_value; return this; }
        public Builder itching_value(int itching_value) { param.itching_value = itching_value; return this; }
        public Builder scaling_value(int scaling_value) { param.scaling_value = scaling_value; return this; }

        /**
         * Returns the instance being built, not a copy, so repeated build calls give the same
         * object.
         */
        public RequestCloudSensitivityAnalysisParam build() {
            return param;
        }
    }
}
