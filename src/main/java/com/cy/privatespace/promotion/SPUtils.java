/*
 * Stores one order id in a private preferences file so it outlives the process; setOrderId and
 * clearOrderId write asynchronously through apply.
 */
package com.cy.privatespace.promotion;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the id of the order that PaymentHelper last created.
 */
public class SPUtils {
    private static final String PREFS = "pay_order";
    private static final String ORDER_ID = "orderId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setOrderId(Context context, String orderId) {
        prefs(context).edit().putString(ORDER_ID, orderId).apply();
    }

    public static String getOrderId(Context context) {
        // Falls back to an empty string when nothing is stored or after clearOrderId.
        return prefs(context).getString(ORDER_ID, "");
    }

    public static void clearOrderId(Context context) {
        prefs(context).edit().remove(ORDER_ID).apply();
    }
}
