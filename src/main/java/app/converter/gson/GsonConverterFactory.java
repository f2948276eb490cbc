package app.converter.gson;

import d.d.d.t;

import g.b0;
import g.d0;

import j.e_2;
import j.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Supplies converters that read and write JSON bodies through the gson instance it holds.
 */
public final class GsonConverterFactory extends e_2.a_2 {
    /** Create an instance using a default {@link d.d.d.e_2 Gson} instance for conversion. */
    public static GsonConverterFactory create() {
        return createWithGson(new d.d.d.e_2());
    }

    /** Create an instance using {@code gson} for conversion. */
    public static GsonConverterFactory createWithGson(d.d.d.e_2 gson) {
        // Null is rejected here, so every converter built later can use the gson instance without
        // checking it.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final d.d.d.e_2 gson;

    private GsonConverterFactory(d.d.d.e_2 gson) {
        this.gson = gson;
    }

    /**
     * The annotations are ignored and a converter is returned for every type. The adapter is
     * looked up once per call to this method.
     */
    @Override
    public e_2<d0, ?> a(Type type, Annotation[] annotations,
                                                                       m retrofit) {
        t<?> adapter = gson.a(d.d.d.x.a_2.a(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * Request bodies are handled the same way; neither parameter nor method annotations are
     * consulted.
     */
    @Override
    public e_2<?, b0> a(Type type,
                                                                                    Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                                                    m retrofit) {
        t<?> adapter = gson.a(d.d.d.x.a_2.a(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
