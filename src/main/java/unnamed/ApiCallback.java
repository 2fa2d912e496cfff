/*
 * Receives the end of one post request: a failure message or the response body.
 */
package unnamed;

/**
 * Answer of an ApiClient.post request, delivered on the main thread.
 */
public interface ApiCallback {
    void onFailure(String msg);

    void onSuccess(String response);
}
