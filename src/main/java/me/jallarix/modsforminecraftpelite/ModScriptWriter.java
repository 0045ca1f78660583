/*
 * Builds a game mod script from text rules of the form "If <condition> then <action>" and writes
 * it to a file. generate turns each rule into an event handler using the template, opening and
 * action helpers, with a "//action here" placeholder marking where later actions for the same
 * event go. A rule whose handler or block check already exists is added at that placeholder
 * instead of creating a second handler. After all rules are placed, the placeholders are removed
 * and writeFile saves the text.
 */
package me.jallarix.modsforminecraftpelite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ModScriptWriter {

    private final String author;
    private final String modName;

    private final ArrayList<String> rules;

    private final File saveTo;

    public ModScriptWriter(String author, String modName, ArrayList<String> rules, File saveTo) {

        this.author = author;
        this.modName = modName;

        this.rules = rules;

        this.saveTo = saveTo;

    }

    /**
     * Returns false when the script file could not be written.
     */
    public boolean generate() {

        String code = "/*\n"
         + "Created using Alex Sample's Mods for Minecraft PE app (visit http://modsapp.example/ for more information).\n"
         + "\n"
         + "Author: " + author + "\n"
         + "Mod name: " + modName + "\n"
         + "*/\n"
         + "\n";

        for (String rule : rules) {

            // For "If the player kills a mob then heal the player" this yields "the player kills a
            // mob", and the next line yields "heal the player". A rule missing "If " or "then "
            // makes the index 1 lookup throw.
            String whenCondition = rule.split("If ")[1].split(" then")[0];
            String thenAction = rule.split("then ")[1];

            // only events with a known opening line can be merged into an existing function
            if (getEventOpening(whenCondition) != null && code.contains(getEventOpening(whenCondition))) {

                int openingIndex = code.indexOf(getEventOpening(whenCondition));
                // Finds the first placeholder after the matching opening, i.e. the one inside that
                // function or block check.
                int placeholderIndex = openingIndex + code.substring(openingIndex).indexOf("//action here");

                // The placeholder spans 13 characters, so resuming at placeholderIndex + 13 drops
                // it. A fresh placeholder follows the new action so that a third rule on the same
                // event can still be added.
                code = code.substring(0, placeholderIndex) + getActionCode(thenAction) + "\n	//action here" + code.substring(placeholderIndex + 13);

            } else {

                // A condition outside the four known kinds has no template, so replace throws a
                // NullPointerException here. Otherwise, the action takes the template's
                // placeholder spot, with a new placeholder below it.
                String eventCode = getEventTemplate(whenCondition).replace("//action here", "	" + getActionCode(thenAction) + "\n//action here");
                // Another block's check goes inside the destroyBlock function that is already there.
                String functionOpening = eventCode.substring(0, eventCode.indexOf("\n") + 1);
                if (code.contains(functionOpening)) {
                    // The new function's text, minus its closing brace, replaces the existing
                    // opening line. The new block check therefore lands at the top of the existing
                    // destroyBlock body, with the earlier checks below it.
                    code = code.replace(functionOpening, eventCode.substring(0, eventCode.lastIndexOf("}")));
                } else {
                    code += eventCode;
                }

            }

        }

        // Strips each leftover placeholder with its newline, so the written script holds no
        // markers.
        code = code.replace("//action here\n", "");

        return writeFile(code);

    }

    /**
     * Returns the full handler text for a condition, with one placeholder where its action goes,
     * or null when the condition matches no known event.
     */
    private String getEventTemplate(String whenCondition) {

        String eventTemplate = null;

        if (whenCondition.startsWith("the player destroys a block (")) {

            // The block's id comes from "(<Name> id:<n>)" in the condition.
            eventTemplate = "function destroyBlock(x, y, z, side) {\n"
            + "	if (Level.getTile(x, y, z) == " + Integer.parseInt(whenCondition.substring(whenCondition.indexOf("id:") + 3, whenCondition.indexOf(")"))) + ") {" + '\n'
            + "		//action here" + '\n'
            + "	}" + '\n'
            + "}\n"
            + "\n";

        } else if (whenCondition.startsWith("the player kills a mob")) {

            // Every mob kill condition shares this handler, whatever mob it names; it checks only
            // that the player was the killer.
            eventTemplate = "function deathHook(murderer, victim) {\n"
            + "	if (Player.getEntity() == murderer) {" + '\n'
            + "		//action here" + '\n'
            + "	}" + '\n'
            + "}\n"
            + "\n";

        } else {

            switch (whenCondition) {

                case "the player loads a world":

                    eventTemplate = "function newLevel() {\n"
                    + "	//action here" + '\n'
                    + "}\n"
                    + "\n";

                    break;

                case "the player leaves a world":

                    eventTemplate = "function leaveGame() {\n"
                    + "	//action here\n"
                    + "}\n"
                    + "\n";

                    break;

            }

        }

        return eventTemplate;

    }

    /**
     * Returns the text that marks an existing handler or block check for this condition, which
     * generate searches for; null means the condition never merges.
     */
    private String getEventOpening(String whenCondition) {

        String eventOpening = null;

        // A block rule merges only with a rule on the same block; every mob rule shares deathHook.
        if (whenCondition.startsWith("the player destroys a block (")) {

            // For "(<Name> id:42)", the id parsed between "id:" and the first ")" gives "if
            // (Level.getTile(x, y, z) == 42) {", the same check line that getEventTemplate writes.
            eventOpening = "if (Level.getTile(x, y, z) == " + Integer.parseInt(whenCondition.substring(whenCondition.indexOf("id:") + 3, whenCondition.indexOf(")"))) + ") {";

        } else if (whenCondition.startsWith("the player kills a mob")) {

            eventOpening = "function deathHook(murderer, victim) {";

        }

        switch (whenCondition) {

            case "the player loads a world":

                eventOpening = "function newLevel() {";

                break;

            case "the player leaves a world":

                eventOpening = "function leaveGame() {";

                break;

        }

        return eventOpening;

    }

    /**
     * Converts an action text into one script statement, or returns null for an unrecognised
     * action.
     */
    private String getActionCode(String thenAction) {

        String actionCode = null;

        if (thenAction.startsWith("drop some items (") || thenAction.startsWith("drop some blocks (")) {

            // For "drop some items (<Name> id:42 amount:5)", the id is 42 and the count is 5,
            // giving a dropItem call ending in 1, 42, 5, 0; items and blocks produce the same
            // call.
            Integer id = Integer.parseInt(thenAction.substring(thenAction.indexOf("id:") + 3, thenAction.indexOf(" amount:")));
            Integer count = Integer.parseInt(thenAction.substring(thenAction.indexOf("amount:") + 7, thenAction.indexOf(")")));
            actionCode = "Level.dropItem(Player.getX(), Player.getY(), Player.getZ(), 1, " + id + ", " + count + ", 0);";

        } else if (thenAction.startsWith("spawn a mob (")) {

            Integer id = Integer.parseInt(thenAction.substring(thenAction.indexOf("id:") + 3, thenAction.indexOf(")")));
            actionCode = "Level.spawnMob(Player.getX(), Player.getY(), Player.getZ(), " + getMobTypeId(id) + ");";

        } else if (thenAction.startsWith("show a message (")) {

            // Backslashes and quotes in the message are escaped to stay inside the script string.
            actionCode = "clientMessage(\"" + thenAction.substring(thenAction.indexOf("(") + 1, thenAction.indexOf(")")).replace("\\", "\\\\").replace("\"", "\\\"") + "\");";

        } else if (thenAction.startsWith("change gamemode")) {

            actionCode = "Level.setGameMode(" + Integer.parseInt(thenAction.substring(thenAction.indexOf("id:") + 3, thenAction.indexOf(")"))) + ")";

        } else {

            switch (thenAction) {

                case "kill the player":

                    actionCode = "Player.setHealth(0);";

                    break;

                case "heal the player":

                    actionCode = "Player.setHealth(20);";

                    break;

            }

        }

        return actionCode;

    }

    /**
     * Maps the mob ids used in spawn actions to the values written into spawnMob; any id not
     * listed returns null.
     */
    private String getMobTypeId(Integer mobId) {

        String mobTypeId = null;

        switch (mobId) {

            case 10:

                mobTypeId = "5";

                break;

            case 11:

                mobTypeId = "6";

                break;

            case 12:

                mobTypeId = "8";

                break;

            case 13:

                mobTypeId = "9";

                break;

            case 15:

                mobTypeId = "11";

                break;

            case 16:

                mobTypeId = "7";

                break;

            case 32:

                mobTypeId = "3";

                break;

            case 33:

                mobTypeId = "17";

                break;

            case 34:

                mobTypeId = "14";

                break;

            case 35:

                mobTypeId = "15";

                break;

            case 36:

                mobTypeId = "3";

                break;

            case 38:

                mobTypeId = "19";

                break;

            case 39:

                mobTypeId = "16";

                break;

            case 65:

                mobTypeId = "2";

                break;

            case 84:

                mobTypeId = "26";

                break;

        }

        return mobTypeId;

    }

    private boolean writeFile(String code) {

        try {

            // Creates the file or truncates an existing one, then writes the whole script at once.
            PrintWriter pw = new PrintWriter(saveTo);
            pw.write(code);

            pw.close();

            return true;

        } catch (FileNotFoundException fnfe) {

            // A file that cannot be opened is logged and reported as false.
            fnfe.printStackTrace();

            return false;

        }

    }

}
