/*
 * Pairs a lazily resolved dimension with a Position so that a point can be named across levels and
 * acted on there: spawning entities, playing sounds and teleporting. Each action resolves the
 * ServerLevel through LazyLevel at call time, so an instance can be built or loaded from JSON
 * before the server has the level. Teleporting hands off to Position.teleport, passing the
 * LazyLevel along. The nested adapter writes the two parts under the keys level and position.
 */
package de.norrerex.atlantis.util.level;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.entity.PlayerReference;

import java.lang.reflect.Type;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class LevelPosition {

    private final LazyLevel level;
    private final Position position;

    public LevelPosition(LazyLevel level, Position position) {
        this.level = level;
        this.position = position;
    }

    /**
     * Captures the entity's level together with its current coordinates and both angles.
     */
    public LevelPosition(Entity entity) {
        this(LazyLevel.of(entity.m_9236_()), new Position(entity));
    }

    public ServerLevel level() {return this.level.getLevel();}

    public Position position() {return this.position;}

    public double x() {return this.position.x();}

    public double y() {return this.position.y();}

    public double z() {return this.position.z();}

    public float xRot() {return this.position.xRot();}

    public float yRot() {return this.position.yRot();}

    public <E extends Entity> Optional<E> createEntity(EntityType<E> type) {
        // A null from the type's factory comes back as an empty Optional; otherwise the entity is
        // placed here and returned without being added to the level.
        E entity = type.m_20615_(level());
        if (entity == null) return Optional.empty();
        // Rotation goes in as yRot then xRot, the reverse of the Position constructor's order.
        entity.m_19890_(x(), y(), z(), yRot(), xRot());
        return Optional.of(entity);
    }

    /**
     * The shorter overloads fill in the MASTER category and a volume and pitch of 1.
     */
    public void sound(SoundEvent sound) {sound(sound, SoundSource.MASTER);}

    public void sound(SoundEvent sound, float volume, float pitch) {sound(sound, SoundSource.MASTER, volume, pitch);}

    public void sound(SoundEvent sound, SoundSource category) {sound(sound, category, 1.0f, 1.0f);}

    public void sound(SoundEvent sound, SoundSource category, float volume, float pitch) {
        level().m_6263_(null, this.position().x(), this.position().y(), this.position().z(), sound, category, volume, pitch);
    }

    public void teleport(PlayerReference reference) {teleport(reference.entity());}

    /**
     * An empty Optional does nothing, so the PlayerReference overload is a no-op whenever it
     * yields no entity.
     */
    public void teleport(Optional<? extends Entity> entity) {entity.ifPresent(this::teleport);}

    public void teleport(Entity entity) {
        this.position.teleport(entity, this.level);
    }

    public static class TypeAdapter implements JsonSerializer<LevelPosition>, JsonDeserializer<LevelPosition> {
        @Override
        public LevelPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // Both fields are decoded through the context, so LazyLevel and Position go through
            // whatever adapters are registered on the same Gson instance.
            return new LevelPosition(context.deserialize(object.get("level"), LazyLevel.class), context.deserialize(object.get("position"), Position.class));
        }

        @Override
        public JsonElement serialize(LevelPosition src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.add("level", context.serialize(src.level));
            object.add("position", context.serialize(src.position));
            return object;
        }
    }
}
