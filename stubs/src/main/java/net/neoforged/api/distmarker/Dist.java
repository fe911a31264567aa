// Stand-in for NeoForge's Dist (host): only what SeldeTra calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
