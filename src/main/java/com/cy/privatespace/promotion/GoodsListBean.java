/*
 * Turns the backend's goods-list JSON into a list of items, each with id, name, current price and
 * oPrice. parse is the only way to get a filled instance, and any parse error yields null rather
 * than a partial list.
 */
package com.cy.privatespace.promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's goods list: {"code":1,"result":[{"id":..,"name":..,"price":..,"oPrice":..},...]}.
 * Plan 1 is item 1, plan 2 is item 2, plan 3 is item 0.
 */
public class GoodsListBean {
    private final List<Item> result = new ArrayList<>();

    /** Null unless code is 1 and there are at least three items. */
    public static GoodsListBean parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray items = root.optJSONArray("result");
            // Fewer than three items is refused, because the three plans read items 0 to 2.
            if (root.optInt("code") != 1 || items == null || items.length() < 3) {
                return null;
            }
            GoodsListBean bean = new GoodsListBean();
            // Every item is kept, not only the first three, in the backend's order.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A missing id or name becomes an empty string, but a missing or non-numeric price
                // or oPrice throws, so the whole list is refused; prices are narrowed from double
                // to float.
                bean.result.add(new Item(item.optString("id"), item.optString("name"),
                        (float) item.getDouble("price"), (float) item.getDouble("oPrice")));
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    public List<Item> getResult() {
        return result;
    }

    /**
     * Immutable goods entry holding both prices as parsed.
     */
    public static class Item {
        private final String id;
        private final String name;
        private final float price;
        private final float oPrice;

        public Item(String id, String name, float price, float oPrice) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.oPrice = oPrice;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        public float getOPrice() {
            return oPrice;
        }
    }
}
