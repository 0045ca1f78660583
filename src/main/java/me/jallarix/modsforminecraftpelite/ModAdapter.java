/*
 * Shows a list of mods as cards, each with a title, formatted like and download counts, and an
 * image loaded through Glide. The constructor computes one image size from the screen, and every
 * bound holder requests its image at that size. Clicking a card passes the mod last bound to that
 * holder to the selection callback, so a recycled holder reports the mod it currently shows.
 */
package me.jallarix.modsforminecraftpelite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

import me.jallarix.modsforminecraftpelite.callback.ResultCallback;

import java.text.NumberFormat;
import java.util.List;

public class ModAdapter extends RecyclerView.Adapter<ModAdapter.ModViewHolder> {

    private List<Mod> mods;

    private RequestManager requestManager;

    private ResultCallback<Mod> itemSelectedListener;

    private int itemWidth;
    private int itemHeight;

    public ModAdapter(List<Mod> mods, RequestManager requestManager, ResultCallback<Mod> itemSelectedListener) {

        this.mods = mods;
        this.requestManager = requestManager;

        this.itemSelectedListener = itemSelectedListener;

        DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        // Image target width is the screen width minus 10 dp in pixels; for example, 1080 px at
        // density 3 gives 1080 - 30 = 1050.
        this.itemWidth = (int) (displayMetrics.widthPixels - (10 * displayMetrics.density));
        // Height keeps a 0.58 ratio to the width, so a width of 1050 gives 609 after truncation.
        this.itemHeight = (int) (this.itemWidth * 0.58);

    }

    @Override
    public int getItemCount() {

        return mods.size();

    }

    @Override
    public void onBindViewHolder(ModViewHolder holder, int position) {

        holder.bind(mods.get(position));

    }

    @Override
    public ModViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ModViewHolder(layoutInflater.inflate(R.layout.mod, null, false));

    }

    public void setMods(List<Mod> mods) {

        this.mods = mods;
        // Every row is rebound, since no finer change information is passed to the adapter.
        notifyDataSetChanged();

    }

    public class ModViewHolder extends RecyclerView.ViewHolder {

        private Mod mod;

        private TextView titleView;
        private TextView likesView;
        private TextView downloadsView;
        private ImageView imageView;

        ModViewHolder(View itemView) {

            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the field when the click happens, not at construction, so it follows
                    // rebinding.
                    itemSelectedListener.onResult(mod);

                }

            });

            titleView = (TextView) itemView.findViewById(R.id.mod_title);
            likesView = (TextView) itemView.findViewById(R.id.mod_likes);
            downloadsView = (TextView) itemView.findViewById(R.id.mod_downloads);
            imageView = (ImageView) itemView.findViewById(R.id.mod_image);

        }

        public void bind(Mod mod) {

            this.mod = mod;
            this.titleView.setText(mod.getTitle());
            // Counts use the default locale's number format; for example, 12345 becomes "12,345"
            // in an English locale.
            this.likesView.setText(NumberFormat.getNumberInstance().format(mod.getLikes()));
            this.downloadsView.setText(NumberFormat.getNumberInstance().format(mod.getDownloads()));

            requestManager.load(mod.getImageUrl()).override(itemWidth, itemHeight).into(imageView);

        }

    }

}
