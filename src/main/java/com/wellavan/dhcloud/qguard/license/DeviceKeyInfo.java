package com.wellavan.dhcloud.qguard.license;

/** The device key's id (SHA-256 of the public key, hex) and its Base64 public key. */
public final class DeviceKeyInfo {
    public final String keyId;
    public final String publicKey;

    public DeviceKeyInfo(String keyId, String publicKey) {
        this.keyId = keyId;
        this.publicKey = publicKey;
    }
}
