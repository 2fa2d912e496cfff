/*
 * Sends multipart form posts through one shared OkHttpClient, in one of two ways. post queues the
 * call and hands the outcome to an ApiCallback on the main thread, while postMultipart blocks on
 * the caller's thread and returns the body. Both build the request in buildRequest, which runs the
 * URL through resolve so the backend property can redirect every call. The property is read on
 * each request, so setting it later affects only the calls that follow.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart form posts to the backend. The one setting is the System property
 * "privatespace.backend" (a base URL, unset by default): when set, each request's scheme, host
 * and port are replaced by it.
 */
public class ApiClient {
    public static final String BACKEND_PROPERTY = "privatespace.backend";
    /**
     * Shared by all calls, so they reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Asynchronous; onSuccess (HTTP 2xx body) or onFailure is called on the main thread.
     */
    public static void post(Context context, String url, Map<String, RequestBody> params, final ApiCallback callback) {
        // OkHttp runs its callbacks on its own threads; each answer is reposted through this
        // handler so the ApiCallback runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(buildRequest(url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Status and body are read here, off the main thread, and only the final values
                // are passed to the posted runnable.
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                final String body;
                try {
                    // string() reads the whole body and closes it; a read error goes down the same
                    // failure path as a network error, carrying its message.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(body);
                        } else {
                            // A non-2xx answer reports only the status code, for example HTTP 404;
                            // its body is read but dropped.
                            callback.onFailure("HTTP " + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous, for worker threads; returns the answer body.
     */
    public static String postMultipart(Context context, String url, Map<String, RequestBody> params) throws IOException {
        Response response = client.newCall(buildRequest(url, params)).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            // Closed even when a non-2xx status throws, so the connection goes back to the pool.
            response.close();
        }
    }

    /**
     * The url with scheme, host and port taken from the backend setting when it is set.
     */
    public static String resolve(String url) {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        HttpUrl baseUrl = HttpUrl.parse(base);
        // Path, query and fragment come from url; a base without a port takes its scheme's
        // default, so a plain http base sends to port 80.
        return HttpUrl.parse(url).newBuilder()
                .scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port())
                .build().toString();
    }

    private static Request buildRequest(String url, Map<String, RequestBody> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, RequestBody> entry : params.entrySet()) {
            // Each entry becomes one form part named by its key, with no file name; parts follow
            // the map's iteration order.
            body.addFormDataPart(entry.getKey(), null, entry.getValue());
        }
        return new Request.Builder().url(resolve(url)).post(body.build()).build();
    }
}
