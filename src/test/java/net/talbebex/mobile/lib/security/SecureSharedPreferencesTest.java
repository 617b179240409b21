package net.talbebex.mobile.lib.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

import net.talbebex.mobile.lib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureSharedPreferencesTest {

    @Test
    public void storesEncryptedEntriesThatReadBack() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // pre-Android-8 ids may be shorter than 16 hex digits; the seed pads them to an AES key
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2d9a");
        SecureSharedPreferences preferences = new SecureSharedPreferences(app, "secure");

        preferences.edit().putString("username", "anna").putString("password", "first secret");
        preferences.edit().putString("password", "s3cret!");

        assertEquals("anna", preferences.getString("username", null));
        assertEquals("s3cret!", preferences.getString("password", null));
        assertTrue(preferences.contains("password"));
        assertFalse(preferences.contains("missing"));
        assertEquals("default", preferences.getString("missing", "default"));
        assertEquals("s3cret!", new SecureSharedPreferences(app, "secure").getString("password", null));

        Map<String, ?> raw = app.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll();
        // the parent IV, and an IV entry and a value entry for each of the two keys
        assertEquals(5, raw.size());
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            for (String plain : new String[] {"username", "anna", "password", "s3cret!"}) {
                assertFalse(entry.getKey().contains(plain));
                assertFalse(entry.getValue().toString().contains(plain));
            }
        }

        // a clear before a put empties the file first and keeps the parent IV the stored IVs need
        preferences.edit().clear().putString("username", "berta").commit();
        assertEquals("berta", new SecureSharedPreferences(app, "secure").getString("username", null));
        assertFalse(preferences.contains("password"));
    }
}
