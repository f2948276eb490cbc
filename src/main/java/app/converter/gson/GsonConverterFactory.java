/*
 * Plugs Gson into Retrofit. For each request or response body type, it asks the shared Gson for a
 * TypeAdapter and wraps it in a converter that writes or reads JSON. Neither method returns null,
 * so Retrofit hands this factory every body type, and factories registered after it are never
 * consulted.
 */
package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
    /** Create an instance using a default {@link Gson} instance for conversion. */
    public static GsonConverterFactory create() {
        return createWithGson(new Gson());
    }

    /** Create an instance using {@code gson} for conversion. */
    public static GsonConverterFactory createWithGson(Gson gson) {
        // Fails when the factory is created rather than at the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                       Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, so a type such as List<String> gets an adapter
        // for the full parameterized type. The annotations are not used.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                                    Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                                                    Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
