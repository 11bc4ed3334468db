/*
 * A directory-listing filter that accepts names beginning with the stored prefix, matched
 * case-sensitively; the parent directory argument is ignored.
 */
package app.nativelib;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilter implements FilenameFilter
{
    public final String prefix;

    public PrefixFilter(String prefix) { this.prefix = prefix; }

    @Override
    public final boolean accept(final File file, final String name) {
        return name.startsWith(prefix);
    }
}
