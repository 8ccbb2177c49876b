/*
 * Feeds a RecyclerView with thumbnails of StatusItem files, loaded through Glide into rows
 * inflated from item_select_image. The caller supplies the list and a Context, and updateItems
 * swaps the list and rebinds every row.
 */
package beldalor.claptofindphone.GalleryWall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import beldalor.claptofindphone.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    Context context;
    private List<StatusItem> items;
    public ImageAdapter(List<StatusItem> items, Context context) {
        this.context = context;
        this.items = items;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which, with setHasStableIds in the constructor, ties each
        // row's identity to its index rather than to its file.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one row is never rebound to
        // another; onCreateViewHolder ignores the type.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.container.setVisibility(View.VISIBLE);
        File fileThumbnail = null;
        File file = items.get(position).getFile();
        // Only paths ending in ".jpg", matched case-sensitively, get a thumbnail and a hidden play
        // button; any other file leaves the row's images as they were inflated.
        if (file.getPath().endsWith(".jpg")) {
            fileThumbnail = file;

            Glide.with(context)
                    .load(Uri.fromFile(fileThumbnail))
                    .into(holder.thumbnail);
            holder.playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_image, null, false));
    }

    public void updateItems(List<StatusItem> statusItems) {
        this.items = statusItems;
        notifyDataSetChanged();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playButton, secondImage;
        RelativeLayout container;

        public ImageViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.imgStickers);
            playButton = view.findViewById(R.id.imgPlayButton);
            secondImage = view.findViewById(R.id.image2);
            container = view.findViewById(R.id.imgLay);
        }
    }
}
