// Stand-in for the maker's security filter: the rule of an uploaded file: allowed extensions (null: any),
// maximum size in bytes (-1: any) and whether EXIF metadata is removed from JPEG images.
package com.adventnet.iam.security;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UploadFileRule {

    private Set<String> allowedExtensions;
    private long maxSize = -1;
    private boolean removeExif;

    /** The extensions without the dot, in any case; null allows every file. */
    public void setAllowedExtensions(Set<String> extensions) {
        if (extensions == null) {
            allowedExtensions = null;
            return;
        }
        allowedExtensions = new HashSet<>();
        for (String extension : extensions) {
            allowedExtensions.add(extension.toLowerCase(Locale.ROOT));
        }
    }

    public void setMaxSize(long bytes) {
        maxSize = bytes;
    }

    public void setRemoveExif(boolean removeExif) {
        this.removeExif = removeExif;
    }

    public boolean isRemoveExif() {
        return removeExif;
    }

    /** Throws when the file breaks the rule. */
    void check(UploadedFileItem item) {
        if (allowedExtensions != null) {
            String name = item.getFileName();
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !allowedExtensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                throw new IAMSecurityException("FILE_EXTENSION_NOT_ALLOWED", item.getFieldName());
            }
        }
        if (maxSize >= 0 && item.getSize() > maxSize) {
            throw new IAMSecurityException("FILE_TOO_LARGE", item.getFieldName());
        }
    }
}
