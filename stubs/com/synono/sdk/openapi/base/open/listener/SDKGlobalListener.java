/* Stand-in for the host SDK (which can't be had): the game's listener for what the SDK starts by itself (3000: the account changed). */
package com.synono.sdk.openapi.base.open.listener;

public interface SDKGlobalListener {
    void onResult(int code, String data, Error error);

    class Error {
        public final int code;
        public final String msg;

        Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public static class Builder {
            private int code;
            private String msg;

            public static Builder create() {
                return new Builder();
            }

            public Builder setCode(int code) {
                this.code = code;
                return this;
            }

            public Builder setMsg(String msg) {
                this.msg = msg;
                return this;
            }

            public Error build() {
                return new Error(code, msg);
            }
        }
    }
}
