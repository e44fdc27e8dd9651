// Stand-in for the app's backend: one area's endpoints, registered on the server by StubServer.ROUTES.
package stubserver;

public interface Routes {
    void register(StubServer s);

    /** Answers a request; the returned object (a JsonElement or any Gson-serialisable value) is sent with 200. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }
}
