// Stand-in for the host (Brigadier), not the real API.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts offered to replace the input from {@code start} on. */
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = list;
    }

    @Override
    public String toString() {
        return "Suggestions{start=" + this.start + ", list=" + this.list + "}";
    }
}
