// Stand-in for the RongCloud demo's network library class error.RequestError (not in this tree):
// why a request failed.
package error;

public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }
}
