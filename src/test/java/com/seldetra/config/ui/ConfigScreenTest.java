/*
 * Drives the config screen with scripted input and checks the log the run prints: opening, tab
 * switching, scrolling, search, toggles and sliders, the two resets, the live preview and the
 * Done, Cancel and Escape endings. Each test hands ConfigScreenRun key=value arguments such as
 * window size, language and an input script of semicolon-separated steps (click, drag, release,
 * scroll, type, key, wait, frame), run against the folder that Start.load reads. Printed frames
 * are picked out by position with frame and searched by substring with has. Lines starting with ">
 * " log one input step, its time and the draft changes it made.
 */
package com.seldetra.config.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConfigScreenRun;
import host.Start;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen's jobs, run as the start's screen=config mode runs them: opened through SeldeTra's IConfigScreenFactory. */
class ConfigScreenTest {
    /**
     * Text colours as printed after a draw's position: one for the selected tab or option, one for
     * a setting whose parent switch made it unavailable.
     */
    private static final String SELECTED = "#FFF2F5F8";
    private static final String UNAVAILABLE = "#FF555E69";

    /**
     * A new empty folder per test, so a config file saved in one test never reaches another;
     * cancelAndEscapeDiscardTheDraft relies on this to check that no file exists.
     */
    @TempDir
    Path dir;

    private List<String> run(String... args) throws Exception {
        return ConfigScreenRun.run(Start.load(dir), List.of(args));
    }

    /** The lines of the n-th printed frame. */
    private static List<String> frame(List<String> out, int n) {
        // Header lines start with "--- " and the frame's draws are indented two spaces.
        List<String> lines = new ArrayList<>();
        // Starts at -1 so the first header makes it 0: with n = 1 and output "--- a", "  x", "---
        // b", "  y", "> step", only "  y" is returned.
        int seen = -1;
        for (String line : out) {
            if (line.startsWith("--- ")) {
                seen++;
            } else if (seen == n && line.startsWith("  ")) {
                lines.add(line);
            } else if (seen == n) {
                // The first unindented, non-header line after frame n ends it; a later header just
                // moves seen past n, so an n beyond the last frame gives an empty list.
                break;
            }
        }
        return lines;
    }

    /**
     * Substring match, so a fragment such as a label plus position, or a colour suffix, is enough
     * to find a draw.
     */
    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void opensWithTitleFromLangFileAndDraftCopiedFromConfig() throws Exception {
        // A saved value that differs from its default, so the draft copy, the not-at-default line
        // and the switch's selected OFF can all be seen.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/seldetra-client.toml"), "[SeldeTra.HeartAnimation]\nreplaceHalfHeart = false\n");
        List<String> out = run("window=640x360");
        // The first log lines have fixed places: title, draft summary, then the not-at-default
        // list.
        assertEquals("Title: \"Animated Hearts\" (seldetra.ui.screen_title)", out.get(1));
        assertEquals("Draft: 76 settings copied from Config; draft vs Config: none", out.get(2));
        assertTrue(out.get(3).endsWith("not at default: replaceHalfHeart = false (default true)"));
        assertTrue(has(frame(out, 0), "\"OFF\" at 581,134 " + SELECTED));
        // With replaceHalfHeart off, the preview draws the plain half-heart sprite once.
        assertTrue(has(frame(out, 0), "blitSprite minecraft:hud/heart/half x1"));
    }

    @Test
    void switchesAllSevenCategories() throws Exception {
        // Each click is followed by frame, so frame i is the one drawn after clicking tab i, and
        // its label at x 18 must carry the selected colour.
        String[] tabs = {"Environment", "Rain Effects", "Fire Hearts", "Health Feedback", "Armor Effects", "Experience Effects", "Heart Animation"};
        StringBuilder input = new StringBuilder("input=");
        for (String tab : tabs) {
            input.append("click:").append(tab).append(";frame;");
        }
        List<String> out = run("window=640x360", input.toString());
        for (int i = 0; i < tabs.length; i++) {
            String tab = tabs[i];
            assertTrue(frame(out, i).stream().anyMatch(l -> l.startsWith("  \"" + tab + "\" at 18,") && l.endsWith(SELECTED)), tab);
        }
    }

    @Test
    void scrollsTheSidebarAndTheSettingsList() throws Exception {
        // Scroll steps are x,y,delta: x 60 is over the sidebar, x 300 over the settings list, and
        // a negative delta scrolls down. Frame 0 is before any scroll, frame 1 after the sidebar
        // scroll, frame 2 after the list scroll.
        List<String> out = run("input=frame;scroll:60,150,-3;frame;scroll:300,150,-2;frame");
        assertTrue(has(frame(out, 0), "\"Heart Animation\" at 18,64"));
        assertFalse(has(frame(out, 0), "\"Experience Effects\""));
        assertFalse(has(frame(out, 1), "\"Heart Animation\" at 18,"));
        assertTrue(has(frame(out, 1), "\"Experience Effects\" at 18,180"));
        // The sidebar scroll leaves the settings list where it was.
        assertTrue(has(frame(out, 1), "\"Animated half heart\""));
        assertFalse(has(frame(out, 2), "\"Animated half heart\""));
        assertTrue(has(frame(out, 2), "\"Animation FPS\" at 176,135"));
    }

    @Test
    void searchesEnglishAndRussianLabels() throws Exception {
        // "frost" is a substring of neither matched label, so the search matches on more than the
        // shown label text.
        List<String> english = frame(run("window=640x360", "input=click:Search settings...;type:frost;frame"), 0);
        assertTrue(has(english, "\"Search results\""));
        assertTrue(has(english, "\"Freezing speed\"") && has(english, "\"Thawing speed\""));
        assertFalse(has(english, "\"Animated half heart\""));

        // lang=ru_ru switches the labels, so the search box is clicked by its Russian placeholder
        // and the query matches Russian text.
        List<String> russian = frame(run("window=640x360", "lang=ru_ru", "input=click:Поиск настроек...;type:огня;frame"), 0);
        assertTrue(has(russian, "\"Результаты поиска\""));
        assertTrue(has(russian, "\"Скорость анимации огня\"") && has(russian, "\"Минимальная видимость огня\""));
    }

    @Test
    void togglingABooleanMakesItsDependentsUnavailable() throws Exception {
        // The drag runs along the slider row that slidersSetClampedIntegerAndDecimalValues shows
        // moving fireHeartAnimationSpeed; here fireHearts is already off, so it must change
        // nothing. Each step other than frame is logged 500 ms after the one before.
        List<String> out = run("window=640x360", "input=click:Fire Hearts;click:Fire hearts;drag:500,188>700,188;release;frame");
        assertTrue(out.contains("> 1000 ms click:Fire hearts at 209,125: click sound; draft changes: fireHearts true -> false"));
        assertTrue(out.contains("> 1500 ms drag:500,188>700,188 at 700,188: draft changes: none"));
        assertTrue(has(frame(out, 0), "\"OFF\" at 581,134 " + SELECTED));
        assertTrue(has(frame(out, 0), "\"Fire animation speed\" at 176,170 " + UNAVAILABLE));
        // The slider still shows its unchanged value 4, in the unavailable colour.
        assertTrue(has(frame(out, 0), "\"4\" at 596,171 " + UNAVAILABLE));
    }

    @Test
    void slidersSetClampedIntegerAndDecimalValues() throws Exception {
        // The first drag ends past the slider's right end and the third past the left end of the
        // alpha slider, so both must clamp.
        List<String> out = run("window=640x360",
                "input=click:Fire Hearts;drag:500,188>700,188;release;drag:500,237>545,237;release;frame;drag:545,237>300,237;release;frame");
        // 4 -> 40: the drag to x 700 lands beyond the slider, so the value is held at its maximum.
        assertTrue(out.contains("> 1000 ms drag:500,188>700,188 at 700,188: click sound; draft changes: fireHeartAnimationSpeed 4 -> 40"));
        assertTrue(out.contains("> 2000 ms drag:500,237>545,237 at 545,237: click sound; draft changes: fireHeartMinAlpha 0.3 -> 0.5"));
        // Decimal values are printed with two places, so 0.5 shows as "0.50".
        assertTrue(has(frame(out, 0), "\"40\" at 590,171") && has(frame(out, 0), "\"0.50\" at 578,220"));
        // x 300 lies left of the slider, so the value clamps to its minimum 0.0.
        assertTrue(out.contains("> 3000 ms drag:545,237>300,237 at 300,237: click sound; draft changes: fireHeartMinAlpha 0.5 -> 0.0"));
        assertTrue(has(frame(out, 1), "\"0.00\" at 578,220"));
    }

    @Test
    void resetCategoryAndResetAllChangeOnlyTheDraft() throws Exception {
        List<String> out = run("window=640x360",
                "input=click:Fire Hearts;click:Fire hearts;click:Heart Animation;click:Animated half heart;click:Reset category;click:Reset All;key:escape");
        // Reset category touches only the open tab, Heart Animation, so fireHearts, changed on
        // another tab, waits for Reset All; Escape then leaves Config as it was.
        assertTrue(out.contains("> 2500 ms click:Reset category at 67,344: click sound; draft changes: replaceHalfHeart false -> true"));
        assertTrue(out.contains("> 3000 ms click:Reset All at 181,344: click sound; draft changes: fireHearts false -> true"));
        assertTrue(out.contains("Config changes: none"));
    }

    @Test
    void previewDrawsStylesAndArmourSectionsFromTheUnsavedDraft() throws Exception {
        // Each frame follows a draft change that is never saved: the Armor tab, Full-armor shine
        // toggled, Armor shift toggled, Animated half heart turned off, the Poison style, then the
        // Experience tab.
        List<String> out = run("window=640x360", "input=click:Armor Effects;frame;click:Full-armor shine;wait:2150;frame;click:Armor shift;wait:1000;frame;"
                + "click:Heart Animation;click:Animated half heart;frame;click:Poison;frame;click:Experience Effects;frame");
        assertTrue(has(frame(out, 0), "blitSprite minecraft:hud/armor_full x10, pixel x"));
        assertTrue(has(frame(out, 1), "blitSprite minecraft:hud/armor_full x10, blitSprite minecraft:widget"));
        assertTrue(has(frame(out, 2), "blitSprite minecraft:hud/heart/absorbing_full x5"));
        // With the animated half heart off, the half heart is the plain vanilla half sprite.
        assertTrue(has(frame(out, 3), "blitSprite minecraft:hud/heart/full x5, blitSprite minecraft:hud/heart/half x1"));
        assertTrue(has(frame(out, 4), "blitSprite minecraft:hud/heart/poisoned_full x5, blitSprite minecraft:hud/heart/poisoned_half x1"));
        assertTrue(has(frame(out, 5), "blitSprite minecraft:hud/experience_bar_progress x1"));
    }

    @Test
    void firePreviewFollowsTheDraftsOptionForItsStyle() throws Exception {
        // The Poison style is drawn once with fireHeartOnPoison at its default true, then again
        // after search finds and turns that option off.
        List<String> out = run("window=640x360", "input=click:Fire Hearts;click:Poison;frame;click:Search settings...;type:poison hearts;"
                + "click:Poison hearts;click:Fire Hearts;click:Poison;frame");
        assertTrue(out.contains("> 2500 ms click:Poison hearts at 215,125: click sound; draft changes: fireHeartOnPoison true -> false"));
        // "pixel x" draws are the fire drawn over the poisoned hearts; with the option off the
        // second frame has none.
        assertTrue(has(frame(out, 0), "poisoned_full x6, pixel x"));
        assertFalse(has(frame(out, 1), "pixel x"));
    }

    @Test
    void rainPreviewShowsDropsOnAbsorptionHearts() throws Exception {
        // The rain starts at 500 ms; a drop falls for 0.9 s after a random 3.6-5.4 s pause, so frames 4-5.8 s later see one
        // (its pixels include colour 63BCEB).
        List<String> out = run("window=640x360", "draws=all", "input=click:Rain Effects;click:Absorb;wait:3000;frame" + ";wait:600;frame".repeat(3));
        // has is given the whole output here, not one frame, so a drop in any of the four frames
        // passes.
        assertTrue(has(out, "blitSprite minecraft:hud/heart/absorbing_full"));
        assertTrue(has(out, "63BCEB"));
    }

    @Test
    void doneSavesConfigAndFileAndTheHudUsesThem() throws Exception {
        // Before any file exists the HUD run draws fills for the default fire hearts; the same run
        // after Done must load the file and draw none.
        assertTrue(has(Start.run("gamedir=" + dir, "fire=true", "ticks=1"), "fill"));
        List<String> out = run("window=640x360", "input=click:Fire Hearts;click:Fire hearts;click:Done");
        assertTrue(has(out, "config saved to " + dir.resolve("config/seldetra-client.toml")));
        assertTrue(out.contains("Config changes: fireHearts true -> false"));
        assertTrue(out.contains("File seldetra-client.toml, lines not at default: [SeldeTra.FireHearts] fireHearts = false"));
        List<String> hud = Start.run("gamedir=" + dir, "fire=true", "ticks=1");
        assertTrue(has(hud, "loaded from " + dir.resolve("config/seldetra-client.toml")));
        assertFalse(has(hud, "fill"));
    }

    @Test
    void cancelAndEscapeDiscardTheDraft() throws Exception {
        // Both ways out are tried in the same folder, so the final check proves that neither wrote
        // a file.
        for (String close : List.of("click:Cancel", "key:escape")) {
            List<String> out = run("window=640x360", "input=click:Fire Hearts;click:Fire hearts;" + close);
            assertTrue(has(out, "back to Mods; config not saved"), close);
            assertTrue(out.contains("Discarded draft changes: fireHearts true -> false"), close);
            assertTrue(out.contains("Config changes: none"), close);
        }
        assertFalse(Files.exists(dir.resolve("config/seldetra-client.toml")));
    }

    @Test
    void mistakenInputLeavesDraftAndConfigUnchanged() throws Exception {
        // A click at 5,5 hits no control and "zzz" matches no setting, so Done saves a config
        // still all at default.
        List<String> out = run("window=640x360", "input=click:5,5;click:Search settings...;type:zzz;frame;click:Done");
        assertTrue(out.contains("> 500 ms click:5,5 at 5,5: draft changes: none"));
        assertTrue(out.contains("> 1500 ms type:zzz: draft changes: none"));
        assertTrue(has(frame(out, 0), "\"No settings found\""));
        assertTrue(out.contains("Config changes: none"));
        assertTrue(out.contains("Config not at default: none"));
    }
}
