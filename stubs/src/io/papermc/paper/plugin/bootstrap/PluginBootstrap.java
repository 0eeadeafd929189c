// Stand-in for the Paper API (not the real one): a plug-in's bootstrapper.
package io.papermc.paper.plugin.bootstrap;

/** Runs before the plug-in's main class exists, e.g. to register lifecycle handlers. */
public interface PluginBootstrap {

    void bootstrap(BootstrapContext context);
}
