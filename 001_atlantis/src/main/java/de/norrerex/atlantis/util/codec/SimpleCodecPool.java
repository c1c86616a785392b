/*
 * Looks up codecs of one type by their id; adding a codec with an id already present replaces the
 * earlier one.
 */
package de.norrerex.atlantis.util.codec;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;

public class SimpleCodecPool<T>
{
    private final Map<String, SimpleCodec<T>> codecs = Maps.newHashMap();

    public SimpleCodec<T> add(SimpleCodec<T> codec) {
        this.codecs.put(codec.getID(), codec);
        return codec;
    }

    /**
     * An unknown id gives an empty Optional.
     */
    public Optional<SimpleCodec<T>> get(String id) {
        return Optional.ofNullable(this.codecs.get(id));
    }
}
