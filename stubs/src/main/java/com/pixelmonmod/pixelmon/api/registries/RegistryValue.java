// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.registries;

public class RegistryValue<T> {
    private final T value;

    public RegistryValue(T value) {
        this.value = value;
    }

    public T getValueUnsafe() {
        return this.value;
    }
}
