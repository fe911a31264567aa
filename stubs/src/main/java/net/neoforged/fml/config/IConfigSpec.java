// Stand-in for FML's IConfigSpec (host): what the start needs to load a registered spec.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Loads the spec's values from the file (defaults when it is missing); save() writes them back there. */
    void acceptConfig(Path file);
}
