/*
 * Carries device identifiers built through the nested Builder: create(), then chained setters,
 * then build(). The DeviceInfo keeps the Builder itself rather than copying its fields, so
 * changing the builder after build() changes what the DeviceInfo holds.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 类描述：设备标识
 */
public class DeviceInfo {
    public Builder builder;

    private DeviceInfo(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        /**
         * Each id starts as an empty string, so an id that was never set is "" rather than null,
         * unless a setter is passed null.
         */
        public String imei = "";
        public String oaid = "";
        public String uuid = "";
        public String android_id = "";

        public static Builder create() {
            return new Builder();
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }

        public Builder setIMEI(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder setOAID(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setUUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setAndroidID(String android_id) {
            this.android_id = android_id;
            return this;
        }
    }
}
