package com.galnofen.shrinathbus.payment;

import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.ViewIds;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        TestSupport.startService();
        PaySteps.search(0, ServiceData.date(5), "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7", "8");
        TextView total = pay.findViewById(ViewIds.txt_total_amount);
        waitUntil(() -> pay.findViewById(ViewIds.btn_apply_coupon).isEnabled());
        System.out.println("TOTAL " + total.getText() + " / " + ((TextView) pay.findViewById(ViewIds.txt_base_fare)).getText()
          + " / " + ((TextView) pay.findViewById(ViewIds.txt_price)).getText() + " / " + ((TextView) pay.findViewById(ViewIds.txt_operator)).getText()
          + " / " + ((TextView) pay.findViewById(ViewIds.txt_boarding)).getText() + " / " + ((TextView) pay.findViewById(ViewIds.txt_gift)).getText());
    }
}
