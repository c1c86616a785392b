/*
 * Wraps a value of any type in a ResettableLazy, so get() reads through that holder and reset() is
 * passed on to it. registerContext keys a Gson adapter on the parameterized type Configurable<X>,
 * so fields declared as Configurable of a registered type are read through the given deserializer,
 * and the JSON is turned into a value only when the holder is evaluated. registerDefaultContexts
 * installs adapters for registry entries, colors, schematics, particles and flat layers, and the
 * contains helpers scan collections or arrays of configurables for a match.
 */
package de.norrerex.atlantis.util.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.pixelmon.AtlantisPixelmon;
import de.norrerex.atlantis.trident.schematic.Schematic;
import de.norrerex.atlantis.trident.schematic.Schematics;
import de.norrerex.atlantis.util.item.ParsedItemStack;
import de.norrerex.atlantis.util.java.interfaces.EqualityTest;
import de.norrerex.atlantis.util.java.interfaces.ResettableLazy;
import de.norrerex.atlantis.util.particle.Particle;

import java.awt.Color;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.particles.ParticleType;
import net.minecraft.potion.Effect;
import net.minecraft.potion.Potion;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.FlatLayerInfo;
import net.minecraftforge.registries.ForgeRegistries;

public class Configurable<T> {

    /**
     * Every constructor and factory ends here, so get() and reset() both act on this one holder.
     */
    private final ResettableLazy<T> value;

    private Configurable(T value) {
        // A fixed value is wrapped in a lambda that always returns that same reference.
        this(ResettableLazy.of(() -> value));
    }

    private Configurable(Supplier<T> value) {
        this(ResettableLazy.of(value));
    }

    private Configurable(ResettableLazy<T> value) {
        this.value = value;
    }

    public static <T> Configurable<T> of(T value) {
        return new Configurable<>(value);
    }

    public static <T> Configurable<T> of(Supplier<T> value) {
        return new Configurable<>(value);
    }

    public static <T> Configurable<T> of(ResettableLazy<T> value) {
        return new Configurable<>(value);
    }

    /**
     * Each ofList overload builds a new modifiable ArrayList with one Configurable per argument,
     * in argument order; no arguments give an empty list.
     */
    public static <T> List<Configurable<T>> ofList(T... values) {
        List<Configurable<T>> configurables = new ArrayList<>();
        for (T value : values) {
            configurables.add(of(value));
        }
        return configurables;
    }

    public static <T> List<Configurable<T>> ofList(Supplier<T>... values) {
        List<Configurable<T>> configurables = new ArrayList<>();
        for (Supplier<T> value : values) {
            configurables.add(of(value));
        }
        return configurables;
    }

    public static <T> List<Configurable<T>> ofList(ResettableLazy<T>... values) {
        List<Configurable<T>> configurables = new ArrayList<>();
        for (ResettableLazy<T> value : values) {
            configurables.add(of(value));
        }
        return configurables;
    }

    public static <T> void registerContext(GsonBuilder gson, Class<T> type) {
        // Default adapter that hands the JSON back to the Gson context for the plain element type,
        // so any adapter already registered for that type does the actual reading and writing.
        registerContext(gson, type, (json, context) -> context.deserialize(json, type), (src, context) -> context.serialize(src));
    }

    public static <T> void registerContext(GsonBuilder gson, Class<T> type, BiFunction<JsonElement, JsonDeserializationContext, T> deserializer, BiFunction<T, JsonSerializationContext, JsonElement> serializer) {
        gson.registerTypeAdapter(typeOf(type), new TypeAdapter<>(deserializer, serializer));
    }

    /**
     * Builds the Type for Configurable<type>, e.g. Configurable<Item>; the adapter is registered
     * under this key, so a field of the plain element type is not matched by it.
     */
    private static <T> Type typeOf(Class<T> type) {
        return TypeToken.getParameterized(Configurable.class, type).getType();
    }

    public static void registerDefaultContexts(GsonBuilder gson) {
        // Registry-backed types are stored as their registry name string, a namespaced id such as
        // "minecraft:stone", and read back by looking that name up in the matching Forge registry.
        registerContext(gson, SoundEvent.class, (json, context) -> ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Item.class, (json, context) -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Block.class, (json, context) -> ForgeRegistries.BLOCKS.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Biome.class, (json, context) -> ForgeRegistries.BIOMES.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Effect.class, (json, context) -> ForgeRegistries.POTIONS.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Potion.class, (json, context) -> ForgeRegistries.POTION_TYPES.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        // Colors come from an object with integer red, green and blue keys and an optional alpha
        // defaulting to 255, so {"red":255,"green":0,"blue":0} becomes Color(255, 0, 0, 255); a
        // missing color key makes get() return null and the read throws, and java.awt.Color
        // rejects values outside 0 to 255.
        registerContext(gson, Color.class, (json, context) -> {
            JsonObject object = json.getAsJsonObject();
            int r = object.get("red").getAsInt();
            int g = object.get("green").getAsInt();
            int b = object.get("blue").getAsInt();
            int a = 255;
            if (object.has("alpha")) a = object.get("alpha").getAsInt();
            return new Color(r, g, b, a);
        }, (src, context) -> {
            // Alpha is always written, so a color read without alpha comes back out with "alpha":
            // 255.
            JsonObject object = new JsonObject();
            object.addProperty("red", src.getRed());
            object.addProperty("green", src.getGreen());
            object.addProperty("blue", src.getBlue());
            object.addProperty("alpha", src.getAlpha());
            return object;
        });
        // Schematics are referred to by name: read through Schematics.get and written from name().
        registerContext(gson, Schematic.class, (json, context) -> Schematics.get(json.getAsString()), (src, context) -> new JsonPrimitive(src.name()));
        registerContext(gson, ParticleType.class, (json, context) -> ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(json.getAsString())), (src, context) -> new JsonPrimitive(src.getRegistryName().toString()));
        registerContext(gson, Particle.class, (json, context) -> {
            // A particle may be a bare type string or an object with a required type, an optional
            // deserializer that defaults to the empty string, and an optional parameters map of
            // names to doubles.
            if (json.isJsonPrimitive()) return Particle.of(json.getAsString());
            JsonObject object = json.getAsJsonObject();
            String type = object.get("type").getAsString();
            String deserializer = object.has("deserializer") ? object.get("deserializer").getAsString() : "";
            Particle particle = Particle.of(type, deserializer);
            if (object.has("parameters")) {
                Map<String, Double> parameters = context.deserialize(object.get("parameters"), Particle.PARAMETERS_MAP_TYPE);
                particle.withParameters(parameters);
            }
            return particle;
        }, (src, context) -> {
            String type = src.type().get().getRegistryName().toString();
            String deserializer = src.deserializer();
            Map<String, Double> parameters = src.parameters();
            // The short string form is written only when there is neither a deserializer nor any
            // parameter, so a particle read from a bare string is written back as one; otherwise
            // all three keys are written, even if one is empty.
            if (deserializer.isEmpty() && parameters.isEmpty()) return new JsonPrimitive(type);
            JsonObject object = new JsonObject();
            object.addProperty("type", type);
            object.addProperty("deserializer", deserializer);
            object.add("parameters", context.serialize(parameters, Particle.PARAMETERS_MAP_TYPE));
            return object;
        });
        registerContext(gson, FlatLayerInfo.class, (json, context) -> {
            JsonObject object = json.getAsJsonObject();
            int height = object.get("height").getAsInt();
            // The block key is parsed as a ParsedItemStack, and only its block() is kept together
            // with the height.
            ParsedItemStack block = context.deserialize(object.get("block"), ParsedItemStack.class);
            return new FlatLayerInfo(height, block.block());
        }, (src, context) -> {
            // Writes the height and the block's registry name string under the same two keys the
            // reader uses.
            JsonObject object = new JsonObject();
            object.addProperty("height", src.func_82657_a());
            object.addProperty("block", src.func_175900_c().func_177230_c().getRegistryName().toString());
            return object;
        });
        // Further Configurable adapters are registered on the same builder by AtlantisPixelmon.
        AtlantisPixelmon.registerConfigurableContexts(gson);
    }

    /**
     * Matches with object.equals(value), so a null object throws a NullPointerException as soon as
     * the collection has an element; an empty collection returns false.
     */
    public static <T> boolean contains(T object, Collection<Configurable<T>> configurables) {
        return contains(object, Object::equals, configurables);
    }

    public static <T> boolean contains(T object, EqualityTest<T> equality, Collection<Configurable<T>> configurables) {
        // Scans in iteration order and stops at the first match; get() is called on each
        // configurable reached, which evaluates its holder.
        for (Configurable<T> configurable : configurables) if (equality.equals(object, configurable.get())) return true;
        return false;
    }

    public static <T> boolean contains(T object1, T object2, EqualityTest<T> equality, Collection<Configurable<T>> configurables) {
        for (Configurable<T> configurable : configurables) {
            // True when either of the two objects equals a configured value; get() may be called
            // twice for one element.
            if (equality.equals(object1, configurable.get()) || equality.equals(object2, configurable.get())) return true;
        }
        return false;
    }

    @SafeVarargs
    public static <T> boolean contains(T object, Configurable<T>... configurables) {
        return contains(object, Object::equals, configurables);
    }

    @SafeVarargs
    public static <T> boolean contains(T object, EqualityTest<T> equality, Configurable<T>... configurables) {
        for (Configurable<T> configurable : configurables) if (equality.equals(object, configurable.get())) return true;
        return false;
    }

    @SafeVarargs
    public static <T> boolean contains(T object1, T object2, EqualityTest<T> equality, Configurable<T>... configurables) {
        for (Configurable<T> configurable : configurables) {
            if (equality.equals(object1, configurable.get()) || equality.equals(object2, configurable.get())) return true;
        }
        return false;
    }

    public T get() {
        return value.get();
    }

    public void reset() {
        value.reset();
    }

    /**
     * Pairs one reader and one writer function for Configurables of a single element type;
     * registerContext creates instances through the protected constructor.
     */
    public static class TypeAdapter<T> implements JsonSerializer<Configurable<T>>, JsonDeserializer<Configurable<T>> {
        private final BiFunction<JsonElement, JsonDeserializationContext, T> deserializer;
        private final BiFunction<T, JsonSerializationContext, JsonElement> serializer;

        protected TypeAdapter(BiFunction<JsonElement, JsonDeserializationContext, T> deserializer, BiFunction<T, JsonSerializationContext, JsonElement> serializer) {
            this.deserializer = deserializer;
            this.serializer = serializer;
        }

        @Override
        public Configurable<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The lambda is the holder itself: it keeps the JSON element and the context, and the
            // deserializer runs when the holder is evaluated rather than during Gson's parse, so a
            // registry name, for instance, is looked up then.
            return Configurable.of((ResettableLazy<T>) () -> deserializer.apply(json, context));
        }

        @Override
        public JsonElement serialize(Configurable<T> src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializing calls get(), so the holder is evaluated and its value is written with
            // the registered serializer.
            return serializer.apply(src.get(), context);
        }
    }
}
