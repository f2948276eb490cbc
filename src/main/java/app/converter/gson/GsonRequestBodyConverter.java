package app.converter.gson;

import d.d.d.t;

import g.b0;
import g.v;

import j.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements e_2<T, b0> {
    private static final v MEDIA_TYPE = v.a("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final d.d.d.e_2 gson;
    private final t<T> adapter;

    GsonRequestBodyConverter(d.d.d.e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public b0 a(T value) throws IOException {
        h.c_2 buffer = new h.c_2();
        // Wraps the buffer's stream in a UTF-8 writer so the bytes match the charset declared in
        // MEDIA_TYPE.
        Writer writer = new OutputStreamWriter(buffer.c(), UTF_8);
        d.d.d.y.c_2 jsonWriter = gson.a(writer);
        adapter.a(jsonWriter, value);
        // Closing flushes the writer into the buffer; reading the buffer before this could miss
        // buffered characters.
        jsonWriter.close();
        return b0.a(MEDIA_TYPE, buffer.r());
    }
}
