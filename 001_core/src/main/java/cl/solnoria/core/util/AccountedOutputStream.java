/*
 * Wraps another output stream, passing every write, flush and close straight through while keeping
 * a running total of bytes written, which size() reports.
 */
package cl.solnoria.core.util;

import java.io.IOException;
import java.io.OutputStream;

public class AccountedOutputStream
	extends OutputStream {

	private OutputStream os;
	
	/**
	 * Starts at zero and is never reset, so the total keeps growing across flushes and after
	 * close.
	 */
	private long size;
	
	
	public AccountedOutputStream(OutputStream os) {
		
		this.os = os;
		
	}
	
	public void write(int b) 
		throws IOException {
			
		os.write(b);
		
		// Counted only after the wrapped write returns, so a write that throws leaves the total
		// unchanged.
		size += 1;
			
	}
	
	public void write(byte[] b)
		throws IOException {
		
		os.write(b);
		
		size += b.length;
		
	}
		
	public void write(byte[] b, int offset, int length)
		throws IOException {
	
		os.write(b, offset, length);
		
		size += length;
		
	}
	
	public void flush()
		throws IOException {
			
		os.flush();
		
	}
	
	public void close()
		throws IOException {
		
		os.close();
		
	}
	
	public long size() {
		
		return size;
		
	}

}
