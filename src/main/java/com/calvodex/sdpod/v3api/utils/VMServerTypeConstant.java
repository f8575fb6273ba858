/*
 * Holds the virtual server type key and the exact spellings of three server type names.
 */
package com.calvodex.sdpod.v3api.utils;

public class VMServerTypeConstant {

    public static final String VIRTUAL_SERVER_TYPE = "virtual_server_type";

    public static final String HYPERV = "HyperV";
    public static final String OTHERS = "Others";
    public static final String VMWARE = "VMware";
}
