package com.norlavex.socialization.onestore;

/**
 * The OneStore IAP plugin's JSON answer: {"method":..., "result":{"code", "message", "txid",
 * "receipt"}}; code "0000" is success.
 */
public class Response {
    public String method;
    public Result result;

    public static class Result {
        /**
         * Compare it as a string: success is "0000", not the number 0.
         */
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }
}
