/*
 * Mapping step in RuntimeLookup's chain: returns each runtime unchanged, and when it is positive
 * also writes it through IxlaVexHelper.saveRef under the key runtime, with the film's source id
 * and id.
 */
package com.minovex.fs.film;

import ixlavex.IxlaVexHelper;

import io.reactivex.functions.Function;

// Stores a found runtime as a ref of the looked-up film
class RuntimeSaver implements Function<Integer, Integer> {
    final RuntimeLookup lookup;

    RuntimeSaver(RuntimeLookup lookup) {
        this.lookup = lookup;
    }

    public Integer saveRuntime(Integer runtime) {
        if (runtime != null && runtime > 0) {
            IxlaVexHelper.saveRef(lookup.context, lookup.film.getSourceId(), lookup.film.getId(), "runtime", Integer.toString(runtime));
        }
        return runtime;
    }

    @Override
    public Integer apply(Integer runtime) throws Exception {
        return saveRuntime(runtime);
    }
}
