package com.idoox.wasp.wsrm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.wsrm.sequence.DuplexSequence;
import org.ixretia.wasp.wsrm.sequence.DuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.InputSequence;
import org.ixretia.wasp.wsrm.sequence.InputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.OutputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.ProcessingRegistry;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.ixretia.wasp.wsrm.sequence.Sequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.sequence.SequenceListener;

/**
 * Stand-in for the hosting server's WS-RM engine: in-memory sequence registries, with no database
 * and no messages on a wire. A sequence made for a client goes into the client's call context; the
 * listeners registered through SequenceRegistry, globally and for the Processing of the call that
 * the sequence was made in, hear of its creation, completion, break and expiry. An expired
 * sequence is dropped at the registry's next use.
 */
public class RegistryFactoryImpl extends RegistryFactory {

    /** Its maps are static, so it shares the listeners and processings of SequenceRegistry. */
    private static final ProcessingRegistry processingRegistry = new ProcessingRegistry();

    private final InputSequenceRegistry inputSequenceRegistry = new InputSequenceRegistry() {
    };
    private final OutputRegistry outputSequenceRegistry = new OutputRegistry();
    private final DuplexRegistry duplexSequenceRegistry = new DuplexRegistry();

    public InputSequenceRegistry getInputSequenceRegistry() {
        return inputSequenceRegistry;
    }

    public OutputSequenceRegistry getOutputSequenceRegistry() {
        return outputSequenceRegistry;
    }

    public DuplexSequenceRegistry getDuplexSequenceRegistry() {
        return duplexSequenceRegistry;
    }

    private static String newId() {
        return "urn:uuid:" + UUID.randomUUID();
    }

    private static void putOutput(ServiceClient client, OutputSequence sequence) {
        Map data = client.getCallContext().getContextData();
        synchronized (data) {
            if (!data.containsKey("sequence.output")) {
                data.put("sequence.output", new ThreadLocal());
            }
        }
        ((ThreadLocal) data.get("sequence.output")).set(sequence);
    }

    private abstract static class OneWay implements OneWaySequence {
        private final String id = newId();
        private final String wireId;
        private final ServiceClient client;
        private final Processing processing;
        private boolean registered;
        private State state = State.NEW;
        private Date expires;
        private boolean active;
        private final Set confirmed = new HashSet();

        OneWay(String wireId, ServiceClient client) {
            this.wireId = wireId;
            this.client = client;
            CallContext callContext = Current.getCallContext();
            this.processing = (callContext == null) ? null : callContext.getProcessing();
        }

        void created() throws SequenceException {
            if (processing != null) {
                processingRegistry.registerSequenceForProcessing(processing);
                registered = true;
            }
            fire(listener -> listener.onCreate(this));
        }

        /**
         * Ends the sequence in the new state, or with no new state when it expired, and tells the
         * listeners.
         */
        synchronized void end(State newState) {
            State previous = state;
            if (newState == null) {
                fire(listener -> listener.onExpire(id, isOutput()));
            } else {
                state = newState;
                fire(newState == State.COMPLETED ? listener -> listener.onComplete(this, previous)
                        : listener -> listener.onBreak(new SequenceException((String) null, this), previous));
            }
            if (registered) {
                processingRegistry.unregisterSequenceForProcessing(processing);
                registered = false;
            }
        }

        private void fire(Consumer<SequenceListener> event) {
            for (Iterator it = processingRegistry.getListenersIteratorClone(null); it.hasNext();) {
                event.accept((SequenceListener) it.next());
            }
            if (processing != null) {
                for (Iterator it = processingRegistry.getListenersIteratorClone(processing); it.hasNext();) {
                    event.accept((SequenceListener) it.next());
                }
            }
        }

        public String getID() {
            return id;
        }

        public String getWireId() {
            return wireId;
        }

        public synchronized void setExpires(Date expires) {
            this.expires = expires;
        }

        public synchronized Date getExpires() {
            return expires;
        }

        public synchronized boolean isExpired() {
            return expires != null && !expires.after(new Date());
        }

        public synchronized State getState() {
            return state;
        }

        public synchronized MessageState getMessageState(long messageNumber) {
            return confirmed.contains(Long.valueOf(messageNumber)) ? MessageState.DELIVERED : MessageState.NOT_PRESENT;
        }

        public synchronized void confirmMessage(long messageNumber) {
            confirmed.add(Long.valueOf(messageNumber));
        }

        public synchronized void setActive(boolean active) {
            this.active = active;
        }

        public synchronized boolean isActive() {
            return active;
        }

        public void abort() {
            end(State.BROKEN);
        }
    }

    private static class Output extends OneWay implements OutputSequence {
        private long length = UNKNOWN_LENGTH;

        Output(String wireId, ServiceClient client) {
            super(wireId, client);
        }

        public boolean isOutput() {
            return true;
        }

        public synchronized long getLength() {
            return length;
        }

        public synchronized void setLength(long length) {
            this.length = length;
        }

        /** No message of the stand-in travels. */
        public long getCurrentLength() {
            return 0;
        }

        public void finish() {
            end(State.COMPLETED);
        }
    }

    private static class Input extends OneWay implements InputSequence {
        private boolean explicitConfirmation;

        Input(String wireId, ServiceClient client) {
            super(wireId, client);
        }

        public boolean isOutput() {
            return false;
        }

        public long getLength() {
            return UNKNOWN_LENGTH;
        }

        public synchronized void setExplicitConfirmation(boolean explicitConfirmation) {
            this.explicitConfirmation = explicitConfirmation;
        }

        public synchronized boolean isExplicitConfirmation() {
            return explicitConfirmation;
        }

        /** No message of the stand-in travels, so none is being handled. */
        public long getCurrentMessageNumber() {
            return 0;
        }

        public void confirmCurrentMessage() throws SequenceException {
            throw new SequenceException("No message is being handled", this);
        }
    }

    private static class Duplex implements DuplexSequence {
        private final String id = newId();
        private final Input input;
        private final Output output;

        Duplex(Input input, Output output) {
            this.input = input;
            this.output = output;
        }

        public String getID() {
            return id;
        }

        public void setExpires(Date expires) {
            input.setExpires(expires);
            output.setExpires(expires);
        }

        public InputSequence getInputSequence() {
            return input;
        }

        public OutputSequence getOutputSequence() {
            return output;
        }
    }

    /**
     * The sequences by id; the first part of a sequence gives its wire id and client. Its public
     * methods serve both registry interfaces.
     */
    private abstract static class Registry<S extends Sequence> {
        private final Map sequences = new LinkedHashMap();
        private final S[] none;

        Registry(S[] none) {
            this.none = none;
        }

        abstract OneWay[] parts(S sequence);

        abstract S make(String wireId, ServiceClient client, boolean exclusive);

        public S createSequence(ServiceClient client) throws SequenceException {
            return createSequence(null, client, false);
        }

        public S createSequence(String id, ServiceClient client) throws SequenceException {
            return createSequence(id, client, false);
        }

        public S createSequence(String id, ServiceClient client, boolean exclusive) throws SequenceException {
            String wireId = (id == null) ? newId() : id;
            S sequence;
            synchronized (this) {
                if (exclusive && getSequences(wireId).length > 0) {
                    throw new SequenceException("Wire id " + wireId + " is already in use");
                }
                sequence = make(wireId, client, exclusive);
                sequences.put(sequence.getID(), sequence);
            }
            OneWay[] parts = parts(sequence);
            for (int i = 0; i < parts.length; i++) {
                parts[i].created();
            }
            return sequence;
        }

        public S getSequence(String id) {
            dropExpired();
            synchronized (this) {
                return (S) sequences.get(id);
            }
        }

        public S loadSequence(String id, ServiceClient client) {
            return getSequence(id);
        }

        public S[] getSequences(String wireId) {
            return select(wireId, null);
        }

        public S[] loadSequences(String wireId, ServiceClient client) throws SequenceException {
            S[] loaded = getSequences(wireId);
            if (loaded.length == 0) {
                loaded = Arrays.copyOf(none, 1);
                loaded[0] = createSequence(wireId, client);
            }
            return loaded;
        }

        public S[] getSequences() {
            return select(null, null);
        }

        public S[] loadSequences(ServiceClient client) {
            return select(null, client);
        }

        /**
         * The sequences of the wire id and the client, either null for any, sorted by id.
         */
        private S[] select(String wireId, ServiceClient client) {
            dropExpired();
            List result = new ArrayList();
            synchronized (this) {
                for (Iterator it = sequences.values().iterator(); it.hasNext();) {
                    S sequence = (S) it.next();
                    OneWay first = parts(sequence)[0];
                    if ((wireId == null || wireId.equals(first.wireId)) && (client == null || client == first.client)) {
                        result.add(sequence);
                    }
                }
            }
            Collections.sort(result, Comparator.comparing(Sequence::getID));
            return (S[]) result.toArray(none);
        }

        private void dropExpired() {
            List expired = new ArrayList();
            synchronized (this) {
                for (Iterator it = sequences.values().iterator(); it.hasNext();) {
                    OneWay[] parts = parts((S) it.next());
                    if (parts[0].isExpired() || parts[parts.length - 1].isExpired()) {
                        it.remove();
                        expired.addAll(List.of(parts));
                    }
                }
            }
            for (int i = 0; i < expired.size(); i++) {
                ((OneWay) expired.get(i)).end(null);
            }
        }
    }

    private static class OutputRegistry extends Registry<OutputSequence> implements OutputSequenceRegistry {

        OutputRegistry() {
            super(new OutputSequence[0]);
        }

        OneWay[] parts(OutputSequence sequence) {
            return new OneWay[] {(OneWay) sequence};
        }

        OutputSequence make(String wireId, ServiceClient client, boolean exclusive) {
            Output output = new Output(wireId, client);
            putOutput(client, output);
            return output;
        }
    }

    /**
     * A duplex's wire id is that of its input part; its output part shares it when exclusive.
     */
    private static class DuplexRegistry extends Registry<DuplexSequence> implements DuplexSequenceRegistry {

        DuplexRegistry() {
            super(new DuplexSequence[0]);
        }

        OneWay[] parts(DuplexSequence sequence) {
            return new OneWay[] {((Duplex) sequence).input, ((Duplex) sequence).output};
        }

        DuplexSequence make(String wireId, ServiceClient client, boolean exclusive) {
            Input input = new Input(wireId, client);
            Output output = new Output(exclusive ? wireId : newId(), client);
            putOutput(client, output);
            client.getCallContext().getContextData().put("sequence.input", input);
            return new Duplex(input, output);
        }
    }
}
