package in.evsatra.zaloonzcustomer.login;

/**
 * Told the OTP found in an incoming SMS.
 */
public interface ListenerSMS {
    /**
     * Gets only the matched digits, not the whole message body.
     */
    void messageReceived(String messageText);
}
