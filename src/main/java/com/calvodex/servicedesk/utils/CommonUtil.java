package com.calvodex.servicedesk.utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File helpers.
 */
public class CommonUtil {

    private static final Logger LOGGER = Logger.getLogger(CommonUtil.class.getName());
    private static CommonUtil commonUtil = null;

    public static CommonUtil getInstance() {
        if (commonUtil == null) {
            commonUtil = new CommonUtil();
        }
        return commonUtil;
    }

    /** Deletes the file; false when it was not there or could not be deleted. */
    public boolean deleteFile(String filePath) {
        boolean deleted = new File(filePath).delete();
        if (!deleted) {
            LOGGER.log(Level.FINE, "File not deleted: {0}", filePath);
        }
        return deleted;
    }
}
