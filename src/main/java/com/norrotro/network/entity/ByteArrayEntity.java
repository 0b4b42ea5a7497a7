package com.norrotro.network.entity;

import com.norrotro.network.ProgressCallbackHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * body内容已在内存中的实体（表单或multipart），写出的大小就是内容的长度
 */
public class ByteArrayEntity implements HttpEntity {

    private final byte[] content;
    private final String contentType;

    public ByteArrayEntity(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    @Override
    public void setProgressCallbackHandler(ProgressCallbackHandler progressCallbackHandler) {
        // 内容已在内存中，一次写完，不报告进度
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        outStream.write(content);
        outStream.flush();
    }

    @Override
    public int getWriteSize() {
        return content.length;
    }

    @Override
    public byte[] getContentBytes() {
        return content;
    }
}
