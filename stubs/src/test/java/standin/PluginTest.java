package standin;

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
import org.junit.rules.TemporaryFolder;

/** A plug-in's tests: the stand-in server loads it from target/classes, with data in a temporary folder. */
public abstract class PluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final String config;
    private StandInServer server;

    protected PluginTest(String pluginName) {
        config = "plugins/" + pluginName + "/config.yml";
    }

    /** Starts the server; pairs of texts, if given, replace each other in the default config first. */
    protected void start(String... replacements) throws Exception {
        if (replacements.length > 0) {
            String text = Files.readString(Path.of("target/classes/config.yml"));
            for (int i = 0; i < replacements.length; i += 2) {
                text = text.replace(replacements[i], replacements[i + 1]);
            }
            Files.createDirectories(dataConfig().getParent());
            Files.writeString(dataConfig(), text);
        }
        server = new StandInServer(folder.getRoot(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    /** The config.yml in the plug-in's data folder. */
    protected Path dataConfig() {
        return folder.getRoot().toPath().resolve(config);
    }

    /** What the server printed since the last play or stop. */
    protected String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Runs the console lines and returns what they printed. */
    protected String play(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return printed();
    }

    protected String stop() {
        output.reset();
        server.stop();
        return printed();
    }

    /** Another plug-in's listener that cancels the CUSTOM damage probes aimed at the named entity. */
    protected static void cancelProbesAt(String name) {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void guard(EntityDamageByEntityEvent e) {
                if (e.getCause() == DamageCause.CUSTOM && e.getEntity().getName().equals(name)) {
                    e.setCancelled(true);
                }
            }
        }, new JavaPlugin() { });
    }
}
