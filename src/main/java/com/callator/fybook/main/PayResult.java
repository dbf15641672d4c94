package com.callator.fybook.main;

import java.util.Map;

/**
 * A payment's result as the billing service hands it back: a map with "resultStatus" ("9000" is
 * paid), "result" (the signed answer to check) and "memo".
 */
public class PayResult {
    private String m_sResultStatus = "";
    private String m_sResult = "";
    private String m_sMemo = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            if ("resultStatus".equals(e.getKey())) m_sResultStatus = v;
            else if ("result".equals(e.getKey())) m_sResult = v;
            else if ("memo".equals(e.getKey())) m_sMemo = v;
        }
    }

    public String getResultStatus() { return m_sResultStatus; }
    public String getResult() { return m_sResult; }
    public String getMemo() { return m_sMemo; }
}
