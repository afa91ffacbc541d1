// Stand-in for the RongCloud demo's network library class request.HttpRequest (not in this tree):
// a request whose parsed answer is a T. The app names it only as a field type and a callback
// parameter.
package request;

public class HttpRequest<T> {
}
