/*
 * Converts every JSON answer. The body is parsed once into a tree, checked for token codes, and
 * then mapped to T from that same tree. The body is closed on every path.
 */
package com.dortaria.backhome.common.network.token;

import com.dortaria.backhome.common.network.exception.ApiAccessException;
import com.dortaria.backhome.common.network.exception.TokenExpiredException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a JSON answer; a token-expired code throws {@link TokenExpiredException} (the request is
 * retried after a refresh), a token-invalid code calls the config's callback before failing.
 */
final class ResponseGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TokenCodeConfig tokenCodeConfig;
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ResponseGsonResponseBodyConverter(TokenCodeConfig config, Gson gson, TypeAdapter<T> adapter) {
        this.tokenCodeConfig = config;
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // string() reads the whole body into memory, so the tree can be inspected before it is
            // mapped.
            JsonElement json = JsonParser.parseString(value.string());
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                JsonElement code = object.get("code");
                // Only a numeric code is checked. A missing code, a quoted string or a non-object
                // answer skips the token checks and goes straight to mapping.
                if (code != null && code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber()) {
                    JsonElement msg = object.get("msg");
                    // msg becomes null when it is absent or JSON null.
                    String message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
                    // Expiry is tested before invalidity; for example, 40001 throws
                    // TokenExpiredException without calling the callback.
                    if (tokenCodeConfig.isTokenExpired(code.getAsInt())) {
                        throw new TokenExpiredException(code.getAsInt(), message);
                    }
                    if (tokenCodeConfig.isTokenInvalid(code.getAsInt())) {
                        tokenCodeConfig.getCallback().onTokenInvalid();
                        throw new ApiAccessException(code.getAsInt(), message);
                    }
                }
            }
            return adapter.fromJsonTree(json);
        } catch (JsonParseException | IllegalStateException e) {
            // Parse and shape errors become IOException, the type that Converter.convert declares.
            // The token exceptions thrown above are not caught here and pass through unchanged.
            throw new IOException(e);
        } finally {
            // Runs on every path, including when a token exception is thrown.
            value.close();
        }
    }
}
