package me.october.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Each job of the plug-in, loaded from target/classes by the stand-in server as a server loads it. */
public class MainTest {
    private static final String CONFIG = "plugins/BalancedEnchantmentsDeveloper/config.yml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /** Starts the server; pairs of texts, if given, replace each other in the default config first. */
    private void start(String... replacements) throws Exception {
        if (replacements.length > 0) {
            String config = Files.readString(Path.of("target/classes/config.yml"));
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            Path file = folder.getRoot().toPath().resolve(CONFIG);
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        server = new StandInServer(folder.getRoot(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    private String play(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void enableWritesDefaultConfigAndDisableLogs() throws Exception {
        start();
        assertEquals(Files.readString(Path.of("target/classes/config.yml")),
                Files.readString(folder.getRoot().toPath().resolve(CONFIG)));
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("[BalancedEnchantmentsDeveloper]  enabled"));
        output.reset();
        server.stop();
        assertEquals("[BalancedEnchantmentsDeveloper]  disabled\n", output.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void pairWithoutSemicolonStopsEnableAndLeavesPluginDeaf() throws Exception {
        start("Knockback-Resistance: 0.03;0.03", "Knockback-Resistance: 0.03");
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("Could not enable"));
        assertEquals("alex << Unknown command\nalex health=20.0 walk=0.2 velocity=0.0,0.0,0.0 fire=0 effects=\n",
                play("spawn PLAYER alex 0 64 0", "op alex",
                        "equip alex helmet DIAMOND_HELMET PROTECTION_ENVIRONMENTAL:4",
                        "interact alex", "chat alex /benchants view", "show alex"));
        output.reset();
        server.stop();
        assertEquals("", output.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void protectionLowersWalkSpeedOnInteractAndOnClick() throws Exception {
        start();
        play("spawn PLAYER alex 0 64 0",
                "equip alex helmet DIAMOND_HELMET PROTECTION_ENVIRONMENTAL:4",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4",
                "equip alex leggings DIAMOND_LEGGINGS PROTECTION_ENVIRONMENTAL:4",
                "equip alex boots DIAMOND_BOOTS PROTECTION_ENVIRONMENTAL:4");
        assertTrue(play("interact alex", "show alex").contains("walk=0.168 "));
        assertTrue(play("equip alex boots DIAMOND_BOOTS", "click alex", "show alex").contains("walk=0.176 "));
    }

    @Test
    public void featherFallingSpeedsUpSneakingOverArmorSlowness() throws Exception {
        start();
        play("spawn PLAYER alex 0 64 0", "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4",
                "equip alex boots DIAMOND_BOOTS PROTECTION_FALL:4", "interact alex");
        assertTrue(play("sneak alex", "show alex").contains("walk=0.576 "));
        assertTrue(play("sneak alex", "show alex").contains("walk=0.192 "));
        play("equip alex boots DIAMOND_BOOTS PROTECTION_FALL:2");
        assertTrue(play("sneak alex", "show alex").contains("walk=0.384 "));
    }

    @Test
    public void blastProtectionScalesKnockbackOneTickAfterHit() throws Exception {
        start();
        play("spawn PLAYER alex 1 64 0", "spawn ZOMBIE zed 0 64 0",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_EXPLOSIONS:2",
                "equip alex boots DIAMOND_BOOTS PROTECTION_EXPLOSIONS:2");
        assertTrue(play("attack zed alex 2", "show alex").contains("health=18.0 walk=0.2 velocity=0.4,0.4,0.0 "));
        assertTrue(play("tick", "show alex").contains("velocity=0.352,0.352,0.0 "));
    }

    @Test
    public void fireProtectionSetsAttackerOfBurningPlayerOnFire() throws Exception {
        start();
        play("spawn PLAYER alex 0 64 0", "spawn ZOMBIE zed 1 64 0", "equip alex boots DIAMOND_BOOTS PROTECTION_FIRE:4",
                "ignite alex 100");
        assertTrue(play("attack zed alex 2", "show zed").contains(" fire=80 "));
    }

    @Test
    public void cleaveHurtsNeighboursUpToMaxAndCancelledProbeUsesASlot() throws Exception {
        start();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void guard(EntityDamageByEntityEvent e) {
                if (e.getCause() == DamageCause.CUSTOM && e.getEntity().getName().equals("guarded")) {
                    e.setCancelled(true);
                }
            }
        }, new JavaPlugin() { });
        play("spawn PLAYER alex 0 64 0", "spawn ZOMBIE zed 1 64 0", "spawn ZOMBIE guarded 2 64 0",
                "spawn ZOMBIE z2 3 64 0", "spawn SPIDER z3 1 64 4", "spawn ZOMBIE z4 4 64 1",
                "spawn ZOMBIE far 6 64 0", "equip alex hand DIAMOND_AXE DIG_SPEED:3");
        String shown = play("attack alex zed 10", "show alex", "show zed", "show guarded", "show z2", "show z3",
                "show z4", "show far");
        assertEquals("alex health=20.0,zed health=10.0,guarded health=20.0,z2 health=15.5,z3 health=15.5,"
                + "z4 health=20.0,far health=20.0", String.join(",", shown.replaceAll(" walk.*", "").split("\n")));
    }

    @Test
    public void baneOfArthropodsPoisonsTargetAndHissesAtAttacker() throws Exception {
        start();
        String shown = play("spawn PLAYER alex 0 64 0", "spawn SPIDER sam 1 64 0",
                "equip alex hand DIAMOND_SWORD DAMAGE_ARTHROPODS:3", "attack alex sam 4", "show sam");
        assertTrue(shown.startsWith("alex hears CREEPER_HISS 1.0 1.5\n"));
        assertTrue(shown.endsWith("effects=POISON:120:0\n"));
    }

    @Test
    public void smiteParriesOnlyWhileBlockingWithTheConfiguredSound() throws Exception {
        start("Parry-Sound: ZOMBIE_METAL-1.5-1", "Parry-Sound: CREEPER_HISS-0.5-2");
        play("spawn PLAYER alex 0 64 0", "spawn ZOMBIE zed 1 64 0", "equip alex hand DIAMOND_SWORD DAMAGE_UNDEAD:2");
        assertTrue(play("attack zed alex 2", "show zed").endsWith("effects=\n"));
        String shown = play("block alex", "attack zed alex 2", "show zed");
        assertTrue(shown.startsWith("alex hears CREEPER_HISS 0.5 2.0\n"));
        assertTrue(shown.endsWith("effects=SLOW:40:0,WEAKNESS:40:3\n"));
    }

    @Test
    public void viewCommandShowsModifiersToPermittedPlayersAndUsageOtherwise() throws Exception {
        start();
        play("spawn PLAYER alex 0 64 0", "spawn PLAYER bob 1 64 0", "op alex",
                "equip alex chestplate DIAMOND_CHESTPLATE PROTECTION_ENVIRONMENTAL:4 PROTECTION_EXPLOSIONS:4",
                "equip alex leggings DIAMOND_LEGGINGS PROTECTION_ENVIRONMENTAL:4", "interact alex");
        assertEquals("alex << §aSpeed Modifier: §2-8.0%\nalex << §3Knockback Modifier: §9-12.0%\n",
                play("chat alex /benchants view"));
        assertEquals("bob << §cNo permission!\n", play("chat bob /benchants view"));
        assertEquals("alex << §3/benchants [args]\nalex << §3/benchants [args]\n",
                play("chat alex /benchants", "chat alex /benchants list"));
    }
}
