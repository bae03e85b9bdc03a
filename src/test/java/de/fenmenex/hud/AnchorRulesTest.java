package de.fenmenex.hud;

import de.fenmenex.hud.FenmenexHUD.HudPos;
import de.fenmenex.hud.FenmenexHUD.Preset;
import de.fenmenex.hud.FenmenexHUD.UiRoot;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The anchor rewriting and .ui parsing rules that the packet filter rests on. */
class AnchorRulesTest {

    @Test
    void onlyTheRootAnchorIsRewritten() {
        assertEquals("Group #A { Anchor: (Left: 15); Label #B { Anchor: (Left: 1); } }",
                FenmenexHUD.shiftRootAnchor("Group #A { Anchor: (Left: 5); Label #B { Anchor: (Left: 1); } }",
                        new HudPos(Preset.ORIGINAL, 10, 0)));
        // A root without an anchor gets one injected; the child's stays.
        assertEquals("Group #A { Anchor: (Left: 10, Top: 20); Label #B { Anchor: (Left: 1); } }",
                FenmenexHUD.shiftRootAnchor("Group #A { Label #B { Anchor: (Left: 1); } }", new HudPos(Preset.TL, 10, 20)));
    }

    @Test
    void presetsRewriteTheAnchorValues() {
        // Original moves the HUD's own edge: moving right means a smaller Right margin.
        assertEquals("Right: 25, Top: 15", FenmenexHUD.shiftAnchorInner("Right: 30, Top: 10", new HudPos(Preset.ORIGINAL, 5, 5)));
        // Top Center centers horizontally only where a Width is given.
        assertEquals("Width: 200, Top: 20", FenmenexHUD.shiftAnchorInner("Left: 40, Top: 10, Width: 200", new HudPos(Preset.T, 5, 20)));
        assertEquals("Left: 40, Top: 20", FenmenexHUD.shiftAnchorInner("Left: 40, Top: 10", new HudPos(Preset.T, 5, 20)));
    }

    @Test
    void uiFilesWithoutAPlainRootAnchorAreSkipped() {
        UiRoot root = FenmenexHUD.parseUiText("// #Note\n$Gap = 4;\nGroup #Hud { /* Anchor: (Left: 1); */ Anchor: (Left: 10, Top: 20);"
                + " Label #T { Anchor: (Left: $Gap); } }");
        assertEquals("Hud", root.id);
        assertEquals(Map.of("Left", "10", "Top", "20"), root.anchor);
        assertNull(FenmenexHUD.parseUiText("Group #A #B { Anchor: (Left: 1); }"));
        assertNull(FenmenexHUD.parseUiText("Group #A { Anchor: (Left: 50%); }"));
        assertNull(FenmenexHUD.parseUiText("Group #A { Label #B { Anchor: (Left: 1); } }"));
    }
}
