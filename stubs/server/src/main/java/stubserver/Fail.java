// Stand-in for the app's backend: a refusal, sent as an HTTP status with a JSON body {code, message}.
package stubserver;

public class Fail extends RuntimeException {
    public final int status;

    public Fail(int status, String message) {
        super(message);
        this.status = status;
    }
}
