package ilog.views.util;

/**
 * An object whose changes can be grouped into batches, for instance to emit the events of a
 * series of changes as one block.
 */
public interface IlvBatchable {

    /**
     * Starts a batch of changes. Batches may be nested; each call must be matched by a call to
     * {@link #endBatch()}.
     */
    public void startBatch();

    /**
     * Ends the batch of changes started by the matching {@link #startBatch()}.
     */
    public void endBatch();
}
