// Stand-in for the RongCloud demo's network library interface request.RequestCallback (not in
// this tree): hears how a request ended.
package request;

import error.RequestError;

public interface RequestCallback {

    void onComplete(HttpRequest request, Object result);

    void onFailure(HttpRequest request, RequestError error);
}
