/*
 * Converts between boxed Byte arrays and primitive byte arrays element by element, keeping length
 * and order.
 */
package app.binary;

/**
 * 字节数组工具类
 * 
 */
public class ByteArrayUtils {

	/**
	 * 将Byte[]转为byte[]
	 */
	public static byte[] convertNonPrimitiveBinaryToPrimitive(final Byte[] bytes) {
		byte[] results = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// A null element has no byte value, so the conversion fails with
			// IllegalArgumentException instead of an unboxing NullPointerException.
			if (bytes[i] == null) {
				throw new IllegalArgumentException("Byte arrays cannot contain null values.");
			}
			results[i] = bytes[i].byteValue();
		}
		return results;
	}

	/**
	 * 将byte[]转为Byte[]
	 */
	public static Byte[] convertPrimitiveBinaryToNonPrimitive(final byte[] bytes) {
		final Byte[] results = new Byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			results[i] = Byte.valueOf(bytes[i]);
		}
		return results;
	}
}
