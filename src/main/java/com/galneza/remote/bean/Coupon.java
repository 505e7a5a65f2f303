/*
 * Coupon bean passed between components as a Parcelable; PaymentFragment.applyCoupon checks
 * condition against the order amount, and ChannelPayFragment.toPay subtracts amount.
 */
package com.galneza.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A coupon: {@code amount} off an order of at least {@code condition} (yuan). */
public class Coupon implements Parcelable {
    private String id;
    private String name;
    private float amount;
    private float condition;

    public Coupon(String id, String name, float amount, float condition) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.condition = condition;
    }

    protected Coupon(Parcel in) {
        // Java evaluates the arguments left to right, so the fields are read in the order
        // writeToParcel writes them: id, name, amount, condition. Changing one order without the
        // other scrambles the fields.
        this(in.readString(), in.readString(), in.readFloat(), in.readFloat());
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        // There are no file descriptors inside, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeFloat(amount);
        out.writeFloat(condition);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public float getAmount() { return amount; }
    public float getCondition() { return condition; }
}
