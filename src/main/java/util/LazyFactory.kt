/*
 * Exposes Kotlin's default lazy, which is synchronized, to Java as a static method.
 */
package util

object LazyFactory {
    /**
     * The provider runs once, on the first read.
     */
    @JvmStatic
    fun <T> create(provider: () -> T): Lazy<T> = lazy(provider)
}
