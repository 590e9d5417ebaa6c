/*
 * Builds raw SMS-DELIVER PDUs by hand and sends them as the system SMS_RECEIVED broadcast. A
 * LocalBroadcastManager listener for the "otp" action then checks that only the expected sender's
 * message is passed on. pack does the 7-bit packing, and pdu wraps the packed sender and body in
 * the PDU layout. The test idles the main looper after each broadcast so the receivers have run
 * before anything is counted.
 */
package com.galnofen.shrinathbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** GSM 7-bit packing of plain letters, digits, spaces and '-' / ':' (their codes are the ASCII ones). */
    private static byte[] pack(String text) {
        // Seven bits per character, rounded up to whole bytes: the 18-character body gives 126
        // bits, and (126 + 7) / 8 = 16 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                // Bit number bit of character i goes to overall bit position i*7+bit, low bits
                // first, so characters run on across byte boundaries with no gaps.
                if ((text.charAt(i) >> bit & 1) != 0) {
                    int at = i * 7 + bit;
                    packed[at / 8] |= (byte) (1 << (at % 8));
                }
            }
        }
        return packed;
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        byte[] address = pack(sender);
        // The address length counts 4-bit semi-octets of packed data, not characters: a
        // nine-character sender is 63 bits, and (63 + 3) / 4 = 16 semi-octets, the 8 bytes pack
        // returns.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user-data length is the character count, 18 for this body, not the 16 packed bytes.
        pdu.write(body.length());
        byte[] data = pack(body);
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }

    @Test
    public void anOtpSmsFromTheOperatorIsForwardedAndOthersAreIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> forwarded = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("otp"));

        // the operator's sender as the receiver's own comment gives it, and another one
        for (String sender : new String[] {"AD-STABUS", "AD-OTHERS"}) {
            context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] {pdu(sender, "Your OTP is 482913")}));
            // Receivers run on the main looper, so it is idled before the next broadcast and
            // before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, forwarded.size());
        assertEquals("Your OTP is 482913", forwarded.get(0).getStringExtra("SMSBody"));
        assertTrue(forwarded.get(0).getStringExtra("SMSSender").length() > 0);
    }
}
