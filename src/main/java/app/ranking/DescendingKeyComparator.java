/*
 * Orders score entries by score, highest first.
 */
package app.ranking;

import java.util.Comparator;

public final class DescendingKeyComparator implements Comparator<ScoreTable.ScoreEntry>{
    @Override
    public final int compare(final ScoreTable.ScoreEntry o1, final ScoreTable.ScoreEntry o2) {
        // Passing o2 before o1 reverses ascending order; Integer.compare avoids subtraction
        // overflow.
        return Integer.compare(o2.score, o1.score);
    }
}
