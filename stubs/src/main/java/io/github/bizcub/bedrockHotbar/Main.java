// Stand-in for Bedrock Hotbar's Main (mod bedrock_hotbar), written from what BedrockHotbarCompat calls, not from the mod's code.
package io.github.bizcub.bedrockHotbar;

/** Moves a HUD Y coordinate the way its raised, Bedrock-style hotbar does. The start sets the state. */
public final class Main {
    /** Whether the Bedrock-style hotbar is on. */
    public static boolean enabled = true;
    /** How far the hotbar, and so the HUD above it, is moved (GUI pixels, negative = up). */
    public static int shift = -2;

    /** Returns the given HUD Y moved with the hotbar. */
    public static int operation(int y) {
        return enabled ? y + shift : y;
    }
}
