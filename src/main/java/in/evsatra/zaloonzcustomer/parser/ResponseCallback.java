package in.evsatra.zaloonzcustomer.parser;

/**
 * A simple interface API interaction triggers
 */
public interface ResponseCallback {
    /**
     * Receives a single parsed result, which the receiver casts to the type the parser produced.
     */
    void onSuccessReceive(Object object);
    void onSuccessReceiveObjects(Object[] object);
    void onErrorReceive(String message);

}
