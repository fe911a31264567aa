// Stand-in for Puzzles Lib's ClientAbstractions (library mod puzzleslib), written from what ArmorShineRenderer calls, not from the library's code.
package fuzs.puzzleslib.api.client.core.v1;

import net.minecraft.client.gui.Gui;
import net.neoforged.fml.ModList;

/** Puzzles Lib's access to the GUI's status-bar height, which on NeoForge is the Gui's leftHeight. */
public final class ClientAbstractions {
    /**
     * The service instance. Without Puzzles Lib the real class is absent; here it is present but INSTANCE is null,
     * so callers take the same fallback (Gui.leftHeight by name).
     */
    public static final ClientAbstractions INSTANCE = ModList.get().isLoaded("puzzleslib") ? new ClientAbstractions() : null;

    private ClientAbstractions() {
    }

    public int getGuiLeftHeight(Gui gui) {
        return gui.leftHeight;
    }

    public void addGuiLeftHeight(Gui gui, int height) {
        gui.leftHeight += height;
    }
}
