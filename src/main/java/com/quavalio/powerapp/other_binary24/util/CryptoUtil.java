/*
 * Stateless helper whose one static method turns plain UTF-8 text into a Base64 ciphertext string.
 * It declares the checked encoding and JCE exceptions instead of catching them.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 푸쉬 서버로 보내는 값 암호화 (AES/CBC/PKCS5Padding, AES 키와 IV는 키의 앞 16바이트, 결과는 Base64).
 */
public class CryptoUtil {

    public static String encrypt(String plain, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        byte[] keyBytes = key.getBytes("UTF-8");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 UTF-8 bytes of the key serve as both the AES key and the IV. A key shorter
        // than 16 bytes makes the spec constructors throw IllegalArgumentException, and bytes past
        // 16 are ignored.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"), new IvParameterSpec(keyBytes, 0, 16));

        // Base64.DEFAULT breaks lines at 76 characters and ends with a newline, so the returned
        // string carries line breaks.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
    }
}
