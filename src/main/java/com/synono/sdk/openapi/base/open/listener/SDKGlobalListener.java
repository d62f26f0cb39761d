/*
 * Results arrive through onResult with a request code; data carries any payload and error carries
 * a failure. An Error is made with Builder.create().setErrorCode(...).setErrorMsg(...).build(),
 * and its getters read from that Builder.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * Receives every SDK result by request code (1000/1001 init, 2000-2002 login, 3000/3001 logout,
 * 4000-4003 pay); failure codes carry an Error.
 */
public interface SDKGlobalListener {
    void onResult(int reqCode, Object data, Error error);

    final class Error {
        /**
         * The Error keeps this builder rather than copying its fields, so setting the builder
         * after build changes what the Error reports.
         */
        public Builder builder;

        private Error(Builder builder) {
            this.builder = builder;
        }

        public int getErrorCode() {
            return builder.errorCode;
        }

        public String getErrorMsg() {
            return builder.errorMsg;
        }

        public static final class Builder {
            /**
             * Defaults to 0 when setErrorCode is never called.
             */
            public int errorCode;
            /**
             * Starts empty, so getErrorMsg gives "" unless setErrorMsg stores something else.
             */
            public String errorMsg = "";

            public static Builder create() {
                return new Builder();
            }

            public Builder setErrorCode(int errorCode) {
                this.errorCode = errorCode;
                return this;
            }

            public Builder setErrorMsg(String errorMsg) {
                this.errorMsg = errorMsg;
                return this;
            }

            public Error build() {
                return new Error(this);
            }
        }
    }
}
