/*
 * Stores strings in SharedPreferences with both names and values encrypted through SimpleCrypto,
 * keyed by the device's Android ID. A parent IV, kept as plain Base64 under "IV", encrypts one IV
 * entry per stored name, and each name's own random IV encrypts that name and its value. Reads and
 * writes first look up the name's IV entry, then encrypt the name with that IV to reach the value
 * entry. Lookup works because CTR with the same key and IV turns the same text into the same
 * ciphertext every time.
 */
package net.talbebex.mobile.lib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.security.SecureRandom;

import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.security.SimpleCrypto.CryptoException;

public class SecureSharedPreferences {


    private final SharedPreferences preferences;
    private final String seed;
    private final byte[] parentIV;
    private static final String KEY_IV = "IV";

    public SecureSharedPreferences(BaseApplication context, String preferencesName) {

        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Pads with leading zeros to at least 16 characters, so "1a2b" becomes twelve zeros then
        // "1a2b"; longer IDs are left as they are.
        while (androidId.length() < 16) {
            androidId = "0" + androidId;
        }

        seed = androidId;

        // Only the first instance for this file creates the parent IV; later ones load it, so
        // names written earlier still encrypt to the same entries.
        if (!preferences.contains(KEY_IV)) {
            parentIV = generateIv();
            preferences.edit().putString(KEY_IV, ivFromBytes(parentIV)).apply();
        } else {
            parentIV = ivFromString(preferences.getString(KEY_IV, null));
        }
    }


    public SecureEditor edit() {
        return new SecureEditor(preferences.edit());
    }


    /**
     * Returns defValue when the name has no IV entry or no value entry. A stored empty string
     * reads back as null, since SimpleCrypto.decrypt maps empty output to null.
     */
    @Nullable public String getString(String key, @Nullable String defValue) throws CryptoException {
        byte[] iv = getIV(key);
        if (iv != null) {
            key = encrypt(key, iv);

            String ret = preferences.getString(key, null);
            if (ret != null) {
                return decrypt(ret, iv);
            }
        }

        return defValue;
    }


    /**
     * Returns null when the name has no IV entry.
     */
    private byte[] getIV(String key) throws CryptoException {
        key = encrypt(key + "_iv", parentIV);

        String ivAsString = preferences.getString(key, null);
        byte[] ret = null;
        if (ivAsString != null) {
            ivAsString = decrypt(ivAsString, parentIV);
            ret = ivFromString(ivAsString);
        }

        return ret;
    }


    /**
     * True only when both the IV entry and the value entry exist.
     */
    public boolean contains(String key) throws CryptoException {
        byte[] iv = getIV(key);
        if (iv == null) {
            return false;
        } else {
            key = encrypt(key, iv);

            return preferences.contains(key);
        }
    }


    private String encrypt(String src, byte[] iv) throws CryptoException {
        return SimpleCrypto.encrypt(seed, src, iv);
    }


    private String decrypt(String src, byte[] iv) throws CryptoException {
        return SimpleCrypto.decrypt(seed, src, iv);
    }


    private byte[] generateIv() {
        SecureRandom ranGen = new SecureRandom(Long.toString(System.currentTimeMillis()).getBytes());
        // Sixteen bytes, the block length AES/CTR needs for its IV.
        return ranGen.generateSeed(16);
    }


    private byte[] ivFromString(String ivAsString) {
        return Base64.decode(ivAsString, Base64.NO_WRAP);
    }


    private String ivFromBytes(byte[] ivBytes) {
        return Base64.encodeToString(ivBytes, Base64.NO_WRAP);
    }

    public class SecureEditor {

        private final SharedPreferences.Editor editor;

        public SecureEditor(SharedPreferences.Editor editor) {

            this.editor = editor;
        }


        public SecureEditor putString(String key, String value) throws CryptoException {
            // A fresh editor is used here and applied at once. clear() applies at once too, so
            // commit() and apply() find nothing left to write.
            SharedPreferences.Editor editor = preferences.edit();
            // An existing IV is reused so the name encrypts to the same entry and the old value is
            // overwritten; only a new name gets a fresh IV entry, written in the same apply as its
            // value.
            byte[] iv = getIV(key);
            if (iv == null) {
                iv = generateIv();
                String ivAsString = ivFromBytes(iv);
                String encodedIV = encrypt(ivAsString, parentIV);

                String encodedIVKey = encrypt(key + "_iv", parentIV);
                editor.putString(encodedIVKey, encodedIV);
            }

            key = encrypt(key, iv);
            value = encrypt(value, iv);
            editor.putString(key, value);

            editor.apply();

            return this;
        }


        public boolean commit() {
            return editor.commit();
        }


        public void apply() {
            editor.apply();
        }


        /**
         * Applied at once, as putString is, so that it never clears entries put after it. The
         * parent IV stays, since the IV entries of later puts are encrypted under it.
         */
        public SecureEditor clear() {
            // Within one editor Android runs clear before any put, so the parent IV written here
            // survives it.
            editor.clear().putString(KEY_IV, ivFromBytes(parentIV)).apply();
            return this;
        }

    }
}
