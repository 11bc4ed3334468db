/*
 * Declares a function type over six parameter types whose invoke takes no arguments and returns
 * Any?.
 */
package functions

public interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): Any?
}
