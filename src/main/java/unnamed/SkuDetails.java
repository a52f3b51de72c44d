/*
 * Describes a purchasable SKU, filled either from a JSON details string or from explicit fields.
 * toString prints every field except the raw JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public String itemType;
    public String description;
    public String json;
    public String price;
    public String sku;
    public String title;

    /**
     * Throws JSONException when the token is not valid JSON. optString yields an empty string for
     * absent keys, so a missing price becomes "" rather than null.
     */
    public SkuDetails(String itemType, String skuDetailsToken) throws JSONException {
        this.itemType = itemType;
        this.json = skuDetailsToken;
        JSONObject jsonObject = new JSONObject(this.json);
        this.sku = jsonObject.optString("productId");
        // The type value is read and discarded; itemType comes only from the first argument.
        jsonObject.optString("type");
        this.price = jsonObject.optString("price");
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
    }

    /**
     * Leaves json null, unlike the parsing constructor.
     */
    public SkuDetails(String itemType, String sku, String title, String price, String description) {
        this.itemType = itemType;
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String toString() {
        return String.format("SkuDetails: type = %s, SKU = %s, title = %s, price = %s, description = %s", this.itemType, this.sku, this.title, this.price, this.description);
    }
}
