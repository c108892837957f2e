// Stand-in for the OneStore IAP SDK's IapResponse: the plugin's JSON answer.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
