package org.ixretia.wasp.wsrm.sequence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.Processing;

/**
 * Counts registered sequences per Processing and keeps listener lists per Processing. All maps are
 * static, so every instance shares them.
 */
public class ProcessingRegistry {
    private static Category log = Category.getCategory(ProcessingRegistry.class.getName());

    private static final Map processingIDToProcessing = new HashMap();

    private static final Map processingToProcessingInfo = new HashMap();

    /**
     * Weak keys let the listener list of an otherwise unreachable Processing disappear without
     * removeSequenceListener. The null key holds the global listeners.
     */
    private static final Map sequenceListeners = new WeakHashMap();

    public ProcessingRegistry() {
    }

    public synchronized Processing getProcessing(long processingID) {
        // Gives null for an id that was never registered or has already been released.
        return (Processing) processingIDToProcessing.get(new Long(processingID));
    }

    public synchronized long registerSequenceForProcessing(Processing processing) throws SequenceException {
        if (processing == null) {
            throw new SequenceException("Processing is null!!");
        }

        // The first registration of a Processing creates its info with a fresh id. Later
        // registrations reuse it and return the same id.
        ProcessingInfo processingInfo = (ProcessingInfo) processingToProcessingInfo.get(processing);
        if (processingInfo == null) {
            // no info for this processing, lets create one and map to Processing
            processingInfo = new ProcessingInfo();

            processingToProcessingInfo.put(processing, processingInfo);
            processingIDToProcessing.put(new Long(processingInfo.getId()), processing);
        }

        // Each call adds one to the count, and it must be balanced by exactly one
        // unregisterSequenceForProcessing call.
        processingInfo.registerSequence();

        // return long Processing ID , so caller knows where's the Processing with new Sequence
        return processingInfo.getId();
    }

    public synchronized void unregisterSequenceForProcessing(Processing processing) {
        // The processing must be registered at this point, otherwise processingInfo is null here.
        ProcessingInfo processingInfo = (ProcessingInfo) processingToProcessingInfo.get(processing);

        long sequences = processingInfo.unregisterSequence();

        // Both mappings go only when the count reaches exactly zero. The id is not handed out
        // again, because ids come from an increasing counter.
        if (sequences == 0) {
            // no sequences are registered for this Processing any more, clean the mappings
            processingToProcessingInfo.remove(processing);
            processingIDToProcessing.remove(new Long(processingInfo.getId()));
        }
    }

    /**
     * Add a sequence listener {@see SequenceRegistry#addSequenceListener(SequenceListener)}
     *
     * @param listener
     * @param processing within which to listen to sequence events
     */
    public synchronized void addSequenceListener(SequenceListener listener, Processing processing) {
        // listeners are indexed by Processing

        synchronized (sequenceListeners) {
            // lets get List<listeners> for this Processing
            List listeners = (List) sequenceListeners.get(processing);
            if (listeners == null) {
                // there was no list for this processing w/ listeners => create new and store in
                listeners = new LinkedList();
                sequenceListeners.put(processing, listeners);
            }

            // A listener that is already present, compared by equals, is not added a second time.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove sequence listener {@see SequenceRegistry#removeSequenceListener(SequenceListener)}
     *
     * @param listener
     * @param processing
     */
    public synchronized void removeSequenceListener(SequenceListener listener, Processing processing) {
        List listeners = (List) sequenceListeners.get(processing);
        if (listeners != null) {
            listeners.remove(listener);
            // An empty list is removed, so later lookups find no entry for this processing.
            if (listeners.isEmpty()) {
                sequenceListeners.remove(processing);
            }
        }
    }

    /**
     * Returns an iterator over a copy, so listeners can be added or removed during notification
     * without disturbing it. An unknown processing gives an empty iterator.
     */
    public synchronized Iterator getListenersIteratorClone(Processing processing) {
        LinkedList original = (LinkedList) sequenceListeners.get(processing);
        List clone = (original == null) ? new LinkedList() : (List) original.clone();
        return clone.iterator();
    }

    /**
     * The id counter in ProcessingInfo is not reset, so new ids keep increasing after a clear.
     */
    public synchronized void clear() {
        processingIDToProcessing.clear();
        processingToProcessingInfo.clear();
        sequenceListeners.clear();
    }

    private static class ProcessingInfo {
        private long id;

        private long sequences;

        private static long topOfIDs = 0;

        public ProcessingInfo() {
            // the class object guards the shared id counter
            synchronized (ProcessingInfo.class) {
                // Ids start at 0 and grow by one for each new ProcessingInfo.
                id = topOfIDs++;
            }

            sequences = 0;
        }

        public long getId() {
            return id;
        }

        public long getSequences() {
            return sequences;
        }

        public long registerSequence() {
            return ++sequences;
        }

        public long unregisterSequence() {
            return --sequences;
        }

        public String toString() {
            return "ProcessingInfo, id: " + id + " registered for " + sequences + " sequences";
        }

    }
}
