/*
 * Builds asset-module entity data: it hands out the shared helpers for asset component types and
 * asset entity definitions, and turns a module ID into an AssetModuleBean. The bean comes from
 * loading that module's DataObject through AssetEntityDefinitionDO and passing it, with the ID, to
 * the handler registered for the "asset_module" entity. A DataAccessException during this is
 * logged and gives null, while any other exception reaches the caller. The class keeps one lazily
 * created shared instance.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.bean.AssetModuleBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetModuleEntityDOUtil extends ProductTypeEntityDOUtil implements AssetModuleEntity {

    /**
     * Use this for logging error, info, debug messages.
     */
    protected static final Logger LOGGER = Logger.getLogger(AssetModuleEntityDOUtil.class.getName());

    /**
     * Instance variable of this class.
     */
    private static AssetModuleEntityDOUtil util = null;

    /**
     * Obtains the shared instance of this class, creating it on first use.
     *
     * @return Returns the instance of this class.
     */
    public static AssetModuleEntityDOUtil getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (util == null) {
            util = new AssetModuleEntityDOUtil();
        }
        return util;
    }

    @Override
    public AssetComponentTypeDOUtil getComponentTypeDOUtil () {
        return AssetComponentTypeDOUtil.getInstance();
    }

    @Override
    public AssetEntityDefinitionDOUtil getEntityDefinitionDOUtil() {
        return AssetEntityDefinitionDOUtil.getInstance();
    }

    @Override
    public AssetModuleBean getBeanObject(Long moduleID) throws Exception  {

        try  {
            AssetEntityDefinitionDO assetEntityDefinitionDO = AssetEntityDefinitionDO.getInstance();
            DataObject dataObject = assetEntityDefinitionDO.getDataObject(moduleID);
            // The handler is cast to DefaultEntityHandler, so a handler of another type throws
            // ClassCastException, which is not caught below and reaches the caller.
            DefaultEntityHandler defaultEntityHandler = (DefaultEntityHandler) Entity.getByName("asset_module").getHandlerInstance();
            return (AssetModuleBean) defaultEntityHandler.get(moduleID, dataObject);
        } catch (DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }

}
