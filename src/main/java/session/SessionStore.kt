/*
 * Reads the signed-in user back from private shared preferences as its name, email and role.
 */
package session

import android.content.Context
import org.json.JSONObject

object SessionStore {
    class User(val fullName: String, val email: String, val role: String)

    /**
     * The user that login stored as JSON under "active_user", or null when none is stored.
     */
    @JvmStatic
    fun getCurrentUser(context: Context): User? {
        /**
         * The file name and key must match what the login screen writes, the same ones
         * LoginActivityTest reads.
         */
        val json = context.getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
            .getString("active_user", null) ?: return null
        /**
         * Malformed stored text makes JSONObject throw JSONException, and optString turns a
         * missing field into an empty string.
         */
        val obj = JSONObject(json)
        return User(obj.optString("fullName"), obj.optString("email"), obj.optString("role"))
    }
}
