/*
 * Stand-in for the shared_preferences plugin's list codec interface (the plugin is not served
 * here): it turns a list of strings into the stored string and back.
 */
package io.flutter.plugins.sharedpreferences

interface SharedPreferencesListEncoder {
    fun encode(list: List<String?>): String
    fun decode(listString: String): List<String>
}
