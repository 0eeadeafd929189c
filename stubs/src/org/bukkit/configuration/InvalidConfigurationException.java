// Stand-in for the Paper API (not the real one): a configuration that cannot be read.
package org.bukkit.configuration;

/** Thrown when configuration text is not a valid configuration. */
public final class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
