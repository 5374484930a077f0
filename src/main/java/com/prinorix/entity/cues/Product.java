/*
 * Purchasable product with SKU, type, price, term, note and highlight text as nullable strings,
 * plus a default flag. isVideo and isRadio test productType against the Type constants, and
 * createUpdateToPremium builds a product with only its type set.
 */
package com.prinorix.entity.cues;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Product extends CODESContentObject {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

        String VIDEO = "video";
        String RADIO = "radio";
    }

    @Nullable
    private String sku;
    @Nullable
    private String productType;
    @Nullable
    private String price;
    @Nullable
    private String term;
    @Nullable
    private String note;
    @Nullable
    private String highlightText;
    /**
     * Read from the key "default", a Java keyword; isDefault treats a missing value as false.
     */
    @Nullable
    @SerializedName("default")
    private Boolean isDefault;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PRODUCT;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getSku() {

        return sku;
    }

    @Nullable
    public String getProductType() {

        return productType;
    }

    @Nullable
    public String getPrice() {

        return price;
    }

    @Nullable
    public String getTerm() {

        return term;
    }

    @Nullable
    public String getNote() {

        return note;
    }

    @Nullable
    public String getHighlightText() {

        return highlightText;
    }

    public boolean isDefault() {

        return isDefault != null ? isDefault : false;
    }

    /**
     * Exact, case-sensitive match. A null productType makes both isVideo and isRadio false.
     */
    public boolean isVideo() {

        return Type.VIDEO.equals(productType);
    }

    public boolean isRadio() {

        return Type.RADIO.equals(productType);
    }

    /**
     * Only productType is set, so isVideo is true while getSku, getPrice and the other text
     * getters return null.
     */
    public static Product createUpdateToPremium() {

        Product product = new Product();
        product.productType = Type.VIDEO;

        return product;
    }
}
