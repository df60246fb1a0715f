/*
 * Keeps running timing statistics for one endpoint. Each call to update records one execution time
 * and recomputes the last, slowest, fastest, total, hit count and integer average, plus a
 * wall-clock stamp, while holding the object's monitor. reset returns all of it to the empty state
 * under the same lock. The constructor and reset share one private helper that takes no lock
 * itself, so its callers must either hold the monitor or still be constructing the object.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * Performance info for an endpoint.
 */
public class ServiceEndpointPerformanceLog implements Serializable
{
    static final private long serialVersionUID = 8926418023097863940L;

    public long last;
    public long slowest;
    public long fastest;
    public long average;
    public long total;
    public int hits;
    public long lastRequestTimestamp;

    /**
     * Constructor will reset all fields, so it can be used immediatelly
     */
    public ServiceEndpointPerformanceLog()
    {
        privateResetFields();
    }

    /**
     * Reset all perf values (fastest goes to Long.MAX_VALUE, the rest to zero)
     */
    public void reset()
    {
        synchronized(this)
        {
            privateResetFields();
        }
    }
    
    /**
     * Reset fields after synchronizing in the outside method     
     */
    private void privateResetFields()
    {
        this.total = 0;
        this.average = 0;
        this.slowest = 0;
        this.last = 0;
        // fastest starts at Long.MAX_VALUE so that the first update always replaces it; with zero
        // hits, toString prints that value.
        this.fastest = Long.MAX_VALUE;
        this.hits = 0;
        this.lastRequestTimestamp = 0;        
    }
    
    /**
     * Update perf stats
     */
    public void update(long execTimeInMs)
    {
        // The clock is read before the monitor is acquired, so a thread that waits for the lock
        // stores the time it arrived, not the time it got the lock.
        long timestamp = System.currentTimeMillis();
        
        synchronized(this)
        {
            this.last = execTimeInMs;
            this.total += execTimeInMs;
            this.hits++;

            // Both checks use strict comparisons, so a time equal to the current extreme leaves it
            // unchanged.
            if (this.slowest < execTimeInMs)
            {
                this.slowest = execTimeInMs;
            }

            if (this.fastest > execTimeInMs)
            {
                this.fastest = execTimeInMs;
            }

            // hits has already been incremented, so the divisor is at least one; the division
            // truncates, e.g. times 10 and 11 give total 21, hits 2, average 10.
            this.average = this.total / this.hits;
            this.lastRequestTimestamp = timestamp;
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("\nPerformance record:\n").
            append(" last   : ").append(last).append("\n").
            append(" slowest: ").append(slowest).append("\n").
            append(" fastest: ").append(fastest).append("\n").
            append(" average: ").append(average).append("\n").
            append(" total  : ").append(total).append("\n").
            append(" hits   : ").append(hits).append("\n").
            append(" stamp  : ").append(lastRequestTimestamp).append("\n");

        return buf.toString();
    }
}
