// Stand-in for the maker's security filter: the request as the filter hands it on. After the filter has
// checked a multipart request, getParts and getPart give the checked parts, whose files are
// UploadedFileItem objects holding the bytes the filter passed (EXIF removed where the rule asked).
package com.adventnet.iam.security;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private List<Part> parts;

    SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /** The address of the user's side of the connection. */
    public String getRemoteUserIPAddr() {
        return getRemoteAddr();
    }

    @Override
    public Collection<Part> getParts() throws IOException, ServletException {
        return parts != null ? parts : super.getParts();
    }

    @Override
    public Part getPart(String name) throws IOException, ServletException {
        if (parts == null) {
            return super.getPart(name);
        }
        for (Part part : parts) {
            if (part.getName().equals(name)) {
                return part;
            }
        }
        return null;
    }

    void setParts(List<Part> parts) {
        this.parts = parts;
    }
}
