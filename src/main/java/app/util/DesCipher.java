/*
 * Encrypts and decrypts with DES under one key string, turning text into lowercase hex ciphertext
 * and back. The constructor derives the key once and sets up one encrypting and one decrypting
 * Cipher. The string methods chain getBytes, doFinal and the hex helpers, and both ciphers are
 * reused on every call.
 */
package app.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private static String defaultKey = "PLACEHOLDER_KEY";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesCipher() throws Exception {
		this(defaultKey);
	}

	public DesCipher(String keyString) throws Exception {
		Key key = buildKey(keyString.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * Copies at most the first eight bytes and leaves the rest zero, so a three-byte key gets five
	 * zero bytes and a longer key is cut to eight.
	 */
	private Key buildKey(byte[] kk) {
		byte[] k = new byte[8];
		for (int i = 0; i < kk.length && i < 8; i++) {
			k[i] = kk[i];
		}
		return new SecretKeySpec(k, "DES");
	}

	public static String byteArr2HexStr(byte[] arrB) throws Exception {
		int iLen = arrB.length;

		// 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];
			// 把负数转换为正数
			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			// 小于0F的数需要在前面补0
			if (intTmp < 16) {
				sb.append("0");
			}
			// The radix-16 output is lowercase; for example 10 gives "a", padded above to "0a".
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * 将表示16进制值的字符串转换为byte数组
	 * 
	 * @param strIn
	 *            需要转换的字符串
	 * @return 转换完成后的byte数组
	 * @throws Exception
	 *             异常
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;

		// 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
		byte[] arrOut = new byte[iLen / 2];
		// Each pair of characters becomes one byte, so "0aff" gives {10, -1}; with odd-length
		// input the final pair runs past the end and the String constructor throws.
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

	public String encrypt(String str) throws Exception {
		// getBytes here and new String in decrypt both use the platform default charset, so both
		// sides must share it for text to round-trip.
		return byteArr2HexStr(encrypt(str.getBytes()));
	}

	public byte[] encrypt(byte[] str) throws Exception {
		return encryptCipher.doFinal(str);
	}

	public String decrypt(String str) throws Exception {
		return new String(decrypt(hexStr2ByteArr(str)));
	}

	public byte[] decrypt(byte[] str) throws Exception {
		return decryptCipher.doFinal(str);
	}
}
