/*
 * Purchase details for one order, made Parcelable so they can travel in a Bundle or Intent.
 * writeToParcel and CREATOR must keep the same five fields in the same order. The price goes
 * through the parcel as a plain decimal string and is rebuilt as a BigDecimal, so its exact value
 * and scale survive.
 */
package com.cylanex.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 游戏下单信息
 */
public class OrderBody implements Parcelable {
    private String cpNumber;
    private String productName;
    private String productDesc;
    /**
     * Kept as BigDecimal so amounts such as 0.10 are not rounded as a double would round them.
     */
    private BigDecimal productPrice;
    private String gameName;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public String getGameName() {
        return gameName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpNumber);
        dest.writeString(productName);
        dest.writeString(productDesc);
        // toPlainString writes, e.g., a price of 6.00 as "6.00" with no exponent, and new
        // BigDecimal reads back the same scale. productPrice must be set before parcelling, since
        // it is dereferenced here.
        dest.writeString(productPrice.toPlainString());
        dest.writeString(gameName);
    }

    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel source) {
            // Arguments of the chained calls are evaluated left to right, so the reads consume
            // cpNumber, name, description, price and game name in the order they were written.
            return newBuilder().setCpNumber(source.readString()).setProductName(source.readString())
                    .setProductDesc(source.readString()).setProductPrice(new BigDecimal(source.readString()))
                    .setGameName(source.readString()).build();
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };

    /**
     * Like Option's builder, setters change the single wrapped OrderBody, and build returns that
     * same object each time.
     */
    public static class Builder {
        private final OrderBody body = new OrderBody();

        public Builder setCpNumber(String cpNumber) {
            body.cpNumber = cpNumber;
            return this;
        }

        public Builder setProductName(String productName) {
            body.productName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            body.productDesc = productDesc;
            return this;
        }

        public Builder setProductPrice(BigDecimal productPrice) {
            body.productPrice = productPrice;
            return this;
        }

        public Builder setGameName(String gameName) {
            body.gameName = gameName;
            return this;
        }

        public OrderBody build() {
            return body;
        }
    }
}
