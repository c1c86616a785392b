/*
 * Describes a particle effect as a particle type, a text for that type's deserializer and a map of
 * named numeric parameters, and builds the game's particle data from the first two on demand. The
 * factories resolve a type from a registry name or take it directly, and wrap it in a
 * Configurable. The with-methods then fill the parameters in place on the same instance, so calls
 * can be chained. The particle data is built lazily on the first data() call, so the type and
 * deserializer text must be usable by then.
 */
package de.norrerex.atlantis.util.particle;

import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.config.Configurable;
import de.norrerex.atlantis.util.java.interfaces.ResettableLazy;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.particles.IParticleData;
import net.minecraft.particles.ParticleType;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.util.Lazy;
import net.minecraftforge.registries.ForgeRegistries;

public class Particle {
	/**
	 * Reflective type of Map<String, Double>, the same shape as the parameters map, for code that
	 * needs a generic type at runtime.
	 */
	public static final Type PARAMETERS_MAP_TYPE = TypeToken
			.getParameterized(Map.class, String.class, Double.class).getType();
	/**
	 * The class only stores and returns values under these keys; it gives them no meaning itself.
	 */
	public static final String RED = "red";
	public static final String GREEN = "green";
	public static final String BLUE = "blue";
	public static final String SPEED = "speed";
	public static final String RADIUS = "radius";

	private final Configurable<ParticleType<?>> type;
	private final String deserializer;
	private final Map<String, Double> parameters = new HashMap<>();
	// Raw casts let the wildcard particle type be passed back to its own deserializer.
	private final Lazy<IParticleData> data = Lazy.of(() -> {
		// On a syntax error the failure is logged with the type's registry name and the
		// deserializer text, and null is handed back to the caller of data().
		try {
			return ((ParticleType) type().get()).func_197571_g().func_197544_b((ParticleType) type().get(), new StringReader(deserializer()));
		} catch (CommandSyntaxException e) {
			AtlantisLogger.error("Failed to deserialize particle type {} from deserializer {}", type().get().getRegistryName().toString(), deserializer());
			return null;
		}
	});

	private Particle(Configurable<ParticleType<?>> type, String deserializer) {
		this.type = type;
		this.deserializer = deserializer;
	}

	public static Particle of(String type) {
		return of(type, "");
	}

	public static Particle of(String type, String deserializer) {
		// The name is parsed into a ResourceLocation and looked up in the Forge particle registry
		// before being wrapped like a direct type.
		return of(ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(type)), deserializer);
	}

	public static Particle of(ParticleType<?> type) {
		return of(type, "");
	}

	public static Particle of(ParticleType<?> type, String deserializer) {
		// The cast to ResettableLazy lets the lambda serve as the Configurable's source, always
		// yielding this one type.
		return new Particle(Configurable.of((ResettableLazy<ParticleType<?>>) () -> type), deserializer);
	}

	/**
	 * Overwrites any earlier value under the same key and returns this instance for chaining.
	 */
	public Particle withParameter(String key, double value) {
		this.parameters.put(key, value);
		return this;
	}

	public Particle withParameters(Map<String, Double> parameters) {
		this.parameters.putAll(parameters);
		return this;
	}

	public IParticleData data() {
		return this.data.get();
	}

	public Configurable<ParticleType<?>> type() {
		return this.type;
	}

	public String deserializer() {
		return this.deserializer;
	}

	/**
	 * A key that was never set reads as 0.
	 */
	public double parameter(String key) {
		return parameter(key, 0);
	}

	public double parameter(String key, double defaultValue) {
		return this.parameters.getOrDefault(key, defaultValue);
	}

	/**
	 * Returns the live map, so changes made by callers affect this particle.
	 */
	public Map<String, Double> parameters() {
		return parameters;
	}
}
