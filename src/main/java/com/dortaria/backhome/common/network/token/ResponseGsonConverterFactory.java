/*
 * Retrofit converter factory that writes request bodies and parses response bodies with Gson. For
 * each declared type it fetches the Gson TypeAdapter and wraps it. Responses go through
 * ResponseGsonResponseBodyConverter, which also receives the TokenCodeConfig given at creation,
 * and requests go through ResponseGsonRequestBodyConverter. Instances come only from the static
 * create methods.
 */
package com.dortaria.backhome.common.network.token;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ResponseGsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     * @param config tokenCodeConfig
     */
    public static ResponseGsonConverterFactory create(TokenCodeConfig config) {
        // The public entry always passes a new default Gson, so the null check below never fires
        // on this path.
        return create(config, new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     * @param config tokenCodeConfig
     */
    private static ResponseGsonConverterFactory create(TokenCodeConfig config, Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new ResponseGsonConverterFactory(config, gson);
    }

    private final Gson gson;
    /**
     * Set only in the constructor and handed to every response converter this factory builds.
     */
    private TokenCodeConfig tokenCodeConfig;

    private ResponseGsonConverterFactory(TokenCodeConfig config, Gson gson) {
        this.tokenCodeConfig = config;
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseGsonResponseBodyConverter<>(tokenCodeConfig, gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseGsonRequestBodyConverter<>(gson, adapter);
    }
}
