// Stand-in for the maker's security filter: a file of a multipart request, read into memory. The filter
// hands it on as the request's part (SecurityRequestWrapper.getParts), so its bytes are the ones checked
// and, where the rule asks, cleaned of EXIF metadata.
package com.adventnet.iam.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

import javax.servlet.http.Part;

public class UploadedFileItem implements Part {

    private final Part part;
    private byte[] bytes;

    UploadedFileItem(Part part) throws IOException {
        this.part = part;
        try (InputStream in = part.getInputStream()) {
            bytes = in.readAllBytes();
        }
    }

    /** The file's name as the client sent it. */
    public String getFileName() {
        return part.getSubmittedFileName();
    }

    /** The name of the form field that carried the file. */
    public String getFieldName() {
        return part.getName();
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public long getSize() {
        return bytes.length;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getContentType() {
        return part.getContentType();
    }

    @Override
    public String getName() {
        return part.getName();
    }

    @Override
    public String getSubmittedFileName() {
        return part.getSubmittedFileName();
    }

    /** Writes the bytes to the file of that path. */
    @Override
    public void write(String fileName) throws IOException {
        Files.write(Paths.get(fileName), bytes);
    }

    @Override
    public void delete() throws IOException {
        part.delete();
    }

    @Override
    public String getHeader(String name) {
        return part.getHeader(name);
    }

    @Override
    public Collection<String> getHeaders(String name) {
        return part.getHeaders(name);
    }

    @Override
    public Collection<String> getHeaderNames() {
        return part.getHeaderNames();
    }

    /**
     * Drops the EXIF segments (APP1 starting "Exif\0\0") from a JPEG file: the segments before the image
     * data (start of scan) are copied but those; the rest is copied as it is. Other files stay unchanged.
     */
    void removeExif() {
        if (bytes.length < 4 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        out.write(bytes, 0, 2);
        int pos = 2;
        while (pos + 4 <= bytes.length && (bytes[pos] & 0xFF) == 0xFF) {
            int marker = bytes[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                pos++;
                continue;
            }
            if (marker == 0xDA) {
                break;
            }
            int length = ((bytes[pos + 2] & 0xFF) << 8) | (bytes[pos + 3] & 0xFF);
            int end = pos + 2 + length;
            if (length < 2 || end > bytes.length) {
                return;
            }
            boolean exif = marker == 0xE1 && length >= 8 && bytes[pos + 4] == 'E' && bytes[pos + 5] == 'x'
                    && bytes[pos + 6] == 'i' && bytes[pos + 7] == 'f' && bytes[pos + 8] == 0 && bytes[pos + 9] == 0;
            if (!exif) {
                out.write(bytes, pos, end - pos);
            }
            pos = end;
        }
        out.write(bytes, pos, bytes.length - pos);
        bytes = out.toByteArray();
    }
}
