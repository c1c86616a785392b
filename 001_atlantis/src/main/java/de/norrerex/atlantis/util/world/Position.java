/*
 * Vector3d position that also carries two rotation angles. Every derived operation, such as the
 * setters, add, move and rotate, returns a new Position with its rotation copied, so instances are
 * never changed in place after construction. teleport applies the angles and coordinates to an
 * entity and moves it into another ServerWorld when one is given. TypeAdapter maps the class to
 * and from JSON, writing the angles only when at least one of them is non-zero.
 */
package de.norrerex.atlantis.util.world;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.function.Function;

import net.minecraft.entity.Entity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3f;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.ITeleporter;

public class Position extends Vector3d {

    /**
     * Index 0 holds xRot and index 1 holds yRot. After construction, only the deserializer writes
     * to it.
     */
    private final double[] rotation = {0.0, 0.0};

    public Position() {
        this(0, 0, 0);
    }

    /**
     * Copies the two values instead of keeping the passed array, so derived positions never share
     * rotation storage.
     */
    protected Position(double x, double y, double z, double[] rotation) {
        super(x, y, z);
        this.rotation[0] = rotation[0];
        this.rotation[1] = rotation[1];
    }

    public Position(double x, double y, double z, double xRot, double yRot) {
        super(x, y, z);
        this.rotation[0] = xRot;
        this.rotation[1] = yRot;
    }

    public Position(BlockPos pos) {
        // Block coordinates become the block's corner, so BlockPos(3, 64, -2) gives (3.0, 64.0,
        // -2.0) with no rotation.
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), 0, 0);
    }

    public Position(BlockPos pos, double xRot, double yRot) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), xRot, yRot);
    }

    public Position(double x, double y, double z) {
        this(x, y, z, 0, 0);
    }

    public double xRot() {
        return rotation[0];
    }

    public double yRot() {
        return rotation[1];
    }

    public Position setX(double x) {
        // The inherited coordinates are final, so each setter builds a new instance and leaves
        // this one as it is.
        return new Position(x, field_72448_b, field_72449_c, rotation);
    }

    public Position setY(double y) {
        return new Position(field_72450_a, y, field_72449_c, rotation);
    }

    public Position setZ(double z) {
        return new Position(field_72450_a, field_72448_b, z, rotation);
    }

    public Position setXRot(double xRot) {
        return new Position(field_72450_a, field_72448_b, field_72449_c, xRot, rotation[1]);
    }

    public Position setYRot(double yRot) {
        return new Position(field_72450_a, field_72448_b, field_72449_c, rotation[0], yRot);
    }

    public boolean hasRotation() {
        // An explicit rotation of (0, 0) cannot be told apart from no rotation, which is why
        // serialize leaves both angles out in that case.
        return rotation[0] != 0 || rotation[1] != 0;
    }

    public BlockPos getBlockPos() {
        // The BlockPos double constructor floors each value, so (1.7, 64.0, -0.5) becomes (1, 64,
        // -1).
        return new BlockPos(field_72450_a, field_72448_b, field_72449_c);
    }

    public void teleport(Entity entity) {
        // Targets the entity's current world, so no dimension change takes place.
        teleport(entity, entity.field_70170_p);
    }

    public void teleport(Entity entity, boolean ignoreRotation) {
        teleport(entity, entity.field_70170_p, ignoreRotation);
    }

    public void teleport(Entity entity, World level) {
        teleport(entity, level, false);
    }

    @SuppressWarnings("ConstantConditions")
    public void teleport(Entity entity, World level, boolean ignoreRotation) {
        if (!ignoreRotation) {
            // xRot goes into the first entity field and yRot into the second, both narrowed to
            // float. The angles are set before the coordinates and before any level change.
            entity.field_70125_A = (float) rotation[0];
            entity.field_70177_z = (float) rotation[1];
        }
        entity.func_70634_a(field_72450_a, field_72448_b, field_72449_c);
        // The level changes only for a ServerWorld other than the entity's current one. Any other
        // World just moves the entity in its present level. The teleporter is not the vanilla one,
        // so the entity (or the copy the change makes of it) keeps the position and angles set
        // above, with no portal searched for or built.
        if (level instanceof ServerWorld && !entity.field_70170_p.equals(level)) {
            entity.changeDimension((ServerWorld) level, new ITeleporter() {
                @Override
                public Entity placeEntity(Entity entity, ServerWorld currentWorld, ServerWorld destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                    return repositionEntity.apply(false);
                }
            });
        }
    }

    public Position add(double x, double y, double z) {
        // Keeps this position's rotation and ignores any rotation of the argument.
        return new Position(field_72450_a + x, field_72448_b + y, field_72449_c + z, rotation);
    }

    public Position add(Position position) {
        return add(position.field_72450_a, position.field_72448_b, position.field_72449_c);
    }

    public Position move(Direction direction) {
        return move(direction, 1);
    }

    public Position move(Direction direction, double distance) {
        // Scales the direction's three unit offsets by the distance. For offsets (0, 1, 0) and a
        // distance of 2, only y goes up, by 2.
        return add(direction.func_82601_c() * distance, direction.func_96559_d() * distance, direction.func_82599_e() * distance);
    }

    public Position rotate(double xRot, double yRot) {
        // Adds to the current angles without wrapping them, so a yRot of 170 rotated by 30 becomes
        // 200.
        return new Position(field_72450_a, field_72448_b, field_72449_c, rotation[0] + xRot, rotation[1] + yRot);
    }

    public double getDX(double x) {
        // Signed offset from this position to the given value, so x = 5 measured from 2 gives 3.
        return x - field_72450_a;
    }

    public double getDY(double y) {
        return y - field_72448_b;
    }

    public double getDZ(double z) {
        return z - field_72449_c;
    }

    @Override
    public boolean equals(Object object) {
        // Integer and float vectors are compared on coordinates only, with each component widened
        // to double. A Position match also needs both angles to be equal.
        if (object instanceof Vector3i) {
            Vector3i vec = (Vector3i) object;
            return func_82615_a() == vec.func_177958_n() && func_82617_b() == vec.func_177956_o() && func_82616_c() == vec.func_177952_p();
        } else if (object instanceof Vector3f) {
            Vector3f vec = (Vector3f) object;
            return func_82615_a() == vec.func_195899_a() && func_82617_b() == vec.func_195900_b() && func_82616_c() == vec.func_195902_c();
        } else if (object instanceof Position) {
            Position pos = (Position) object;
            return func_82615_a() == pos.func_82615_a() && func_82617_b() == pos.func_82617_b() && func_82616_c() == pos.func_82616_c() && xRot() == pos.xRot() && yRot() == pos.yRot();
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Ignores rotation. This stays consistent, because Positions that are equal also have
        // equal coordinates.
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public Vector3d func_72441_c(double x, double y, double z) {
        return this.add(x, y, z);
    }

    public static class TypeAdapter implements JsonSerializer<Position>, JsonDeserializer<Position> {

        @Override
        public Position deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The value must be a JSON object with x, y and z. If one is missing, get returns null
            // and the call on it throws. Rotation keys are optional and default to 0.
            JsonObject object = json.getAsJsonObject();
            Position position = new Position(object.get("x").getAsDouble(), object.get("y").getAsDouble(), object.get("z").getAsDouble());
            if (object.has("xRot")) position.rotation[0] = object.get("xRot").getAsDouble();
            if (object.has("yRot")) position.rotation[1] = object.get("yRot").getAsDouble();
            return position;
        }

        @Override
        public JsonElement serialize(Position src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.addProperty("x", src.field_72450_a);
            object.addProperty("y", src.field_72448_b);
            object.addProperty("z", src.field_72449_c);
            // Writes both angles as soon as either one is non-zero. When both are omitted,
            // deserialize restores them as 0, so a round trip keeps the values.
            if (src.hasRotation()) {
                object.addProperty("xRot", src.rotation[0]);
                object.addProperty("yRot", src.rotation[1]);
            }
            return object;
        }
    }
}
