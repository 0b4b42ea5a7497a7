package stubserver;

/** Refuses a call: the reply carries a status code other than 0 and this message. */
public class Refusal extends Exception {

    public Refusal(String message) {
        super(message);
    }
}
