/*
 * Encrypts request parameters with AES in CBC mode with PKCS5 padding, using a fixed key and IV
 * kept as strings in one shared instance, and returns the ciphertext as text produced by
 * BytesEncoder.
 */
package com.elvovia.newvair.sdk.crypto;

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

import com.elvovia.newvair.sdk.encoder.BytesEncoder;

/**
 * 使用此类对请求的参数加密
 * 是单例模式
 */
public class AesCipher {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AesCipher instance=null;

    public static AesCipher getInstance() {
        if(instance==null){
            instance=new AesCipher();
        }
        return instance;
    }

    private String aesKey="YOUR_AES_KEY_16B";
    private String aesIv="0392039203920300";
    private  AesCipher(){
    }

    /**
     * 对原字符串加密  返回编码后的密文
     * @param data
     * @return
     */
    public String encrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV bytes use the platform default charset, so their lengths must suit AES (16,
        // 24 or 32 bytes for the key, 16 for the IV) or init throws.
        byte[] raw = aesKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of UTF-8 text become 32 bytes of
        // ciphertext.
        byte[] encrypted = cipher.doFinal(data.getBytes("utf-8"));
        return new BytesEncoder().encode(encrypted);

    }
}
