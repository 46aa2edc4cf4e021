/*
 * Receives SMS broadcasts, joins the bodies of all message parts into one text, and passes the
 * first 4 to 6 digit number in it to the listener set through the static bindListener. Nothing
 * happens when no listener is bound or the action is not SMS received.
 */
package in.evsatra.zaloonzcustomer.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS and hands the first run of 4 to 6 digits (the OTP) to the bound listener.
 */
public class ReceiverSMS extends BroadcastReceiver {

    /**
     * The lookarounds reject digits inside longer numbers. "Code 12345678" matches nothing, while
     * "OTP 4821, valid 10 min" yields "4821".
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    /**
     * Static, so one listener serves every receiver instance. Binding again replaces it, and
     * binding null makes onReceive return at once.
     */
    private static ListenerSMS mListener;

    public static void bindListener(ListenerSMS listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null)
            return;
        // Parts are appended in order before matching, so a code split across two parts still
        // matches.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null)
                body.append(message.getMessageBody());
        }
        Matcher matcher = OTP_PATTERN.matcher(body);
        if (matcher.find())
            mListener.messageReceived(matcher.group());
    }
}
