/*
 * Loads the plug-in with no jar loader, gives it a hand-written offsets file and a jar holding one
 * .ui file, then plays another plug-in showing HUDs to the one player of the console server and
 * checks the text that reached that player's client. The static server, plug-in, output buffer and
 * the permissions and HUDs the player has seen are shared by every test. Only the first test has
 * an order, and under OrderAnnotation the tests without one run after it, in no fixed order among
 * themselves, so each of those sets up what it needs.
 */
package de.fenmenex.hud;

import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.ConsoleServer;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType.Activating;
import static com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType.ValueChanged;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The plug-in as the stand-in server loads it, with one player whose client output is read back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FenmenexHUDTest {
    /**
     * A path relative to the working directory, written in startServer before setup().
     */
    private static final Path CONFIG = Paths.get("plugins", "FenmenexHUD", "offsets.txt");
    private static final String COMPASS = "Group #Compass { Anchor: (Right: 30, Top: 10, Width: 120, Height: 40); }";
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static ConsoleServer server;
    private static FenmenexHUD plugin;

    @BeforeAll
    static void startServer() throws IOException {
        Files.createDirectories(CONFIG.getParent());
        // Offsets for the tests below: Saved and FileHud take x,y; NoOffsets has one number,
        // BadNumber a non-number and the next line no '=', so those three are skipped; Unknown
        // names no known preset.
        Files.write(CONFIG, List.of("Saved=10,-5", "FileHud=3,4", "NoOffsets=7", "BadNumber=x,1", "no equals sign",
                "Unknown=3,4,NOWHERE"));
        Files.createDirectories(Paths.get("mods"));
        // The jar has no manifest.json and is never loaded as a plug-in; its X.ui, with root
        // anchor Left 10 Top 20, is what the FileHud test shifts.
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(Paths.get("mods", "other.jar")))) {
            jar.putNextEntry(new ZipEntry("Common/UI/Custom/X.ui"));
            jar.write("Group #X { Anchor: (Left: 10, Top: 20); }".getBytes(StandardCharsets.UTF_8));
        }
        plugin = new FenmenexHUD(new JavaPluginInit());
        plugin.setup();
        // With autoflush on, every packet the player receives lands in OUT as soon as it is
        // printed.
        server = new ConsoleServer(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private static String takeOutput() {
        String text = OUT.toString(StandardCharsets.UTF_8);
        // Clearing the buffer means each assertion sees only what was sent since the last take.
        OUT.reset();
        return text;
    }

    /** Another plug-in shows the player a HUD; returns what reached the client. */
    private static String show(String id, Consumer<UICommandBuilder> build) {
        // setCustomHud shows the HUD at once, so its packet has passed the packet filters and been
        // printed before takeOutput runs.
        server.entity.getHudManager().setCustomHud(new CustomUIHud(server.player, id, build));
        return takeOutput();
    }

    private static String showInline(String id, String markup) {
        return show(id, ui -> ui.appendInline(null, markup));
    }

    private static String ghud() {
        // True only says a command named ghud exists; what it did is read from the output.
        assertTrue(plugin.getCommandRegistry().dispatch(server.player, "/ghud"));
        return takeOutput();
    }

    @Test
    @Order(1)
    void ghudIsForOperatorsOnceAHudWasSeen() {
        // Order 1 makes this the first test, so the player holds no permission and no HUD has been
        // shown yet.
        assertEquals("chat: Only operators can use this command.\n", ghud());
        PermissionsModule.get().addPermission(server.player.getUuid(), "*");
        assertEquals("chat: No HUDs detected yet. Trigger a HUD first, then run /ghud again.\n", ghud());
        showInline("Compass", COMPASS);
        assertTrue(ghud().startsWith("page: Append FenmenexHudSettings.ui\npage: Append #PluginList Pages/BasicTextButton.ui\n"
                + "page: Set #PluginList[0].TextSpans Compass "));
    }

    @Test
    void savedOffsetMovesInlineHudAndUnconfiguredHudPasses() {
        // Saved=10,-5 on Left 5, Top 5 gives Left 15, Top 0.
        assertEquals("hud Saved: AppendInline Group #S { Anchor: (Left: 15, Top: 0); }\n",
                showInline("Saved", "Group #S { Anchor: (Left: 5, Top: 5); }"));
        // Other has no offsets line, so its markup reaches the client unchanged.
        assertEquals("hud Other: AppendInline Group #O { Anchor: (Left: 5); }\n",
                showInline("Other", "Group #O { Anchor: (Left: 5); }"));
    }

    @Test
    void fileHudGetsRootAnchorSetAppended() {
        // The Append passes unchanged and a Set for the root id follows: Left 10+3 = 13, Top 20+4
        // = 24.
        assertEquals("hud FileHud: Append X.ui\nhud FileHud: Set #X.Anchor (Left: 13, Top: 24)\n",
                show("FileHud", ui -> ui.append("X.ui")));
    }

    @Test
    void malformedOffsetLinesAreSkipped() {
        String markup = "Group #M { Anchor: (Left: 5, Top: 5); }";
        assertEquals("hud NoOffsets: AppendInline " + markup + "\n", showInline("NoOffsets", markup));
        assertEquals("hud BadNumber: AppendInline " + markup + "\n", showInline("BadNumber", markup));
        // An unknown preset name falls back to Original.
        assertEquals("hud Unknown: AppendInline Group #M { Anchor: (Left: 8, Top: 9); }\n", showInline("Unknown", markup));
    }

    @Test
    void settingsPageMovesHudAndSavesIt() throws IOException {
        // Granted again because this test may run in any order after the first.
        PermissionsModule.get().addPermission(server.player.getUuid(), "*");
        showInline("Compass", COMPASS);
        String page = ghud();
        // The Compass row is looked up rather than taken as 0, since other tests may already have
        // shown HUDs.
        Matcher row = Pattern.compile("#PluginList\\[(\\d+)]\\.TextSpans Compass ").matcher(page);
        assertTrue(row.find());
        assertTrue(server.fire(Activating, "#PluginList[" + row.group(1) + "]", null));
        assertTrue(server.fire(Activating, "#PosRow2[2]", null));
        assertTrue(server.fire(ValueChanged, "#SliderLeft", "45"));
        String updates = takeOutput();
        // The preset click sends one update with the HUD's width and height kept and the anchor
        // moved to Right and Bottom edges; the slider's value 45 then becomes the Right margin in
        // the last update.
        assertTrue(updates.contains("hud Compass: AppendInline Group #Compass { Anchor: (Width: 120, Height: 40, Right: 20, Bottom: 20); }\n"));
        assertTrue(updates.endsWith("hud Compass: AppendInline Group #Compass { Anchor: (Width: 120, Height: 40, Right: 45, Bottom: 20); }\n"));
        // The saved line holds both offsets and the preset the page chose.
        assertTrue(Files.readAllLines(CONFIG).contains("Compass=45,20,BR"));

        String layout;
        try (var in = FenmenexHUD.class.getResourceAsStream("/Common/UI/Custom/FenmenexHudSettings.ui")) {
            layout = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every element id that the page appends to, sets or binds must exist as "#id {" in the
        // settings layout, so a rename on either side fails here with that id as the message.
        Matcher id = Pattern.compile("page: (?:Append|Set|bind \\w+) #(\\w+)").matcher(page + updates);
        while (id.find()) assertTrue(layout.contains("#" + id.group(1) + " {"), id.group(1));
    }
}
