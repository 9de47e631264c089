package app.fetch;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetcher that loads the data of a URL as an InputStream through a network call.
 * It implements the {@link DataFetcher} interface for fetching data as an InputStream
 * and the {@link Callback} interface for handling the result of the network call.
 */
public final class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    public InputStream stream;
    public ResponseBody responseBody;
    public DataFetcher.DataCallback<? super InputStream> callback;
    /**
     * Volatile because cancel() can run on a different thread from loadData(), which assigns this
     * field.
     */
    public volatile Call call;
    public final Call.Factory callFactory;
    public final GlideUrl glideUrl;

    /**
     * Constructor for the OkHttpStreamFetcher.
     *
     * @param callFactory The factory for creating new network calls.
     * @param glideUrl The URL from which to fetch data.
     */
    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    /**
     * Returns the class of data that this fetcher fetches.
     *
     * @return InputStream class.
     */
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Performs the actual data fetching operation.
     *
     * @param priority The priority of the data fetching operation.
     * @param callback The callback to be invoked when the data is fetched.
     */
    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // The request uses the URL from glideUrl and copies every one of its headers onto the
        // builder.
        requestBuilder.url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // The callback is stored before the call is created, so a result arriving through
        // onFailure() or onResponse() finds it set.
        this.callback = callback;

        call = callFactory.newCall(request);
        // The outcome comes back to this object through onFailure() or onResponse().
        call.enqueue(this);
    }

    /**
     * Cleans up any resources used by the fetcher.
     */
    @Override
    public void cleanup() {
        // A failed stream close is swallowed so that the response body below is still closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        // Dropping the callback releases the caller once the fetcher is cleaned up.
        callback = null;
    }

    /**
     * Cancels the data fetching operation.
     */
    @Override
    public void cancel() {
        // The field is read once into a local so the null check and cancel() act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    /**
     * Returns the source of the data fetched. In this case, it's always a remote source.
     *
     * @return DataSource.REMOTE, indicating that the data source is a remote server.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Handles a failure in the data fetching operation.
     *
     * @param e The IOException associated with the failure.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        callback.onLoadFailed(e);
    }

    /**
     * Handles the response from the network call. Retrieves the InputStream and passes it to the callback.
     *
     * @param response The network response.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Stored before the status check so cleanup() closes the body on the success and the
        // failure path alike.
        responseBody = response.body();
        if (response.isSuccessful()) {
            Preconditions.checkNotNull(responseBody);
            long contentLength = responseBody.contentLength();
            InputStream inputStream = responseBody.byteStream();
            stream = ContentLengthInputStream.obtain(inputStream, contentLength);
            callback.onDataReady(stream);
        } else {
            // On a non-success response no stream is opened and the failure is built from the
            // response's own fields.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
