/*
 * Defines a request body that can stream itself to an OutputStream, name its media type and accept
 * a progress handler. writeTo is the path that pushes the content out, while getWriteSize and
 * getContentBytes describe that content to callers ahead of time.
 */
package com.norrotro.network.entity;

import com.norrotro.network.ProgressCallbackHandler;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpEntity {

	/**
	 * Sets the handler that is told about write progress.
	 */
    void setProgressCallbackHandler(ProgressCallbackHandler progressCallbackHandler);

    /**
     * Gets the media type of the entity.
     *
     * @return the media type, or null if not known
     */
    String getContentType();

    /**
     * Writes the entity content out to the output stream.
     *
     * @param outStream the output stream to write entity content to
     * @throws IOException if an I/O error occurs
     */
    void writeTo(OutputStream outStream) throws IOException;
    
    /**
     * the write data size
     * @return
     */
    int getWriteSize();
    
    /**
     * the data byte to write
     * @return
     */
    byte[] getContentBytes();
    
}
