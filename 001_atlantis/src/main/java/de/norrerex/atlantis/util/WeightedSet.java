/*
 * Draws elements at random with chances proportional to their weights. add stacks each weight onto
 * a running total and stores the element under that total in treeMap. get draws a number in [0,
 * total) and takes the entry with the smallest key at or above it. Each element therefore owns the
 * interval between the previous total and its own key. weightMap holds each element's weight for
 * getWeight and getChance.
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

    /**
     * Keys are running totals in insertion order; the last key always equals maxWeight.
     */
    private final TreeMap<Double, T> treeMap;
    /**
     * Adding an element again creates a second tree entry, but only the latest weight is kept
     * here. After add(1,a), add(2,b), add(1,a), a is drawn 2 times in 4 while getChance(a) reports
     * 1/4.
     */
    private final Map<T, Double> weightMap;
    private double maxWeight;

    public WeightedSet() {
        this.treeMap = new TreeMap<>();
        this.weightMap = new HashMap<>();
        this.maxWeight = 0.0d;
    }

    public WeightedSet<T> add(double weight, T element) {
        // Negative weights count as their absolute value; a zero weight adds nothing, as its
        // running total would replace the previous element.
        weight = Math.abs(weight);
        if (weight == 0.0d) return this;

        this.maxWeight += weight;
        // After add(1,a) and add(3,b) the keys are 1.0 for a and 4.0 for b.
        this.treeMap.put(this.maxWeight, element);
        this.weightMap.put(element, weight);
        return this;
    }

    public WeightedSet<T> clear() {
        this.treeMap.clear();
        this.weightMap.clear();
        this.maxWeight = 0.0d;
        return this;
    }

    public T get() {
        return get(RAND);
    }

    public T get(Random random) {
        if (isEffectivelyEmpty()) return null;
        // With the keys above, the draw lies in [0, 4). A draw of 0.5 maps to key 1.0 (a) and 2.7
        // to key 4.0 (b), so a wins one time in four. The draw stays below maxWeight, which is
        // itself a key, so ceilingKey always finds an entry.
        return this.treeMap.get(this.treeMap.ceilingKey(random.nextDouble() * this.maxWeight));
    }

    public void getAndDo(int count, Consumer<T> consumer) {
        getAndDo(RAND, count, consumer);
    }

    /**
     * Nothing runs when count is zero or negative, and on an empty set the consumer receives null
     * each time.
     */
    public void getAndDo(Random random, int count, Consumer<T> consumer) {
        for (int i = 0; i < count; i++) {
            consumer.accept(get(random));
        }
    }

    public double getWeight(T element) {
        return this.weightMap.getOrDefault(element, 0.0d);
    }

    public double getChance(T element) {
        // On an empty set this is 0 / 0 and gives NaN.
        return getWeight(element) / this.maxWeight;
    }

    public String getChanceString(T element, int decimalPlaces) {
        // Trailing zeros are trimmed: 25% with one decimal place formats as "25.0" and becomes
        // "25", and 12.5% with two places formats as "12.50" and becomes "12.5".
        String value = String.format("%." + decimalPlaces + "f", getChance(element) * 100);
        while (value.endsWith(".0"))
            value = value.substring(0, value.length() - 2);
        if (value.contains("."))
            while (value.endsWith("0"))
                value = value.substring(0, value.length() - 1);
        return value;
    }

    public boolean isEffectivelyEmpty() {
        // add never stores a zero weight, so the weight test only matters if maxWeight is
        // otherwise left at zero or below.
        return isEmpty() || this.maxWeight <= 0.0d;
    }

    public boolean isEmpty() {
        return this.treeMap.isEmpty();
    }

    /**
     * Counts tree entries, so an element added twice counts twice.
     */
    public int size() {
        return this.treeMap.size();
    }

    public double weight() {
        return this.maxWeight;
    }

    public Stream<T> stream() {
        // Values come in key order, which is insertion order, with repeats for elements added more
        // than once.
        return this.treeMap.values().stream();
    }

    public Iterator<T> iterator() {
        return this.treeMap.values().iterator();
    }

    public Spliterator<T> spliterator() {
        return this.treeMap.values().spliterator();
    }

}
