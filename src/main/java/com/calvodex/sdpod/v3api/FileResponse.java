package com.calvodex.sdpod.v3api;

/**
 * A file that the API hands back: its name and its length in bytes.
 */
public class FileResponse {

    private final String fileName;
    private int fileLength;

    public FileResponse(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }
}
