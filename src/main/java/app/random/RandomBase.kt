package app.random

import java.io.Serializable
import platform.PlatformSupport

public abstract class RandomBase {

    /**
     * Returns an `Int` value with at most the given number of
     * random bits.
     */
    public abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random `Int` number.
     */
    public open fun nextInt(): Int = nextBits(32)

    /**
     * Returns a random `Int` number between zero
     * (inclusive) and the specified [until] value (exclusive).
     *
     * @param until the upper bound (exclusive).
     *
     * @throws IllegalArgumentException if the specified [until] bound is not positive.
     */
    public open fun nextInt(until: Int): Int = nextInt(0, until)

    /**
     * Returns a random `Int` number between [from] (inclusive) and [until] (exclusive).
     *
     * @param from the lower bound (inclusive).
     * @param until the upper bound (exclusive).
     *
     * @throws IllegalArgumentException if the specified range is empty.
     */
    public open fun nextInt(from: Int, until: Int): Int {
        require(until > from) { "Random range is empty: [$from, $until)." }

        // For ranges wider than Int.MAX_VALUE, n overflows to a negative value, e.g. from -2 to
        // Int.MAX_VALUE.
        val n = until - from

        // Int.MIN_VALUE means the span is exactly 2^31, which is a power of two.
        if (n > 0 || n == Int.MIN_VALUE) {
            // Power-of-two spans take their bits directly with no bias, e.g. n = 8 uses 3 bits.
            if (n and -n == n) {
                val bits = n.takeHighestOneBit().countTrailingZeroBits()
                return from + nextBits(bits)
            }

            while (true) {
                // The ushr keeps 31 non-negative bits.
                val bits = nextInt() ushr 1
                val res = bits % n
                // The sum overflows to a negative value only for draws in the final, incomplete
                // block of n. Rejecting those makes every residue equally likely.
                if (bits - res + (n - 1) >= 0) {
                    return from + res
                }
            }
        }

        // Spans wider than Int.MAX_VALUE are drawn again until a value falls inside. Each draw
        // succeeds more than half the time.
        while (true) {
            val rnd = nextInt()
            if (rnd in from until until) {
                return rnd
            }
        }
    }

    /**
     * The default random number generator, backed by the platform implementation.
     */
    public companion object Default : RandomBase(), Serializable {
        @JvmField
        public val PLATFORM: RandomBase = PlatformSupport.current.defaultRandom()

        override fun nextBits(bitCount: Int): Int = PLATFORM.nextBits(bitCount)

        override fun nextInt(): Int = PLATFORM.nextInt()

        override fun nextInt(until: Int): Int = PLATFORM.nextInt(until)

        override fun nextInt(from: Int, until: Int): Int = PLATFORM.nextInt(from, until)

        /**
         * Deserializing always resolves to this same Default object.
         */
        private fun writeReplace(): Any = DefaultRandomHolder

        private object DefaultRandomHolder : Serializable {
            private const val serialVersionUID = 0L
            private fun readResolve(): Any = Default
        }
    }
}
