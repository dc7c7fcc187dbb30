package com.calvira.sdk;

import android.os.Handler;
import android.os.Looper;

import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.response.DataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs platform-server requests and delivers each result on the main thread. A DataResponse whose
 * code is not 100 is delivered as a failure with error code 20002 and the server's code and
 * message; a request that never got an answer (no network, HTTP error, unreadable body) fails
 * with error code 20001.
 * <p>
 * Screens and presenters own one instance each and release it when they close; background tasks
 * use the shared instance.
 */
public class HttpClient {

    public static final int CODE_SUCCESS = 100;
    public static final int ERROR_NETWORK = 20001;
    public static final int ERROR_SERVER = 20002;

    private static final HttpClient instance = new HttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Call<?>> calls = new ArrayList<>();
    private final List<CompletableFuture<?>> futures = new ArrayList<>();

    public static HttpClient getInstance() {
        return instance;
    }

    public <T> void execute(final Call<T> call, final ResponseCallback<? super T> callback) {
        track(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> c, final Response<T> response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (untrack(call)) {
                            deliver(response, callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> c, final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (untrack(call)) {
                            callback.onFailure(toNetworkException(t));
                        }
                    }
                });
            }
        });
    }

    /**
     * For requests chained on the server's answers (e.g. a login behind its checks): an
     * XJNetworkException that completes the future reaches onFailure as it is.
     */
    public <T> void execute(final CompletableFuture<T> future, final ResponseCallback<? super T> callback) {
        synchronized (this) {
            futures.add(future);
        }
        future.whenComplete(new BiConsumer<T, Throwable>() {
            @Override
            public void accept(final T body, final Throwable error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (HttpClient.this) {
                            if (!futures.remove(future) || future.isCancelled()) {
                                return;
                            }
                        }
                        if (error != null) {
                            callback.onFailure(toNetworkException(error));
                        } else {
                            deliverBody(body, callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * The plain Retrofit answer, on the main thread, without looking at its code.
     */
    public <T> void requestRaw(final Call<T> call, final Callback<T> callback) {
        track(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> c, final Response<T> response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (untrack(call)) {
                            callback.onResponse(call, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> c, final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (untrack(call)) {
                            callback.onFailure(call, t);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels every request still running; their callbacks are not called. The instance stays
     * usable for new requests.
     */
    public synchronized void release() {
        for (Call<?> call : calls) {
            call.cancel();
        }
        calls.clear();
        for (CompletableFuture<?> future : futures) {
            future.cancel(true);
        }
        futures.clear();
    }

    private synchronized void track(Call<?> call) {
        calls.add(call);
    }

    /**
     * False when the call was released meanwhile, so its result is dropped.
     */
    private synchronized boolean untrack(Call<?> call) {
        return calls.remove(call) && !call.isCanceled();
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static <T> void deliver(Response<T> response, ResponseCallback<? super T> callback) {
        if (!response.isSuccessful()) {
            callback.onFailure(new XJNetworkException(ERROR_NETWORK, response.code(), "网络请求失败：" + response.code() + " " + response.message()));
            return;
        }
        deliverBody(response.body(), callback);
    }

    private static <T> void deliverBody(T body, ResponseCallback<? super T> callback) {
        if (body == null) {
            callback.onFailure(new XJNetworkException(ERROR_NETWORK, "服务器未返回数据"));
            return;
        }
        if (body instanceof DataResponse) {
            DataResponse<?> dataResponse = (DataResponse<?>) body;
            if (dataResponse.code != CODE_SUCCESS) {
                callback.onFailure(new XJNetworkException(ERROR_SERVER, dataResponse.code, dataResponse.msg));
                return;
            }
        }
        callback.onSuccess(body);
    }

    private static XJNetworkException toNetworkException(Throwable t) {
        while ((t instanceof CompletionException || t instanceof ExecutionException) && t.getCause() != null) {
            t = t.getCause();
        }
        if (t instanceof XJNetworkException) {
            return (XJNetworkException) t;
        }
        if (t instanceof HttpException) {
            HttpException e = (HttpException) t;
            return new XJNetworkException(ERROR_NETWORK, e.code(), "网络请求失败：" + e.code() + " " + e.message());
        }
        return new XJNetworkException(ERROR_NETWORK, "网络异常，请检查网络后重试");
    }

    public interface ResponseCallback<T> {
        void onSuccess(T data);

        void onFailure(XJNetworkException e);
    }
}
