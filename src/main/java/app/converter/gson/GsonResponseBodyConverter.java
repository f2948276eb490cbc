package app.converter.gson;

import d.d.d.t;

import g.d0;

import j.e_2;

final class GsonResponseBodyConverter<T> implements e_2<d0, T> {
    private final d.d.d.e_2 gson;
    private final t<T> adapter;

    GsonResponseBodyConverter(d.d.d.e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(d0 value) {
        d.d.d.y.a_2 jsonReader = gson.a(value.a());
        try {
            return adapter.a(jsonReader);
        } finally {
            value.close();
        }
    }
}
