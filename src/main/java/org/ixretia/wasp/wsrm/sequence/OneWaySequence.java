package org.ixretia.wasp.wsrm.sequence;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * <strong>Summary: </strong>
 * OneWaySequence is superinterface for input and output sequence.
 * </p>
 * 
 * @see InputSequence
 * @see OutputSequence
 */
public interface OneWaySequence extends Sequence {

    /**
     * Marker value meaning the sequence length is not known.
     */
    public static final int UNKNOWN_LENGTH = -1;

    /**
     * @return whether sequence is output - is outgoing of the service running
     *         in wasp container
     */
    public boolean isOutput();

    /**
     * Returns wire id - wire id from the wire.
     * 
     * @return wire id
     */
    public String getWireId();

    /**
     * Returns the date when sequence expires.
     * 
     * @return Date when sequence expires
     */
    public Date getExpires();

    /**
     * Returns overall length of the sequence.
     * 
     * @return length of the sequence
     */
    public long getLength();

    /**
     * Sequence state, based on WS-RM specification.
     */
    public class State implements Serializable {
        /**
         * Index into NAMES and STATES, so it must stay within 0..7.
         */
        private int value;

        /**
         * These codes are array indices. NAMES and STATES must list entries in code order, which
         * is not the order the constants are declared in below.
         */
        public static final int _OPEN = 0;

        public static final int _DELIVERED = 1;

        public static final int _COMPLETED = 2;

        public static final int _BROKEN = 3;

        public static final int _DESTROYED = 4;

        public static final int _NEW = 5;

        public static final int _HANDSHAKE = 6;

        public static final int _TERMINATED = 7;

        protected State(int value) {
            this.value = value;
        }

        /**
         * These instances are created before STATES is built, so STATES holds real objects. Moving
         * them after STATES would fill it with nulls.
         */
        public static final State NEW = new State(_NEW);

        public static final State HANDSHAKE = new State(_HANDSHAKE);

        public static final State OPEN = new State(_OPEN);

        public static final State DELIVERED = new State(_DELIVERED);

        public static final State COMPLETED = new State(_COMPLETED);

        public static final State TERMINATED = new State(_TERMINATED);

        public static final State BROKEN = new State(_BROKEN);

        public static final State DESTROYED = new State(_DESTROYED);

        /**
         * Entry i names code i. For example, NAMES[5] is "NEW" and _NEW is 5.
         */
        private static final String[] NAMES = { "OPEN", "DELIVERED", "COMPLETED", "BROKEN", "DESTROYED", "NEW",
                "HANDSHAKE", "TERMINATED" };

        private static final State[] STATES = { OPEN, DELIVERED, COMPLETED, BROKEN, DESTROYED, NEW, HANDSHAKE,
                TERMINATED, };

        /**
         * Get value of the state.
         * 
         * @return value of the state
         */
        public int getValue() {
            return value;
        }

        /**
         * Returns the shared constant. A value outside 0..7 throws ArrayIndexOutOfBoundsException.
         */
        public static State fromValue(int value) {
            return (STATES[value]);
        }

        public String toString() {
            return (NAMES[value]);
        }

        /**
         * The value stays 0, so an instance built this way equals OPEN.
         */
        protected State() {
        }

        /**
         * Deserialization swaps the copy that was read for the shared constant, so restored states
         * can be compared with ==.
         */
        private Object readResolve() {
            return fromValue(value);
        }

        /**
         * Equality is by code only, so any State with the same code equals the constant.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof State)) {
                return false;
            }
            final State that = (State) object;
            if (this.value != that.value) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int result;
            result = value;
            return result;
        }

        private static final long serialVersionUID = 497140064102499034L;

    }

    /**
     * Message state,based on WS-RM specification.
     */
    public class MessageState {

        /**
         * Index into NAMES and STATES, range 0..2. Unlike State, this class overrides neither
         * equals nor hashCode, so equality is object identity.
         */
        private int value;

        public static final int _NOT_PRESENT = 0;

        public static final int _NOT_DELIVERED = 1;

        public static final int _DELIVERED = 2;

        protected MessageState(int value) {
            this.value = value;
        }

        public static final MessageState NOT_PRESENT = new MessageState(_NOT_PRESENT);

        public static final MessageState NOT_DELIVERED = new MessageState(_NOT_DELIVERED);

        public static final MessageState DELIVERED = new MessageState(_DELIVERED);

        private static final String[] NAMES = {"NOT_PRESENT", "NOT_DELIVERED", "DELIVERED"};

        private static final MessageState[] STATES = {NOT_PRESENT, NOT_DELIVERED, DELIVERED};

        public int getValue() {
            return value;
        }

        /**
         * A value outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        public static MessageState fromValue(int value) {
            return (STATES[value]);
        }

        public String toString() {
            return (NAMES[value]);
        }
    }

    /**
     * Returns current state of the sequence.
     * 
     * @return current state
     */
    public State getState();

    /**
     * Returns state of the given message in sequence.
     * 
     * @param messageNumber number of message in sequence
     * @return state of the message
     * @throws SequenceException
     */
    public MessageState getMessageState(long messageNumber) throws SequenceException;

    /**
     * Determines whether sequence is expired.
     * 
     * @return <code>true</code> if expired, <code>false</code> otherwise
     */
    public boolean isExpired();

    /**
     * Set sequence as active
     * 
     * @param active new state of this sequence as active in service
     * @throws SequenceException
     */
    public void setActive(boolean active) throws SequenceException;

    /**
     * Is it marked active on service side?
     * 
     * @return whether the sequence is active
     */
    public boolean isActive();

    /**
     * Aborts the sequence so that it is not usable.
     * 
     * @throws SequenceException
     */
    public void abort() throws SequenceException;
}
