// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.configuration.file;

import java.util.Map;

/** The top-level values of a YAML file; a missing or mistyped value reads as null, 0 or false. */
public class FileConfiguration {
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /** The text of any value. */
    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public double getDouble(String path) {
        return values.get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }
}
