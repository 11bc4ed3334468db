package app.random

import java.util.Random

/**
 * nextBits keeps the top bitCount bits of one nextInt. The mask is zero when bitCount is 0,
 * because a shift of 32 would leave the value whole.
 */
public abstract class AbstractRandom : RandomBase() {

    /**
     * Returns an `Int` value with at most the given number of
     * random bits.
     */
    public final override fun nextBits(bitCount: Int): Int =
        (getRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    public final override fun nextInt(): Int = getRandom().nextInt()

    public final override fun nextInt(until: Int): Int = getRandom().nextInt(until)

    /**
     * Returns the `java.util.Random` instance being wrapped by this instance
     * of the `AbstractRandom`.
     *
     * @return the underlying instance of `java.util.Random`.
     */
    public abstract fun getRandom(): Random
}
