/*
 * Lets the user pick a font for a preview text. The list joins ten fonts bundled as assets, the
 * names saved under "SelectedFonts" in preferences, and a final get-more row that opens
 * Add_Font_Screen instead of choosing. FontAdapter draws each font row in its own typeface.
 * Bundled files are read from assets at once, other names are requested through
 * LocationUtils.loadFont on a background HandlerThread, and each result is cached by position.
 * Taps come through FontNameDialog's touch listener to onItemClick, and onStop shuts the font
 * thread down.
 */
package beldalor.claptofindphone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listeners.FontFormatListener;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.activities.Add_Font_Screen;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;

public class FontDialog extends Dialog implements OnItemClickListener {
    /**
     * Row order is fixed at construction: bundled names first, saved names next, the get-more
     * label last. Adapter positions index straight into this list.
     */
    List<String> fontNames = new ArrayList<>();
    Context context;
    RecyclerView recyclerView;
    String previewText;
    /**
     * Name compared with each row's entry to decide which radio button is checked.
     */
    String selectedFont;
    FontFormatListener listener;

    public FontDialog(Context context, String previewText, String selectedFont, FontFormatListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.previewText = previewText;
        this.selectedFont = selectedFont;
        this.listener = listener;

        fontNames.add("OpenSans-Regular.ttf");
        fontNames.add("IndieFlower.ttf");
        fontNames.add("JosefinSlab-Regular.ttf");
        fontNames.add("Oswald-Medium.ttf");
        fontNames.add("Pacifico-Regular.ttf");
        fontNames.add("Roboto-Medium.ttf");
        fontNames.add("Rye-Regular.ttf");
        fontNames.add("Satisfy-Regular.ttf");
        fontNames.add("StalinistOne-Regular.ttf");
        fontNames.add("DancingScript-Regular.ttf");

        // Saved names go after the bundled ones, with an empty ArraySet as the fallback when
        // nothing is saved. Example: two saved fonts give 13 rows, with the get-more label at
        // position 12.
        fontNames.addAll(PreferenceUtils.getStringSet(context, "SelectedFonts", new ArraySet<String>()));
        // The get-more label is stored as an ordinary entry, so onItemClick and onBindViewHolder
        // both recognise that row by comparing text without regard to case.
        fontNames.add(context.getString(R.string.get_more));
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();
        // A tap on the get-more row opens the font screen and reports nothing to the listener; any
        // other row reports its position and name.
        if (context.getString(R.string.get_more).equalsIgnoreCase(fontNames.get(position)))
            context.startActivity(new Intent(context, Add_Font_Screen.class));
        else
            listener.onFormatSelected(position, fontNames.get(position));
    }

    @Override
    public void onItemLongClick(View child, int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_single_choice);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.select_font_format);
        recyclerView = findViewById(R.id.rvDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new FontAdapter(context));
        // Reuses FontNameDialog's static touch listener, with this dialog as the click target.
        recyclerView.addOnItemTouchListener(new FontNameDialog.FontNameTouchListener(context, recyclerView, this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter's font thread ends with the dialog; a later request starts a new one.
        FontAdapter adapter = (FontAdapter) recyclerView.getAdapter();
        if (adapter.handler != null) {
            // quitSafely lets messages already due run before the looper stops, rather than
            // dropping them.
            adapter.handler.getLooper().quitSafely();
            adapter.handler = null;
        }
    }

    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        Context context;
        /**
         * One slot per row of fontNames, null until that row's typeface is loaded. The constructor
         * fills it with nulls so that set(i, ...) works for any position.
         */
        List<Typeface> typefaces;
        public FontAdapter(Context context) {
            this.context = context;
            typefaces = new ArrayList<>();
            for (int i=0;i<fontNames.size();i++)
                typefaces.add(null);
        }
        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signgle_check, viewGroup, false));
        }

        /**
         * Background handler for font requests, created when first needed by getHandler and
         * cleared by the dialog's onStop.
         */
        private Handler handler = null;

        private Handler getHandler() {
            if (handler == null) {
                // The thread runs its own Looper, which the Handler posts to; it lives until
                // onStop quits it.
                HandlerThread handlerThread = new HandlerThread("fonts");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            return handler;
        }

        @Override
        public void onBindViewHolder(FontViewHolder fontViewHolder, int i) {
            String item = fontNames.get(i);
            if (context.getString(R.string.get_more).equalsIgnoreCase(item)) {
                // Every property that font rows change is reset here. A recycled holder may arrive
                // from a font row with its radio shown, grey text and a custom typeface.
                fontViewHolder.radioButton.setVisibility(View.GONE);
                fontViewHolder.nameView.setText(context.getString(R.string.get_more));
                fontViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                fontViewHolder.nameView.setTypeface(null);
                return;
            }

            fontViewHolder.radioButton.setVisibility(View.VISIBLE);
            // Font rows show the preview text rather than the font name, so every row shows the
            // same words in a different face.
            fontViewHolder.nameView.setText(previewText);
            fontViewHolder.nameView.setTextColor(Color.parseColor("#808080"));
            Typeface typeface = typefaces.get(i);
            // While a request is pending its cache slot stays null, so binding the same row again
            // sends another request.
            if (typeface == null) {
                // Names without ".ttf" are downloadable fonts, the rest are bundled assets
                if (!item.endsWith(".ttf")) {
                    // The callback may run after the holder has been reused. It therefore checks
                    // the holder's current position before touching the view, and it stores the
                    // result in the cache either way.
                    LocationUtils.loadFont(context, item, new FontsContractCompat.FontRequestCallback() {
                        @Override
                        public void onTypefaceRequestFailed(int reason) {
                            // On failure the bundled OpenSans face is used and cached, so that row
                            // is not requested again on later binds.
                            Typeface openSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                            // A holder recycled meanwhile shows another row, and keeps its font.
                            if (fontViewHolder.getAdapterPosition() == i) {
                                fontViewHolder.nameView.setTypeface(openSans);
                            }
                            typefaces.set(i, openSans);
                        }

                        @Override
                        public void onTypefaceRetrieved(Typeface typeface) {
                            if (fontViewHolder.getAdapterPosition() == i) {
                                fontViewHolder.nameView.setTypeface(typeface);
                            }
                            typefaces.set(i, typeface);
                        }
                    }, getHandler());
                } else {
                    // Bundled fonts are read at once from the assets folder; for example
                    // "Rye-Regular.ttf" loads "fonts/Rye-Regular.ttf".
                    Typeface assetTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + item);
                    typefaces.set(i, assetTypeface);
                    fontViewHolder.nameView.setTypeface(assetTypeface);
                }
            } else
                fontViewHolder.nameView.setTypeface(typeface);

            // The radio state is set in both branches, so a recycled holder does not keep the
            // previous row's check.
            if (selectedFont.equals(item)) {
                fontViewHolder.radioButton.setChecked(true);
            } else {
                fontViewHolder.radioButton.setChecked(false);
            }
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RadioButton radioButton;

            public FontViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtName);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }
}
