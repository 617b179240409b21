/*
 * Encrypts and decrypts strings with AES in CTR mode without padding, using the seed's bytes
 * directly as the key and the caller's IV. The public methods turn strings into bytes, wrap every
 * checked crypto exception in CryptoException and pass ciphertext as Base64 without line breaks;
 * the private ones build a fresh Cipher per call, so no state is shared. CTR output is as long as
 * its input, so 5 bytes of text give 5 bytes, 8 Base64 characters.
 */
package net.talbebex.mobile.lib.security;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    /**
     * encrypt the message
     *
     * @param  seed  the seed
     * @param  iv  iv
     * @param  cleartext  the cleartext
     *
     * @return  Encrypted
     *
     * @throws  CryptoException  the crypto exception
     */
    public static String encrypt(String seed, String cleartext, byte[] iv) throws CryptoException {
        try {
            // The key length must be one AES accepts, such as 16 bytes, or init throws
            // InvalidKeyException, rethrown as CryptoException.
            byte[] rawKey = seed.getBytes();
            // Uses the default charset, as decrypt's new String does, so both sides must run with
            // the same one.
            byte[] result = encrypt(iv, rawKey, cleartext.getBytes());
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new CryptoException("Failed to encrypt value.", e);
        }
    }


    /**
     * decrypt the message
     *
     * @param  seed  the seed
     * @param  iv  iv
     * @param  encrypted  the encrypted
     *
     * @return  Decrypted
     *
     * @throws  CryptoException  the crypto exception
     */
    public static String decrypt(String seed, String encrypted, byte[] iv) throws CryptoException {
        try {
            byte[] rawKey = seed.getBytes();
            byte[] enc = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] result = decrypt(iv, rawKey, enc);
            // Empty output, as from an empty cleartext, becomes null rather than an empty string.
            return (result == null || result.length == 0) ? null : new String(result);
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | NoSuchProviderException | InvalidKeyException e) {
            throw new CryptoException("Failed to decrypt value.", e);
        }
    }


    private static byte[] encrypt(byte[] ivBytes, byte[] raw, byte[] clear) throws NoSuchPaddingException,
        NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
        InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // The IV must be 16 bytes, or init throws InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
        return cipher.doFinal(clear);
    }


    private static byte[] decrypt(byte[] ivBytes, byte[] raw, byte[] encrypted) throws NoSuchPaddingException,
        NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
        NoSuchProviderException, InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
        // With no padding nothing is checked, so a wrong key or IV gives wrong text instead of an
        // exception.
        return cipher.doFinal(encrypted);
    }


    public static class CryptoException extends Exception {

        public CryptoException(String detailMessage, Throwable throwable) {

            super(detailMessage, throwable);
        }

    }
}
