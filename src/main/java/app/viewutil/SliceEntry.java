/*
 * Immutable slice record that adds a size, a slice number and a byte offset to the previous value
 * and ledger name handed to SliceBase.
 */
package app.viewutil;

public final class SliceEntry extends SliceBase {
    public final int sliceSize;

    public final int sliceNumber;

    public final long sliceOffset;

    public SliceEntry(final long sliceOffset, final int previous, final String ledgerName, final int sliceSize, final int sliceNumber) {
        super(previous, ledgerName);
        this.sliceSize = sliceSize;
        this.sliceNumber = sliceNumber;
        this.sliceOffset = sliceOffset;
    }
}
