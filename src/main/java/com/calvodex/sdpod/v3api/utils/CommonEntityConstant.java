/*
 * String keys naming the request, problem, change and release entities, together with the id and
 * name fields.
 */
package com.calvodex.sdpod.v3api.utils;

public class CommonEntityConstant {

    public static final String RELEASE = "release";
    public static final String CHANGE = "change";
    public static final String REQUEST = "request";
    public static final String PROBLEM = "problem";
    public static final String ID = "id";
    public static final String NAME = "name";

}
