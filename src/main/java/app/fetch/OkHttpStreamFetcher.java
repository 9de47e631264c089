package app.fetch;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import ga.e0_2;
import ga.e_2;
import ga.f0_2;
import ga.f_2;
import ga.z_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import l3.c_2;

/**
 * Fetcher that loads the data of a URL as an InputStream through a network call.
 * It implements the {@link DataFetcher} interface for fetching data as an InputStream
 * and the {@link f_2} interface for handling the result of the network call.
 */
public final class OkHttpStreamFetcher implements DataFetcher<InputStream>, f_2 {
    public c_2 stream;
    public f0_2 responseBody;
    public DataFetcher.DataCallback<? super InputStream> callback;
    /**
     * Volatile because cancel() can run on a different thread from loadData(), which assigns this
     * field.
     */
    public volatile e_2 call;
    public final e_2.a_2 callFactory;
    public final v2.f_2 glideUrl;

    /**
     * Constructor for the OkHttpStreamFetcher.
     *
     * @param callFactory The factory for creating new network calls.
     * @param glideUrl The URL from which to fetch data.
     */
    public OkHttpStreamFetcher(e_2.a_2 callFactory, v2.f_2 glideUrl) {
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
        z_2.a_2 requestBuilder = new z_2.a_2();
        // The request uses the URL from glideUrl and copies every one of its headers onto the
        // builder.
        requestBuilder.f(glideUrl.d());
        for (Map.Entry<String, String> headerEntry : glideUrl.b.a().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.c.a(key, headerEntry.getValue());
        }
        z_2 request = requestBuilder.a();
        // The callback is stored before the call is created, so a result arriving through d() or
        // c() finds it set.
        this.callback = callback;

        call = callFactory.c(request);
        // The outcome comes back to this object through d() on failure or c() on a response.
        call.p(this);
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
        e_2 local = call;
        if (local != null) {
            local.cancel();
        }
    }

    /**
     * Returns the source of the data fetched. In this case, it's always a remote source.
     *
     * @return p2.a_2.REMOTE, indicating that the data source is a remote server.
     */
    @Override
    public p2.a_2 getDataSource() {
        return p2.a_2.REMOTE;
    }

    /**
     * Handles a failure in the data fetching operation.
     *
     * @param e The IOException associated with the failure.
     */
    @Override
    public void d(IOException e) {
        callback.onLoadFailed(e);
    }

    /**
     * Handles the response from the network call. Retrieves the InputStream and passes it to the callback.
     *
     * @param response The network response.
     */
    @Override
    public void c(e0_2 response) {
        // Stored before the status check so cleanup() closes the body on the success and the
        // failure path alike.
        responseBody = response.g;
        if (response.b()) {
            j5.a_2.q(responseBody);
            long contentLength = responseBody.a();
            InputStream inputStream = responseBody.e().d0();
            stream = new c_2(inputStream, contentLength);
            callback.onDataReady(stream);
        } else {
            // On a non-success response no stream is opened and the failure is built from the
            // response's own fields.
            callback.onLoadFailed(new p2.e_2(response.d_3, response.c, null));
        }
    }
}
