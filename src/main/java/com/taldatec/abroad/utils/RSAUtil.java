/*
 * Encrypts data with an RSA public key held in a static field: loadPublicKey must first succeed
 * with a Base64 X.509 key, and every later encrypt call uses that key until another one is loaded.
 */
package com.taldatec.abroad.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密: RSA/ECB/PKCS1Padding in blocks of (key bytes - 11), blocks joined, Base64 without
 * line breaks.
 */
public class RSAUtil {
    private static RSAPublicKey sPublicKey;

    /**
     * A blank key is ignored, so the key loaded before stays.
     */
    public static void loadPublicKey(String publicKeyBase64) {
        if (TextUtils.isEmpty(publicKeyBase64) || publicKeyBase64.trim().isEmpty()) {
            return;
        }
        try {
            byte[] encoded = Base64.decode(publicKeyBase64.trim(), Base64.DEFAULT);
            // A key that fails to decode or is not RSA lands in the catch, and the earlier key
            // stays in place.
            sPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            LKLog.w("RSA public key not loaded: " + e);
        }
    }

    public static String encryptByPublicKeyForSpilt(byte[] data) throws Exception {
        if (sPublicKey == null) {
            throw new IllegalStateException("no RSA public key loaded");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sPublicKey);
        // PKCS#1 v1.5 padding takes 11 bytes per block: a 1024-bit key gives 128 − 11 = 117, so
        // 300 bytes go out as 117, 117 and 66, giving 384 cipher bytes.
        int blockSize = (sPublicKey.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // doFinal returns the cipher to its initialized state, so one instance serves every
            // block.
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
