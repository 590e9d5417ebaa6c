/*
 * Listens for incoming SMS and decodes each PDU. When reverseAddressTail turns the sender into a
 * fixed tag, it forwards the body and that transformed sender as an in-app otp broadcast.
 */
package com.galnofen.shrinathbus.util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

    final SmsManager smsManager = SmsManager.getDefault();

    // Returns the sender reversed without its first three characters; empty if shorter than six.
    public  String reverseAddressTail(String sender) {
        // A null sender throws here and is absorbed by the catch in onReceive. For AB-XYZ12, which
        // has a length of 8, the loop reads indices 7 down to 3 and returns 21ZYX.
        int length = sender.length();
        StringBuilder sb = new StringBuilder(length);
        if(length >= 6) {
            for (int i = length - 1; i >= 3; i--) {
                sb.append(sender.charAt(i));
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final BaseBundle bundle = intent.getExtras();

        if (bundle != null) {

            try {

                // A missing pdus extra leaves this null, and the loop then throws into the empty
                // catch.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                String message, sender, reversedAddress;

                for (int i = 0; i < pdusObj.length; i++) {

                    // Each PDU is handled separately, so a message split into several parts
                    // produces one broadcast per part.
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    sender = currentMessage.getDisplayOriginatingAddress();
                    message = currentMessage.getDisplayMessageBody();
                    reversedAddress = reverseAddressTail(sender);

                    // Senders under six characters yield an empty string and fail here.
                    if (reversedAddress != null && reversedAddress.length() > 0 && reversedAddress.trim().equalsIgnoreCase("SUBATS")) {
                        // message may be OTP
                        Intent otp = new Intent("otp");
                        // add data
                        otp.putExtra("SMSBody", message);
                        otp.putExtra("SMSSender", reversedAddress);
                        // Local broadcasts stay inside the app, and receivers must register for
                        // the action otp.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(otp);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
