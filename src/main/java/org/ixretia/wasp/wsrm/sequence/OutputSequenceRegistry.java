package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.ServiceClient;

/**
 * <p>
 * <strong>Summary: </strong>
 * OutputSequenceRegistry is interface for output sequence
 * registry implementation. It is used to create, get and load sequences.
 * </p>
 *
 * @see Sequence
 * @see InputSequence
 * @see OutputSequence
 * @see InputSequenceRegistry
 */
public interface OutputSequenceRegistry {
    /**
     * Creates sequence with random output sequence id.
     *
     * @param client client to be used
     * @return newly created sequence with pending destroy (see
     * <code>{@link Sequence#setExpires}</code>).
     * @throws SequenceException
     */
    public OutputSequence createSequence(ServiceClient client) throws SequenceException;

    /**
     * Creates new sequence with given output sequence id.
     *
     * @param id id of the sequence to be created
     * @param client client to be used
     * @return newly created sequence with pending destroy (see
     * <code>{@link Sequence#setExpires audit item}</code>).
     * @throws SequenceException
     */
    public OutputSequence createSequence(String id, ServiceClient client) throws SequenceException;

    /**
     * Creates new sequence with given output sequence id.
     *
     * @param id        id of the sequence to be created
     * @param client    client to be used
     * @param exclusive true if paired sequence should be created - shared
     *                  sequence id WS-MakeConnection Sequence and WS-RM Sequence
     * @return newly created sequence with pending destroy (see
     * <code>{@link Sequence#setExpires audit item}</code>).
     * @throws SequenceException
     */
    public OutputSequence createSequence(String id, ServiceClient client, boolean exclusive) throws SequenceException;

    /**
     * Returns Sequence with given <code>id</code> or null,
     * when sequence does not exist.
     *
     * @param id id of the sequence to get
     * @return requested Sequence or <code>null</code>
     * @throws SequenceException
     */
    public OutputSequence getSequence(String id) throws SequenceException;

    /**
     * Loads sequence from the database.
     *
     * @param id   sequence id of the sequence to be loaded
     * @param client
     * @return loaded sequence or <code>null</code>, no sequence with this id
     *         exists in database
     * @throws SequenceException
     */
    public OutputSequence loadSequence(String id, ServiceClient client) throws SequenceException;

    /**
     * Returns array containing Sequences with given wire id.
     * <p>
     * Array is sorted by sequence's <code>getId()</code>.
     *
     * @param wireId the id used in wire as soap header element value.
     * @return sequences or empty array
     * @throws SequenceException
     */
    public OutputSequence[] getSequences(String wireId) throws SequenceException;

    /**
     * Loads sequences with given <code>wireId</code> from database. If there is not sequence,
     * it is created using <code>wireId</code> as its id.
     *
     * @param wireId wire id used in wire as soap header element value.
     * @param client client
     * @return array is sorted by sequence's <code>getId()</code>.
     * @throws SequenceException
     */
    public OutputSequence[] loadSequences(String wireId, ServiceClient client) throws SequenceException;

    /**
     * Returns array of all sequences known to registry.
     *
     * @return sequences
     * @throws SequenceException
     */
    public OutputSequence[] getSequences() throws SequenceException;

    /**
     * Loads all sequences for given client from the database.
     *
     * @param client
     * @return sequences array, array is never <code>null</code>
     * @throws SequenceException
     */
    public OutputSequence[] loadSequences(ServiceClient client) throws SequenceException;
}
