package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetModuleBean;

/**
 * The product-type look-ups limited to asset modules, whose beans are AssetModuleBeans.
 */
public interface AssetModuleEntity extends ProductTypeEntity
{
	@Override
	AssetModuleBean getBeanObject(Long moduleID) throws Exception;
}
