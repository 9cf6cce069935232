/* Stand-in for the Bukkit API, written from this project's callers: not the real API. */
package org.bukkit.potion;

public enum PotionEffectType {
    POISON, SLOW, WEAKNESS
}
