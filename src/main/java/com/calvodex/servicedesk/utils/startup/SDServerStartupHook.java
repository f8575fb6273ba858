/*
 * Checks the server's state once it has started, and shuts the server down through the
 * license-expiry task if any check fails or an exception is raised. Checks are Boolean suppliers
 * gathered in a list and evaluated in order. The only check so far reads the keystore validation
 * status from SDDataManager.
 */
package com.calvodex.servicedesk.utils.startup;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.task.LicenseExpire;
import com.zoho.mickey.startup.ServerStartupHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server startup hook executes the required validations and continues server with successful execution.
 */
public class SDServerStartupHook implements ServerStartupHooks {
    private static final Logger LOGGER = Logger.getLogger(SDServerStartupHook.class.getName());

    /**
     * Nothing is checked before start; every check runs in postStartServer.
     */
    @Override
    public void preStartServer() {
    }

    @Override
    public void postStartServer() {
        try {
            // Each supplier returns true to pass and logs its own cause, since the exception
            // thrown on failure names no check.
            List<Supplier<Boolean>> validations = new ArrayList<>();

            validations.add(
                () -> {
                    boolean isKeyStoreValid = SDDataManager.getKeyStoreValidationStatus();

                    if (!isKeyStoreValid) {
                        LOGGER.log(Level.SEVERE, "Keystore validation unsuccessful. Status : {0}", isKeyStoreValid);
                        ConsoleOut.println("Keystore was tampered with, or password was incorrect");
                    }

                    return isKeyStoreValid;
                }
            );

            // allMatch stops at the first false, so later checks are skipped; an empty list counts
            // as passing.
            boolean validationResults = validations.stream().allMatch(Supplier::get);

            if (!validationResults) {
                // This exception is caught just below, so a failed check and an unexpected error
                // both end in the same shutdown.
                throw new Exception("One or many post start validations failed.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in postStartServer hook", e);
            LicenseExpire.getInstance().invokeShutDown();
        }
    }
}
