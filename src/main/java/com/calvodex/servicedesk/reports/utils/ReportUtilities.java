package com.calvodex.servicedesk.reports.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.utils.ResourcesUtil;

/**
 * Helpers of the reports.
 */
public class ReportUtilities {

	private static final ReportUtilities INSTANCE = new ReportUtilities();

	public static ReportUtilities getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether a report link may hand out the stored file: only the miscellaneous files (MiscellaneousFiles)
	 * are linked from reports.
	 */
	public boolean isAllowedForMiscFileDownload(Long fileId) throws DataAccessException {
		return !ResourcesUtil.getInstance().get("MiscellaneousFiles", new Criteria(Column.getColumn("MiscellaneousFiles", "FILEID"), fileId, QueryConstants.EQUAL)).isEmpty();
	}
}
