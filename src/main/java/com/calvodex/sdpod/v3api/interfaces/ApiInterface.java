package com.calvodex.sdpod.v3api.interfaces;

/**
 * Services of the API that its helpers reach through ApiInterfaceUtil.
 */
public interface ApiInterface {

    /** The text of an HTML fragment, without its tags. */
    String extractTextFromHTML(String html) throws Exception;
}
