/*
 * Session reply callback that adds nothing to ExtractionCallback; all of its result handling comes
 * from the base class.
 */
package app.viewutil;

import tasks.TaskCompletionSource;

public final class SessionCallback extends ExtractionCallback {
    public SessionCallback(
            final AssetPackExtractor manager,
            final TaskCompletionSource callback) {
        super(manager, callback);
    }
}
