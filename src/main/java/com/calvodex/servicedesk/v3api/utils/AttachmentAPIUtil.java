package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.iam.security.UploadFileRule;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Attachment handling for the v3 API.
 */
public class AttachmentAPIUtil {

	private static Logger logger = Logger.getLogger(AttachmentAPIUtil.class.getName());
	private static final AttachmentAPIUtil INSTANCE = new AttachmentAPIUtil();

	public static AttachmentAPIUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Extracts the file kept in the password-protected zip of filePath into the folder under the
	 * given name, with the password of the given id. False when the zip does not open with it.
	 */
	public boolean unzipEncryptedFile(String filePath, Long authenticationID, String destinationDir, String fileName) throws Exception {
		String password = AttachmentUtil.getInstance().getAuthenticationKey(authenticationID);
		try (ZipFile zipFile = new ZipFile(AttachmentUtil.getInstance().getPasswordProtectedFileName(filePath), password == null ? null : password.toCharArray())) {
			zipFile.extractFile(zipFile.getFileHeaders().get(0), destinationDir, fileName);
			return true;
		} catch (ZipException e) {
			logger.log(Level.SEVERE, "Unable to unzip {0}: {1}", new Object[] {filePath, e.getMessage()});
			return false;
		}
	}

	/**
	 * The rule for an uploaded attachment: the extensions and the size (in MB) that the attachment
	 * settings allow (GlobalConfig AttachmentConfig ALLOWED_EXTENSIONS and MAX_SIZE_MB); any extension
	 * when allowAllFiles is set.
	 */
	public UploadFileRule getUploadFileRule(HttpServletRequest request, String fileName, String fieldName, boolean allowAllFiles) {
		UploadFileRule rule = new UploadFileRule();
		try {
			if (!allowAllFiles) {
				Set<String> extensions = new HashSet<>();
				for (String extension : ServiceDeskUtil.getInstance().getAttachmentConfigParamValue("ALLOWED_EXTENSIONS").split(",")) {
					extensions.add(extension.trim().toLowerCase());
				}
				rule.setAllowedExtensions(extensions);
			}
			rule.setMaxSize(Long.parseLong(ServiceDeskUtil.getInstance().getAttachmentConfigParamValue("MAX_SIZE_MB")) * 1024 * 1024);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the attachment settings", e);
		}
		return rule;
	}
}
