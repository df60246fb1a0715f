package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.ServiceClient;

/**
 * <p>
 * <strong>Summary: </strong> DuplexSequenceRegistry is interface for duplex
 * sequence registry implementation. It is used to create, get and load
 * sequences.
 * </p>
 * <p>
 * Duplex sequence is bidirectional - it has an input (input sequence) and
 * an output (output sequences) - each one with its own sequence id.
 * </p>
 */
public interface DuplexSequenceRegistry {
    /**
     * Creates new duplex sequence. Sequence expires a few minutes after <code>OPEN</code> 
     * state is reached on one of its parts, if by that time the sequence has not been 
     * used, sequence is automatically destroyed. You must change its state to <code>OPEN</code>
     * to avoid this. 
     * 
     * @param client client to be used
     * @return newly created Sequence
     * @throws SequenceException thrown when error occurs
     */
    public DuplexSequence createSequence(ServiceClient client) throws SequenceException;

    /**
     * Creates new duplex sequence with given input sequence id.
     * Sequence expires a few minutes after <code>OPEN</code> state is reached on one
     * of its parts, if by that time the sequence has not been used, sequence is
     * automatically destroyed. You must change its state to <code>OPEN</code> to avoid this. 
     * 
     * @param id id of the sequence to be created
     * @param client client to be used
     * @return newly created sequence with pending destroy (see
     *         {@link Sequence#setExpires audit item}).
     * @throws SequenceException thrown when error occures
     */
    public DuplexSequence createSequence(String id, ServiceClient client) throws SequenceException;

    /**
     * Creates new duplex sequence with given input sequence id. Sequence's
     * input and output have same unique wire id. Sequence expires a few minutes
     * after <code>OPEN</code> state is reached on one of its parts, if by that
     * time the sequence has not been used, sequence is automatically destroyed.
     * You must change its state to <code>OPEN</code> to avoid this.
     * 
     * @param id id of the sequence to be created
     * @param client client to be used
     * @param exclusive true if paired sequence should be created - shared
     *        sequence id WS-MakeConnection Sequence and WS-RM Sequence
     * @return newly created sequence with pending destroy (see
     *         {@link Sequence#setExpires audit item}).
     * @throws SequenceException throwm when error occures
     */
    public DuplexSequence createSequence(String id, ServiceClient client, boolean exclusive) throws SequenceException;

    /**
     * Returns Sequence with given <code>id</code> or null when sequence does
     * not exist.
     * 
     * @param id id of the sequence to get
     * @return requested Sequence or <code>null</code>
     * @throws SequenceException thrown when error occures
     */
    public DuplexSequence getSequence(String id) throws SequenceException;

    /**
     * Loads sequence from the database.
     * 
     * @param id sequence id of the sequence to be loaded
     * @param client
     * @return loaded sequence or <code>null</code>, no sequence with this id
     *         exists in database
     * @throws SequenceException throwm when error occures
     */
    public DuplexSequence loadSequence(String id, ServiceClient client) throws SequenceException;

    /**
     * Returns array containing Sequences with given wire id. Array is sorted by
     * sequence's <code>getId()</code>.
     * 
     * @param wireId the id used in wire as soap header element value.
     * @return sequences or empty array
     * @throws SequenceException thrown when error occures
     */
    public DuplexSequence[] getSequences(String wireId) throws SequenceException;

    /**
     * Loads sequences with given <code>wireId</code> from database. If there
     * is not sequence, it is created using <code>wireId</code> as its id.
     * 
     * @param wireId wire id used in wire as soap header element value.
     * @param client
     * @return array is sorted by sequence's <code>getId()</code>.
     * @throws SequenceException thrown when error occures
     */
    public DuplexSequence[] loadSequences(String wireId, ServiceClient client) throws SequenceException;

    /**
     * Returns array of all sequences known to registry.
     * 
     * @return sequences
     * @throws SequenceException thrown when error occurs
     */
    public DuplexSequence[] getSequences() throws SequenceException;

    /**
     * Loads all sequences for given client from the database.
     * 
     * @param client used for loading sequences
     * @return sequences array, array is never <code>null</code>
     * @throws SequenceException thrown when error occures
     */
    public DuplexSequence[] loadSequences(ServiceClient client) throws SequenceException;
}
