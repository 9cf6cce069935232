// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/** The hand and the four armour slots; an empty armour slot is null, an empty hand is air. */
public class PlayerInventory {
    private static final List<String> SLOTS = List.of("hand", "helmet", "chestplate", "leggings", "boots");

    private final Map<String, ItemStack> items = new HashMap<>();

    public void set(String slot, ItemStack item) {
        if (!SLOTS.contains(slot)) {
            throw new IllegalArgumentException("no slot " + slot + ", only " + SLOTS);
        }
        items.put(slot, item);
    }

    public ItemStack getItemInHand() {
        return items.getOrDefault("hand", new ItemStack(Material.AIR));
    }

    public ItemStack getHelmet() {
        return items.get("helmet");
    }

    public ItemStack getChestplate() {
        return items.get("chestplate");
    }

    public ItemStack getLeggings() {
        return items.get("leggings");
    }

    public ItemStack getBoots() {
        return items.get("boots");
    }
}
