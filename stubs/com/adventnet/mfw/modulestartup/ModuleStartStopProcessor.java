// Stand-in for the maker's module start framework: a hook the start runs for a module, in the order
// initialize, preStartProcess, postStartProcess, and stopProcess at shutdown.
package com.adventnet.mfw.modulestartup;

public interface ModuleStartStopProcessor {

    void initialize() throws Exception;

    void preStartProcess() throws Exception;

    void postStartProcess() throws Exception;

    void stopProcess() throws Exception;
}
