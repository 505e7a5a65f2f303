/*
 * Plain Serializable holder for one order's fields, so it can be passed in an Intent or Bundle.
 * Values are kept as given; UiAction.invokePayUI reads every field into the pay page's query.
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

/**
 * The order a game passes to UnionSDK.pay; money is in fen.
 */
public class PayInfo implements Serializable {

    /**
     * The game's own order id, sent to the pay page as cp_order_id.
     */
    private String cp_order_id;
    private String product_id;
    private String product_name;
    private String server_id;
    private String role_id;
    private String role_name;
    /**
     * Passed through to the pay page as union_extend; nothing here reads it.
     */
    private String union_extend;
    private String pay_type;
    /**
     * Integer rather than int, so an unset amount stays null and invokePayUI then sends an empty
     * money value. Example: 600 fen is 6 yuan.
     */
    private Integer money;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getUnion_extend() {
        return union_extend;
    }

    public void setUnion_extend(String union_extend) {
        this.union_extend = union_extend;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public Integer getMoney() {
        return money;
    }

    /**
     * No range check: zero or negative amounts are stored as given.
     */
    public void setMoney(Integer money) {
        this.money = money;
    }
}
