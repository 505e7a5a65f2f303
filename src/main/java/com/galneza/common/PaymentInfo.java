/*
 * Carries one payment order between activities as a Parcelable: GameActivity puts it in an intent,
 * and BaseFragment reads it back. writeToParcel and the Parcel constructor use the same field
 * order (appId, appKey, uid, productname, amount, coupon); if the two orders differ, values are
 * read into the wrong fields.
 */
package com.galneza.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.galneza.remote.bean.Coupon;

/** The payment a host asks for: app, user, product and amount (yuan), with the picked coupon. */
public class PaymentInfo implements Parcelable {
    private String appId;
    private String appKey;
    private String uid;
    private String productname;
    private float amount;
    /**
     * Null until a coupon is set; writeParcelable and readParcelable both carry null through.
     */
    private Coupon coupon;

    public PaymentInfo() {
    }

    protected PaymentInfo(Parcel in) {
        appId = in.readString();
        appKey = in.readString();
        uid = in.readString();
        productname = in.readString();
        amount = in.readFloat();
        // Coupon's own class loader lets the nested Parcelable be found when the parcel is read.
        coupon = in.readParcelable(Coupon.class.getClassLoader());
    }

    /**
     * Android uses this creator when getParcelableExtra rebuilds the object.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appId);
        out.writeString(appKey);
        out.writeString(uid);
        out.writeString(productname);
        out.writeFloat(amount);
        out.writeParcelable(coupon, flags);
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getProductname() { return productname; }
    public void setProductname(String productname) { this.productname = productname; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public Coupon getCoupon() { return coupon; }
    public void setCoupon(Coupon coupon) { this.coupon = coupon; }
}
