// Stand-in for the game server, not the real one: a console that loads the plug-in jars in mods/,
// connects one player and lets a person act as that player, printing what reaches the player's client.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomHud;
import com.hypixel.hytale.protocol.packets.interface_.CustomPage;
import com.hypixel.hytale.protocol.packets.interface_.CustomUICommand;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBinding;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ConsoleServer {
    private static final Pattern MAIN = Pattern.compile("\"Main\"\\s*:\\s*\"([^\"]+)\"");
    private static final String USAGE = "usage: op | deop | hud <Id> <inline markup or File.ui> | /<command> [args]"
            + " | click <selector> | slide <selector> <number> | stop";

    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** The event bindings of the page open on the client. */
    private final List<CustomUIEventBinding> bindings = new ArrayList<>();
    public final PlayerRef player = new PlayerRef(UUID.randomUUID(), new Ref<>(new Store<>()), new World(), this::receive);
    public final Player entity = new Player();

    public ConsoleServer(PrintStream out) {
        this.out = out;
        Ref<EntityStore> ref = player.getReference();
        ref.getStore().putComponent(ref, Player.getComponentType(), entity);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        ConsoleServer server = new ConsoleServer(System.out);
        server.loadPlugins(Paths.get("mods"));
        System.out.println("Player connected. " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Constructs and sets up the main class that each jar's manifest.json names. */
    void loadPlugins(Path mods) throws Exception {
        if (!Files.isDirectory(mods)) return;
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(mods, "*.jar")) {
            for (Path jar : jars) {
                Matcher main;
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    ZipEntry manifest = zip.getEntry("manifest.json");
                    if (manifest == null) continue;
                    main = MAIN.matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                }
                if (!main.find()) continue;
                ClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(main.group(1))
                        .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit());
                plugin.setup();
                plugins.add(plugin);
                out.println("Loaded " + main.group(1) + " from " + jar);
            }
        }
    }

    /** What the player's client does with a packet: keeps the page's bindings and shows it all. */
    private void receive(Object packet) {
        if (packet instanceof CustomHud hud) {
            for (CustomUICommand command : hud.commands) out.println("hud " + hud.hudId + ": " + command);
        } else if (packet instanceof CustomPage page) {
            if (page.clear()) bindings.clear();
            bindings.addAll(List.of(page.eventBindings()));
            for (CustomUICommand command : page.commands()) out.println("page: " + command);
            for (CustomUIEventBinding b : page.eventBindings())
                out.println("page: bind " + b.type() + " " + b.selector() + " " + b.data());
        } else {
            out.println("chat: " + packet);
        }
    }

    /**
     * The player fires an element of the open page: its binding's data, each {@code #....Value}
     * reference replaced by {@code value}, goes to the page. False when nothing is bound there.
     */
    public boolean fire(CustomUIEventBindingType type, String selector, String value) {
        for (CustomUIEventBinding binding : bindings) {
            if (binding.type() != type || !binding.selector().equals(selector)) continue;
            Map<String, String> data = new LinkedHashMap<>();
            binding.data().forEach((k, v) -> data.put(k, v.startsWith("#") && v.endsWith(".Value") ? value : v));
            Ref<EntityStore> ref = player.getReference();
            entity.getPageManager().getCustomPage().handleEvent(ref, ref.getStore(), data);
            return true;
        }
        return false;
    }

    /** One console line, typed by the operator of this stand-in or by the player. */
    void handle(String line) {
        String[] words = line.split("\\s+", 3);
        boolean done = switch (words[0]) {
            case "op" -> {
                PermissionsModule.get().addPermission(player.getUuid(), "*");
                yield true;
            }
            case "deop" -> {
                PermissionsModule.get().removePermission(player.getUuid(), "*");
                yield true;
            }
            case "hud" -> words.length == 3 && show(words[1], words[2]);
            case "click" -> words.length == 2 && fired(CustomUIEventBindingType.Activating, words[1], null);
            case "slide" -> words.length == 3 && fired(CustomUIEventBindingType.ValueChanged, words[1], words[2]);
            default -> line.startsWith("/") && plugins.stream().anyMatch(p -> p.getCommandRegistry().dispatch(player, line));
        };
        if (!done) out.println(USAGE);
    }

    private boolean fired(CustomUIEventBindingType type, String selector, String value) {
        if (!fire(type, selector, value)) out.println("nothing on the open page is bound at " + selector);
        return true;
    }

    /** Another plug-in shows the player a HUD: an inline markup, or a .ui file. */
    private boolean show(String id, String body) {
        entity.getHudManager().setCustomHud(new CustomUIHud(player, id, ui -> {
            if (body.endsWith(".ui")) ui.append(body);
            else ui.appendInline(null, body);
        }));
        return true;
    }
}
