/*
 * Reads the paid flag at the pay() call and ignores the activity, pay type and price.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the payment provider's client (WeChat Pay / Alipay) that PaymentHelper hands an
 * order to. Nothing is charged, so it answers every order unpaid; only a test's own call to
 * setAnswerPaidForTest(true) makes it answer paid. The answer comes on the main thread.
 */
public final class PayClient {
    private static volatile boolean answerPaid;

    public interface Callback {
        void onResult(String orderId, boolean paid);
    }

    /** For tests only. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, String orderId, int payType, String price, Callback callback) {
        boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(orderId, paid));
    }
}
