/*
 * Exercises the reliable-messaging sequence registries on a booted server. It covers listeners and
 * their scopes, how the processing registry holds a Processing, which sequences count as active
 * for a call, and creating, listing and loading output and duplex sequences by wire id. It also
 * covers State and MessageState values and SequenceException messages. Before each test the shared
 * server is booted and both registries are fetched from RegistryFactory. After each test the
 * thread's call context is cleared, so one test's context cannot reach the next.
 */
package org.ixretia.wasp.wsrm.sequence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixretia.wasp.mgmt.TestServer;

public class SequenceTest {

    private OutputSequenceRegistry outputs;
    private DuplexSequenceRegistry duplexes;
    private final ServiceClient client = new ServiceClient();
    /**
     * An empty Processing used as a listener scope and as the processing of call contexts; JUnit
     * builds a new test instance per method, so each test has its own.
     */
    private final Processing processing = new Processing() {
    };

    /** Records the events it hears, one line each. */
    private static class Recorder extends GenericSequenceListener {
        final List events = new ArrayList();

        public void onCreate(OneWaySequence sequence) {
            // Each entry holds the event kind, the sequence id and, where the callback gives it,
            // the previous state, so whole ordered lists can be compared.
            events.add("create " + sequence.getID());
        }

        public void onComplete(OneWaySequence sequence, OneWaySequence.State previousState) {
            events.add("complete " + sequence.getID() + " from " + previousState);
        }

        /**
         * onBreak gets the exception rather than the sequence, so the entry is built from its
         * message, which for an abort is Sequence followed by the id.
         */
        public void onBreak(SequenceException t, OneWaySequence.State previousState) {
            events.add("break " + t.getMessage() + " from " + previousState);
        }

        /**
         * output is expected to be true for an output sequence that expired.
         */
        public void onExpire(String sequenceId, boolean output) {
            events.add("expire " + sequenceId + " " + output);
        }
    }

    @Before
    public void boot() throws Exception {
        TestServer.boot();
        outputs = RegistryFactory.getInstance().getOutputSequenceRegistry();
        duplexes = RegistryFactory.getInstance().getDuplexSequenceRegistry();
    }

    @After
    public void endCall() {
        // Tests set the thread's context through Current and can fail before clearing it
        // themselves.
        Current.setCallContext(null);
    }

    @Test
    public void listenersHearTheEventsOfTheirScope() throws Exception {
        Recorder global = new Recorder();
        Recorder local = new Recorder();
        // global is added twice yet each event is expected once in its list, so adding the same
        // listener again must not double its entries.
        SequenceRegistry.addSequenceListener(global);
        SequenceRegistry.addSequenceListener(global);
        // local is tied to processing, so it should hear only sequences made while a call context
        // of that processing is current.
        SequenceRegistry.addSequenceListener(local, processing);
        Current.setCallContext(new CallContext(processing));
        OutputSequence finished = outputs.createSequence(client);
        finished.finish();
        OutputSequence aborted = outputs.createSequence(client);
        aborted.abort();
        // A past expiry is expected to make the registry drop the finished sequence and fire
        // onExpire with true.
        finished.setExpires(new Date(0));
        assertNull(outputs.getSequence(finished.getID()));
        Current.setCallContext(null);
        // Made with no call context, so only global hears its create; both listeners are removed
        // before finish, so neither hears its complete.
        OutputSequence elsewhere = outputs.createSequence(client);
        SequenceRegistry.removeSequenceListener(global);
        SequenceRegistry.removeSequenceListener(local, processing);
        elsewhere.finish();

        // The five shared events in order are the create and complete of the finished sequence,
        // the create and break of the aborted one, and then the expiry; global's list adds the
        // create of elsewhere.
        List expected = new ArrayList(List.of("create " + finished.getID(), "complete " + finished.getID() + " from NEW",
            "create " + aborted.getID(), "break Sequence " + aborted.getID() + " from NEW", "expire " + finished.getID() + " true"));
        assertEquals(expected, local.events);
        expected.add("create " + elsewhere.getID());
        assertEquals(expected, global.events);
    }

    @Test
    public void processingIsHeldWhileItHasSequences() throws Exception {
        ProcessingRegistry registry = new ProcessingRegistry();
        // The returned id is the key that getProcessing looks the processing up by.
        long id = registry.registerSequenceForProcessing(processing);
        Current.setCallContext(new CallContext(processing));
        // Created under a context of processing, the sequence is expected to keep it registered
        // past the explicit unregister until abort ends the sequence.
        OutputSequence sequence = outputs.createSequence(client);
        registry.unregisterSequenceForProcessing(processing);
        assertSame(processing, registry.getProcessing(id));
        sequence.abort();
        assertNull(registry.getProcessing(id));
        // Registering again after release is expected to give a new id rather than reuse the old
        // one; the unregister that follows leaves the registry empty again.
        assertNotEquals(id, registry.registerSequenceForProcessing(processing));
        registry.unregisterSequenceForProcessing(processing);
        try {
            registry.registerSequenceForProcessing(null);
            fail();
        } catch (SequenceException e) {
            assertEquals("Processing is null!!", e.getMessage());
        }
    }

    @Test
    public void activeSequencesAreThoseMadeForTheClient() throws Exception {
        OutputSequence output = outputs.createSequence(client);
        // The output is active in the client's own call context even though Current holds no
        // context yet.
        assertSame(output, SequenceRegistry.getActiveOutputSequence(client.getCallContext()));
        DuplexSequence duplex = duplexes.createSequence(client);
        // With the client's context current, the no-argument getters read it through Current, and
        // the duplex's output takes over from the output sequence made above.
        Current.setCallContext(client.getCallContext());
        assertSame(duplex.getInputSequence(), SequenceRegistry.getActiveInputSequence());
        assertSame(duplex.getOutputSequence(), SequenceRegistry.getActiveOutputSequence());
        assertNull(SequenceRegistry.getActiveInputSequence(new ServiceClient().getCallContext()));
        Current.setCallContext(null);
        try {
            // With no current context this throws IllegalStateException rather than returning
            // null.
            SequenceRegistry.getActiveOutputSequence();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void registriesCreateGetAndLoadSequences() throws Exception {
        // The wire id is given by the caller; the registry's own id is expected to differ from it
        // and is the key getSequence uses.
        OutputSequence first = outputs.createSequence("urn:wire:a", client);
        assertEquals("urn:wire:a", first.getWireId());
        assertNotEquals(first.getID(), first.getWireId());
        assertSame(first, outputs.getSequence(first.getID()));
        // A second sequence on a wire id already in use is allowed, but the three-argument form
        // with true is expected to throw while the id is taken.
        OutputSequence second = outputs.createSequence("urn:wire:a", client);
        try {
            outputs.createSequence("urn:wire:a", client, true);
            fail();
        } catch (SequenceException expected) {
        }
        // getSequences and loadSequences are expected to return one wire id's sequences ordered by
        // their ids as strings, so the expected array is ordered with compareTo.
        OutputSequence[] sorted = first.getID().compareTo(second.getID()) < 0
            ? new OutputSequence[] {first, second} : new OutputSequence[] {second, first};
        assertArrayEquals(sorted, outputs.getSequences("urn:wire:a"));
        assertArrayEquals(sorted, outputs.loadSequences("urn:wire:a", client));
        // Loading an unknown wire id is expected to make a sequence with that wire id, and a later
        // load by its id returns that same object.
        OutputSequence loaded = outputs.loadSequences("urn:wire:b", client)[0];
        assertEquals("urn:wire:b", loaded.getWireId());
        assertSame(loaded, outputs.loadSequence(loaded.getID(), client));
        // Without a given wire id, each sequence is expected to get its own.
        assertNotEquals(outputs.createSequence(client).getWireId(), outputs.createSequence(client).getWireId());

        assertEquals(OneWaySequence.State.NEW, first.getState());
        assertEquals(OneWaySequence.UNKNOWN_LENGTH, first.getLength());
        first.setLength(3);
        assertEquals(3, first.getLength());
        first.finish();
        assertEquals(OneWaySequence.State.COMPLETED, first.getState());
        second.abort();
        assertEquals(OneWaySequence.State.BROKEN, second.getState());
        second.setExpires(new Date(System.currentTimeMillis() + 60000));
        assertFalse(second.isExpired());
        second.setExpires(new Date(0));
        assertTrue(second.isExpired());
        // The broken and expired second sequence is gone from the list, while the completed first
        // one remains.
        assertArrayEquals(new OutputSequence[] {first}, outputs.getSequences("urn:wire:a"));

        // The wire id given to a duplex sequence goes to its output side, and its input and output
        // get different ids.
        DuplexSequence duplex = duplexes.createSequence("urn:wire:d", client, true);
        InputSequence input = duplex.getInputSequence();
        assertEquals("urn:wire:d", duplex.getOutputSequence().getWireId());
        assertNotEquals(input.getID(), duplex.getOutputSequence().getID());
        assertSame(duplex, duplexes.loadSequences("urn:wire:d", client)[0]);
        try {
            duplexes.createSequence("urn:wire:d", client, true);
            fail();
        } catch (SequenceException expected) {
        }
        // Confirming message 2 alone leaves message 1 NOT_PRESENT, so states are tracked per
        // message number.
        input.confirmMessage(2);
        assertSame(OneWaySequence.MessageState.DELIVERED, input.getMessageState(2));
        assertSame(OneWaySequence.MessageState.NOT_PRESENT, input.getMessageState(1));
        input.setActive(true);
        assertTrue(input.isActive());
    }

    @Test
    public void stateIsSharedByValueAndSurvivesSerialization() throws Exception {
        // fromValue maps the int constants back to the shared instances, which is why assertSame
        // works here.
        assertSame(OneWaySequence.State.NEW, OneWaySequence.State.fromValue(OneWaySequence.State._NEW));
        // 7 gives TERMINATED and 8 throws ArrayIndexOutOfBoundsException, so the valid values end
        // at 7.
        assertEquals("TERMINATED", OneWaySequence.State.fromValue(7).toString());
        assertEquals("NOT_DELIVERED", OneWaySequence.MessageState.fromValue(1).toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The deserialized HANDSHAKE must resolve to the shared constant, not to a copy.
        new ObjectOutputStream(bytes).writeObject(OneWaySequence.State.HANDSHAKE);
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(OneWaySequence.State.HANDSHAKE, read);
        try {
            OneWaySequence.State.fromValue(8);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void exceptionMessageNamesTheSequenceWhenNoneIsGiven() throws Exception {
        OutputSequence sequence = outputs.createSequence(client);
        // With a null message, the text is Sequence plus the id. A given message is kept, and with
        // no sequence either, the message stays null.
        assertEquals("Sequence " + sequence.getID(), new SequenceException((String) null, sequence).getMessage());
        assertEquals("broken", new SequenceException("broken", sequence).getMessage());
        assertNull(new SequenceException((String) null, (OneWaySequence) null).getMessage());
        // A cause gives its class name and message, as Throwable's cause constructor does, while
        // the sequence-only constructor leaves the message null.
        assertEquals(IllegalStateException.class.getName() + ": lost",
            new SequenceException(new IllegalStateException("lost"), sequence).getMessage());
        assertSame(sequence, new SequenceException(sequence).getSequence());
        assertNull(new SequenceException(sequence).getMessage());
    }
}
