package com.galneza.module.payment.ui;

import java.util.ArrayList;

/** The amounts (yuan) offered as buttons on the recharge screen. */
class AmountOptionList extends ArrayList<String> {
    /**
     * Kept as text because each is put into the amount field unchanged, in this order.
     */
    AmountOptionList() {
        add("10");
        add("50");
        add("100");
        add("500");
    }
}
