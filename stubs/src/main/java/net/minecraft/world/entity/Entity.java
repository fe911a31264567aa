// Stand-in for Minecraft's Entity (host): only what SeldeTra calls; state the start sets.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final int TICKS_REQUIRED_TO_FREEZE = 140;

    public int tickCount;
    public int invulnerableTime;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final float bbWidth;
    private final float bbHeight;
    private Level level;
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean underWater;
    private int airSupply = 300;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(float bbWidth, float bbHeight) {
        this.bbWidth = bbWidth;
        this.bbHeight = bbHeight;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        return new AABB(x - bbWidth / 2.0, y, z - bbWidth / 2.0, x + bbWidth / 2.0, y + bbHeight, z + bbWidth / 2.0);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Vanilla: seen as an enemy unless a spectator or not alive (Player adds creative invulnerability). */
    public boolean canBeSeenAsEnemy() {
        return !isSpectator() && isAlive();
    }

    /** The stand-in world has no scoreboard teams, so no entity is allied to another. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /**
     * Unlike vanilla, which also needs the entity not to be fire-immune and on the client reads
     * the synced burning flag, this stub only checks the fire ticks.
     */
    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public float getPercentFrozen() {
        return (float) Math.min(ticksFrozen, TICKS_REQUIRED_TO_FREEZE) / TICKS_REQUIRED_TO_FREEZE;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= TICKS_REQUIRED_TO_FREEZE;
    }

    public void setUnderWater(boolean underWater) {
        this.underWater = underWater;
    }

    /**
     * Returns the flag the start sets, while vanilla tracks each tick whether the eyes are in
     * water.
     */
    public boolean isUnderWater() {
        return underWater;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    /** NeoForge's per-entity persistent data. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** As vanilla, NeoForge's persistent data is saved under "NeoForgeData". */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes only the persistent data, unlike vanilla, which also saves position, motion, air,
        // fire, UUID and more.
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData);
        }
        return tag;
    }

    /** NeoForge's data attachments: the entity's value of that type, created from its default on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, AttachmentType::createDefault);
    }
}
