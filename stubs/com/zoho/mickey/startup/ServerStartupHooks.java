// Stand-in for the maker's server start framework: a hook run before and after the server starts.
package com.zoho.mickey.startup;

public interface ServerStartupHooks {

    void preStartServer();

    void postStartServer();
}
