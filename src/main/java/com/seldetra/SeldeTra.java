/*
 * Mod entry point. On construction it registers the client config spec, then a factory that opens
 * SeldeTraConfigScreen on top of the given parent screen, and logs a load message.
 */
package com.seldetra;

import com.seldetra.config.Config;
import com.seldetra.config.ui.SeldeTraConfigScreen;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

@Mod("seldetra")
public class SeldeTra {
    public static final String MODID = "seldetra";
    private static final Logger LOGGER = LogUtils.getLogger();

    public SeldeTra(ModContainer container) {
        // CLIENT type, so the values in Config.SPEC are held per client and are not synced from a
        // server.
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (IConfigScreenFactory) (modContainer, parent) -> new SeldeTraConfigScreen(parent)
        );
        LOGGER.info("SeldeTra NeoForge 1.21.1 loaded!");
    }
}
