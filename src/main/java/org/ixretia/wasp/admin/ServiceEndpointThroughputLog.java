/*
 * Holds byte counts for data coming in and going out. These are running totals, a hit count, the
 * last request's sizes and timestamp, and the smallest and largest sizes. The class's only methods
 * are reset and toString, and its fields are public for other code to fill in.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * ServiceEndpointThroughputLog keeps information of incoming and outgoing
 *  data in bytes. In general, this log keeps information of shortest/longest
 *  request/responces(in/out) in bytes.
 *
 */
public class ServiceEndpointThroughputLog implements Serializable {
    public int hits                 = 0;

    public long totalInBytes        = 0;
    public long totalOutBytes       = 0;

    public long lastRequestTimestamp;
    public long lastRequestInBytes;
    public long lastRequestOutBytes;

    /**
     * The values -1 and Long.MAX_VALUE lie below and above any real byte count, so they act as
     * empty markers. Reset restores them, and toString prints them as they are.
     */
    public long longestInBytes = -1;
    public long longestOutBytes = -1;
    public long shortestInBytes = Long.MAX_VALUE;
    public long shortestOutBytes = Long.MAX_VALUE;

    public void reset() {
        hits = 0;

        // Unlike the performance log's reset, this one also zeroes the last-request timestamp.
        lastRequestOutBytes = lastRequestInBytes = lastRequestTimestamp = 0;
        totalOutBytes = totalInBytes = 0;
        longestOutBytes = longestInBytes = -1;
        shortestOutBytes = shortestInBytes = Long.MAX_VALUE;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\nData throughput record:\n");
        sb.append(" hits           : " + hits).append("\n");
        sb.append(" total in bytes : " + totalInBytes).append("\n");
        sb.append(" total out bytes: " + totalOutBytes).append("\n");
        sb.append(" shortest in    : " + shortestInBytes).append("\n");
        sb.append(" shortest out   : " + shortestOutBytes).append("\n");
        sb.append(" longest in     : " + longestInBytes).append("\n");
        sb.append(" longest out    : " + longestOutBytes).append("\n");

        // The three last-request fields are printed indented under their own heading.
        sb.append(" last request").append("\n");
        sb.append("  timestamp     : " + lastRequestTimestamp).append("\n");
        sb.append("  in bytes      : " + lastRequestInBytes).append("\n");
        sb.append("  out bytes     : " + lastRequestOutBytes).append("\n");

        return sb.toString();
    }
}
