/*
 * Starts an ACTION_VIEW intent that carries the script's file Uri and the JavaScript MIME type and
 * may resolve only within PACKAGE. If no activity there handles it, the user gets a long toast
 * instead of a crash.
 */
package me.jallarix.modsforminecraftpelite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Hands a .js mod to BlockLauncher, which imports scripts it is asked to view.
 */
public class BlockLauncherHelper {

    public static final String PACKAGE = "net.zhuoweizhang.mcpelauncher";

    private Context context;

    public BlockLauncherHelper(Context context) {
        this.context = context;
    }

    public void install(File script) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(script), "application/javascript");
        // setPackage stops any other app from resolving the intent, so when that package is
        // absent, startActivity throws and the catch below runs.
        intent.setPackage(PACKAGE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.block_launcher_needed, Toast.LENGTH_LONG).show();
        }
    }

}
