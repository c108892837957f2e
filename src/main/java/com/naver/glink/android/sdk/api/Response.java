/*
 * Common fields Gson fills in every cafe API reply. success decides between onSuccess and
 * onFailure in Request.deliver, and error carries the server's code and message.
 */
package com.naver.glink.android.sdk.api;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.naver.glink.android.sdk.model.BaseModel;

/**
 * 카페 API 응답의 공통 부분. returnValue는 웹페이지 스크립트에 그대로 넘기는 JSON 값.
 */
public class Response extends BaseModel {

    public boolean success;
    public JsonElement returnValue;
    private Error error;

    /**
     * True only when an error object exists with a non-empty message; callers check it before
     * reading getError().errorMessage and fall back to a generic text.
     */
    public boolean hasErrorMessage() {
        return error != null && !TextUtils.isEmpty(error.errorMessage);
    }

    public Error getError() {
        return error;
    }

    public static class Error extends BaseModel {
        public String errorCode;
        public String errorMessage;
    }
}
