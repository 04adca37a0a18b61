/*
 * Decodes Base64 key text into an X.509 RSA public key held on the instance, then encrypts one
 * block with whatever key the caller passes, normally getPublicKey(), so loadPublicKey must run
 * first or encrypt throws IllegalArgumentException.
 */
package com.taldatec.sdk.pay.google.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 X.509 text (RSA/ECB/PKCS1Padding, one block).
 */
public class RSAEncrypt {
    private RSAPublicKey publicKey;

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public void loadPublicKey(String publicKeyText) throws Exception {
        byte[] encoded = Base64.decode(publicKeyText, Base64.DEFAULT);
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public byte[] encrypt(RSAPublicKey key, byte[] plainData) throws Exception {
        if (key == null) {
            throw new IllegalArgumentException("public key is not loaded");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes at least 11 bytes, so plainData may be at most the modulus
        // length minus 11, e.g. 245 bytes for a 2048-bit key; longer input makes doFinal throw.
        return cipher.doFinal(plainData);
    }
}
