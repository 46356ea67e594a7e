/*
 * Parses one product listing from its JSON text into product id, type, price, title and
 * description, keeping the original text so toString can print it. The one-argument constructor
 * delegates to the two-argument one with "inapp".
 */
package com.beldelin.platform.android.googleplayv3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private String sku;
    private String type;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String originalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        // Malformed JSON throws JSONException. Absent keys do not throw; for example, a listing
        // with no price key makes getPrice return empty text.
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        // type comes from the JSON's type key alone, so both constructors give the same value for
        // the same text.
        type = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }



    public String getDescription() {
        return mDescription;
    }



    public String getPrice() {
        return mPrice;
    }



    public String getSku() {
        return sku;
    }



    public String getTitle() {
        return mTitle;
    }



    public String getType() {
        return type;
    }



    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }
}
