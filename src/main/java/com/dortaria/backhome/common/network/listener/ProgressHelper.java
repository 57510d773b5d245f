/*
 * Wraps response bodies so that reading them reports progress to a one-shot handler. A caller sets
 * a DownloadProgressHandler on the shared instance. The interceptor from getInterceptor takes that
 * handler when the next response comes back and wraps that response's body. Every later read of
 * the body then posts a ProgressInfo, which reaches the handler on the main thread. Access to the
 * handler field is synchronized so that setting it and taking it can happen on different threads.
 */
package com.dortaria.backhome.common.network.listener;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the progress of the next response read to the handler set before the request.
 */
public class ProgressHelper {
    /**
     * There is a single shared instance, so the handler field below is global to every client that
     * installs this interceptor.
     */
    private static final ProgressHelper INSTANCE = new ProgressHelper();

    private DownloadProgressHandler progressHandler;

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The handler serves the next response only.
     */
    public synchronized void setProgressHandler(DownloadProgressHandler handler) {
        progressHandler = handler;
    }

    /**
     * Reads and clears the handler in one locked step, so a handler is given to at most one
     * response.
     */
    private synchronized DownloadProgressHandler takeProgressHandler() {
        DownloadProgressHandler handler = progressHandler;
        progressHandler = null;
        return handler;
    }

    /**
     * The OkHttp interceptor that feeds the handler.
     */
    public Interceptor getInterceptor() {
        return chain -> {
            // The request runs first and the handler is taken only once a response exists, so a
            // request that throws leaves the handler set for the next one.
            Response response = chain.proceed(chain.request());
            DownloadProgressHandler handler = takeProgressHandler();
            // A response without a body is returned unchanged, but the handler has already been
            // cleared and gets no reports.
            if (handler == null || response.body() == null) {
                return response;
            }
            // Only the body is replaced; the status and headers come from the original response.
            return response.newBuilder().body(new ProgressResponseBody(response.body(), handler)).build();
        };
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressHandler handler;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadProgressHandler handler) {
            this.body = body;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // buffer and one stream position.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // Each read posts a report, even in the middle of the stream; done is true
                        // only for the read that returns -1 at the end of the stream.
                        handler.post(new ProgressInfo(read == -1));
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
