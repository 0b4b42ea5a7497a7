/*
 * Wraps an InputStream as a request body that is copied to the output in one pass and then closed.
 * It reports no size and no bytes, and it ignores any progress handler.
 */
package com.norrotro.network.entity;

import com.norrotro.network.ProgressCallbackHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class InputStreamEntity implements HttpEntity {
	
	private InputStream content;
	private String contentType;

	public InputStreamEntity(InputStream inputStream, String contentType) throws UnsupportedEncodingException {
		this.content = inputStream;
		this.contentType = contentType;
	}
	
	@Override
	public void setProgressCallbackHandler(
			ProgressCallbackHandler progressCallbackHandler) {
		return;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream, so a 2500-byte stream
        // goes out as 1024, 1024 and 452 bytes.
        byte[] tmp = new byte[1024];  
        int l;
        try {  
            while ((l = content.read(tmp)) != -1) {  
            	out.write(tmp, 0, l);  
            }  
            out.flush();  
        } finally {
            // The source is closed even when a write fails, so a second writeTo call would read
            // from a closed stream.
            try {
            	content.close();
            } catch (Throwable e) {
            	// Ignore
            }
        }
	}
	
	@Override
	public int getWriteSize() {
		// No length is known before the stream is read, so -1 is returned rather than a byte
		// count.
		return -1;
	}
	
	@Override
	public byte[] getContentBytes() {
		return new byte[] {};
	}	

}
