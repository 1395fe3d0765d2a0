/*
 * Each incoming SMS broadcast is scanned message by message. Only the first standalone run of 4 to
 * 6 digits is handed to the listener, and scanning then stops.
 */
package com.mivono.parking.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取收到的短信,把其中 4-6 位的验证码交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The look-around rules out matches inside longer numbers: "code 4821, valid 5 min" gives
     * 4821, while "12345678" gives no match at all.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private MessageListener mMessageListener;

    public interface MessageListener {
        void onReceived(String code);
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = CODE.matcher(sms.getMessageBody());
            // When no listener is set, a match is ignored and the loop moves on to the next
            // message.
            if (matcher.find() && mMessageListener != null) {
                mMessageListener.onReceived(matcher.group());
                return;
            }
        }
    }
}
