/*
 * Holds the asset-state key and field names plus the fixed state names "In Store" to "Disposed",
 * which AssetStateDOUtil matches against the STATEDESC column to find a state's ID.
 */
package com.calvodex.sdpod.v3api.utils;

public class AssetStateConstant {

    public static final String ASSET_STATE = "asset_state";
    public static final String IN_STORE = "In Store";
    public static final String IN_USE = "In Use";
    public static final String IN_REPAIR = "In Repair";
    public static final String EXPIRED = "Expired";
    public static final String DISPOSED = "Disposed";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IS_OWNERSHIP_MANDATORY = "is_ownership_mandatory";
    public static final String IS_OWNERSHIP_ALLOWED = "is_ownership_allowed";

}
