/*
 * Holds a 3D point plus two angles on top of JOML's Vector3d and builds new positions from it
 * instead of changing it: the set, add, move, rotate and randomize methods return fresh instances
 * that carry the rotation along. It can be made from block positions or entities, rounded back to
 * a BlockPos, and used to teleport an entity into a given level, optionally applying its stored
 * angles. The nested adapter stores it as an object with x, y, z and, when either angle is
 * non-zero, xRot and yRot.
 */
package de.norrerex.atlantis.util.level;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.java.RandomUtils;

import java.lang.reflect.Type;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

public class Position extends Vector3d {

    public static final Position ZERO = new Position();
    /**
     * Index 0 is xRot and index 1 is yRot; every constructor copies values in, so no two instances
     * share this array.
     */
    private final float[] rotation = new float[]{0.0f, 0.0f};

    public Position() {this(0, 0, 0);}

    protected Position(double x, double y, double z, float[] rot) {
        super(x, y, z);
        this.rotation[0] = rot[0];
        this.rotation[1] = rot[1];
    }

    public Position(double x, double y, double z, float xRot, float yRot) {
        super(x, y, z);
        this.rotation[0] = xRot;
        this.rotation[1] = yRot;
    }

    public Position(BlockPos pos) {this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 0, 0);}

    public Position(BlockPos pos, float xRot, float yRot) {this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), xRot, yRot);}

    public Position(double x, double y, double z) {this(x, y, z, 0, 0);}

    public Position(Entity entity) {this(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146909_(), entity.m_146908_());}

    public float xRot() {return this.rotation[0];}

    public float yRot() {return this.rotation[1];}

    /**
     * Each call builds a new Position; the receiver is left unchanged and the rotation is copied.
     */
    public Position setX(double x) {return new Position(x, y, z, rotation);}

    public Position setY(double y) {return new Position(x, y, z, rotation);}

    public Position setZ(double z) {return new Position(x, y, z, rotation);}

    public Position setXRot(float xRot) {return new Position(x, y, z, xRot, rotation[1]);}

    public Position setYRot(float yRot) {return new Position(x, y, z, rotation[0], yRot);}

    public boolean hasRotation() {return this.rotation[0] != 0 || this.rotation[1] != 0;}

    public Position randomize() {return randomize(1);}

    /**
     * Each coordinate becomes a uniform draw between -factor*c and factor*c; for example x = 2
     * with factor 1 gives nextDouble*4 - 2, in [-2, 2). A component of 0 always comes out 0, and
     * the angles are kept as they are.
     */
    public Position randomize(double factor) {
        double doubleFactor = factor+factor;
        return new Position(RandomUtils.getRandom().nextDouble()*doubleFactor*x - x*factor, RandomUtils.getRandom().nextDouble()*doubleFactor*y - y*factor, RandomUtils.getRandom().nextDouble()*doubleFactor*z - z*factor, xRot(), yRot());
    }

    /**
     * Rounds down, so 1.9 becomes 1 and -0.5 becomes -1.
     */
    public BlockPos getBlockPos() {return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));}

    public void teleport(Entity entity) {teleport(entity, entity.m_9236_());}

    public void teleport(Entity entity, boolean ignoreRotation) {teleport(entity, entity.m_9236_(), ignoreRotation);}

    public void teleport(Entity entity, LazyLevel level) {teleport(entity, level, false);}

    public void teleport(Entity entity, LazyLevel level, boolean ignoreRotation) {teleport(entity, level.getLevel(), ignoreRotation);}

    public void teleport(Entity entity, Level level) {teleport(entity, level, false);}

    public void teleport(Entity entity, Level level, boolean ignoreRotation) {
        // A level that is not a ServerLevel, including the null a LazyLevel gives when its level
        // cannot be found, makes the call do nothing.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Angles are set before the move so that the player branch, which reads the entity's
        // angles back, carries the stored ones; with ignoreRotation it keeps the entity's own.
        if (!ignoreRotation) {
            entity.m_146926_(rotation[0]);
            entity.m_146922_(rotation[1]);
        }
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(serverLevel, x, y, z, entity.m_146908_(), entity.m_146909_());
        } else {
            entity.m_6021_(x, y, z);
            // After the coordinates are set, a different target level triggers the level switch,
            // and the coordinates are set again on the entity it returns, which may be a new
            // object; a null return ends the call there.
            if (!entity.m_9236_().equals(level)) {
                Entity moved = entity.m_5489_(serverLevel);
                if (moved != null) moved.m_20324_(x, y, z);
            }
        }
    }

    @Override
    public Position add(double ax, double ay, double az) {return new Position(x+ax, y+ay, z+az, rotation);}

    public Position add(Position position) {return add(position.x, position.y, position.z);}

    public Position move(Direction direction) {return move(direction, 1);}

    /**
     * Each of the direction's three components is scaled by distance, so a negative distance moves
     * the opposite way.
     */
    public Position move(Direction direction, double distance) {return add(direction.m_122429_()*distance, direction.m_122430_()*distance, direction.m_122431_()*distance);}

    /**
     * Angles are added as given, with no wrapping into any range.
     */
    public Position rotate(float xRot, float yRot) {return new Position(x, y, z, rotation[0]+xRot, rotation[1]+yRot);}

    //Signed difference between the given coordinate and this position
    public double getDX(double x) {return x - this.x;}

    public double getDY(double y) {return y - this.y;}

    public double getDZ(double z) {return z - this.z;}

    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object object) {
        // Against integer or float vectors only the coordinates are compared; against another
        // Position both angles must match too.
        if (object instanceof Vector3i vec) return this.x() == vec.x() && this.y() == vec.y() && this.z() == vec.z();
        else if (object instanceof Vector3f vec) return this.x() == vec.x() && this.y() == vec.y() && this.z() == vec.z();
        else if (object instanceof Position pos) return this.x() == pos.x() && this.y() == pos.y() && this.z() == pos.z() && this.xRot() == pos.xRot() && this.yRot() == pos.yRot();
        else return super.equals(object);
    }

    @Override
    public int hashCode() {return super.hashCode();}

    @Override
    public String toString() {return super.toString();}

    public static class TypeAdapter implements JsonSerializer<Position>, JsonDeserializer<Position> {
        @Override
        public Position deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Position position = new Position(object.get("x").getAsDouble(), object.get("y").getAsDouble(), object.get("z").getAsDouble());
            // A missing xRot or yRot key leaves that angle at 0, matching serialize, which skips
            // both keys when both angles are 0.
            if (object.has("xRot")) position.rotation[0] = object.get("xRot").getAsFloat();
            if (object.has("yRot")) position.rotation[1] = object.get("yRot").getAsFloat();
            return position;
        }

        @Override
        public JsonElement serialize(Position src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.addProperty("x", src.x);
            object.addProperty("y", src.y);
            object.addProperty("z", src.z);
            if (src.hasRotation()) {
                object.addProperty("xRot", src.rotation[0]);
                object.addProperty("yRot", src.rotation[1]);
            }

            return object;
        }
    }
}
