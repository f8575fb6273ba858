package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonDOUtil {

    private static final Logger LOGGER = Logger.getLogger(CommonDOUtil.class.getName());

    /**
     * is DataObject Valid ?
     *
     * Validation
     * -{ is tableName valid  && dataObject valid && table available in DataObject }
     *
     * @return result
     * @see CommonUtil#isValidString(String)
     * @see CommonUtil#isValid(Object)
     */
    public static boolean isValidDataObject(String tableName, DataObject dataObject){
        // Returns false for a blank table name, a null DataObject or a missing table. A
        // failure of containsTable is logged and also reported as false.
        try{
            return (CommonUtil.isValidString(tableName)
                    && CommonUtil.isValid(dataObject) && dataObject.containsTable(tableName));
        }catch (Exception exp){
            LOGGER.log(Level.SEVERE,CommonDOUtil.class.getName(),exp);
        }
        return false;
    }

    /**
     * process criteria
     *
     * @param criteriaFragment
     * @param criteria
     * @return
     */
    public static Boolean hasCriteria(Criteria criteriaFragment,Criteria criteria){

        // Returns null only when both criteria are invalid, otherwise FALSE; it never returns
        // TRUE.
        if(!CommonUtil.isValid(criteriaFragment)
                && !CommonUtil.isValid(criteria)){
            return null;
        }
        return false;
    }

    /**
     * base criteria is updated to selectQuery
     *  by default => base and (actual)
     *
     * @param baseCriteria
     * @param selectQuery
     */
    public void setBaseCriteria(Criteria baseCriteria,SelectQuery selectQuery){

        if(CommonUtil.isValid(selectQuery) && CommonUtil.isValid(baseCriteria)){

            Criteria criteria=selectQuery.getCriteria();
            if(!CommonUtil.isValidBoolean(hasCriteria(baseCriteria,criteria))){
                selectQuery.setCriteria(baseCriteria.and(criteria));
            }
        }

    }
}
