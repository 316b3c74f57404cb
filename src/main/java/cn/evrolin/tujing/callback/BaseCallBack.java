package cn.evrolin.tujing.callback;

import android.util.Log;

import cn.evrolin.tujing.utils.Util;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Converts the response body to T. A body that is empty by Util.isEmpty yields null; an IO error
 * while reading it is thrown on, so the call ends in onError.
 */
public abstract class BaseCallBack<T> extends Callback<T>
{

    @Override
    public T parseNetworkResponse(Response response) throws IOException
    {
        String json = "";
        Object obj = new Object();
        try
        {
            obj = response.body().string();
            json = (String) obj;
            Log.i("====OkHttp Data:", json);
            if (Util.isEmpty(json)) return null;

            // T is read from the subclass's generic superclass, so this works only when a concrete
            // subclass fixes T, e.g. new BaseCallBack<PicFeed>() {}.
            Type genType = getClass().getGenericSuperclass();
            Class clazz = (Class) (((ParameterizedType) genType).getActualTypeArguments()[0]);


            // String targets get the raw body without JSON parsing.
            if (clazz == String.class) return (T) obj;

            if (clazz != null)
            {
                obj = JSON.parseObject(json, clazz);
                return (T) obj;
            }


        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e("OkHttpUtils", "网络IO流读取错误");
            throw e;
        }
        return (T) response;
    }
}
