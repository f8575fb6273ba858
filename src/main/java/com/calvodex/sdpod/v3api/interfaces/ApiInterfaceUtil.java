package com.calvodex.sdpod.v3api.interfaces;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Gives the implementation of the API's services.
 */
public class ApiInterfaceUtil {

    private static final ApiInterface IMPL = new ApiInterface() {
        @Override
        public String extractTextFromHTML(String html) {
            String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                    .replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n")
                    .replaceAll("<[^>]*>", "");
            return StringEscapeUtils.unescapeHtml4(text).trim();
        }
    };

    public static ApiInterface getApiInterfaceImpl() {
        return IMPL;
    }
}
