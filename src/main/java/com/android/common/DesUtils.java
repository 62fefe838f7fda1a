/*
 * Turns strings into Base64 text of DES ciphertext under a key string, and back again. The string
 * methods wrap the byte methods. Encryption takes the text's bytes, ciphers them and
 * Base64-encodes the result. Decryption Base64-decodes, deciphers and reads the bytes as UTF-8. A
 * null or empty input or key passes through unchanged, and a cipher failure prints a stack trace
 * and gives null rather than throwing.
 */
package com.android.common;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Description:加密与解密类</p>
 */
public class DesUtils {
    /** 编码 **/
    private static final String ENCODE = "UTF-8";

    /** 算法 **/
    private static final String Algorithm = "DES";

    /**
     * 加密
     * @param outString 需要加密的字符串
     * @param secretKey 密钥
     * @return 加密后的字符串；参数为空时原样返回
     */
    public static String encrypt(String outString, String secretKey) {
        // A null or empty text or key returns the text unchanged, without ciphering.
        if (TextUtils.isEmpty(outString) || TextUtils.isEmpty(secretKey)) {
            return outString;
        }
        // Stays null if ciphering fails: the byte method then returns null, Base64 encoding of
        // null throws, and the catch leaves this value null.
        String outResult = null;
        try {
            byte[] res = encrypt(outString.getBytes(), secretKey);
            // DEFAULT wraps long output lines and ends with a newline; decrypt decodes with the
            // same flag, so the two stay paired.
            outResult = Base64.encodeToString(res, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outResult;
    }

    /**
     * 加密
     * @param content 加密内容
     * @param key 秘钥
     * @return 加密后的数据集合；参数为空时原样返回
     * @throws Exception 加密异常
     */
    public static byte[] encrypt(byte[] content, String key) throws Exception {
        // A null or zero-length content, or an empty key, returns the content itself.
        if (null == content || content.length < 1 || TextUtils.isEmpty(key)) {
            return content;
        }
        try {
            // The key bytes come from the default charset; DES uses the first 8 bytes, and init
            // rejects shorter keys, which ends in a null return.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), Algorithm);
            // Only the algorithm name is given, so mode and padding are the provider defaults;
            // decrypt asks for the same name so both sides match.
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught and printed.
        return null;
    }

    /**
     * 解密
     * @param content 需要解密的字符串
     * @param secretKey 密钥
     * @return 解密后的字符串；参数为空时原样返回
     */
    public static String decrypt(String content, String secretKey) {
        // As with encrypt, an empty text or key is returned as is.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(secretKey)) {
            return content;
        }
        String outResult = null;
        try {
            // 先Base64解码再解密
            byte[] res = decrypt(Base64.decode(content, Base64.DEFAULT), secretKey);
            // A null from the byte method makes this constructor throw, which is caught, so the
            // result stays null.
            outResult = new String(res, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outResult;
    }

    /**
     * 解密
     * @param content 需要解密的字节
     * @param key 密钥
     * @return 解密后的字节；参数为空时原样返回
     */
    public static byte[] decrypt(byte[] content, String key) throws Exception {
        // The same pass-through rule as encrypt applies to content and key.
        if (null == content || content.length < 1 || TextUtils.isEmpty(key)) {
            return content;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), Algorithm);
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must check for null.
        return null;
    }

}
