/*
 * Holds one in-app product entry: a product id, with an optional int value set at construction,
 * plus a price text and a numeric price filled in later through the setters or directly through
 * the public fields.
 */
package word.search.lexicon.sanity.fund.model.item;

import com.log.AppLog;

public class InAppItem {
    /* Définition des champs */
    private String mProductId;
    public int mValue;
    public String mPriceText;
    /**
     * Boxed Double, so it stays null until a price is assigned, unlike mValue, which is 0 when the
     * one-argument constructor is used.
     */
    public Double mPriceValue;

    /* Constructeurs */
    public InAppItem(String productId) {
        mProductId = productId;
    }

    public InAppItem(String productId, int value) {
        mProductId = productId;
        mValue = value;
    }

    /* Getters */
    public String getProductId() {
        return mProductId;
    }

    public int getValue() {
        return mValue;
    }

    public String getPriceText() {
        return mPriceText;
    }

    /* Setters */
    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    public void setPriceText(String priceText) {

        AppLog.d(priceText);

        // Affecter prix
        mPriceText = priceText;
    }

    public Double getPriceValue() {
        return mPriceValue;
    }

    public void setPriceValue(Double priceValue) {

        // Affecter prix
        mPriceValue = priceValue;
    }
}
