/*
 * Decrypts Base64 text with AES in CBC mode with PKCS7 padding, using a key and IV fixed at
 * construction. The constructor hashes the passphrase into the key and builds both specs once.
 * Each decrypt call then reinitialises the one shared Cipher, so calls on the same instance share
 * that cipher's state.
 */
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    /**
     * AES解密助手
     * @param key  密钥
     * @param iv   向量
     * @throws Exception 初始化过程中的错误
     */
    public AesCipher(String key, String iv) throws Exception{
        // 密钥取MD5摘要前8字节的小写十六进制
        key = CommonUtils.bytesToHex(Arrays.copyOfRange(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")),0,8)).toLowerCase(Locale.getDefault());
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Eight digest bytes become 16 hex characters, so the key is 16 bytes long and the cipher
        // runs as AES-128.
        keySpec = new SecretKeySpec(key.getBytes(), "AES");
        byte[] doFinal = iv.getBytes();
        // The IV is the raw bytes of the given string; CBC initialisation fails unless there are
        // exactly 16 of them.
        ivSpec = new IvParameterSpec(doFinal);
    }

    public final String decrypt(String base64) throws Exception {
        // Reinitialising before every decryption resets the CBC chain to the fixed IV, so each
        // ciphertext is decrypted on its own.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // doFinal strips the PKCS7 padding and throws if the padding or the block length is
        // invalid.
        byte[] doFinal = cipher.doFinal(bytes);
        return new String(doFinal, "UTF-8");
    }
}
