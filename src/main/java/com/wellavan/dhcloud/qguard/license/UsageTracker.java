package com.wellavan.dhcloud.qguard.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence session (access and refresh tokens, expiry, device id) kept encrypted in private
 * preferences, and the usage tracking of foreground time that LicenseGuard starts and stops.
 */
public final class UsageTracker {
    public static volatile Context appContext;
    public static boolean resumed;
    public static long resumedAt;
    public static long foregroundMillis;
    public static String sessionId = "";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Runnable heartbeatTask = new DelayedTask(1);
    public static final Runnable endTask = new DelayedTask(2);

    private static final SecureRandom RANDOM = new SecureRandom();

    private UsageTracker() {
    }

    public static SharedPreferences getPreferences(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return context.getSharedPreferences("qince_license_session", Context.MODE_PRIVATE);
    }

    /** The install id: made once, then kept. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String id = preferences.getString("install_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).commit();
        }
        return id;
    }

    public static String getAccessToken(Context context) {
        return decrypt(getPreferences(context).getString("access", ""));
    }

    /**
     * Stores the session a licence server answered: accessToken, refreshToken and expiresAt (epoch
     * milliseconds of the licence's end).
     */
    public static synchronized void saveSession(Context context, JSONObject data) {
        getPreferences(context).edit()
                .putString("access", encrypt(data.optString("accessToken", "")))
                .putString("refresh", encrypt(data.optString("refreshToken", "")))
                .putLong("expires_at", data.optLong("expiresAt", 0L))
                .commit();
    }

    public static synchronized void clearSession(Context context) {
        getPreferences(context).edit().remove("access").remove("refresh").remove("expires_at").commit();
    }

    /** A licence is valid while an access token is held and its end has not passed. */
    public static boolean hasValidLicense(Context context) {
        return getAccessToken(context).length() > 20
                && getPreferences(context).getLong("expires_at", 0L) > System.currentTimeMillis();
    }

    /** Seconds in the foreground in this usage session, up to now. */
    public static long getElapsedSeconds() {
        long millis = foregroundMillis;
        if (resumed) {
            millis += Math.max(0L, SystemClock.elapsedRealtime() - resumedAt);
        }
        return millis / 1000L;
    }

    /** Sends a usage event in the background; a refused or failed report is dropped. */
    public static void report(final String event, final long activeSeconds) {
        final Context context = appContext;
        if (context == null) {
            return;
        }
        new Thread(() -> {
            try {
                LicenseGate.reportUsage(context, event, activeSeconds);
            } catch (Exception ignored) {
                // Usage reports are best effort.
            }
        }, "qince-license-usage").start();
    }

    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt", e);
        }
    }

    /** The text back, or "" for an empty or unreadable value. */
    public static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The per-install storage key, made on first use. */
    private static synchronized SecretKeySpec key() {
        Context context = appContext;
        SharedPreferences preferences = context.getSharedPreferences("qince_license_key", Context.MODE_PRIVATE);
        String stored = preferences.getString("k", "");
        if (stored.isEmpty()) {
            byte[] raw = new byte[32];
            RANDOM.nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            preferences.edit().putString("k", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
