// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.event;

/** Handlers run in this order, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
