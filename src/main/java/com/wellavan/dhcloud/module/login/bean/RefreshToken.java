package com.wellavan.dhcloud.module.login.bean;

/**
 * The new token pair a refresh returns, with expiry times in epoch milliseconds.
 */
public class RefreshToken {
    private long uid;
    private String token;
    private String refreshToken;
    private long tokenExpireTime;
    private long refreshTokenExpireTime;

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public long getRefreshTokenExpireTime() {
        return refreshTokenExpireTime;
    }
}
