// Stand-in for FML's IExtensionPoint (host): only what SeldeTra calls (a type).
package net.neoforged.fml;

public interface IExtensionPoint {
}
