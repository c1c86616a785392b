/*
 * Three-component double vector extending Vector3d, with getters, copy-style setters, offset and
 * direction moves, and conversion to BlockPos. Each set, add and move method returns a new
 * Position and leaves the receiver unchanged. equals also accepts integer and float vectors whose
 * components match exactly.
 */
package de.norrerex.atlantis.util;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3f;
import net.minecraft.util.math.vector.Vector3i;

public class Position extends Vector3d
{
    public Position()
    {
        super(0, 0, 0);
    }

    public Position(BlockPos pos)
    {
        // The block coordinates become exact integer-valued doubles.
        super(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public Position(double x, double y, double z)
    {
        super(x, y, z);
    }

    public double getX()
    {
        return field_72450_a;
    }

    public double getY()
    {
        return field_72448_b;
    }

    public double getZ()
    {
        return field_72449_c;
    }

    /**
     * Named like a setter, but returns a copy with only x replaced; setY and setZ do the same for
     * their own component.
     */
    public Position setX(double x)
    {
        return new Position(x, field_72448_b, field_72449_c);
    }

    public Position setY(double y)
    {
        return new Position(field_72450_a, y, field_72449_c);
    }

    public Position setZ(double z)
    {
        return new Position(field_72450_a, field_72448_b, z);
    }

    public BlockPos getBlockPos()
    {
        // The doubles go to BlockPos, which floors them, so (1.7, -0.2, 3) becomes (1, -1, 3).
        return new BlockPos(field_72450_a, field_72448_b, field_72449_c);
    }

    public Position add(double x, double y, double z)
    {
        return new Position(field_72450_a + x, field_72448_b + y, field_72449_c + z);
    }

    public Position add(Position position)
    {
        return add(position.field_72450_a, position.field_72448_b, position.field_72449_c);
    }

    public Position move(Direction direction)
    {
        return move(direction, 1);
    }

    public Position move(Direction direction, double distance)
    {
        // Scales the direction's three unit offsets by distance. A direction with offsets (0, 0,
        // -1) and distance 2.5 moves by (0, 0, -2.5).
        return add(direction.func_82601_c() * distance, direction.func_96559_d() * distance, direction.func_82599_e() * distance);
    }

    public double getDX(double x)
    {
        // Signed difference from this position to the given coordinate: x = 5 from a position at x
        // = 2 gives 3.
        return x - field_72450_a;
    }

    public double getDY(double y)
    {
        return y - field_72448_b;
    }

    public double getDZ(double z)
    {
        return z - field_72449_c;
    }

    @Override
    public boolean equals(Object object)
    {
        // Components are compared with exact ==, so a Position at (1, 2, 3) equals an integer
        // vector (1, 2, 3) but not after any fractional offset.
        if (object instanceof Vector3i)
        {
            Vector3i vec = (Vector3i)object;
            return getX() == vec.func_177958_n() && getY() == vec.func_177956_o() && getZ() == vec.func_177952_p();
        }
        else if (object instanceof Vector3f)
        {
            Vector3f vec = (Vector3f)object;
            return getX() == vec.func_195899_a() && getY() == vec.func_195900_b() && getZ() == vec.func_195902_c();
        }
        else
        {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    // Routes the vanilla vector addition through this class so the result stays a Position
    public Vector3d func_72441_c(double p_72441_1_, double p_72441_3_, double p_72441_5_)
    {
        return add(p_72441_1_, p_72441_3_, p_72441_5_);
    }
}
