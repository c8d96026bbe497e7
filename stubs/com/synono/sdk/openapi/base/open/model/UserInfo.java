/* Stand-in for the host SDK (which can't be had): the user handed to the game after login. */
package com.synono.sdk.openapi.base.open.model;

public class UserInfo {
    private final String userId;

    private UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String userId;

        public static Builder create() {
            return new Builder();
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserInfo build() {
            return new UserInfo(userId);
        }
    }
}
