/*
 * Drives CreateActivity through its condition and action spinners, its add-rule button and its
 * AlertDialogs. It checks the .js text written to public Downloads, the install intent that
 * follows, the validation toasts and the help menu. addRule picks a rule and answers any target
 * dialog, and answer fills the action's dialog. click presses the positive button and idles the
 * main looper so posted work runs. views walks the view tree, so fields can be found without
 * knowing their ids.
 */
package me.jallarix.modsforminecraftpelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    private CreateActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so views and listeners exist; each test gets a
        // fresh activity.
        activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
    }

    @Test
    public void savedRulesBecomeAScriptThatBlockLauncherIsAskedToInstall() throws Exception {
        addRule(0, 0, 0, "Stone id:1");
        answer(1, "3");                               // drop some items: Diamond id:264, amount 3
        addRule(1, 2, 7, null);                       // kills a mob (Creeper) then spawn a mob
        answer(6, null);                              // Zombie id:32
        // A target of -1 means this rule opens no target dialog, so the action's dialog is
        // answered directly.
        addRule(2, 3, -1, null);
        answer(-1, "Say \"hi\" \\o/");
        addRule(2, 4, -1, null);
        answer(1, null);                              // Creative id:1
        addRule(3, 6, -1, null);                      // leaves a world then heal the player

        activity.findViewById(R.id.button_create_save_mod).performClick();
        AlertDialog save = latestDialog();
        // The walk visits fields in layout order: the first EditText takes the author and the
        // second takes the mod name.
        List<EditText> fields = views(save.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Alex");
        fields.get(1).setText("My Mod");
        click(save);

        // The file takes the mod name plus ".js", spaces kept, in the same public Downloads
        // folder.
        File script = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "My Mod.js");
        // A header comment holding author and mod name comes first, then one function per event
        // with each rule's condition and action.
        assertEquals("/*\n"
                + "Created using Alex Sample's Mods for Minecraft PE app (visit http://modsapp.example/ for more information).\n\n"
                + "Author: Alex\nMod name: My Mod\n*/\n\n"
                + "function destroyBlock(x, y, z, side) {\n"
                + "\tif (Level.getTile(x, y, z) == 1) {\n"
                + "\t\t\tLevel.dropItem(Player.getX(), Player.getY(), Player.getZ(), 1, 264, 3, 0);\n"
                + "\t}\n}\n\n"
                + "function deathHook(murderer, victim) {\n"
                + "\tif (Player.getEntity() == murderer) {\n"
                + "\t\t\tLevel.spawnMob(Player.getX(), Player.getY(), Player.getZ(), 3);\n"
                + "\t}\n}\n\n"
                + "function newLevel() {\n"
                + "\t\tclientMessage(\"Say \\\"hi\\\" \\\\o/\");\n"
                + "Level.setGameMode(1)\n"
                + "\t}\n\n"
                + "function leaveGame() {\n"
                + "\t\tPlayer.setHealth(20);\n"
                + "}\n\n",
                new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.create_mod_saved), ShadowToast.getTextOfLatestToast());

        // Saving opens a second dialog, and confirming it sends the VIEW intent to the launcher
        // package with the script's file Uri.
        click(latestDialog());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.zhuoweizhang.mcpelauncher", install.getPackage());
        assertEquals(Uri.fromFile(script), install.getData());
    }

    @Test
    public void rulesOnTheSameEventShareOneFunction() throws Exception {
        addRule(0, 6, 0, null);                       // destroys Stone then heal the player
        addRule(0, 5, 1, null);                       // destroys Grass then kill the player
        // This repeats the Stone condition with a different action; the expected output merges
        // both Stone actions into one if-block, in the order they were added.
        addRule(0, 5, 0, null);                       // destroys Stone then kill the player
        addRule(1, 6, 0, null);                       // kills a mob (Chicken) then heal the player
        // Chicken and Creeper both give the same murderer check, so their actions share a single
        // block under deathHook.
        addRule(1, 5, 7, null);                       // kills a mob (Creeper) then kill the player

        activity.findViewById(R.id.button_create_save_mod).performClick();
        AlertDialog save = latestDialog();
        // Only the mod name is filled in; the author field stays empty, and the header is cut off
        // below anyway.
        views(save.getWindow().getDecorView(), EditText.class).get(1).setText("Shared");
        click(save);

        assertEquals("function destroyBlock(x, y, z, side) {\n"
                + "\tif (Level.getTile(x, y, z) == 2) {\n"
                + "\t\t\tPlayer.setHealth(0);\n"
                + "\t}\n"
                + "\tif (Level.getTile(x, y, z) == 1) {\n"
                + "\t\t\tPlayer.setHealth(20);\n"
                + "Player.setHealth(0);\n"
                + "\t\t}\n}\n\n"
                + "function deathHook(murderer, victim) {\n"
                + "\tif (Player.getEntity() == murderer) {\n"
                + "\t\t\tPlayer.setHealth(20);\n"
                + "Player.setHealth(0);\n"
                + "\t\t}\n}\n\n",
                new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "Shared.js").toPath()), StandardCharsets.UTF_8).split("\\*/\n\n")[1]);
    }

    @Test
    public void savingWithoutRulesIsRefused() {
        activity.findViewById(R.id.button_create_save_mod).performClick();

        assertEquals(activity.getString(R.string.create_no_rules), ShadowToast.getTextOfLatestToast());
        // A refused save must not open the name dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void amountMustBeGivenAndFrom1To64() {
        // "99999999999" exceeds the int range, and it must get the range message rather than crash
        // while being parsed.
        String[][] cases = {{"", "You need to select an amount."}, {"0", "Your amount should be between 1 and 64."},
                {"65", "Your amount should be between 1 and 64."}, {"99999999999", "Your amount should be between 1 and 64."}};
        for (String[] amount : cases) {
            addRule(2, 1, -1, null);
            answer(0, amount[0]);
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
        }
        // Rejected answers add no rule, so the rules layout is still empty after all four
        // attempts.
        assertEquals(0, rules().getChildCount());
    }

    @Test
    public void messageMustBeGivenWithoutBrackets() {
        // Both an empty message and one holding "(" or ")" are refused, each with its own toast.
        String[][] cases = {{"", "You need to enter a message."}, {"(hi)", "You can't use brackets, \"(\" or \")\", in your message."}};
        for (String[] message : cases) {
            addRule(2, 3, -1, null);
            answer(-1, message[0]);
            assertEquals(message[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, rules().getChildCount());
    }

    @Test
    public void helpMenuItemOpensHelp() {
        // The PopupMenu only supplies a Menu for onCreateOptionsMenu to inflate into.
        PopupMenu menu = new PopupMenu(activity, activity.findViewById(R.id.button_create_add_rule));
        activity.onCreateOptionsMenu(menu.getMenu());

        activity.onOptionsItemSelected(menu.getMenu().findItem(R.id.action_help));

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building HelpActivity from the started intent checks that it can actually create its
        // layout.
        Robolectric.buildActivity(HelpActivity.class, help).setup();
    }

    /** Picks the condition and action, taps "Add rule", and answers a target dialog when one opens. */
    private void addRule(int condition, int action, int target, String expectedTarget) {
        ((Spinner) activity.findViewById(R.id.spinner_create_condition)).setSelection(condition);
        ((Spinner) activity.findViewById(R.id.spinner_create_action)).setSelection(action);
        activity.findViewById(R.id.button_create_add_rule).performClick();
        // A negative target means the chosen pair opens no target dialog; otherwise its first
        // spinner is set, optionally checked by label, and confirmed.
        if (target >= 0) {
            Spinner spinner = views(latestDialog().getWindow().getDecorView(), Spinner.class).get(0);
            spinner.setSelection(target);
            if (expectedTarget != null) {
                assertEquals(expectedTarget, spinner.getSelectedItem().toString());
            }
            click(latestDialog());
        }
    }

    /** Answers the action's dialog: a spinner choice and a typed text, where it has them. */
    private void answer(int choice, String text) {
        AlertDialog dialog = latestDialog();
        // A negative choice skips the spinner and a null text skips the field, for action dialogs
        // that lack one of them.
        if (choice >= 0) {
            views(dialog.getWindow().getDecorView(), Spinner.class).get(0).setSelection(choice);
        }
        if (text != null) {
            views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        }
        click(dialog);
    }

    private LinearLayout rules() {
        return activity.findViewById(R.id.linear_layout_rules);
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every dialog these tests open is a support AlertDialog; anything else would fail this
        // cast.
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, such as saving or opening the next dialog, before
        // the test inspects the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, root before children and children in index order, so get(0) is the first
     * matching view in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
