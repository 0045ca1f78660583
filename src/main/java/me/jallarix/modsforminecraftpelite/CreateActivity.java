/*
 * Lets the user build a mod as a list of rules and save it as a script file. Two spinners pick a
 * condition and an action. Add rule runs promptTarget, which may ask for a block or mob, then
 * promptAction, which may ask for a parameter; addRuleView then appends one TextView reading "If
 * <condition> then <action>", with each chosen value in brackets. The rules layout is the only
 * store of rules. Save reads every child's text back, passes the list to ModScriptWriter with an
 * author and name, and after a successful write offers to install the file through
 * BlockLauncherHelper.
 */
package me.jallarix.modsforminecraftpelite;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class CreateActivity extends AppCompatActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);

        // The condition entries come from mod_conditions, and their text is later matched by
        // substring, so phrases such as "a block" and "a mob" in those entries decide which dialog
        // follows.
        final Spinner spnCondition = (Spinner) findViewById(R.id.spinner_create_condition);
        ArrayAdapter<CharSequence> adapterConditions = ArrayAdapter.createFromResource(this, R.array.mod_conditions, android.R.layout.simple_spinner_item);
        adapterConditions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCondition.setAdapter(adapterConditions);
        spnCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resetting to position 0 keeps an item selected, since the Add rule handler calls
                // getSelectedItem().toString() on both spinners.
                spnCondition.setSelection(0);
            }
        });

        final Spinner spnAction = (Spinner) findViewById(R.id.spinner_create_action);
        // promptAction matches the action entries by substring in the same way, so their wording
        // picks the follow-up dialog.
        ArrayAdapter<CharSequence> adapterActions = ArrayAdapter.createFromResource(this, R.array.mod_actions, android.R.layout.simple_spinner_item);
        adapterActions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAction.setAdapter(adapterActions);
        spnAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spnAction.setSelection(0);
            }
        });

        // Holds one TextView per rule; the save handler casts every child to TextView, so nothing
        // else may be added here.
        final LinearLayout llRules = (LinearLayout) findViewById(R.id.linear_layout_rules);

        Button btnAddRule = (Button) findViewById(R.id.button_create_add_rule);
        btnAddRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialogs that follow build on the spinners' current text, not on their
                // positions.
                promptTarget(llRules, spnCondition.getSelectedItem().toString(), spnAction.getSelectedItem().toString());
            }
        });

        Button btnSaveMod = (Button) findViewById(R.id.button_create_save_mod);
        btnSaveMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no child views there are no rules, so saving is refused with a toast and no
                // dialog opens.
                if (llRules.getChildCount() == 0) {
                    Toast.makeText(CreateActivity.this, R.string.create_no_rules, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CreateActivity.this);
                    alert.create();
                    alert.setTitle(R.string.create_save_mod);

                    LinearLayout llContent = new LinearLayout(CreateActivity.this);
                    llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    llContent.setOrientation(LinearLayout.VERTICAL);

                    final TextView textAuthorHeader = new TextView(CreateActivity.this);
                    textAuthorHeader.setTextSize(20);
                    textAuthorHeader.setText(R.string.create_author_message);

                    final EditText textAuthor = new EditText(CreateActivity.this);
                    // CAP_WORDS only asks the keyboard to capitalise each word; it does not change
                    // text typed otherwise.
                    textAuthor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                    final TextView textNameHeader = new TextView(CreateActivity.this);
                    textNameHeader.setTextSize(20);
                    textNameHeader.setText(R.string.create_name_message);

                    final EditText textName = new EditText(CreateActivity.this);
                    textName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                    llContent.addView(textAuthorHeader);
                    llContent.addView(textAuthor);

                    llContent.addView(textNameHeader);
                    llContent.addView(textName);

                    alert.setView(llContent);
                    alert.setPositiveButton(R.string.create_save_mod, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int value) {
                            // Rules are collected in display order, so the order they were added
                            // is the order passed to the writer.
                            ArrayList<String> rules = new ArrayList<String>();
                            for (int i = 0; i < llRules.getChildCount(); i++) {
                                TextView text = (TextView) llRules.getChildAt(i);
                                rules.add(text.getText().toString());
                            }

                            // The mod name doubles as the file name: a name typed as Caves is
                            // written to Caves.js in the public Downloads directory, and the same
                            // string goes to the writer as the script's name.
                            final File saveTo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), textName.getText().toString() + ".js");
                            ModScriptWriter writer = new ModScriptWriter(textAuthor.getText().toString(), textName.getText().toString(), rules, saveTo);
                            // generate() reports success as a boolean; on false a failure toast is
                            // shown and the handler returns before the next dialog is built.
                            if (!writer.generate()) {
                                Toast.makeText(CreateActivity.this, R.string.create_mod_not_saved, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Toast.makeText(CreateActivity.this, R.string.create_mod_saved, Toast.LENGTH_SHORT).show();

                            AlertDialog.Builder alert = new AlertDialog.Builder(CreateActivity.this);
                            alert.create();
                            alert.setTitle(R.string.create_alert_install_title);
                            alert.setMessage(R.string.create_alert_install_message);
                            // The install offer appears only after generate() has saved the file.
                            // Declining does nothing further.
                            alert.setPositiveButton(R.string.create_alert_install_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // saveTo is captured from the enclosing handler, so the
                                    // install uses exactly the file that was just written.
                                    BlockLauncherHelper bl = new BlockLauncherHelper(CreateActivity.this);
                                    bl.install(saveTo);
                                }
                            });
                            alert.setNegativeButton(R.string.create_alert_install_negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert.show();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Chooses a follow-up question from the condition's wording. A condition containing "a block"
     * or "a mob" gets a dialog with the matching spinner; anything else goes straight to
     * promptAction. The chosen entry E is spliced into the text, so a condition ending in "a
     * block" ends in "a block (E)". The block test runs first, so a condition containing both
     * phrases gets only the block dialog.
     */
    private void promptTarget(final LinearLayout llRules, final String condition, final String action) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.create();

        if (condition.contains("a block")) {
            alert.setTitle(R.string.create_c_block_title);

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textBlockHeader = new TextView(this);
            textBlockHeader.setTextSize(22);
            textBlockHeader.setText(R.string.create_c_block_message);

            final Spinner spnBlock = new Spinner(this);
            ArrayAdapter<CharSequence> adapterBlocks = ArrayAdapter.createFromResource(this, R.array.mod_blocks, android.R.layout.simple_spinner_item);
            adapterBlocks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnBlock.setAdapter(adapterBlocks);
            spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    spnBlock.setSelection(0);
                }
            });

            llContent.addView(textBlockHeader);
            llContent.addView(spnBlock);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    // String.replace swaps every occurrence of the phrase, not only the first; the
                    // annotated condition and the unchanged action then go on to promptAction.
                    promptAction(llRules, condition.replace("a block", "a block (" + spnBlock.getSelectedItem().toString() + ")"), action);
                }
            });
            alert.show();
        } else if (condition.contains("a mob")) {
            alert.setTitle(R.string.create_c_mob_title);

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textMobHeader = new TextView(this);
            textMobHeader.setTextSize(22);
            textMobHeader.setText(R.string.create_c_mob_message);

            final Spinner spnMob = new Spinner(this);
            ArrayAdapter<CharSequence> adapterMobs = ArrayAdapter.createFromResource(this, R.array.mod_mobs, android.R.layout.simple_spinner_item);
            adapterMobs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnMob.setAdapter(adapterMobs);
            spnMob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    spnMob.setSelection(0);
                }
            });

            llContent.addView(textMobHeader);
            llContent.addView(spnMob);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    promptAction(llRules, condition.replace("a mob", "a mob (" + spnMob.getSelectedItem().toString() + ")"), action);
                }
            });
            alert.show();
        } else {
            // A condition without a block or mob needs no extra dialog and goes on unchanged.
            promptAction(llRules, condition, action);
        }
    }

    /**
     * Asks for the action's parameter based on its wording and adds the rule when the dialog is
     * confirmed. The branches are tested in order: drop items or blocks, spawn a mob, a message,
     * change gamemode. An action matching several phrases takes the first branch, and one matching
     * none is added as is. Invalid input shows a toast and adds nothing; since an AlertDialog
     * button dismisses the dialog, the user must start again from Add rule.
     */
    private void promptAction(final LinearLayout llRules, final String condition, final String action) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.create();

        if (action.contains("drop some items") || action.contains("drop some blocks")) {
            // The same "items" test picks the title and header, so "drop some items" asks for an
            // item and "drop some blocks" asks for a block.
            alert.setTitle("Which " + (action.contains("items") ? "item" : "block") + " should be spawned and how many?");

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textItemHeader = new TextView(this);
            textItemHeader.setTextSize(22);
            textItemHeader.setText((action.contains("items") ? R.string.create_a_item_message : R.string.create_a_block_message));

            final Spinner spnItem = new Spinner(this);
            // The list is mod_items for an action containing "some items" and mod_blocks
            // otherwise.
            ArrayAdapter<CharSequence> adapterItems = ArrayAdapter.createFromResource(this, (action.contains("some items") ? R.array.mod_items : R.array.mod_blocks), android.R.layout.simple_spinner_item);
            adapterItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnItem.setAdapter(adapterItems);
            spnItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    spnItem.setSelection(0);
                }
            });

            llContent.addView(textItemHeader);
            llContent.addView(spnItem);

            final TextView textAmountHeader = new TextView(this);
            textAmountHeader.setTextSize(22);
            textAmountHeader.setText(R.string.create_a_amount_message);

            final EditText textAmount = new EditText(this);
            // The number input type asks for a digit keyboard for the amount.
            textAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);

            llContent.addView(textAmountHeader);
            llContent.addView(textAmount);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    if (textAmount.getText().toString().equals("")) {
                        Toast.makeText(CreateActivity.this, "You need to select an amount.", Toast.LENGTH_SHORT).show();
                    } else if (textAmount.getText().toString().replaceFirst("^0+", "").length() > 2 || Integer.parseInt(textAmount.getText().toString()) < 1 || Integer.parseInt(textAmount.getText().toString()) > 64) {
                        Toast.makeText(CreateActivity.this, "Your amount should be between 1 and 64.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The choice and amount follow the phrase in brackets: an action
                        // containing "drop some items", with entry E and input "05", becomes "drop
                        // some items (E amount:5)", since re-parsing drops leading zeros.
                        addRuleView(llRules, condition, action.replace((action.contains("items") ? "some items" : "some blocks"), (!action.contains("items") ? "some blocks" : "some items") + " (" + spnItem.getSelectedItem().toString() + " amount:" + Integer.parseInt(textAmount.getText().toString()) + ")"));
                    }
                }
            });
            alert.show();
        } else if (action.contains("spawn a mob")) {
            alert.setTitle(R.string.create_a_mob_title);

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textMobHeader = new TextView(this);
            textMobHeader.setTextSize(22);
            textMobHeader.setText(R.string.create_a_mob_message);

            final Spinner spnMob = new Spinner(this);
            ArrayAdapter<CharSequence> adapterMobs = ArrayAdapter.createFromResource(this, R.array.mod_mobs, android.R.layout.simple_spinner_item);
            adapterMobs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnMob.setAdapter(adapterMobs);
            spnMob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    spnMob.setSelection(0);
                }
            });

            llContent.addView(textMobHeader);
            llContent.addView(spnMob);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    // Same pattern: "spawn a mob" becomes "spawn a mob (E)" for the chosen mob
                    // entry E.
                    addRuleView(llRules, condition, action.replace("spawn a mob", "spawn a mob (" + spnMob.getSelectedItem().toString() + ")"));
                }
            });
            alert.show();
        } else if (action.contains("a message")) {
            alert.setTitle(R.string.create_a_message_title);

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textMessageHeader = new TextView(this);
            textMessageHeader.setTextSize(22);
            textMessageHeader.setText(R.string.create_a_message_message);

            final EditText textMessage = new EditText(this);

            llContent.addView(textMessageHeader);
            llContent.addView(textMessage);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    if (textMessage.getText().toString().equals("")) {
                        Toast.makeText(CreateActivity.this, "You need to enter a message.", Toast.LENGTH_SHORT).show();
                    } else if (textMessage.getText().toString().contains("(") || textMessage.getText().toString().contains(")")) {
                        Toast.makeText(CreateActivity.this, "You can't use brackets, \"(\" or \")\", in your message.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A message M turns "a message" into "a message (M)"; the rest of the
                        // message is kept as typed.
                        addRuleView(llRules, condition, action.replace("a message", "a message (" + textMessage.getText().toString() + ")"));
                    }
                }
            });
            alert.show();
        } else if (action.contains("change gamemode")) {
            alert.setTitle(R.string.create_a_gamemode_title);

            final LinearLayout llContent = new LinearLayout(this);
            llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llContent.setOrientation(LinearLayout.VERTICAL);

            final TextView textGamemodeHeader = new TextView(this);
            textGamemodeHeader.setTextSize(22);
            textGamemodeHeader.setText(R.string.create_a_gamemode_message);

            final Spinner spnGamemode = new Spinner(this);
            ArrayAdapter<CharSequence> adapterGamemodes = ArrayAdapter.createFromResource(this, R.array.mod_gamemodes, android.R.layout.simple_spinner_item);
            adapterGamemodes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnGamemode.setAdapter(adapterGamemodes);
            spnGamemode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView <?> adapterView) {
                    spnGamemode.setSelection(0);
                }
            });

            llContent.addView(textGamemodeHeader);
            llContent.addView(spnGamemode);

            alert.setView(llContent);
            alert.setPositiveButton(R.string.create_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    // The chosen game mode G turns "change gamemode" into "change gamemode (G)".
                    addRuleView(llRules, condition, action.replace("change gamemode", "change gamemode (" + spnGamemode.getSelectedItem().toString() + ")"));
                }
            });
            alert.show();
        } else {
            // Actions with no recognised phrase need no parameter and are added at once.
            addRuleView(llRules, condition, action);
        }
    }

    /**
     * Builds the rule line that the save handler later reads back word for word, so this format is
     * what reaches ModScriptWriter; condition C and action A give "If C then A".
     */
    public void addRuleView(LinearLayout llRules, String condition, String action) {
        final TextView text = new TextView(this);
        text.setTextSize(22);
        text.setText("If " + condition + " then " + action);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so the physical gap of 30 pixels between rules
        // varies with screen density.
        lp.topMargin = 30;
        text.setLayoutParams(lp);

        llRules.addView(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item starts anything, yet true is returned for every item, including ones
        // this branch ignores.
        if(item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
        }
        return true;
    }
}
