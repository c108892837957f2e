package com.naver.glink.android.sdk.model;

/**
 * 모델과 이벤트의 공통 부모.
 */
public class BaseModel {
}
