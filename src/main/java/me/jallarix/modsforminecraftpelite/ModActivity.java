/*
 * Shows one mod's title, its like and download counts formatted for the locale, and its image. It
 * also runs two jobs on Schedulers.io, and their results are handled on the main thread. Liking
 * asks ModRatingStore to record the like and, when that succeeds, disables the like button; the
 * button also starts disabled when the store already holds the id. Downloading saves the file
 * under Downloads and unpacks a .zip. It then shows a failure toast, hands a .js to
 * BlockLauncherHelper, or shows a plain success toast.
 */
package me.jallarix.modsforminecraftpelite;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.NumberFormat;
import java.util.concurrent.Callable;

import me.jallarix.http.FileDownloader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shows the mod passed as the Intent extra "mod", and lets the user like and download it.
 */
public class ModActivity extends AppCompatActivity {

    private Mod mod;

    private ModRatingStore ratingStore;

    private Button likeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_activity);

        // The launching Intent must carry a Mod under "mod"; without it, mod is null and the first
        // getTitle call below throws.
        mod = (Mod) getIntent().getSerializableExtra("mod");
        ratingStore = new ModRatingStore(this);

        ((TextView) findViewById(R.id.mod_activity_title)).setText(mod.getTitle());
        ((TextView) findViewById(R.id.mod_activity_likes)).setText(NumberFormat.getNumberInstance().format(mod.getLikes()));
        ((TextView) findViewById(R.id.mod_activity_downloads)).setText(NumberFormat.getNumberInstance().format(mod.getDownloads()));
        Glide.with(this).load(mod.getImageUrl()).into((ImageView) findViewById(R.id.mod_activity_image));

        likeButton = (Button) findViewById(R.id.mod_activity_button_like);
        // Disabling the button up front means this screen never sends a second like for an id the
        // store already records.
        if (ratingStore.isModLiked(mod.getId())) {
            showLiked();
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });

        findViewById(R.id.mod_activity_button_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void like() {
        // likeMod runs off the main thread; observeOn brings its Boolean back to the main thread,
        // because showLiked and Toast touch views.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ratingStore.likeMod(mod.getId());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean liked) {
                        if (liked) {
                            showLiked();
                        } else {
                            Toast.makeText(ModActivity.this, R.string.mod_activity_like_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Disabling as well as relabelling keeps the button from sending further likes once one has
     * succeeded.
     */
    private void showLiked() {
        likeButton.setText(R.string.mod_activity_liked);
        likeButton.setEnabled(false);
    }

    /**
     * Saves the mod's file in the public Downloads folder under the last segment of its URL; a
     * .zip is unpacked beside it and a .js is handed to BlockLauncher.
     */
    private void download() {
        final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The name is everything after the last '/'; ".../files/torch_rain.js" gives
        // "torch_rain.js", and a URL with no '/' gives lastIndexOf -1, so +1 yields 0 and the
        // whole URL.
        final File file = new File(downloads, mod.getFileUrl().substring(mod.getFileUrl().lastIndexOf('/') + 1));
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Makes sure Downloads exists before writing; the result is ignored, so a folder
                // that is already there is not treated as an error.
                downloads.mkdirs();
                // A failed download returns false at once, so the unpack step is skipped.
                if (!new FileDownloader(mod.getFileUrl()).download(file)) {
                    return false;
                }
                // Files other than .zip count as done once downloaded; for a .zip, the Unzipper
                // result decides.
                return !file.getName().endsWith(".zip") || new Unzipper().unzip(file, file);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean downloaded) {
                        // The order of checks matters: a failure wins, then .js goes to the
                        // installer, and anything else, including an unpacked .zip, gets the
                        // success toast.
                        if (!downloaded) {
                            Toast.makeText(ModActivity.this, R.string.mod_activity_download_failed, Toast.LENGTH_SHORT).show();
                        } else if (file.getName().endsWith(".js")) {
                            new BlockLauncherHelper(ModActivity.this).install(file);
                        } else {
                            Toast.makeText(ModActivity.this, R.string.mod_activity_downloaded, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
