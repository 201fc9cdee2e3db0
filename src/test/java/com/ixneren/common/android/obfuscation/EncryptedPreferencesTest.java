package com.ixneren.common.android.obfuscation;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** J5: every value type is stored encrypted, shows only after commit, and bad data reads as the default. */
    @Test
    public void storesEachTypeEncryptedAfterCommit() {
        PreferenceObfuscator prefs = EncryptedPreferences.get(context, "secure");
        prefs.putString("s", "hello");
        prefs.putBoolean("b", true);
        prefs.putInt("i", -7);
        prefs.putLong("l", 1L << 40);
        prefs.putFloat("f", 2.5f);
        prefs.putStringList("sl", Arrays.asList("a", "b"));
        prefs.putStringSet("ss", new HashSet<>(Arrays.asList("x", "y")));
        prefs.putLongList("ll", Arrays.asList(3L, 10L));
        prefs.putStringLongMap("slm", Collections.singletonMap("k", 5L));
        prefs.putStringIntegerMap("sim", Collections.singletonMap("n", 6));
        // Before commit nothing is visible: the string reads as its default and hasValue is false,
        // so put alone only stages the change.
        assertEquals("none", prefs.getString("s", "none"));
        assertFalse(prefs.hasValue("i"));

        prefs.commit();
        PreferenceObfuscator read = EncryptedPreferences.get(context, "secure");
        assertEquals("hello", read.getString("s", null));
        assertTrue(read.getBoolean("b", false));
        assertEquals(-7, read.getInt("i", 0));
        assertEquals(1L << 40, read.getLong("l", 0));
        assertEquals(2.5f, read.getFloat("f", 0), 0);
        assertEquals(Arrays.asList("a", "b"), read.getStringList("sl", null));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), read.getStringSet("ss", null));
        assertEquals(Arrays.asList(3L, 10L), read.getLongList("ll", null));
        assertEquals(Long.valueOf(5), read.getStringLongMap("slm", null).get("k"));
        assertEquals(Integer.valueOf(6), read.getStringIntegerMap("sim", null).get("n"));

        SharedPreferences raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        assertFalse(raw.getString("s", "").contains("hello"));
        // Stores a plain "12" under i and cuts the first four characters off the stored s text.
        // Neither decrypts any more, so both getters return the defaults 42 and "def" instead of
        // throwing.
        raw.edit().putString("i", "12").putString("s", raw.getString("s", "").substring(4)).commit();
        assertEquals(42, read.getInt("i", 42));
        assertEquals("def", read.getString("s", "def"));

        read.removePref("b");
        read.commit();
        assertFalse(read.hasValue("b"));
        assertTrue(read.hasValue("l"));
        read.clear();
        read.commit();
        assertFalse(read.hasValue("l"));
    }

    /** A value stored by one device or app does not read on another: another key gives ValidationException. */
    @Test
    public void obfuscatorRejectsOtherKeyAndDamage() throws Exception {
        // Each of the three constructor inputs (the 20-byte salt, the package name and the device
        // id) affects the result. The loop below changes one at a time and expects
        // ValidationException each time.
        byte[] salt = "01234567890123456789".getBytes();
        AESObfuscator obfuscator = new AESObfuscator(salt, "com.app", "device-1");
        String obfuscated = obfuscator.obfuscate("value");
        assertEquals("value", new AESObfuscator(salt, "com.app", "device-1").unobfuscate(obfuscated));
        for (Obfuscator other : Arrays.asList(new AESObfuscator(salt, "com.app", "device-2"),
                new AESObfuscator(salt, "com.other", "device-1"), new AESObfuscator("98765432109876543210".getBytes(), "com.app", "device-1"))) {
            assertThrows(ValidationException.class, () -> other.unobfuscate(obfuscated));
        }
        assertThrows(ValidationException.class, () -> obfuscator.unobfuscate("not base64!"));
        assertThrows(ValidationException.class, () -> obfuscator.unobfuscate(obfuscated.substring(0, obfuscated.length() - 8)));
        assertThrows(ValidationException.class, () -> obfuscator.unobfuscate("AAAAAAAAAAAAAAAAAAAAAA=="));
    }

    /** Lists are "a|b|c": one bad entry or an empty text gives the default; maps need "k:v" pairs. */
    @Test
    public void listAndMapFormats() {
        List<Long> def = Collections.singletonList(-1L);
        assertEquals("3|10|7", PreferenceObfuscator.buildLongList(Arrays.asList(3L, 10L, 7L)));
        assertEquals(Arrays.asList(3L, 10L, 7L), PreferenceObfuscator.parseLongList("3|10|7", def));
        // One entry that is not a long rejects the whole list, and assertSame checks that the
        // caller's own default object comes back.
        assertSame(def, PreferenceObfuscator.parseLongList("3|x|7", def));
        assertSame(def, PreferenceObfuscator.parseLongList("", def));

        PreferenceObfuscator prefs = EncryptedPreferences.get(context, "formats");
        Map<String, Long> defMap = Collections.emptyMap();
        prefs.putStringLongMap("empty", Collections.<String, Long>emptyMap());
        prefs.putStringList("emptyList", Collections.<String>emptyList());
        prefs.commit();
        // An empty map, written and committed, reads as the default, just like a key never
        // written. An empty list likewise reads back as null here, not as an empty list.
        assertSame(defMap, prefs.getStringLongMap("empty", defMap));
        assertSame(defMap, prefs.getStringLongMap("missing", defMap));
        assertNull(prefs.getStringList("emptyList", null));
    }
}
