/*
 * Carries the inputs of an image cloud analysis: the .cpg capture path, location, weather and the
 * batch and customer ids. A builder fills one instance field by field and build hands that same
 * instance out; the object has no setters, so after build only a caller still holding the builder
 * can change it.
 */
package com.dratavo.sdk.skin.cloud;

/**
 * Input of an image cloud analysis: the .cpg capture and the conditions it was taken in.
 * Hand-written builder, since Kotlin callers can't see Lombok's.
 */
public class RequestCloudAnalysisParam {
    private String inputCPGPath;
    private double latitude;
    private double longitude;
    private double temperature;
    private double humidity;
    private int uv_index;
    private int skin_color_group;
    private int batch_id;
    private int customer_id;

    public static Builder builder() {
        return new Builder();
    }

    public String getInputCPGPath() { return inputCPGPath; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getTemperature() { return temperature; }
    public double getHumidity() { return humidity; }
    public int getUv_index() { return uv_index; }
    public int getSkin_color_group() { return skin_color_group; }
    public int getBatch_id() { return batch_id; }
    public int getCustomer_id() { return customer_id; }

    public static class Builder {
        /**
         * Created with the builder, so each builder() call starts from fresh defaults: a null path
         * and 0 or 0.0 for everything unset. Calling a builder method after build changes the
         * instance already returned, and calling build twice returns the same object.
         */
        private final RequestCloudAnalysisParam param = new RequestCloudAnalysisParam();

        public Builder inputCPGPath(String inputCPGPath) { param.inputCPGPath = inputCPGPath; return this; }
        public Builder latitude(double latitude) { param.latitude = latitude; return this; }
        public Builder longitude(double longitude) { param.longitude = longitude; return this; }
        public Builder temperature(double temperature) { param.temperature = temperature; return this; }
        public Builder humidity(double humidity) { param.humidity = humidity; return this; }
        public Builder uv_index(int uv_index) { param.uv_index = uv_index; return this; }
        public Builder skin_color_group(int skin_color_group) { param.skin_color_group = skin_color_group; return this; }
        public Builder batch_id(int batch_id) { param.batch_id = batch_id; return this; }
        public Builder customer_id(int customer_id) { param.customer_id = customer_id; return this; }

        public RequestCloudAnalysisParam build() {
            return param;
        }
    }
}
