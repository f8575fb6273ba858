/*
 * Subclasses CommonAPIRequestUtil without adding or overriding any members.
 */
package com.calvodex.sdpod.v3api.utils;

public class AssetSubAPIRequestUtil extends CommonAPIRequestUtil {

}
