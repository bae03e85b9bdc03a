package de.fenmenex.hud;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.packets.interface_.CustomHud;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUICommand;
import com.hypixel.hytale.protocol.packets.interface_.CustomUICommandType;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

/**
 * FenmenexHUD - v5.0.0
 *
 * Repositions any plugin HUD's root anchor. Each HUD gets one of 8 directional
 * presets (corners + edges) or a neutral "Original" mode, plus per-HUD pixel offsets.
 *
 *  - Original: the HUD keeps its own anchor, the sliders add a pixel shift.
 *  - Compass presets: the HUD is re-anchored to that screen edge and the sliders
 *    become the gap to it.
 *
 * How it works: an outbound packet adapter inspects every CustomHud packet
 * a plugin sends to a client. Inline content ("text") gets its root anchor
 * rewritten in place. For file-based HUDs (append: "X.ui") the plugin reads
 * X.ui out of the plugin jars in mods/, parses the root #Id and the root
 * .Anchor, and appends a corrected Anchor set command to the packet's command
 * list. Parsed results are cached per .ui file.
 *
 * Permission: operators only.
 */
public class FenmenexHUD extends JavaPlugin {

    public static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    // Per-HUD position config: Id -> position (OP-configurable via /ghud).
    private static final Map<String, HudPos> offsetConfig = new ConcurrentHashMap<>();

    /** Directional presets; {@code h}/{@code v} are -1 (start), 0 (center) or 1 (end). */
    enum Preset {
        ORIGINAL(0, 0),
        TL(-1, -1), T(0, -1), TR(1, -1),
        L(-1, 0),   R(1, 0),
        BL(-1, 1),  B(0, 1),  BR(1, 1);

        final int h, v;
        Preset(int h, int v) { this.h = h; this.v = v; }

        static Preset parse(String s) {
            if (s == null) return ORIGINAL;
            // Case-insensitive and trimmed. Null or an unknown name gives ORIGINAL, never an
            // exception.
            try { return Preset.valueOf(s.trim().toUpperCase()); }
            catch (IllegalArgumentException e) { return ORIGINAL; }
        }

        String label() {
            return switch (this) {
                case TL -> "Top Left";
                case T -> "Top Center";
                case TR -> "Top Right";
                case L -> "Middle Left";
                case R -> "Middle Right";
                case BL -> "Bottom Left";
                case B -> "Bottom Center";
                case BR -> "Bottom Right";
                default -> "Original";
            };
        }
    }

    /** A HUD's position setting: a screen-corner preset plus pixel offsets. */
    static final class HudPos {
        final Preset preset;
        final int dx;
        final int dy;

        HudPos(Preset preset, int dx, int dy) {
            this.preset = preset;
            this.dx = dx;
            this.dy = dy;
        }

        /**
         * A compass preset with zero offsets is not a no-op: it still re-anchors to the edge with
         * no gap.
         */
        boolean isNoop() {
            return preset == Preset.ORIGINAL && dx == 0 && dy == 0;
        }
    }

    private static final HudPos DEFAULT_POS = new HudPos(Preset.ORIGINAL, 0, 0);
    // Every HUD Id ever seen in a CustomHud packet; feeds the /ghud list.
    private static final Set<String> seenHudIds = Collections.synchronizedSet(new LinkedHashSet<>());
    // .ui file -> root element Id, plus parsed root-anchor info. Unparseable files map
    // to a NONE sentinel (their commands pass through untouched). Negative results are
    // cached too so a file is read from disk once.
    private static final Map<String, UiRoot> uiRootCache = new ConcurrentHashMap<>();

    /** Anchor value keys the parser understands (set-command rewriting). */
    private static final Set<String> SUPPORTED_ANCHOR_KEYS =
            Set.of("Left", "Right", "Top", "Bottom", "Width", "Height", "Horizontal", "Vertical");
    private static final Set<String> H_KEYS = Set.of("Left", "Right", "Horizontal");
    private static final Set<String> V_KEYS = Set.of("Top", "Bottom", "Vertical");
    private static Path configPath;

    public FenmenexHUD(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Relative to the server's working directory, like mods/ in readUiAsset.
        configPath = Paths.get("plugins", "FenmenexHUD", "offsets.txt");
        loadOffsets();

        // Rewrite configured CustomHud packets in place; the packet is always passed on.
        PacketAdapters.registerOutbound((handler, packet) -> {
            if (!(packet instanceof CustomHud hud)) return false;
            String hudId = hud.hudId;
            if (hudId == null) return false;
            // Recorded before the config lookup, so HUDs with no saved setting still appear in the
            // /ghud list.
            seenHudIds.add(hudId);
            HudPos pos = offsetConfig.get(hudId);
            // With no setting or a no-op setting, the packet goes out exactly as the plugin built
            // it.
            if (pos == null || pos.isNoop()) return false;
            // Errors, such as a non-integer anchor value, are logged per packet instead of
            // stopping the adapter for every later packet.
            try {
                apply(hud, pos);
            } catch (Exception e) {
                LOGGER.atWarning().withCause(e)
                        .log("Could not apply offset for HUD '" + hudId + "', passing through unchanged");
            }
            return false;
        });

        getCommandRegistry().registerCommand(new GhudCommand());

        LOGGER.atInfo().log("FenmenexHUD v5.0.0 loaded - HUD positioning (8 presets + offsets, native-friendly)");
    }

    // ── Packet patching ───────────────────────────────────────────────

    /**
     * Apply the saved offset to a CustomHud: shift an inline root anchor in place, or
     * inject a corrected root-anchor Set when the root anchor lives in a .ui file.
     */
    static void apply(CustomHud hud, int dx, int dy) {
        // These overloads treat dx/dy as a plain Original pixel shift.
        apply(hud, new HudPos(Preset.ORIGINAL, dx, dy));
    }

    static void apply(CustomHud hud, HudPos pos) {
        CustomUICommand[] commands = hud.commands;
        if (commands == null) return;
        for (CustomUICommand command : commands) {
            if (command == null) continue;
            // Inline root content (no selector): shift its root anchor in place.
            if (command.type == CustomUICommandType.AppendInline && command.selector == null && command.text != null) {
                command.text = shiftRootAnchor(command.text, pos);
                // Only the first root-level inline or file append is handled. Later commands in
                // the same packet are left as sent.
                return;
            }
            if (command.type == CustomUICommandType.Append && command.selector == null
                    && command.text != null && command.text.endsWith(".ui")) {
                UiRoot root = resolveUiRoot(command.text);
                if (root == null || root == UiRoot.NONE) return; // file missing / root anchor not plainly parseable
                CustomUICommand anchorSet = buildAnchorSet(root, pos);
                if (anchorSet == null) return;
                // Inject the corrected root anchor as a final command.
                CustomUICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
                newCommands[commands.length] = anchorSet;
                hud.commands = newCommands;
                return;
            }
        }
    }

    /** Shift the root element's {@code .Anchor} by a pixel offset (with no preset). */
    static String shiftRootAnchor(String markup, int dx, int dy) {
        return shiftRootAnchor(markup, new HudPos(Preset.ORIGINAL, dx, dy));
    }

    /** Shift the root element's {@code .Anchor} for a position setting. Root-only: inner anchors untouched. */
    static String shiftRootAnchor(String markup, HudPos pos) {
        // Root element = segment after the first '{'. A later '{' opens a child; we only
        // ever touch the root element's own anchor. The anchor's closing paren is taken
        // as the first ')' after its opening one.
        int rootOpen = markup.indexOf('{');
        if (rootOpen < 0) return markup;
        // Only the text between the root's '{' and the first child's '{' counts as the root's own
        // items. An Anchor past that point belongs to a child.
        int rootEnd = markup.indexOf('{', rootOpen + 1);          // start of first child, or -1
        if (rootEnd < 0) rootEnd = markup.length();

        int anchorIdx = markup.indexOf("Anchor", rootOpen);       // first Anchor keyword after root open
        if (anchorIdx < 0 || anchorIdx >= rootEnd) {
            // Root declares no anchor: inject one built from the position setting alone.
            Map<String, String> kv = new LinkedHashMap<>();
            List<String> order = new ArrayList<>();
            rewriteAnchor(kv, order, pos);
            // Empty only for Original with both offsets zero; the text is then returned unchanged.
            if (kv.isEmpty()) return markup;
            // Example: "Group #Hud { Text: x; }" with TL, dx = 10, dy = 20 becomes "Group #Hud {
            // Anchor: (Left: 10, Top: 20); Text: x; }".
            String injected = " Anchor: (" + joinAnchor(kv, order) + ");";
            return markup.substring(0, rootOpen + 1) + injected + markup.substring(rootOpen + 1);
        }

        int openParen = markup.indexOf('(', anchorIdx);
        if (openParen < 0) return markup;
        int closeParen = markup.indexOf(')', openParen);          // anchor's own closing paren
        if (closeParen < 0) return markup;

        String inner = markup.substring(openParen + 1, closeParen);
        String shifted = shiftAnchorInner(inner, pos);
        // substring(closeParen) keeps the ')' itself, so only the body between the parens is
        // replaced.
        return markup.substring(0, openParen + 1) + shifted + markup.substring(closeParen);
    }

    /** Shift {@code Key: value} pairs inside an {@code Anchor: (...)} body by a pixel offset. */
    static String shiftAnchorInner(String inner, int dx, int dy) {
        return shiftAnchorInner(inner, new HudPos(Preset.ORIGINAL, dx, dy));
    }

    /** Apply a position setting to anchor {@code Key: value} pairs. */
    static String shiftAnchorInner(String inner, HudPos pos) {
        Map<String, String> kv = new LinkedHashMap<>();
        List<String> order = new ArrayList<>();
        parseAnchorKv(inner, kv, order);
        rewriteAnchor(kv, order, pos);
        return joinAnchor(kv, order);
    }

    /** Re-serialize anchor {@code Key: value} pairs in their original key order. */
    static String joinAnchor(Map<String, String> kv, List<String> order) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < order.size(); i++) {
            if (i > 0) sb.append(", ");
            String key = order.get(i);
            sb.append(key).append(": ").append(kv.get(key));
        }
        return sb.toString();
    }

    /**
     * Apply a position setting to anchor values.
     *
     * Original: offsets are pixel shifts on the HUD's own dock point. A compass
     *           preset: re-anchor to that edge, keeping the size key, with the
     *           sliders as gaps.
     */
    static void rewriteAnchor(Map<String, String> kv, List<String> order, HudPos pos) {
        if (pos.preset == Preset.ORIGINAL) {
            // Original keeps the HUD's own dock edge and shifts it. Example: (Right: 30, Top: 10)
            // with dx = 5, dy = 5 becomes (Right: 25, Top: 15), because moving right means a
            // smaller Right margin.
            applyAxis(kv, order, "Left", "Right", pos.dx);
            applyAxis(kv, order, "Top", "Bottom", pos.dy);
            return;
        }
        // Compass presets rebuild each axis. Example: (Left: 40, Top: 10, Width: 200, Height: 50)
        // with BR and dx = dy = 20 becomes (Width: 200, Height: 50, Right: 20, Bottom: 20). The
        // new edge keys move to the end of the key order.
        rewriteAxis(kv, order, pos.preset.h, "Left", "Right", "Width", H_KEYS, pos.dx);
        rewriteAxis(kv, order, pos.preset.v, "Top", "Bottom", "Height", V_KEYS, pos.dy);
    }

    private static void rewriteAxis(Map<String, String> kv, List<String> order, int dir,
                                    String negKey, String posKey, String sizeKey,
                                    Set<String> axisKeys, int gap) {
        // Centering needs a size key; without one leave the axis alone.
        if (dir == 0 && !kv.containsKey(sizeKey)) return;
        // Collapse the axis to a single edge key; the size key and other entries survive.
        for (String k : axisKeys) {
            kv.remove(k);
            // kv and order must hold the same keys. joinAnchor walks order and reads kv, so
            // removing from only one of them would print "Key: null" or drop a key.
            order.remove(k);
        }
        if (dir < 0) putKey(kv, order, negKey, gap);
        else if (dir > 0) putKey(kv, order, posKey, gap);
        // center: only the size key remains, the client centers the element.
    }

    private static void putKey(Map<String, String> kv, List<String> order, String key, int value) {
        kv.put(key, String.valueOf(value));
        if (!order.contains(key)) order.add(key);
    }

    /** Parse {@code Key: value, Key: value} pairs (tolerates whitespace; ignores segments without ':'). */
    static void parseAnchorKv(String inner, Map<String, String> kv, List<String> order) {
        for (String segment : inner.split(",")) {
            int colon = segment.indexOf(':');
            if (colon < 0) continue;
            String key = segment.substring(0, colon).trim();
            String value = segment.substring(colon + 1).trim();
            if (key.isEmpty()) continue;
            // A repeated key keeps its last value in kv but is listed twice in order, so
            // joinAnchor writes it twice with that last value.
            kv.put(key, value);
            order.add(key);
        }
    }

    /**
     * The first key present wins: k1 gets +delta, otherwise k2 gets -delta, so a positive delta
     * always moves right or down. A value that is not a plain integer throws NumberFormatException
     * to the caller. In the packet adapter that is logged, and the command text stays as sent
     * because it is only assigned after shiftRootAnchor returns.
     */
    private static void applyAxis(Map<String, String> kv, List<String> order, String k1, String k2, int delta) {
        if (delta == 0) return;
        if (kv.containsKey(k1)) {
            kv.put(k1, String.valueOf(parseInt(kv.get(k1)) + delta));
        } else if (kv.containsKey(k2)) {
            kv.put(k2, String.valueOf(parseInt(kv.get(k2)) - delta));
        } else {
            // Neither set: add the primary key as an absolute offset.
            kv.put(k1, String.valueOf(delta));
            order.add(k1);
        }
    }

    private static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }

    // ── File-based HUD support ───────────────────────────────────────
    // For HUDs sent as append:"X.ui" the root anchor lives in the .ui file. We parse it
    // server-side and inject a corrected anchor. Coverage is limited to roots whose anchor is
    // a flat, number-only {Key: int} map; anything else is left untouched.

    /** Parsed root info for a file-based HUD; either a plain parse, or {@link #NONE} (do-not-touch). */
    static final class UiRoot {
        /**
         * Compared by identity. Its null fields are never read, because callers return on NONE
         * first.
         */
        static final UiRoot NONE = new UiRoot(null, null, null);
        final String id;                       // root element id (no '#')
        final Map<String, String> anchor;      // root Anchor key:value (all-integer)
        final List<String> order;
        UiRoot(String id, Map<String, String> anchor, List<String> order) {
            this.id = id; this.anchor = anchor; this.order = order;
        }
    }

    private static UiRoot resolveUiRoot(String fileName) {
        // Entries are never removed, so an edited .ui file is only re-read after a restart. NONE
        // is cached as well, so a jar added later is not searched for a file already marked
        // missing.
        UiRoot cached = uiRootCache.get(fileName);
        if (cached != null) return cached;
        UiRoot result = UiRoot.NONE;
        try {
            String text = readUiAsset(fileName);
            if (text != null) {
                UiRoot parsed = parseUiText(text);
                if (parsed != null) result = parsed;
            }
        } catch (Exception e) {
            LOGGER.atWarning().withCause(e).log("Failed reading UI asset for '" + fileName + "'");
        }
        uiRootCache.put(fileName, result);
        if (result != UiRoot.NONE)
            LOGGER.atInfo().log("Learned root '#" + result.id + "' for file HUD '" + fileName + "'");
        return result;
    }

    /**
     * Read {@code Common/UI/Custom/<fileName>} from the plugin jars in {@code mods/}.
     * Returns null if the directory or entry is missing.
     */
    private static String readUiAsset(String fileName) {
        Path modsDir = Paths.get("mods");
        if (!Files.isDirectory(modsDir)) return null;
        String entry = "Common/UI/Custom/" + fileName;
        List<Path> plugins;
        try (Stream<Path> listing = Files.list(modsDir)) {
            plugins = new ArrayList<>();
            // Files.list gives no ordering guarantee. When several jars contain the same entry,
            // which one is read is not fixed.
            for (Path p : (Iterable<Path>) listing::iterator) {
                if (p.getFileName().toString().endsWith(".jar")) plugins.add(p);
            }
        } catch (Exception e) {
            // An unlistable mods/ directory is treated like a missing file, and the caller then
            // caches NONE.
            return null;
        }
        for (Path jar : plugins) {
            try (ZipFile zf = new ZipFile(jar.toFile())) {
                ZipEntry ze = zf.getEntry(entry);
                if (ze == null) continue;
                try (InputStream in = zf.getInputStream(ze)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception ignored) {
                // unreadable jar — try the next one
            }
        }
        return null;
    }

    /**
     * Find the root element's {@code #Id} (the only {@code #Id} before the first '{') and
     * the root {@code Anchor} (before the second '{'), after stripping comments and
     * {@code $vars}. Anchor keys must be supported and values plain integers; anything
     * else (e.g. {@code 50%}) returns null so the file is skipped.
     */
    static UiRoot parseUiText(String raw) {
        String text = stripCommentsAndDecls(raw);
        // The root element's head (before the first '{') holds the #Id.
        int firstOpen = text.indexOf('{');
        if (firstOpen < 0) return null;
        String head = text.substring(0, firstOpen);
        java.util.regex.Matcher m = ID_IN_DECL.matcher(head);
        if (!m.find()) return null;
        String id = m.group(1);
        // Two '#' ids before the first '{' leave the root ambiguous, so the file is skipped rather
        // than guessed.
        if (m.find()) return null; // more than one '#' before the first '{' → ambiguous root

        // The root's own items end at the next '{' (the start of the first child).
        int childOpen = text.indexOf('{', firstOpen + 1);
        int anchorIdx = text.indexOf("Anchor", firstOpen);
        if (anchorIdx < 0) return null; // root declares no anchor
        // With no child at all (childOpen == -1), any Anchor after the root's '{' is taken as the
        // root's.
        if (childOpen >= 0 && anchorIdx > childOpen) return null; // first Anchor belongs to a child
        int open = text.indexOf('(', anchorIdx);
        if (open < 0) return null;
        int close = text.indexOf(')', open);
        if (close < 0) return null;

        Map<String, String> kv = new LinkedHashMap<>();
        List<String> order = new ArrayList<>();
        parseAnchorKv(text.substring(open + 1, close), kv, order);
        if (kv.isEmpty()) return null;
        // Every key must be supported and every value a plain integer.
        for (Map.Entry<String, String> e : kv.entrySet()) {
            if (!SUPPORTED_ANCHOR_KEYS.contains(e.getKey())) return null;
            try { Integer.parseInt(e.getValue().trim()); }
            catch (NumberFormatException nfe) { return null; }
        }
        return new UiRoot(id, kv, order);
    }

    /**
     * Strip line and block comments, and bare {@code $name = ...;}
     * variable-declaration lines (optionally indented).
     */
    static String stripCommentsAndDecls(String raw) {
        // Block comments are removed first, so a '//' inside one goes with the block instead of
        // cutting the line.
        String t = raw.replaceAll("(?s)/\\*.*?\\*/", " ") // block comments
                      .replaceAll("//[^\\n]*", " ");       // line comments
        // A real variable declaration starts a line with $name = ... ; — do NOT match a
        // '$'-reference used as a value (that would eat entire elements up to the next ';').
        t = t.replaceAll("(?m)^\\s*\\$\\w[^;{]*=[^;{]*;", " ");
        return t;
    }

    private static final java.util.regex.Pattern ID_IN_DECL =
            java.util.regex.Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)");

    /**
     * Build a Set command for the root's Anchor with the position setting applied.
     * Original shifts the .ui's own anchor by the pixel deltas
     * (Horizontal/Vertical roots cannot be reliably shifted -> bail).
     * Compass presets rebuild the anchor from their edge + size + gaps.
     */
    static CustomUICommand buildAnchorSet(UiRoot root, HudPos pos) {
        Map<String, String> kv = new LinkedHashMap<>(root.anchor);
        List<String> order = new ArrayList<>(root.order);
        // applyAxis would add Left or Top next to a Horizontal or Vertical value. So no Set is
        // built, and the file's own anchor stays in force.
        if (pos.preset == Preset.ORIGINAL && (kv.containsKey("Horizontal") || kv.containsKey("Vertical"))) {
            return null;
        }
        rewriteAnchor(kv, order, pos);
        Anchor anchor = new Anchor();
        for (Map.Entry<String, String> e : kv.entrySet()) {
            int v;
            // Values here are always integers, because parseUiText rejected others and
            // rewriteAnchor writes String.valueOf(int). The catch only guards that rule.
            try { v = Integer.parseInt(e.getValue().trim()); } catch (NumberFormatException nfe) { return null; }
            switch (e.getKey()) {
                case "Left" -> anchor.setLeft(Value.of(v));
                case "Right" -> anchor.setRight(Value.of(v));
                case "Top" -> anchor.setTop(Value.of(v));
                case "Bottom" -> anchor.setBottom(Value.of(v));
                case "Width" -> anchor.setWidth(Value.of(v));
                case "Height" -> anchor.setHeight(Value.of(v));
                case "Horizontal" -> anchor.setHorizontal(Value.of(v));
                case "Vertical" -> anchor.setVertical(Value.of(v));
                default -> { return null; }
            }
        }
        UICommandBuilder cb = new UICommandBuilder();
        // The selector addresses the root element learned from the file, for example
        // "#Hud.Anchor".
        cb.setObject("#" + root.id + ".Anchor", anchor);
        CustomUICommand[] built = cb.getCommands();
        // Only the first built command is injected. An empty result means no Set is added.
        return built.length > 0 ? built[0] : null;
    }

    // ── /ghud command ─────────────────────────────────────────────────

    public static class GhudCommand extends AbstractPlayerCommand {

        public GhudCommand() {
            super("ghud", "Open FenmenexHUD positioning settings");
        }

        @Override
        protected void execute(@Nonnull CommandContext context,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            if (!isOp(playerRef)) {
                context.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;
            // The page lists only HUDs seen in packets since startup, so an empty set would leave
            // nothing to pick.
            if (seenHudIds.isEmpty()) {
                context.sendMessage(Message.raw("No HUDs detected yet. Trigger a HUD first, then run /ghud again."));
                return;
            }
            player.getPageManager().openCustomPage(ref, store, new GhudSettingsPage(playerRef));
        }
    }

    // ── FenmenexHudSettings page (3x3 corner picker + sliders) ───────

    public static class GhudSettingsPage extends InteractiveCustomUIPage<GhudEventData> {

        // Grid rows = screen row (top to bottom), columns = screen column
        // (left to right); Original sits in the center.
        private static final Preset[][] GRID = {
                {Preset.TL, Preset.T, Preset.TR},
                {Preset.L, Preset.ORIGINAL, Preset.R},
                {Preset.BL, Preset.B, Preset.BR},
        };

        // HSB colors for selected and idle buttons.
        private static final Color COL_ACTIVE = Color.getHSBColor(0.11f, 0.60f, 0.91f);
        private static final Color COL_IDLE = Color.getHSBColor(0.33f, 0.27f, 0.82f);

        /**
         * -1 means no HUD is selected. The Pos and slider branches require a valid index.
         */
        private int selectedIndex = -1;
        private List<String> snapshot = new ArrayList<>();

        public GhudSettingsPage(@Nonnull PlayerRef playerRef) {
            super(playerRef, CustomPageLifetime.CanDismiss, GhudEventData.CODEC);
        }

        @Override
        public void build(@Nonnull Ref<EntityStore> ref,
                          @Nonnull UICommandBuilder uiBuilder,
                          @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store) {
            // Appended first so the containers targeted below exist before buttons are added into
            // them.
            uiBuilder.append("FenmenexHudSettings.ui");

            synchronized (seenHudIds) {
                // Iterating a synchronizedSet needs the set's own lock. The copy also fixes the
                // button indices: "#PluginList[i]" and the Select value i both refer to this
                // snapshot, so HUDs seen later do not shift them until the page is built again.
                snapshot = new ArrayList<>(seenHudIds);
            }
            for (int i = 0; i < snapshot.size(); i++) {
                String hudId = snapshot.get(i);
                // The i-th append becomes child [i] of #PluginList, which the set and binding
                // below address.
                uiBuilder.append("#PluginList", "Pages/BasicTextButton.ui");
                uiBuilder.set("#PluginList[" + i + "].TextSpans",
                        Message.raw(escapeUI(hudId)).color(i == selectedIndex ? COL_ACTIVE : COL_IDLE));
                eventBuilder.addEventBinding(CustomUIEventBindingType.Activating,
                        "#PluginList[" + i + "]", EventData.of("Select", String.valueOf(i)));
            }

            // Static 3x3 corner picker; active corner is only tinted on selection.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    Preset corner = GRID[row][col];
                    // The row index picks the container and the column index the child within it,
                    // matching GRID[row][col].
                    uiBuilder.append("#PosRow" + row, "Pages/BasicTextButton.ui");
                    uiBuilder.set("#PosRow" + row + "[" + col + "].TextSpans", Message.raw(corner.label()).color(COL_IDLE));
                    eventBuilder.addEventBinding(CustomUIEventBindingType.Activating,
                            "#PosRow" + row + "[" + col + "]", EventData.of("Pos", corner.name()));
                }
            }
        }

        @Override
        public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                    @Nonnull Store<EntityStore> store,
                                    @Nonnull GhudEventData data) {
            // Branches are tested in this order, so a payload carrying Select ignores any Pos or
            // offset fields.
            if (data.select != null) {
                int idx = parseIndex(data.select);
                // The index comes back from the client as a string. parseIndex gives -1 for bad
                // input, and the bounds check rejects it.
                if (idx < 0 || idx >= snapshot.size()) return;
                selectedIndex = idx;
                String hudId = snapshot.get(idx);
                HudPos pos = offsetConfig.getOrDefault(hudId, DEFAULT_POS);
                UICommandBuilder ui = new UICommandBuilder();
                UIEventBuilder ev = new UIEventBuilder();
                ui.set("#PluginName.Text", hudId);
                ui.set("#SliderGroup.Visible", true);
                for (int i = 0; i < snapshot.size(); i++) {
                    ui.set("#PluginList[" + i + "].TextSpans",
                            Message.raw(escapeUI(snapshot.get(i))).color(i == idx ? COL_ACTIVE : COL_IDLE));
                }
                writeState(ui, pos);
                // Slider bindings are only added once a HUD is selected. The @-keys are decoded as
                // integers by GhudEventData.CODEC.
                ev.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SliderLeft",
                        EventData.of("@OffsetLeft", "#SliderLeft.Value"), false);
                ev.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SliderTop",
                        EventData.of("@OffsetTop", "#SliderTop.Value"), false);
                sendUpdate(ui, ev, false);
            } else if (data.pos != null && selectedIndex >= 0 && selectedIndex < snapshot.size()) {
                String hudId = snapshot.get(selectedIndex);
                HudPos current = offsetConfig.getOrDefault(hudId, DEFAULT_POS);
                Preset next = Preset.parse(data.pos);
                // Switching between Original and a compass preset makes the
                // sliders mean something else (pixel shift vs. edge gap), so
                // the offsets are reset to a fresh default.
                boolean modeChange = (current.preset == Preset.ORIGINAL) != (next == Preset.ORIGINAL);
                HudPos updated = modeChange
                        ? new HudPos(next,
                        next == Preset.ORIGINAL ? 0 : 20,
                        next == Preset.ORIGINAL ? 0 : 20)
                        : new HudPos(next, current.dx, current.dy);
                store(ref, store, hudId, updated);
                // Refresh sliders, labels and the tinted corner for the new setting.
                UICommandBuilder ui = new UICommandBuilder();
                writeState(ui, updated);
                sendUpdate(ui, new UIEventBuilder(), false);
            } else if (data.offsetLeft != null && selectedIndex >= 0 && selectedIndex < snapshot.size()) {
                String hudId = snapshot.get(selectedIndex);
                HudPos current = offsetConfig.getOrDefault(hudId, DEFAULT_POS);
                // A slider event changes one axis only. The preset and the other offset come from
                // the stored setting.
                store(ref, store, hudId, new HudPos(current.preset, data.offsetLeft, current.dy));
            } else if (data.offsetTop != null && selectedIndex >= 0 && selectedIndex < snapshot.size()) {
                String hudId = snapshot.get(selectedIndex);
                HudPos current = offsetConfig.getOrDefault(hudId, DEFAULT_POS);
                store(ref, store, hudId, new HudPos(current.preset, current.dx, data.offsetTop));
            }
        }

        /** Refresh slider values plus per-mode knob labels/hints and corner tint. */
        private void writeState(UICommandBuilder ui, HudPos pos) {
            ui.set("#SliderLeft.Value", pos.dx);
            ui.set("#SliderTop.Value", pos.dy);
            if (pos.preset == Preset.ORIGINAL) {
                ui.set("#LabelH.Text", "Shift X:");
                ui.set("#LabelV.Text", "Shift Y:");
                ui.set("#PosHint.Text", "Original: HUD keeps its own anchor, sliders add a pixel shift (screen-size dependent).");
            } else {
                ui.set("#LabelH.Text", pos.preset.h == 0 ? "(centered)" : "Gap X:");
                ui.set("#LabelV.Text", pos.preset.v == 0 ? "(centered)" : "Gap Y:");
                ui.set("#PosHint.Text", pos.preset.label() + ": anchored to that edge, sliders = distance from it. Same spot on every screen.");
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    Preset c = GRID[row][col];
                    ui.set("#PosRow" + row + "[" + col + "].TextSpans",
                            Message.raw(c.label()).color(c == pos.preset ? COL_ACTIVE : COL_IDLE));
                }
            }
        }

        /**
         * Persist a changed position and live-preview it by showing the player's
         * CustomUIHud with that Id again, if there is one.
         */
        private void store(Ref<EntityStore> ref, Store<EntityStore> store, String hudId, HudPos updated) {
            // Every change, including each slider step, rewrites the whole file.
            offsetConfig.put(hudId, updated);
            saveOffsets();
            try {
                Player player = store.getComponent(ref, Player.getComponentType());
                if (player == null) return;
                CustomUIHud hud = player.getHudManager().getCustomHud(hudId);
                if (hud == null) return;
                // The setting itself is applied by the outbound packet adapter; this only shows
                // the HUD again.
                hud.show();
            } catch (Exception e) {
                LOGGER.atWarning().withCause(e).log("Live preview re-trigger failed for HUD '" + hudId + "'");
            }
        }

        private static int parseIndex(String raw) {
            try { return Integer.parseInt(raw); } catch (Exception e) { return -1; }
        }
    }

    // ── Event data codec ──────────────────────────────────────────────

    public static class GhudEventData {
        public static final BuilderCodec<GhudEventData> CODEC = BuilderCodec
                .builder(GhudEventData.class, GhudEventData::new)
                .append(new KeyedCodec<>("Select", Codec.STRING), (d, v) -> d.select = v, d -> d.select).add()
                .append(new KeyedCodec<>("Pos", Codec.STRING), (d, v) -> d.pos = v, d -> d.pos).add()
                .append(new KeyedCodec<>("@OffsetLeft", Codec.INTEGER), (d, v) -> d.offsetLeft = v, d -> d.offsetLeft).add()
                .append(new KeyedCodec<>("@OffsetTop", Codec.INTEGER), (d, v) -> d.offsetTop = v, d -> d.offsetTop).add()
                .build();

        String select;
        String pos;
        Integer offsetLeft;
        Integer offsetTop;
    }

    // ── Persistence ───────────────────────────────────────────────────

    /** Persist {@code Id=dx,dy[,PRESET]} lines. No-op entries (zero offset,
     *  ORIGINAL) are omitted; the preset field is left out for ORIGINAL. */
    private static void saveOffsets() {
        try {
            Files.createDirectories(configPath.getParent());
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, HudPos> e : offsetConfig.entrySet()) {
                HudPos p = e.getValue();
                // No-op entries are dropped. On load, an absent Id falls back to DEFAULT_POS,
                // which is the same setting.
                if (p.isNoop()) continue;
                // Example lines: "MyHud=10,-5" for Original and "MyHud=20,20,BR" for a preset.
                lines.add(e.getKey() + "=" + p.dx + "," + p.dy
                        + (p.preset == Preset.ORIGINAL ? "" : "," + p.preset.name()));
            }
            // Write to a temp file, then move it over the real one atomically.
            Path tmp = configPath.resolveSibling("offsets.txt.tmp");
            Files.write(tmp, lines);
            // Readers never see a half-written file. If the filesystem cannot move atomically, the
            // exception is logged and the previous file stays.
            Files.move(tmp, configPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.atWarning().withCause(e).log("Failed to save HUD offsets");
        }
    }

    private static void loadOffsets() {
        try {
            if (!Files.exists(configPath)) return;
            for (String line : Files.readAllLines(configPath)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) continue;
                int eq = trimmed.indexOf('=');
                if (eq < 0) continue;
                String hudId = trimmed.substring(0, eq);
                String[] parts = trimmed.substring(eq + 1).split(",");
                if (parts.length < 2) continue;
                try {
                    // An unknown preset name falls back to ORIGINAL instead of skipping the line.
                    // Only bad numbers skip it.
                    Preset preset = parts.length >= 3 ? Preset.parse(parts[2]) : Preset.ORIGINAL;
                    offsetConfig.put(hudId, new HudPos(preset,
                            Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
                } catch (NumberFormatException nfe) {
                    /* skip malformed line */
                }
            }
            LOGGER.atInfo().log("Loaded " + offsetConfig.size() + " HUD position(s)");
        } catch (Exception e) {
            LOGGER.atWarning().withCause(e).log("Failed to load HUD offsets");
        }
    }

    private static String escapeUI(String text) {
        if (text == null) return "";
        // Only the displayed text is escaped. Stored ids and lookups use the raw id.
        return text.replace("\"", "\\\"").replace("\n", "");
    }

    private static boolean isOp(PlayerRef playerRef) {
        // Operator means holding the "*" permission.
        return PermissionsModule.get().hasPermission(playerRef.getUuid(), "*");
    }
}
