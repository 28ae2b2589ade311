/*
 * Client side of an app licence: it checks that the installed APK matches a bundled integrity
 * record, then talks to a licence server by JSON POST with failover across a fixed list of base
 * URLs. Activation fetches a challenge, proves knowledge of the CDK with an HMAC, and signs the
 * exchange with an EC key held in the Android Keystore. Later verify, refresh and usage calls are
 * signed the same way through signRequest. Every request body carries client info from
 * buildClientInfo, which refuses to run until verifyIntegrity has passed and filled the cached
 * static fields it sends.
 */
package com.wellavan.dhcloud.qguard.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no instance state exists; the class is reached only through its
 * static methods and fields.
 */
public abstract class LicenseGate {

    /**
     * The running package must report exactly this name, or verifyIntegrity fails; buildClientInfo
     * sends it as packageName.
     */
    private static final String PACKAGE_NAME = "com.wellavan.dhcloud.albumtest";

    /**
     * Lowercase hex, the same form signingCertSha256() produces, so a plain equals comparison is
     * exact.
     */
    private static final String SIGNING_CERT_SHA256 = "d33e32f0f0daac4cae54f86b42331bc7245c22b48807dd202502d8902e427915";

    /**
     * postWithFailover tries these in array order. The array is public and mutable, and the static
     * block below overwrites entries in place, so its length stays two however many URLs are
     * configured.
     */
    public static final String[] BASE_URLS = {"https://license.gate.example", "https://203.0.113.57:9443"};

    static {
        // The setting license.gate.urls (comma-separated, in failover order) points the routes at
        // another server of this machine, such as the licence stand-in of runs and tests.
        String urls = System.getProperty("license.gate.urls", "");
        // An empty value means the property is unset and the built-in entries stay as they are.
        if (!urls.isEmpty()) {
            String[] given = urls.split(",");
            for (int index = 0; index < BASE_URLS.length; index++) {
                // Fewer given values than slots repeat the last one: with the single value A both
                // slots become A, so failover retries the same server. With A,B,C only A and B are
                // used.
                BASE_URLS[index] = given[Math.min(index, given.length - 1)].trim();
            }
        }
    }

    /**
     * Tri-state cache of verifyIntegrity: null before the first check, then true or false, and
     * this class never resets it. Volatile lets the unlocked fast path see a value written inside
     * the lock.
     */
    public static volatile Boolean integrityOk;

    /**
     * Holds the installed version code only after a passing integrity check; a failed check resets
     * it to 0.
     */
    public static volatile long appVersionCode;

    /**
     * Copied from the buildId entry of the integrity asset after a passing check, otherwise empty.
     */
    public static volatile String buildId = "";

    /**
     * The three dex hashes joined by colons, for example "h1:h2:h3"; empty until a check passes.
     */
    public static volatile String integrityDigest = "";

    /**
     * Runs two round trips, challenge then activate. Lowercasing the account and uppercasing the
     * CDK make input typed in any case yield the same proof and stored values. Because
     * buildClientInfo runs first, a failed integrity check throws before any network traffic.
     */
    public static void activate(Context context, String account, String cdk)
            throws LicenseException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject client = buildClientInfo(context);
        String normalizedAccount = account.trim().toLowerCase(Locale.US);
        String normalizedCdk = cdk.trim().toUpperCase(Locale.US);
        // installId goes into both the HMAC message and the device signature, so the body must
        // carry this same value.
        String installId = UsageTracker.getDeviceId(context);
        JSONObject challengeBody = new JSONObject();
        challengeBody.put("client", client);
        // postWithFailover returns only a body whose success flag is true; a missing data object
        // or field throws JSONException here.
        JSONObject challengeData = postWithFailover("/api/v1/challenge", challengeBody).getJSONObject("data");
        String challengeId = challengeData.getString("challengeId");
        String nonce = challengeData.getString("nonce");
        // Loading or creating the key before building the body keeps keyId and publicKey tied to
        // the key that signs below.
        DeviceKeyInfo device = loadDeviceKey();
        JSONObject activateBody = new JSONObject();
        activateBody.put("account", normalizedAccount);
        activateBody.put("cdk", normalizedCdk);
        activateBody.put("installId", installId);
        activateBody.put("deviceLabel", Build.MANUFACTURER + " " + Build.MODEL);
        activateBody.put("challengeId", challengeId);
        // The proof is an HMAC over the challenge, keyed with the SHA-256 of the alphanumeric CDK.
        String normalizedCdkForProof = normalizedCdk.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
        byte[] cdkDigest = MessageDigest.getInstance("SHA-256").digest(
                normalizedCdkForProof.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(cdkDigest, "HmacSHA256"));
        // The server has to rebuild this exact string: challengeId, nonce, account and installId
        // joined by "|". Changing the order or the separator invalidates the proof.
        byte[] proofBytes = mac.doFinal(
                (challengeId + "|" + nonce + "|" + normalizedAccount + "|" + installId).getBytes(
                        StandardCharsets.UTF_8));
        // Two lowercase hex characters per byte, 64 in all for the 32-byte HMAC. Masking with 0xff
        // stops negative bytes from sign-extending, so -1 prints as "ff" and not "ffffffff".
        StringBuilder proof = new StringBuilder(proofBytes.length * 2);
        for (byte value : proofBytes) {
            proof.append(String.format(Locale.US, "%02x", value & 0xff));
        }
        activateBody.put("proof", proof.toString());
        activateBody.put("deviceKeyId", device.keyId);
        activateBody.put("devicePublicKey", device.publicKey);
        // The fixed prefix and the word "activate" give this message a layout that differs from
        // signRequest's, which adds a timestamp and a payload hash, so one kind of signature
        // cannot stand for the other.
        activateBody.put("deviceSignature", signWithDeviceKey(
                "QINCE_DEVICE_V1|activate|" + challengeId + "|" + nonce + "|" + normalizedAccount + "|" + installId
                        + "|" + device.keyId.toLowerCase(Locale.US)));
        // A new random UUID for each activation attempt.
        activateBody.put("requestId", UUID.randomUUID().toString());
        activateBody.put("client", client);
        JSONObject activatePayload = postWithFailover("/api/v1/activate", activateBody);
        // The session from the response is handed to UsageTracker before the account and CDK are
        // written, so a save failure leaves them unstored.
        UsageTracker.saveSession(context, activatePayload.getJSONObject("data"));
        // Locking UsageTracker.class shares a monitor with any static synchronized method of
        // UsageTracker.
        synchronized (UsageTracker.class) {
            SharedPreferences preferences = context.getSharedPreferences("qince_license_gate", Context.MODE_PRIVATE);
            preferences.edit()
                    .putString("account", normalizedAccount == null ? "" : normalizedAccount)
                    .putString("remembered_cdk", UsageTracker.encrypt(normalizedCdk))
                    .apply();
        }
    }

    /**
     * Adds device-key fields and an ECDSA signature to a body the caller has built. Only the
     * message string is signed, not the JSON, so fields the caller adds afterwards, such as
     * client, are outside the signature. stableId enters the message only as its SHA-256 hex.
     */
    public static void signRequest(JSONObject body, String requestType, String stableId, String installId)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException,
            CertificateException, JSONException {
        DeviceKeyInfo device = loadDeviceKey();
        // Unix time in whole seconds.
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString();
        String payloadHash = digestToHex(MessageDigest.getInstance("SHA-256").digest(
                stableId.getBytes(StandardCharsets.UTF_8)));
        // The field order is tag, requestType, timestamp, nonce, installId, payloadHash, keyId;
        // the verifier must rebuild the same string.
        String message = "QINCE_DEVICE_V1|" + requestType + "|" + timestamp + "|" + nonce + "|" + installId + "|" + payloadHash + "|" + device.keyId;
        body.put("deviceKeyId", device.keyId);
        body.put("devicePublicKey", device.publicKey);
        body.put("deviceTimestamp", timestamp);
        body.put("deviceNonce", nonce);
        body.put("deviceSignature", signWithDeviceKey(message));
    }

    /**
     * SecurityException is unchecked, so it escapes without a throws clause and aborts every
     * caller. The fields read below are filled only by a passing verifyIntegrity, which is why the
     * check comes first.
     */
    public static JSONObject buildClientInfo(Context context) throws JSONException {
        if (!verifyIntegrity(context)) {
            throw new SecurityException("安装包完整性校验失败，请重新安装官方版本");
        }
        JSONObject client = new JSONObject();
        client.put("packageName", PACKAGE_NAME);
        client.put("versionCode", appVersionCode);
        client.put("signingCertSha256", SIGNING_CERT_SHA256);
        client.put("buildId", buildId);
        client.put("integrityDigest", integrityDigest);
        return client;
    }

    /**
     * Any existing entry under the alias is deleted first, so each call discards the previous
     * identity and later key ids change. The key is P-256 for signing with SHA-256 and needs no
     * user authentication, so background calls can sign.
     */
    public static void createDeviceKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("qince.device.identity.v1")) {
            keyStore.deleteEntry("qince.device.identity.v1");
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(
                "qince.device.identity.v1", KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(false)
                .build());
        generator.generateKeyPair();
    }

    /**
     * Lowercase hex, two characters per byte: {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            result.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return result.toString();
    }

    /**
     * Produces output identical to bytesToHex; it is used for key ids and payload hashes.
     */
    public static String digestToHex(byte[] bytes) {
        StringBuilder value = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            value.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return value.toString();
    }

    /**
     * A new key is made only when the alias is missing or has no certificate, and the keystore is
     * then reloaded to read it. keyId is the lowercase hex SHA-256 of the encoded public key;
     * NO_WRAP keeps the Base64 free of newlines inside the JSON.
     */
    public static DeviceKeyInfo loadDeviceKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias("qince.device.identity.v1") ||
                keyStore.getCertificate("qince.device.identity.v1") == null) {
            createDeviceKey();
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }
        byte[] publicKeyBytes = keyStore.getCertificate("qince.device.identity.v1").getPublicKey().getEncoded();
        String keyId = digestToHex(MessageDigest.getInstance("SHA-256").digest(publicKeyBytes));
        return new DeviceKeyInfo(keyId, Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP));
    }

    /**
     * A non-retryable error, such as a 4xx reply, a 200 reply with success false, or cancellation,
     * is thrown at once without trying the next URL. Retryable errors move on after a 350 ms
     * pause, with no pause after the last URL. If every URL fails, the last message is rethrown
     * with a suffix and marked retryable.
     */
    public static JSONObject postWithFailover(String path, JSONObject body) throws LicenseException {
        LicenseException lastError = null;
        for (int index = 0; index < BASE_URLS.length; index++) {
            try {
                return postJson(BASE_URLS[index], path, body);
            } catch (LicenseException exception) {
                lastError = exception;
                if (!exception.retryable) {
                    throw exception;
                }
                if (index < BASE_URLS.length - 1) {
                    try {
                        Thread.sleep(350);
                    } catch (InterruptedException interruption) {
                        Thread.currentThread().interrupt();
                        throw new LicenseException(
                                "授权连接已取消，请重新尝试", 0, false);
                    }
                }
            }
        }
        String detail = lastError == null ? "无法连接授权服务器" : lastError.getMessage();
        throw new LicenseException(
                detail + "（主线路和备用线路均不可用）", 0, true);
    }

    /**
     * Success needs both a 2xx status and "success": true in the body. The last constructor
     * argument marks the error retryable only for status 0 or 500 and above, so 403 stops
     * failover, 503 moves on, and a 200 with success false stops. An empty body parses as an empty
     * object and yields the default message.
     */
    public static JSONObject postJson(String baseUrl, String path, JSONObject body) throws LicenseException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseUrl + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "QinceLicenseGate/1.0 Android/" + Build.VERSION.SDK_INT);
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixing the length up front sends a Content-Length header and streams the payload
            // without buffering it again.
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(payload);
            }
            int status = connection.getResponseCode();
            InputStream source = status >= 200 && status < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            String text = readStream(source);
            JSONObject root = text.length() == 0 ? new JSONObject() : new JSONObject(text);
            if (status < 200 || status >= 300 || !root.optBoolean("success", false)) {
                throw new LicenseException(
                        root.optString("message", "授权验证失败"), status, status == 0 || status >= 500);
            }
            return root;
        } catch (LicenseException exception) {
            throw exception;
        } catch (SocketTimeoutException exception) {
            throw new LicenseException(
                    "连接授权服务器超时，请检查网络后重试", 0, true);
        } catch (UnknownHostException exception) {
            throw new LicenseException(
                    "授权服务器域名解析失败，请检查DNS或网络", 0, true);
        } catch (ConnectException exception) {
            throw new LicenseException(
                    "授权服务器暂时无法连接，请稍后重试", 0, true);
        } catch (NoRouteToHostException exception) {
            throw new LicenseException(
                    "当前网络无法访问授权服务器，请切换网络后重试", 0, true);
        } catch (SSLException exception) {
            throw new LicenseException(
                    "授权服务器安全连接失败，请检查系统时间或网络", 0, true);
        } catch (Exception exception) {
            throw new LicenseException(
                    "授权服务器响应异常，请稍后重试", 0, true);
        } finally {
            // Runs on every path, success or failure, so each attempt's connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * getErrorStream can return null when there is no body; that case yields "". Decoding once at
     * the end keeps a multibyte UTF-8 character split across two reads intact.
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        try (InputStream input = stream; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int size;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            return output.toString("UTF-8");
        }
    }

    /**
     * Returns silently, sending nothing, when the access token has 20 characters or fewer (for
     * example "") or UsageTracker reports no valid licence. The signature covers the token through
     * its hash; client info is added after signing.
     */
    public static void reportUsage(Context context, String event, long activeSeconds)
            throws PackageManager.NameNotFoundException, LicenseException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableKeyException, CertificateException, JSONException {
        // Read before the token checks so the body carries the session id as it was when the call
        // began.
        String currentSessionId = UsageTracker.sessionId;
        String token = UsageTracker.getAccessToken(context);
        if (token.length() <= 20 || !UsageTracker.hasValidLicense(context)) {
            return;
        }
        String installId = UsageTracker.getDeviceId(context);
        JSONObject body = new JSONObject();
        body.put("accessToken", token);
        body.put("installId", installId);
        body.put("event", event);
        body.put("sessionId", currentSessionId);
        body.put("activeSeconds", activeSeconds);
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        body.put("appVersionName", versionName == null ? "" : versionName);
        signRequest(body, "usage", token, installId);
        body.put("client", buildClientInfo(context));
        postWithFailover("/api/v1/usage", body);
    }

    /**
     * Tries the access token, then the refresh token, then clears the session and returns false.
     * Status 426, 5xx and status 0 propagate, so an outage never clears the stored session. Any
     * other verify error falls through to refresh. Example: verify 401 then refresh 401 clears the
     * session and returns false, while verify 503 throws and clears nothing.
     */
    public static boolean refreshOrVerify(Context context)
            throws LicenseException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject client = buildClientInfo(context);
        String installId = UsageTracker.getDeviceId(context);
        String token = UsageTracker.getAccessToken(context);
        if (token.length() > 20) {
            try {
                JSONObject body = new JSONObject();
                body.put("accessToken", token);
                body.put("installId", installId);
                signRequest(body, "verify", token, installId);
                body.put("client", client);
                JSONObject root = postWithFailover("/api/v1/verify", body);
                // device_code goes into the same preferences file that activate writes; a missing
                // field is stored as "".
                String deviceCode = root.getJSONObject("data").optString("deviceCode", "");
                SharedPreferences preferences = context.getSharedPreferences(
                        "qince_license_gate", Context.MODE_PRIVATE);
                preferences.edit().putString("device_code", deviceCode == null ? "" : deviceCode).apply();
                return true;
            } catch (LicenseException exception) {
                // 426 is below 500 and non-zero, so it needs its own check to avoid falling
                // through to refresh.
                if (exception.statusCode == 426) {
                    throw exception;
                }
                if (exception.statusCode >= 500 || exception.statusCode == 0) {
                    throw exception;
                }
            }
        }
        // The stored refresh token passes through UsageTracker.decrypt; the same 20-character
        // threshold decides whether refresh is tried.
        String refreshToken = UsageTracker.decrypt(
                UsageTracker.getPreferences(context).getString("refresh", ""));
        if (refreshToken.length() > 20) {
            try {
                JSONObject body = new JSONObject();
                body.put("refreshToken", refreshToken);
                body.put("installId", installId);
                signRequest(body, "refresh", refreshToken, installId);
                body.put("client", client);
                JSONObject root = postWithFailover("/api/v1/refresh", body);
                UsageTracker.saveSession(context, root.getJSONObject("data"));
                return true;
            } catch (LicenseException exception) {
                if (exception.statusCode == 426) {
                    throw exception;
                }
                if (exception.statusCode >= 500 || exception.statusCode == 0) {
                    throw exception;
                }
                UsageTracker.clearSession(context);
                return false;
            }
        }
        UsageTracker.clearSession(context);
        return false;
    }

    /**
     * If the private key is missing, a new one is made on the spot, so its public key differs from
     * any key id loaded before; activate loads the key first, which ensures one exists. The result
     * is the Base64 of the ECDSA signature over the UTF-8 message.
     */
    public static String signWithDeviceKey(String message)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        PrivateKey privateKey = (PrivateKey) keyStore.getKey("qince.device.identity.v1", null);
        if (privateKey == null) {
            createDeviceKey();
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            privateKey = (PrivateKey) keyStore.getKey("qince.device.identity.v1", null);
        }

        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        signature.update(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * From API 28 the APK content signers come from signingInfo, and earlier versions use the
     * legacy signatures field. Exactly one signer is accepted; null, none or several throw
     * SecurityException, which verifyIntegrity records as a failure.
     */
    public static String signingCertSha256(PackageInfo packageInfo) throws NoSuchAlgorithmException {
        android.content.pm.Signature[] signers;
        if (Build.VERSION.SDK_INT >= 28 && packageInfo.signingInfo != null) {
            signers = packageInfo.signingInfo.getApkContentsSigners();
        } else {
            signers = packageInfo.signatures;
        }
        if (signers == null || signers.length != 1) {
            throw new SecurityException("signers");
        }
        return bytesToHex(MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray()));
    }

    // Checks package name, signing certificate, version and dex hashes once and caches the result.
    public static boolean verifyIntegrity(Context context) {
        // Double-checked caching: the volatile read answers without locking once a result exists,
        // and the recheck under the lock lets only one thread do the work.
        Boolean value = integrityOk;
        if (value != null) return value;
        synchronized (LicenseGate.class) {
            if (integrityOk != null) return integrityOk;
            try {
                Context appContext = context.getApplicationContext();
                if (!PACKAGE_NAME.equals(appContext.getPackageName())) {
                    throw new SecurityException("package");
                }
                int signingFlag = Build.VERSION.SDK_INT >= 28
                        ? PackageManager.GET_SIGNING_CERTIFICATES
                        : PackageManager.GET_SIGNATURES;
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(
                        appContext.getPackageName(), signingFlag);
                long currentVersion = Build.VERSION.SDK_INT >= 28
                        ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                if (!SIGNING_CERT_SHA256.equals(signingCertSha256(packageInfo))) {
                    throw new SecurityException("certificate");
                }
                Properties properties = new Properties();
                try (InputStream stream = appContext.getAssets().open("qince/integrity.properties")) {
                    properties.load(stream);
                }
                // A missing versionCode parses as 0, and a non-numeric one throws
                // NumberFormatException, which counts as a failure. buildId must have at least
                // three characters after trimming.
                long expectedVersion = Long.parseLong(properties.getProperty("versionCode", "0"));
                String expectedBuildId = properties.getProperty("buildId", "").trim();
                if (currentVersion != expectedVersion || expectedBuildId.length() < 3) {
                    throw new SecurityException("version");
                }
                // classes.dex, classes2.dex and classes3.dex must all exist; digestZipEntry throws
                // for a missing entry, so an APK with fewer dex files fails. A missing property
                // defaults to "", which cannot equal a 64-character hash.
                String dex1 = digestZipEntry(appContext.getApplicationInfo().sourceDir, "classes.dex");
                String dex2 = digestZipEntry(appContext.getApplicationInfo().sourceDir, "classes2.dex");
                String dex3 = digestZipEntry(appContext.getApplicationInfo().sourceDir, "classes3.dex");
                if (!dex1.equalsIgnoreCase(properties.getProperty("classes.dex", "")) ||
                        !dex2.equalsIgnoreCase(properties.getProperty("classes2.dex", "")) ||
                        !dex3.equalsIgnoreCase(properties.getProperty("classes3.dex", ""))) {
                    throw new SecurityException("dex");
                }
                // The other statics are written before integrityOk, so a thread that reads true
                // through the volatile field also sees these values.
                integrityDigest = dex1 + ":" + dex2 + ":" + dex3;
                appVersionCode = currentVersion;
                buildId = expectedBuildId;
                integrityOk = true;
            } catch (Exception exception) {
                integrityDigest = "";
                appVersionCode = 0;
                buildId = "";
                integrityOk = false;
            }
            return integrityOk;
        }
    }

    /**
     * Streams the entry through SHA-256 in 16 KiB chunks without loading it whole, and returns 64
     * lowercase hex characters; a missing entry throws SecurityException carrying the entry name.
     */
    public static String digestZipEntry(String apk, String entryName)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new SecurityException(entryName);
            }
            try (InputStream stream = new BufferedInputStream(zip.getInputStream(entry))) {
                byte[] buffer = new byte[16384];
                int size;
                while ((size = stream.read(buffer)) != -1) {
                    digest.update(buffer, 0, size);
                }
            }
        }
        return bytesToHex(digest.digest());
    }
}
