package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * ServiceEndpointPerformanceLog contains average, fastest, slowest and
 *	last request delay (response time) values, total request response
 *	time and number of requests, since time stamp.
 *
 */
public class ServiceEndpointPerformanceLog implements Serializable {

    public long last      = 0;
    public long slowest   = 0;
    /**
     * Long.MAX_VALUE lets the first update always replace it. An untouched record prints that
     * value.
     */
    public long fastest   = Long.MAX_VALUE;
    public long average   = 0;
    public long total     = 0;
    public int hits       = 0;
    public long lastRequestTimestamp;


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

        // Truncating integer division. Times 5 and 6 give total 11, hits 2 and average 5.
        average = total / hits;

        // Set on every update but not cleared by reset(), so it keeps the last request time.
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
