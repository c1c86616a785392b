// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a UUID, a position and a rotation. */
public abstract class Entity implements CommandSource {
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean invisible;
    /** hurtMarked: the motion changed and is to be sent to clients */
    public boolean f_19812_;
    /** noPhysics */
    public boolean f_19794_;
    /** blocksBuilding */
    public boolean f_19850_;

    protected Entity(EntityType<?> type, Level level) {
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** Moves the entity to another level (a stand-in helper, as vanilla's teleports do). */
    protected void changeLevel(Level level) {
        this.level = level;
    }

    /** Sets the position (a stand-in helper for the moves and teleports). */
    protected void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(getClass().getSimpleName());
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** moveTo (absolute): position and rotation */
    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        setPosition(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** teleportTo, within the level */
    public void m_6021_(double x, double y, double z) {
        setPosition(x, y, z);
    }

    /** teleportTo (the plain move used for non-player entities) */
    public void m_20248_(double x, double y, double z) {
        setPosition(x, y, z);
    }

    /** teleportToWithTicket */
    public void m_20324_(double x, double y, double z) {
        setPosition(x, y, z);
    }

    /** changeDimension: the entity moves into the level given (the stand-in moves this entity itself) */
    public Entity m_5489_(ServerLevel level) {
        changeLevel(level);
        return this;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return entityData;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** setSilent */
    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** sendSystemMessage: an entity that is no player is told nothing */
    public void m_213846_(Component component) {
    }
}
