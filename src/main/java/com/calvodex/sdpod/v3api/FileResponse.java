package com.calvodex.sdpod.v3api;

import java.io.InputStream;

/**
 * A file that the API hands back: its name, its length in bytes and, for a download, its content.
 */
public class FileResponse {

    private final String fileName;
    private int fileLength;
    private InputStream inputStream;

    public FileResponse(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /** The content to send; the one who sends it closes it. */
    public InputStream getInputStream() {
        return inputStream;
    }
}
