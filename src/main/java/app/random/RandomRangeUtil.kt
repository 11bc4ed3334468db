/*
 * Draws from a closed IntRange by converting it to the half-open bounds that nextInt takes.
 */
package app.random

/**
 * Returns a random number within specified IntRange.
 */
public fun RandomBase.Default.nextIntInRange(range: IntRange): Int = when {
    range.isEmpty() -> throw IllegalArgumentException("Cannot get random in empty range: $range")
    range.last < Int.MAX_VALUE -> nextInt(range.first, range.last + 1)
    // When the upper end is MAX_VALUE, the range is shifted down one. For example, 5..MAX draws
    // from [4, MAX) and then adds 1.
    range.first > Int.MIN_VALUE -> nextInt(range.first - 1, range.last) + 1
    else -> nextInt()
}
