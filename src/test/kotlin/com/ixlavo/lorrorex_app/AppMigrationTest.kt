/*
 * Checks the move from Flutter's preferences into the lorrorex_mmkv store that
 * LorrorexApplication.onCreate performs. Both stores are read here as SharedPreferences. Each test
 * fills the Flutter store, clears the MMKV store and reruns onCreate to act as the first start
 * after an upgrade. Moved keys lose their "flutter." prefix and are removed from the source. Keys
 * that are not moved stay in the source, and the local cart is answered through
 * getMigratedLocalCartCache.
 */
package com.ixlavo.lorrorex_app

import android.content.Context
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixlavo.lorrorex_app.example.DartSide
import com.ixlavo.lorrorex_app.plugin.MigrationListEncoder
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppMigrationTest {
    private val app = RuntimeEnvironment.getApplication() as LorrorexApplication
    private val flutterPreferences = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    private val mmkv = app.getSharedPreferences("lorrorex_mmkv", Context.MODE_PRIVATE)
    /**
     * Put in front of a MigrationListEncoder encoding to form a stored list value, as
     * search_history_product shows.
     */
    private val listPrefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"

    /** The first start after an upgrade: Flutter's preferences hold data, the MMKV store is empty. */
    private fun startAfterUpgrade() {
        // Uses commit, not apply, so the clear is written before onCreate reads the store. It also
        // drops the shared_preferences_migrated flag, so the migration runs again.
        mmkv.edit().clear().commit()
        app.onCreate()
    }

    @Test
    fun movesTheListedPreferencesIntoMmkvAtStart() {
        flutterPreferences.edit()
            .putBoolean("flutter.isLocalFirstPurchase", true)
            .putLong("flutter.review_last_time_key", 1700000000000)
            .putFloat("flutter.discount", 0.25f)
            .putString("flutter.language", "en")
            .putString("flutter.search_history_product", listPrefix + MigrationListEncoder().encode(listOf("boots", "bags")))
            .putLong("flutter.appUpgradeDisplayTimes_3", 2)
            .putString("flutter.local_cart", "[{\"sku\":\"A1\"}]")
            .putString("flutter.language2", "fr")
            .commit()
        startAfterUpgrade()

        // Start is also expected to request the Adjust OAID and IMEI reads.
        assertTrue(AdjustOaid.readRequested && AdjustImei.readRequested)
        assertEquals(true, mmkv.getBoolean("isLocalFirstPurchase", false))
        // Each value keeps its type: long stays long and float stays float.
        assertEquals(1700000000000, mmkv.getLong("review_last_time_key", 0))
        assertEquals(0.25f, mmkv.getFloat("discount", 0f))
        assertEquals("en", mmkv.getString("language", null))
        // The encoded list arrives in MMKV as a JSON array string.
        assertEquals("[\"boots\",\"bags\"]", mmkv.getString("search_history_product", null))
        assertEquals(2, mmkv.getLong("appUpgradeDisplayTimes_3", 0))
        // local_cart and language2 are not moved and stay in the Flutter store. The cart is
        // answered through getMigratedLocalCartCache.
        assertFalse(mmkv.contains("local_cart") || mmkv.contains("language2"))
        assertEquals(setOf("flutter.local_cart", "flutter.language2"), flutterPreferences.all.keys)
        assertEquals("[{\"sku\":\"A1\"}]", DartSide().call("lorrorex_app", "getMigratedLocalCartCache").value)

        flutterPreferences.edit().putString("flutter.language", "de").commit()
        // A second start with the migrated flag set leaves both stores alone, so the new "de" is
        // not copied over "en".
        app.onCreate()
        assertEquals("de", flutterPreferences.getString("flutter.language", null))
        assertEquals("en", mmkv.getString("language", null))
    }

    @Test
    fun keepsEverySourceEntryWhenOneCannotBeMoved() {
        // A string set is not moved. As a result, no source entry is removed, yet the migrated
        // flag is still set.
        flutterPreferences.edit()
            .putString("flutter.language", "en")
            .putStringSet("flutter.designers", setOf("A", "B"))
            .commit()
        startAfterUpgrade()
        assertEquals(setOf("flutter.language", "flutter.designers"), flutterPreferences.all.keys)
        assertTrue(mmkv.getBoolean("shared_preferences_migrated", false))
    }

    @Test
    fun decodesOnlyTheStringsOfAStoredList() {
        val bytes = ByteArrayOutputStream()
        // A list mixing strings, an Int and null is serialized with Java serialization and Base64
        // encoded. decode keeps only the strings, in order.
        ObjectOutputStream(bytes).use { it.writeObject(arrayListOf("a", 1, null, "b")) }
        val stored = android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.DEFAULT)
        assertEquals(listOf("a", "b"), MigrationListEncoder().decode(stored))
    }
}
