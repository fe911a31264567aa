// Stand-in for FML's ModContainer (host): only what SeldeTra calls; records registered configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<? extends IExtensionPoint>, IExtensionPoint> extensionPoints = new LinkedHashMap<>();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        this.modInfo = () -> artifactVersion;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /**
     * Only records the config, while FML also hands it to its config tracker, which loads it.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends IExtensionPoint> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
