package billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment service that the app's fee page pays through. The real service can't
 * be had here: this one takes no money and always answers that the user left without paying
 * (resultStatus "6001"), in the map form that com.callator.fybook.main.PayResult reads.
 */
public class PayService {
    private static String s_sStatus = "6001";

    /** Blocks like a payment would; call it off the main thread. */
    public Map<String, String> Pay(String sOrder) {
        Map<String, String> ret = new HashMap<>();
        ret.put("resultStatus", s_sStatus);
        ret.put("result", "");
        ret.put("memo", "9000".equals(s_sStatus) ? "" : "用户中途取消");
        return ret;
    }
}
