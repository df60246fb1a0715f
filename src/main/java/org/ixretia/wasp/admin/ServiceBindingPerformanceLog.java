/*
 * Accumulates response-time statistics for requests. Update folds one request's time into last,
 * total, hits, slowest, fastest and the integer average, and stamps the current wall-clock time.
 * Reset clears the figures.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * ServiceBindingPerformanceLog contains average, fastest, slowest and
 *	last request delay (response time) values, total request response
 *	time and number of requests, since time stamp.
 *
 */
public class ServiceBindingPerformanceLog implements Serializable {

    public long last      = 0;
    public long slowest   = 0;
    /**
     * Starts at Long.MAX_VALUE so that the first update's time always becomes the fastest;
     * toString shows that value until then.
     */
    public long fastest   = Long.MAX_VALUE;
    public long average   = 0;
    public long total     = 0;
    public int hits       = 0;
    public long lastRequestTimestamp;


    /**
     * Leaves lastRequestTimestamp as it was.
     */
    public void reset() {
        total = average = slowest = last = 0;
        fastest = Long.MAX_VALUE;
        hits = 0;
    }

    public void update(long time) {
        last = time;

        total += time;
        hits++;

        if (slowest < time)
            slowest = time;
        if (fastest > time)
            fastest = time;

        // Uses integer division, which truncates: a total of 10 over 3 hits gives an average of 3.
        average = total / hits;

        lastRequestTimestamp = System.currentTimeMillis();
    }

    public String toString() {
        return "\nPerformance record:\n last   : " + last      + "\n" +
                                        " slowest: " + slowest   + "\n" +
                                        " fastest: " + fastest   + "\n" +
                                        " average: " + average   + "\n" +
                                        " total  : " + total     + "\n" +
                                        " hits   : " + hits      + "\n" +
                                        " stamp  : " + lastRequestTimestamp + "\n";
    }

}
