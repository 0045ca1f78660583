/*
 * Opens ModActivity with a Mod built from JSON and checks its like and download paths against
 * ModsApiStandIn, whose client replaces the static ones of ApiRequest and FileDownloader. The IO
 * scheduler hook runs background callables during the click itself; idling the main looper then
 * delivers their results. Downloaded files land in the real public Downloads folder the activity
 * uses. The last test calls Unzipper directly with a zip built in a temporary folder.
 */
package me.jallarix.modsforminecraftpelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.jallarix.http.ApiRequest;
import me.jallarix.http.FileDownloader;

import modsapi.ModsApiStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ModActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ModsApiStandIn api;
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    @Before
    public void setUp() throws Exception {
        api = new ModsApiStandIn();
        ApiRequest.client = api.client();
        FileDownloader.client = api.client();
        // Schedulers.io() now runs work at once on the calling thread, so each click finishes its
        // background step before idle() delivers the result posted by observeOn.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() throws IOException {
        // Restores the default hooks so that other tests get the real IO scheduler.
        RxJavaHooks.reset();
        api.server.shutdown();
    }

    @Test
    public void likeIsStoredAndDisablesTheButton() throws Exception {
        ModActivity activity = open("3", "diamond_drops.js");

        activity.findViewById(R.id.mod_activity_button_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.findViewById(R.id.mod_activity_button_like).isEnabled());
        assertTrue(new ModRatingStore(activity).isModLiked("3"));
        // The first request the server recorded must be the like call carrying id 3.
        assertEquals("/api/1.6/dynamic/like.php?id=3", api.server.takeRequest().getPath());
        // A fresh activity for the same id opens with the button disabled, so the like persisted
        // in ModRatingStore.
        assertFalse(open("3", "diamond_drops.js").findViewById(R.id.mod_activity_button_like).isEnabled());
    }

    @Test
    public void serverErrorStoresNoLikeAndShowsAToast() throws Exception {
        ModActivity activity = open("99", "unknown.js");

        activity.findViewById(R.id.mod_activity_button_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // For id 99, likeMod comes back false: the button stays enabled, nothing is stored, and
        // the failure toast appears.
        assertTrue(activity.findViewById(R.id.mod_activity_button_like).isEnabled());
        assertFalse(new ModRatingStore(activity).isModLiked("99"));
        assertEquals(activity.getString(R.string.mod_activity_like_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedScriptIsSavedAndHandedToBlockLauncher() throws Exception {
        ModActivity activity = open("1", "torch_rain.js");

        activity.findViewById(R.id.mod_activity_button_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(downloads, "torch_rain.js");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("function destroyBlock("));
        // The script is handed over as an ACTION_VIEW intent with the launcher package, the saved
        // file's Uri and the JavaScript type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("net.zhuoweizhang.mcpelauncher", install.getPackage());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/javascript", install.getType());
    }

    @Test
    public void fileTheServerDoesNotHaveIsReportedAndNotSaved() throws Exception {
        ModActivity activity = open("4", "missing.js");

        activity.findViewById(R.id.mod_activity_button_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A failed download leaves no file behind, shows the failure toast and starts no activity.
        assertFalse(new File(downloads, "missing.js").exists());
        assertEquals(activity.getString(R.string.mod_activity_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadedZipIsUnpackedBesideIt() throws Exception {
        ModActivity activity = open("2", "castle_pack.zip");

        activity.findViewById(R.id.mod_activity_button_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The zip is kept, and its entries go into a folder named after it without ".zip"; a zip
        // gets the success toast, not the installer.
        assertTrue(new File(downloads, "castle_pack.zip").isFile());
        assertTrue(new File(downloads, "castle_pack/castle.js").isFile());
        assertEquals(activity.getString(R.string.mod_activity_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipEntryClimbingOutOfItsFolderIsRefused() throws Exception {
        File zip = new File(folder.newFolder("mods"), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name "../evil.txt" resolves one level above the folder the zip is unpacked
            // into.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("escaped".getBytes(StandardCharsets.UTF_8));
        }

        // unzip must return false and must not write the entry to the temporary folder's root, the
        // parent of "mods".
        assertFalse(new Unzipper().unzip(zip, zip));
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    private ModActivity open(String id, String file) throws Exception {
        // The keys match what Mod.fromJson reads; the file URL ends in the given name, which the
        // activity then uses as the saved file's name.
        JSONObject json = new JSONObject().put("id", id).put("title", "Mod " + id).put("likes", 1).put("downloads", 2)
                .put("image", "http://mods.modsapp.example/images/" + id + ".png")
                .put("file", "http://mods.modsapp.example/files/" + file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModActivity.class).putExtra("mod", Mod.fromJson(json));
        return Robolectric.buildActivity(ModActivity.class, intent).setup().get();
    }
}
