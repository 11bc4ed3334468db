/*
 * Contract for the extraction backend: queries and requests return Task2 results to wait on, while
 * notifications, error reports and cancellations return nothing.
 */
package app.viewutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tasks.Task2;

public interface ExtractionService {
    void notifyModules(List moduleNames);

    Task2 extractSlice(
            List sliceIds,
            ExtractionRequest packRequest,
            HashMap start);

    Task2 getPackStates(
            ArrayList packageNames,
            ArrayList versionCodes,
            HashMap errorMap);

    Task2 getSliceStates(HashMap sliceInfo);

    /**
     * ChunkFileOpener awaits this task and expects a ParcelFileDescriptor as its result.
     */
    Task2 getChunkFileDescriptor(String packName, int sessionId, int chunk, String sliceId);

    void notifyChunkExtracted(String packName, int sessionId, int chunk, String sliceId);

    void onSessionError(int sessionId, String errorCode);

    void cancelSession(int sessionId);
    void cancelAll();
    void clearPackState(String sliceId);
}
