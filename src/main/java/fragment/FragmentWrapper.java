/*
 * Deprecated mutable holder pairing a Fragment with a name and a tag, which stay null until
 * assigned.
 */
package fragment;

import androidx.fragment.app.Fragment;

@Deprecated
public final class FragmentWrapper {
    public Fragment fragment;
    public String name;
    public String tag;

    public FragmentWrapper(Fragment fragment) {
        this.fragment = fragment;
    }
}
