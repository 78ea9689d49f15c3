/*
 * Splits an Alipay result string on semicolons and keeps the resultStatus and result values, each
 * taken from after "={" up to the part's last closing brace.
 */
package cn.xm.djs.order;

/**
 * Alipay's raw pay result, e.g. resultStatus={9000};memo={...};result={...}; memo is not kept.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            // resultStatus is tested first because any part starting with it also starts with
            // "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The last "}" of the part ends the value, so nested braces survive. For example,
        // result={a{b}} yields a{b}.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
