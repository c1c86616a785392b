/*
 * A Set that picks elements at random in proportion to their weights. Each add appends an entry to
 * treeMap keyed by the running weight total, while weightMap keeps each element's own weight. A
 * draw scales a uniform number by that total and takes the first key at or above it. Removal
 * discards treeMap and rebuilds the cumulative keys from weightMap, so the two maps must change
 * together.
 */
package de.norrerex.atlantis.util.java;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Spliterator;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * A set where all elements have weight assigned to them. How likely is it to get the element from the set?<br>
 * getAndDo(...) -> weight(entry) / totalWeight<br>
 * That's how likely it was to get the element.<br>
 *
 * @param <T>
 */
public class WeightedSet<T> implements Set<T> {

    /**
     * Keys are strictly increasing cumulative weights, since every stored weight is positive; each
     * value is the element whose weight ends at that key.
     */
    private final TreeMap<Double, T> treeMap;
    private final Map<T, Double> weightMap;
    /**
     * Running sum of all weights, which equals the largest key in treeMap, not the heaviest single
     * weight.
     */
    private double maxWeight;
    /**
     * Used only by add(T); a value of zero or less makes that method reject every element.
     */
    private double defaultElementWeight;

    public static <T> WeightedSet<T> newWeightedSet() {
        return new WeightedSet<>();
    }

    public WeightedSet() {
        this.treeMap = new TreeMap<>();
        this.weightMap = new HashMap<>();
        this.maxWeight = 0D;
        this.defaultElementWeight = 1D;
    }

    public void setDefaultElementWeight(double weight) {
        this.defaultElementWeight = weight;
    }

    @Override
    public void clear() {
        this.treeMap.clear();
        this.weightMap.clear();
        this.maxWeight = 0D;
    }

    public T get() {
        return get(RandomUtils.getRandom());
    }

    public T get(Random random) {
        // With weights A=2 and B=3 the keys are 2 and 5. A draw of 3.1 hits ceiling key 5, so B
        // comes up 3/5 of the time. Returns null when the total weight is not positive.
        if(this.isEffectivelyEmpty()) return null;
        else return treeMap.get(treeMap.ceilingKey(random.nextDouble() * this.maxWeight));
    }

    public void getAndDo(int count, Consumer<T> consumer) {
        getAndDo(RandomUtils.getRandom(), count, consumer);
    }

    public void getAndDo(Random random, int count, Consumer<T> consumer) {
        // Draws independently with replacement, so the same element can be passed more than once,
        // and null reaches the consumer when the set is effectively empty.
        for(int i = 0; i < count; i++) consumer.accept(this.get(random));
    }

    public double getWeight(T element) {
        return this.weightMap.getOrDefault(element, 0D);
    }

    public double getChance(T element) {
        return this.getWeight(element) / this.maxWeight;
    }

    public String getChanceString(T element, int decimalPlaces) {
        String value = String.format("%." + decimalPlaces + "f", this.getChance(element) * 100);
        while(value.endsWith(".0")) value = value.substring(0, value.length() - 2);
        // The dot check keeps integers intact: "100.0" has already become "100" above and must not
        // lose its zeros, while "12.50" trims to "12.5" and "12.00" to "12".
        if(value.contains(".")) {
            while(value.endsWith("0")) value = value.substring(0, value.length() - 1);
            if(value.endsWith(".")) value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public boolean isEffectivelyEmpty() { return this.isEmpty() || this.maxWeight <= 0D; }

    @Override
    public boolean isEmpty() {
        return this.treeMap.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return this.weightMap.containsKey(o);
    }

    @Override
    public int size() { return this.treeMap.size(); }

    public double weight() { return this.maxWeight; }

    @Override
    public Stream<T> stream() { return this.treeMap.values().stream(); }

    @Override
    public Iterator<T> iterator() {
        // Iterates in cumulative-key order, which is insertion order until a remove rebuilds the
        // keys. It walks a copy, so its remove (and removeIf) goes through remove(Object).
        Iterator<T> iterator = Lists.newArrayList(this.treeMap.values()).iterator();
        return new Iterator<T>() {
            private T last;

            @Override
            public boolean hasNext() { return iterator.hasNext(); }

            @Override
            public T next() { return this.last = iterator.next(); }

            @Override
            public void remove() { WeightedSet.this.remove(this.last); }
        };
    }

    @Override
    public Spliterator<T> spliterator() {
        return this.treeMap.values().spliterator();
    }

    @Override
    public Object[] toArray() {
        return this.treeMap.values().toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return this.treeMap.values().toArray(ts);
    }

    @Override
    public boolean add(T element) {
        return this.add(this.defaultElementWeight, element);
    }

    public boolean add(double weight, T element) {
        // Rejects non-positive weights and elements already present, so re-adding cannot change a
        // weight; remove the element first to reweigh it.
        if(weight <= 0D || this.weightMap.containsKey(element)) return false;
        this.maxWeight += weight;
        this.treeMap.put(this.maxWeight, element);
        this.weightMap.put(element, weight);
        return true;
    }

    @Override
    public boolean remove(Object element) {
        if(this.weightMap.remove(element) == null) return false;
        // Rebuilding follows weightMap's hash order, so selection odds stay the same but the key
        // each element sits under may change; each removal costs a pass over all elements.
        this.treeMap.clear();
        this.maxWeight = 0D;
        for(Map.Entry<T, Double> entry : this.weightMap.entrySet()) {
            this.maxWeight += entry.getValue();
            this.treeMap.put(this.maxWeight, entry.getKey());
        }
        return true;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for(Object element : collection){
            if(!this.weightMap.containsKey(element)) return false;
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean changed = false;
        for(T element : collection) changed |= this.add(element);
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean changed = false;
        Set<T> toRemove = Sets.newHashSet();
        // Removals are gathered first because remove changes weightMap, which this loop is
        // iterating.
        for(T element : this.weightMap.keySet()) {
            if(!collection.contains(element)) toRemove.add(element);
        }
        for(T element : toRemove) changed |= this.remove(element);
        return changed;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for(Object element : collection) changed |= this.remove(element);
        return changed;
    }
}
