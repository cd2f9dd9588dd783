/*
 * Reads two entries out of a result map into read-only fields.
 */
package com.telsalia.fish.bean;

import java.util.Map;

/**
 * The billing SDK's result map, read by its keys "resultStatus" ("9000" = paid) and "memo".
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null instead of throwing; keys missing from the map also
        // give null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
