/*
 * A HashMap that maps each cached key to an Optional of itself, so looking up any equal object
 * yields the stored instance. Absent keys are reported as Optional.empty() instead of null.
 */
package de.norrerex.atlantis.util.java;

import java.util.HashMap;
import java.util.Optional;

public class OptionalCache<K> extends HashMap<K, Optional<K>> {

    /////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTORS                                                             //
    /////////////////////////////////////////////////////////////////////////////

    public static <K> OptionalCache<K> create() {
        return new OptionalCache<>();
    }

    public static <K> OptionalCache<K> create(int defaultCapacity) {
        return new OptionalCache<>(defaultCapacity);
    }

    /**
     * Constructors are private, so instances come only from the create factories.
     */
    private OptionalCache() { super(); }

    private OptionalCache(int defaultCapacity) { super(defaultCapacity); }

    /////////////////////////////////////////////////////////////////////////////
    //OVERRIDES                                                                //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * ALWAYS use this method to ensure not getting additional nulls after object has been cached
     * @param key
     * @return Optional.empty() if non previously cached.
     */
    @Override
    public Optional<K> get(Object key) {
        // HashMap.getOrDefault reads the table directly, so this override does not call itself.
        return this.getOrDefault(key, Optional.empty());
    }

    /////////////////////////////////////////////////////////////////////////////
    //CACHING                                                                  //
    /////////////////////////////////////////////////////////////////////////////

    public Optional<K> cache(K key) {
        // Optional.of rejects null, so caching a null key throws NullPointerException; returns the
        // previous Optional, or null when the key is new.
        return this.put(key, Optional.of(key));
    }

    public Optional<K> cache(Optional<K> value) {
        if(value.isPresent()){
            Optional<K> old = this.put(value.get(), value);
            // Unlike cache(K), a missing previous entry is reported as Optional.empty() rather
            // than null.
            return old == null ? Optional.empty() : old;
        }
        return Optional.empty();
    }

    @SafeVarargs
    public final void cacheAll(K... keys) {
        for(K key : keys) this.cache(key);
    }

}
