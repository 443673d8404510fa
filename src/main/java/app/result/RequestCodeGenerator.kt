package app.result

import kotlin.random.Random

/**
 * nextInt(2147418112) yields 0..2147418111, and adding 65536 tops out at 2147483647, so the sum
 * never overflows.
 */
object RequestCodeGenerator {
    // Random request code from 65536 up to Int.MAX_VALUE
    val instance: () -> Int = {
        Random.nextInt(2147418112) + 65536
    }
}
