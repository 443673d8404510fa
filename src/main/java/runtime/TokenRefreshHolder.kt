/*
 * Holds an untyped owner; HelpersTest passes a TokenRefresher as it.
 */
package runtime

class TokenRefreshHolder(val owner: Any)
