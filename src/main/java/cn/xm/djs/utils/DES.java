/*
 * Turns request JSON into Base64 ciphertext bytes and response Base64 text back into JSON, for the
 * encrypted traffic sent by HttpUtils_2. Each call builds a new Cipher from the constant key, and
 * any failure is rethrown as an unchecked IllegalStateException.
 */
package cn.xm.djs.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口传输加解密: DES/ECB/PKCS5Padding, 密文以 Base64 文本传输
 */
public class DES {

	private static final String KEY = "xmdjs_86";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 加密 JSON 文本, 返回 Base64 文本的字节 (用作请求体) */
	public static byte[] encrypt(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
			// The basic encoder emits no line breaks, so the request body is a single line.
			return java.util.Base64.getEncoder().encode(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密 Base64 文本, 返回 JSON 文本 */
	public static String decrypt(String base64) {
		try {
			// The MIME decoder skips line breaks and other non-alphabet characters, and trim
			// removes surrounding whitespace, so wrapped response text still decodes.
			byte[] data = java.util.Base64.getMimeDecoder().decode(base64.trim());
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
		return cipher;
	}
}
