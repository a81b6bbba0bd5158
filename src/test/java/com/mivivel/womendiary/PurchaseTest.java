package com.mivivel.womendiary;

import static org.junit.Assert.assertEquals;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private LuaHost host;

    @Before
    public void start() {
        host = new LuaHost();
        host.run(LuaHost.RECORDING);
    }

    /** A paid purchase, which only a test may stand for: 1500033600000 is 2017-07-14 12:00 UTC. */
    private String purchased(String orderId) {
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"premium\",\"purchaseTime\":1500033600000,"
                + "\"purchaseToken\":\"token\"}";
        // The empty string is the signature; host.run("") then delivers the events that are
        // waiting.
        ProFirebase.billingHandler.onProductPurchased("premium", new TransactionDetails(new PurchaseInfo(json, "")));
        return host.run("");
    }

    @Test
    public void purchaseIsUnpaidThroughThePlayStandIn() {
        assertEquals("name=transactionCallback state=failed\n", host.run("pro.purchase('premium')"));
    }

    @Test
    public void paidPurchaseCarriesTheOrderIdOrElseThePurchaseTime() {
        // Commas are dropped from the order id. When nothing is left, as with ",,", the purchase
        // time takes its place.
        assertEquals("date=2017-07-14 name=transactionCallback originalIdentifier=GPA.1234-5678 productIdentifier=premium"
                + " state=purchased\n", purchased("GPA.12,34-56,78"));
        assertEquals("date=2017-07-14 name=transactionCallback originalIdentifier=1500033600000 productIdentifier=premium"
                + " state=purchased\n", purchased(",,"));
    }
}
