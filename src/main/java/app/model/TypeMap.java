package app.model;

import e4.c_2;

import java.util.Map;

import m4.e_2;

import o3.s_2;

import y3.l_2;

public final class TypeMap extends e3.b_2 {
    public final Map<c_2<?>, Object> valuesByType;
    public final Map<c_2<?>, Map<c_2<?>, m4.b_2<?>>> nestedByType;
    public final Map<c_2<?>, l_2<?, e_2<?>>> factoriesByType;
    public final Map<c_2<?>, Map<String, m4.b_2<?>>> namedByType;
    public final Map<c_2<?>, l_2<String, m4.a_2<?>>> namedFactoriesByType;

    // every map starts out as the same shared empty map
    @SuppressWarnings("unchecked")
    public TypeMap() {
        super();
        valuesByType = (Map) s_2.a;
        // These casts only retype the same object, so all five fields alias one map and can never
        // hold different contents.
        nestedByType = (Map<c_2<?>, Map<c_2<?>, m4.b_2<?>>>) (Map) valuesByType;
        factoriesByType = (Map<c_2<?>, l_2<?, e_2<?>>>) (Map) nestedByType;
        namedByType = (Map<c_2<?>, Map<String, m4.b_2<?>>>) (Map) factoriesByType;
        namedFactoriesByType = (Map<c_2<?>, l_2<String, m4.a_2<?>>>) (Map) namedByType;
    }
}
