/*
 * Picks elements at random in proportion to their weights by storing each one under the running
 * total of weights added so far. A draw takes a number from 1 to the total and returns the entry
 * with the smallest key at or above it. weightMap keeps each element's own weight for the chance
 * queries.
 */
package de.norrerex.atlantis.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Spliterator;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class WeightedSet<T> {
    private static final Random RAND = new Random();
    private final TreeMap<Integer, T> treeMap = new TreeMap<>();
    private final Map<T, Integer> weightMap = new HashMap<>();
    private int maxWeight = 0;

    /**
     * Example: adding A with weight 3 and then B with weight 5 gives keys 3→A and 8→B, so draws
     * 1–3 give A (3/8) and 4–8 give B. An element added twice gets two keys, but weightMap keeps
     * only its last weight. A weight of 0 reuses the previous key and replaces that entry.
     */
    public WeightedSet<T> add(int weight, T element) {
        this.maxWeight += weight;
        this.treeMap.put(this.maxWeight, element);
        this.weightMap.put(element, weight);
        return this;
    }

    public WeightedSet<T> clear() {
        this.treeMap.clear();
        this.weightMap.clear();
        this.maxWeight = 0;
        return this;
    }

    public T get() {
        return this.get(RAND);
    }

    public T get(Random random) {
        // With nothing added, nextInt(0) throws IllegalArgumentException.
        return this.treeMap.get(this.treeMap.ceilingKey(random.nextInt(this.maxWeight) + 1));
    }

    public void getAndDo(int count, Consumer<T> consumer) {
        this.getAndDo(RAND, count, consumer);
    }

    public void getAndDo(Random random, int count, Consumer<T> consumer) {
        for (int i = 0; i < count; i ++) {
            consumer.accept(this.get(random));
        }
    }

    public int getWeight(T element) {
        return this.weightMap.getOrDefault(element, 0);
    }

    public double getChance(T element) {
        return (double) this.getWeight(element) / (double) this.maxWeight;
    }

    /**
     * Trims trailing zeros: a chance of 0.125 at two places gives "12.50" and then "12.5", and 0.5
     * gives "50".
     */
    public String getChanceString(T element, int decimalPlaces) {
        String value = String.format("%." + decimalPlaces + "f", this.getChance(element) * 100D);
        while (value.endsWith(".0")) value = value.substring(0, value.length() - 2);
        if (value.contains(".")) {
            while (value.endsWith("0")) value = value.substring(0, value.length() - 1);
            if (value.endsWith(".")) value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public boolean isEmpty() {
        return this.treeMap.isEmpty();
    }

    public int size() {
        return this.treeMap.size();
    }

    public int weight() {
        return this.maxWeight;
    }

    public Stream<T> stream() {
        return this.treeMap.values().stream();
    }

    public Iterator<T> iterator() {
        return this.treeMap.values().iterator();
    }

    public Spliterator<T> spliterator() {
        return this.treeMap.values().spliterator();
    }
}
