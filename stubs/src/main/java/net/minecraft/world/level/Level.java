// Stand-in for Minecraft's Level (host): only what SeldeTra calls; a real filtered entity query.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final LevelData levelData = new LevelData();
    private final List<Entity> entities = new ArrayList<>();
    private float rainLevel;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    /**
     * Ignores the position, unlike vanilla, which also checks sky access, height and the biome
     * there, so any rain level above 0.2 counts as rain everywhere.
     */
    public boolean isRainingAt(BlockPos pos) {
        return rainLevel > 0.2F;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T candidate = type.cast(entity);
                if (filter.test(candidate)) {
                    found.add(candidate);
                }
            }
        }
        return found;
    }
}
