package org.ixretia.wasp.admin;

import java.io.IOException;

/**
 * The exception has beed designed to notify the event when input
 * size exceed predefined limits.
 *
 */
public class InputSizeException extends IOException {
	/**
	 * Stays 0 unless a limit is given through the two-argument constructor or setMaxSize.
	 */
	private long maxSize = 0;

    public InputSizeException() {
		super();
	}

    public InputSizeException(String msg)  {       
      super(msg);
    }

	public InputSizeException(String msg, long maxSize)  {       
		super(msg);
        setMaxSize(maxSize);
    }

	public long getMaxSize(){
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}
}
