/*
 * Sends the static fields that the caller set as a multipart order request, and on a good answer
 * passes the order id to PayClient. The constructor only stores the Activity, so one must be built
 * before pay(). pay reads the fields and the Activity at call time, so they hold whatever the last
 * caller set.
 */
package unnamed;

import android.app.Activity;

import com.cy.privatespace.promotion.GoodsListBean;
import com.cy.privatespace.promotion.SPUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import billing.PayClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Pays for a plan: creates the order on the backend, keeps its id (SPUtils) and hands it to the
 * pay client. Paid: onSuccess; not paid: onPending; the order could not be made: onFail.
 * The fields are set by the caller right before pay().
 */
public class PaymentHelper {
    private static final String ORDER_URL = "https://api.example/privatespace/createorder";
    public static int payType;
    public static String userCode;
    public static String price;
    public static int fromType;
    public static int selectedPlan;
    public static String payDescription;
    /**
     * Shared by all instances; the most recently constructed one wins.
     */
    private static Activity activity;

    public PaymentHelper(Activity activity) {
        PaymentHelper.activity = activity;
    }

    public interface PaymentListener {
        void onSuccess();

        void onPending();

        void onFail(String msg);
    }

    public static void pay(GoodsListBean goodsList, PaymentListener listener) {
        Activity payActivity = activity;
        // Plan 1 is item 1, plan 2 is item 2, plan 3 is item 0.
        int index = selectedPlan == 3 ? 0 : selectedPlan;
        MediaType text = MediaType.parse("text/plain");
        Map<String, RequestBody> params = new HashMap<>();
        // A null userCode is sent as an empty string rather than being left out.
        params.put("userCode", RequestBody.create(text, userCode == null ? "" : userCode));
        params.put("goodsId", RequestBody.create(text, goodsList.getResult().get(index).getId()));
        params.put("price", RequestBody.create(text, price));
        params.put("payType", RequestBody.create(text, String.valueOf(payType)));
        params.put("fromType", RequestBody.create(text, String.valueOf(fromType)));
        params.put("description", RequestBody.create(text, payDescription));
        ApiClient.post(payActivity, ORDER_URL, params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                String orderId;
                try {
                    JSONObject json = new JSONObject(result);
                    // The order counts only when code is 1; any other code, a missing orderId or
                    // unparsable JSON all end as an empty id.
                    orderId = json.optInt("code") == 1 ? json.optString("orderId") : "";
                } catch (Exception e) {
                    orderId = "";
                }
                if (orderId.isEmpty()) {
                    // On this path onFail gets the raw response body, while the network failure
                    // path below passes its own message.
                    listener.onFail(result);
                    return;
                }
                // Stored before PayClient.pay starts, so the order id is kept whatever the payment
                // outcome.
                SPUtils.setOrderId(payActivity, orderId);
                PayClient.pay(payActivity, orderId, payType, price, (id, paid) -> {
                    if (paid) {
                        listener.onSuccess();
                    } else {
                        // paid false means not paid yet, and is reported as pending rather than as
                        // a failure.
                        listener.onPending();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                listener.onFail(msg);
            }
        });
    }
}
