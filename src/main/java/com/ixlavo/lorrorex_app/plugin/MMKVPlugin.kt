/*
 * Moves chosen values from the Flutter shared_preferences file into an MMKV store once, with their
 * keys stripped of the "flutter." prefix. initialize must run before migrate, because migrate
 * opens an MMKV instance by ID. migrate reads every source entry and keeps the local cart value
 * only in memory, where getMigratedLocalCartCache returns it. It copies allow-listed keys
 * according to their runtime type and turns list-encoded strings into JSON arrays. A flag stored
 * in the MMKV store makes every later call return at once.
 */
package com.ixlavo.lorrorex_app.plugin

import android.content.Context
import com.tencent.mmkv.MMKV
import io.flutter.plugins.sharedpreferences.SharedPreferencesListEncoder
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object MMKVPlugin {
    private const val LORROREX_SHARED_PREFERENCES_NAME = "lorrorex_mmkv" // 目标 SP 文件，存储所有 SP 字段的 value
    /**
     * Set only by migrate. It stays null when migrate has not run in this process, when migrate
     * returned early because of the flag, or when no cart entry was found.
     */
    private var _localCartCache: Any? = null

    fun getMigratedLocalCartCache(): Any? {
        return _localCartCache
    }

    /**
     * The shared_preferences plugin writes its keys with this prefix. Only keys that carry it are
     * considered for migration.
     */
    private const val MIGRATION_FLUTTER_PERFIX = "flutter."

    // Prefix for shared preferences values that hold a list.
    private const val MIGRATION_LIST_PREFIX =
        "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
    private const val MIGRATION_SHARED_PREFERENCES_NAME =
        "FlutterSharedPreferences" // 迁移的源 SP 文件名
    private const val MIGRATION_KEY_LOCAL_CART = "local_cart"
    private const val MIGRATION_MIGRATED_FLAG =
        "shared_preferences_migrated" // 标记是否已经迁移的 flag

    // 需要迁移的 key，如果是 Native 中用到此 SP 的字段，也需要迁移
    private val migrationKeyList: List<String> = listOf(
        "account_info_key",
        "AppEnvironment",
        "LorrorexOutOfStockSizeKey",
        "cookie",
        "designers",
        "discount",
        "isLocalFirstPurchase",
        "LandingPageShowChangeLangWindow",
        "language",
        "localStep",
        "newSection",
        "notification",
        "permission",
        "region",
        "review_last_time_key",
        "review_last_time_key_b",
        "review_last_time_key_new",
        "search_history_product",
        "shipping_address",
        "token_info_key",
        "wishlist_Id",
        "wishlist_token",
    )
    /**
     * Keys that start with any of these stems are migrated too, so each key in a family does not
     * need its own entry.
     */
    private val migrationKeyPrefixList: List<String> = listOf(
        "appUpgradeDisplayTimes",
        "appUpgradeDisplayLastTime",
        "lorrorex_install_flag",
    )

    fun initialize(context: Context) {
        MMKV.initialize(context)
    }

    fun migrate(context: Context) {
        // The done flag lives in the target MMKV store, not in the source file. Clearing or
        // keeping source entries therefore does not make the migration run again.
        val mmkv = MMKV.mmkvWithID(LORROREX_SHARED_PREFERENCES_NAME)
        val migrated = mmkv.decodeBool(MIGRATION_MIGRATED_FLAG, false)
        if (migrated) {
            return
        }
        val encoder: SharedPreferencesListEncoder = MigrationListEncoder()
        val sp = context.getSharedPreferences(MIGRATION_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val spValues = sp.all
        // Removals are queued on this editor and applied only after the loop, so the source file
        // does not change while its entries are being read.
        val editor = sp.edit()
        var migrateFailCount = 0

        for ((key, value) in spValues) {
            if (key.startsWith(MIGRATION_FLUTTER_PERFIX)) {
                val keyWithoutPrefix = key.removePrefix(MIGRATION_FLUTTER_PERFIX)

                // 购物车数据只暂存在内存中，不写入 mmkv
                if (keyWithoutPrefix == MIGRATION_KEY_LOCAL_CART) {
                    // The raw value is kept as it is, whatever its type. The source entry is
                    // neither copied to MMKV nor removed.
                    _localCartCache = value
                    continue
                }

                // 需要迁移
                if (needMigration(keyWithoutPrefix)) {
                    // The encode overload is chosen by the value's runtime type. Any other type
                    // gives null, which counts as a failure.
                    val result = when (value) {
                        is Boolean -> mmkv.encode(keyWithoutPrefix, value)
                        is Int -> mmkv.encode(keyWithoutPrefix, value)
                        is Long -> mmkv.encode(keyWithoutPrefix, value)
                        is Float -> mmkv.encode(keyWithoutPrefix, value)
                        is Double -> mmkv.encode(keyWithoutPrefix, value)
                        is String -> {
                            val realValue =
                                if (value.startsWith(MIGRATION_LIST_PREFIX)) {
                                    val encodeValue = value.substring(
                                        MIGRATION_LIST_PREFIX.length)
                                    // A list stored as the prefix plus Base64 is decoded to
                                    // strings and written again as a JSON array. For example, a
                                    // stored list of "a" and "b" becomes ["a","b"].
                                    Json.encodeToString(encoder.decode(encodeValue))
                                } else {
                                    value
                                }
                            mmkv.encode(keyWithoutPrefix, realValue)
                        }

                        else -> null
                    }
                    // 迁移成功则删除旧数据
                    if (result == true) {
                        // Only entries that MMKV reported as written are queued for removal from
                        // the source file.
                        editor.remove(key)
                    } else {
                        migrateFailCount++
                    }
                }
            }
        }

        // Removals are committed only when every migrated key succeeded. A single failure leaves
        // the source file with all of its entries, including those already copied.
        if (migrateFailCount == 0) {
            editor.apply()
        }
        // 标记已经迁移完成
        mmkv.encode(MIGRATION_MIGRATED_FLAG, true)
    }

    /**
     * Checks for an exact match in the key list first, then for a prefix match. For example,
     * "appUpgradeDisplayTimes_3" matches by prefix, while "language2" matches neither list.
     */
    private fun needMigration(key: String): Boolean {
        for (migrationKey in migrationKeyList) {
            if (key == migrationKey) {
                return true
            }
        }

        for (migrationKeyPrefix in migrationKeyPrefixList) {
            if (key.startsWith(migrationKeyPrefix)) {
                return true
            }
        }
        return false
    }
}
