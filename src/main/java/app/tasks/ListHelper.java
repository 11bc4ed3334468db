/*
 * Static wrapper that removes, in place, every element of a list that matches a predicate.
 */
package app.tasks;

import java.util.List;
import java.util.function.Predicate;

public final class ListHelper {
    public static void removeIfMatches(List list,
                                       final Predicate predicate) {
        // Raw types leave the predicate's argument unchecked at compile time.
        list.removeIf(predicate);
    }
}
