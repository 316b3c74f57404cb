/*
 * Stand-in for okhttputils' Callback (see OkHttpUtils): parseNetworkResponse runs off the main
 * thread, onResponse and onError on it.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
