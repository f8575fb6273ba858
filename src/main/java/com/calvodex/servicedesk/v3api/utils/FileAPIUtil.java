package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.sdpod.v3api.FileResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.lingala.zip4j.ZipFile;

/**
 * Files of the FileInfo table (files kept by the API apart from the request attachments): their password
 * protection and their download.
 */
public class FileAPIUtil {

	/**
	 * Protects the file with the current helpdesk's password and records the password's id on it.
	 */
	public static void makeFileAttachmentPasswordProtected(String filePath, Long fileId) throws Exception {
		updateAuthenticationIdForFile(fileId, AttachmentUtil.getInstance().makePasswordProtectedFile(filePath));
	}

	public static void updateAuthenticationIdForFile(Long fileId, Long authenticationID) throws DataAccessException {
		UpdateQueryImpl uQuery = new UpdateQueryImpl("FileInfo");
		uQuery.setCriteria(new Criteria(Column.getColumn("FileInfo", "FILEID"), fileId, QueryConstants.EQUAL));
		uQuery.setUpdateColumn("AUTHENTICATIONID", authenticationID);
		ResourcesUtil.getInstance().update(uQuery);
	}

	/**
	 * A stored file (path relative to the root folder) to download: its name, length and content. A file
	 * protected with a password (its id given) is kept as an encrypted zip, and its content is read out of it.
	 */
	public static FileResponse getFileResponse(String path, Long authenticationID) throws Exception {
		String filePath = AttachmentUtil.getInstance().getAbsolutePath(path);
		FileResponse fileResponse = new FileResponse(new File(filePath).getName());
		if (authenticationID == null) {
			fileResponse.setFileLength((int) new File(filePath).length());
			fileResponse.setInputStream(new FileInputStream(filePath));
			return fileResponse;
		}
		char[] password = AttachmentUtil.getInstance().getAuthenticationKey(authenticationID).toCharArray();
		try (ZipFile zipFile = new ZipFile(AttachmentUtil.getInstance().getPasswordProtectedFileName(filePath), password);
				InputStream in = zipFile.getInputStream(zipFile.getFileHeaders().get(0))) {
			byte[] content = in.readAllBytes();
			fileResponse.setFileLength(content.length);
			fileResponse.setInputStream(new ByteArrayInputStream(content));
		}
		return fileResponse;
	}
}
