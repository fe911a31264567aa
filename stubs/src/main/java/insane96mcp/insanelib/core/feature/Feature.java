// Stand-in for InsaneLib's Feature (library of mod stamina), written from what InsaneStaminaCompat calls, not from the library's code.
package insane96mcp.insanelib.core.feature;

/** A mod feature; with the default config (the only one the stand-in has) every feature is enabled. */
public abstract class Feature {
    public static boolean isEnabled(Class<?> feature) {
        return Feature.class.isAssignableFrom(feature);
    }
}
