/*
 * Checks the coin screens from the main menu through to payment, with a local GreenMail SMTP
 * server that is started before each test and stopped after it. The server's host and port are
 * handed over through system properties. The main test seeds user1's coin count and expiry, opens
 * the coin screen and the package chooser, and confirms the 7-coin package. It then checks the
 * stored purchase record, the mail and the payment screen, whose payment answers unpaid. The other
 * tests check each package's price dialog, that cancel stores nothing, and that a missing expiry
 * leaves the date empty.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.synodor.android.Page.ChooseCoinActivity;
import com.synodor.android.Page.CoinActivity;
import com.synodor.android.Page.LoadMidtransActivity;
import com.synodor.android.Page.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jakarta.mail.internet.MimeMessage;

public class CoinTest extends AppTest {
    /**
     * A dynamic port lets the server bind any free port, so the port is only known after start and
     * is read back from the running server.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void startSmtp() {
        smtp.start();
        // Registers the sending account so that an authenticated send to this server is accepted.
        smtp.setUser("sender@mail.example", "sender@mail.example", "PASSWORD_PLACEHOLDER");
        System.setProperty("smtp.host", "127.0.0.1");
        // Set after start() because the dynamic port does not exist before it.
        System.setProperty("smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    /**
     * Clicks the package view with the given id and returns the newest dialog; if the click opened
     * none, this is an older dialog or null.
     */
    static AlertDialog choose(Activity choose, int coins) {
        choose.findViewById(coins).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buyingCoinsRecordsThePurchaseMailsItAndPaysUnpaid() throws Exception {
        db("register/user/user1/coin").setValue("7");
        // Stored as day-month-year; the coin screen below shows "31-12-2027" as "Expired : 31
        // December 2027".
        db("register/user/user1/expired").setValue("31-12-2027");
        Activity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menuCoin);
        Activity coins = follow(main);
        assertEquals("7", ((TextView) coins.findViewById(R.id.user_coin)).getText().toString());
        assertEquals("Expired : 31 December 2027", ((TextView) coins.findViewById(R.id.coin_expired_date)).getText().toString());
        coins.findViewById(R.id.coinImage).performClick();
        // getNextStartedActivity takes this intent off the queue, so the follow after the buy
        // click picks up the buy button's screen, not this one.
        assertEquals(ChooseCoinActivity.class.getName(), shadowOf(coins).getNextStartedActivity().getComponent().getClassName());
        coins.findViewById(R.id.buttonBuyCoin).performClick();

        Activity choose = follow(coins);
        AlertDialog confirm = choose(choose, R.id.coin7);
        assertEquals("Are you sure you want to buy 7 coins for Rp. 399.999 ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, where the database stub delivers its listener
        // calls.
        idle();

        Map<?, ?> purchases = (Map<?, ?>) value("purchase_coin/user1");
        assertEquals(1, purchases.size());
        // The record's keys come out as amount, method, status because the database stub keeps
        // nodes sorted by its key order; status false marks it unpaid.
        assertEquals("{amount=7, method=midtrans, status=false}", purchases.values().iterator().next().toString());
        // Waits up to 10 seconds for one message, since the send need not finish before this line
        // runs.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("recipient@mail.example", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getSubject().endsWith(" User Purchase Coin"));
        // Runs of whitespace are collapsed, so line breaks in the body do not affect the match.
        assertEquals("name : Dewi email : dewi@mail.example method : midtrans coin : 7", GreenMailUtil.getBody(mail).replaceAll("\\s+", " "));

        Activity pay = follow(choose);
        assertEquals(LoadMidtransActivity.class, pay.getClass());
        assertEquals("7", pay.getIntent().getStringExtra("COIN"));
        // This toast text is the payment stub's onFailure message for the amount "7", so it shows
        // that the stub's answer reached the screen.
        assertTrue(ShadowToast.showedToast("Payment of 7 not made: no payment service in this build"));
    }

    @Test
    public void eachPackageAsksItsPriceAndCancelBuysNothing() {
        Activity choose = start(ChooseCoinActivity.class, null);
        AlertDialog confirm = choose(choose, R.id.coin14);
        assertEquals("Are you sure you want to buy 14 coins for Rp. 719.999 ?", shadowOf(confirm).getMessage().toString());
        assertEquals("Are you sure you want to buy 30 coins for Rp. 1.249.999 ?", shadowOf(choose(choose, R.id.coin30)).getMessage().toString());
        // Cancels the newest dialog, the 30-coin one, so nothing is bought.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Null means no purchase node exists at all: the database stub stores nothing for an
        // absent or empty node.
        assertNull(value("purchase_coin"));
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void coinsWithoutExpiryShowNoDate() {
        db("register/user/user1/expired").removeValue();
        assertEquals("", ((TextView) start(CoinActivity.class, null).findViewById(R.id.coin_expired_date)).getText().toString());
    }
}
