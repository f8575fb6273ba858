package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.io.File;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Attachment files and their password protection. A helpdesk whose ESMSecureAttachmentConfig row
 * has ISPASSWORDPROTECTED keeps each attachment as an AES-encrypted zip beside the file's own path
 * (path + ".zip"), with the AUTHENTICATIONKEY of its AttachmentAuthConfig row as the password.
 */
public class AttachmentUtil {

	private static Logger logger = Logger.getLogger(AttachmentUtil.class.getName());
	private static final AttachmentUtil INSTANCE = new AttachmentUtil();

	public static AttachmentUtil getInstance() {
		return INSTANCE;
	}

	private Row getSecureAttachmentConfig() throws DataAccessException {
		DataObject configDO = ResourcesUtil.getInstance().get("ESMSecureAttachmentConfig", new Criteria(Column.getColumn("ESMSecureAttachmentConfig", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL));
		return configDO.getRow("ESMSecureAttachmentConfig");
	}

	/**
	 * Whether the current helpdesk stores its attachments password-protected.
	 */
	public boolean isAttachmentsStoredAsPasswordProtected() throws DataAccessException {
		Row config = getSecureAttachmentConfig();
		return config != null && Boolean.TRUE.equals(config.getBoolean("ISPASSWORDPROTECTED"));
	}

	/**
	 * The id of the current helpdesk's attachment password while it stores its attachments
	 * password-protected, else null. A helpdesk that switched protection on again after its unused
	 * password was deleted gets a new password.
	 */
	public Long getAuthenticationIDForHelpDesk() throws DataAccessException {
		Row config = getSecureAttachmentConfig();
		if (config == null || !Boolean.TRUE.equals(config.getBoolean("ISPASSWORDPROTECTED"))) {
			return null;
		}
		if (config.getLong("AUTHENTICATIONID") == null) {
			DataObject authDO = ResourcesUtil.getInstance().constructDataObject();
			Row auth = new Row("AttachmentAuthConfig");
			auth.set("AUTHENTICATIONKEY", UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20));
			authDO.addRow(auth);
			ResourcesUtil.getInstance().add(authDO);
			UpdateQueryImpl uQuery = new UpdateQueryImpl("ESMSecureAttachmentConfig");
			uQuery.setCriteria(new Criteria(Column.getColumn("ESMSecureAttachmentConfig", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL));
			uQuery.setUpdateColumn("AUTHENTICATIONID", auth.getLong("ID"));
			ResourcesUtil.getInstance().update(uQuery);
			return auth.getLong("ID");
		}
		return config.getLong("AUTHENTICATIONID");
	}

	/**
	 * The password with the given id.
	 */
	public String getAuthenticationKey(Long authenticationID) throws DataAccessException {
		DataObject authDO = ResourcesUtil.getInstance().get("AttachmentAuthConfig", new Criteria(Column.getColumn("AttachmentAuthConfig", "ID"), authenticationID, QueryConstants.EQUAL));
		return (String) authDO.getFirstValue("AttachmentAuthConfig", "AUTHENTICATIONKEY");
	}

	/**
	 * A stored attachment path (relative to the server's root folder) as an absolute path.
	 */
	public String getAbsolutePath(String filePath) {
		return SDDataManager.getInstance().getRootDir() + filePath;
	}

	public String getPasswordProtectedFileName(String filePath) {
		return filePath + ".zip";
	}

	public boolean deleteAttachmentFile(String filePath) {
		return new File(filePath).delete();
	}

	/**
	 * Replaces the file by its zip encrypted with the current helpdesk's password; returns the
	 * password's id.
	 */
	public Long makePasswordProtectedFile(String filePath) throws Exception {
		Long authenticationID = getAuthenticationIDForHelpDesk();
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		try (ZipFile zipFile = new ZipFile(getPasswordProtectedFileName(filePath), getAuthenticationKey(authenticationID).toCharArray())) {
			zipFile.addFile(new File(filePath), parameters);
		}
		deleteAttachmentFile(filePath);
		logger.log(Level.FINE, "Password protected {0}", filePath);
		return authenticationID;
	}

	/**
	 * Protects the attachment's file with the current helpdesk's password and records the
	 * password's id on the attachment.
	 */
	public void makePasswordProtectedAttachment(String filePath, Long attachmentID) throws Exception {
		Long authenticationID = makePasswordProtectedFile(filePath);
		UpdateQueryImpl uQuery = new UpdateQueryImpl("SDeskAttachment");
		uQuery.setCriteria(new Criteria(Column.getColumn("SDeskAttachment", "ATTACHMENTID"), attachmentID, QueryConstants.EQUAL));
		uQuery.setUpdateColumn("AUTHENTICATIONID", authenticationID);
		ResourcesUtil.getInstance().update(uQuery);
	}
}
