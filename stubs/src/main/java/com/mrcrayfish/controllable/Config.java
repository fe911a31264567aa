// Stand-in for Controllable's Config (mod controllable), written from what ControllableCompat reads, not from the mod's code.
package com.mrcrayfish.controllable;

/**
 * Controllable's client config: CLIENT.options.consoleHotbar is a config value whose get() gives the
 * current setting. The start sets the statics (controllable.consoleHotbar=true, controllable.poseShiftY=...).
 */
public final class Config {
    /** The console hotbar setting as loaded from Controllable's client config. */
    public static boolean consoleHotbar;
    /** How far Controllable translates the pose of the HUD layers above the hotbar while the console hotbar is on. */
    public static int poseShiftX;
    public static int poseShiftY = -22;

    public static final Client CLIENT = new Client();

    public static final class Client {
        public final Options options = new Options();
    }

    public static final class Options {
        public final BooleanValue consoleHotbar = new BooleanValue();
    }

    /** A config value; get() reads the loaded setting. */
    public static final class BooleanValue {
        public Boolean get() {
            return Config.consoleHotbar;
        }
    }
}
