package unnamed;

/**
 * Order in which queued image loads run: first in first out, or newest first.
 */
public enum QueueOrder {
    FIFO, LIFO
}
