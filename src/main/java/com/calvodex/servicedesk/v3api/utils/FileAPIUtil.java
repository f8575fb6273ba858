package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

/**
 * Files of the FileInfo table (files kept by the API apart from the request attachments).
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
		uQuery.setCriteria(new Criteria(Column.getColumn("FileInfo", "FILEID"), fileId, 0));
		uQuery.setUpdateColumn("AUTHENTICATIONID", authenticationID);
		ResourcesUtil.getInstance().update(uQuery);
	}
}
