/*
 * Lets the user pick font families from a bundled name list, showing each name in its own
 * downloaded typeface, with a limit of 20 applied when a row is tapped. Fonts are requested in
 * pages through LocationUtils.loadFont on one background handler, and a counting Runnable hands
 * each page's answers to FontAdapter in one batch. The adapter keeps a null entry at the end as a
 * "load more" footer, whose button calls loadFonts again, and removes it once every name has been
 * requested. The selection lives in selectedFonts, seeded from preferences and written back only
 * when Done is chosen.
 */
package beldalor.claptofindphone.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.utils.DialogUtils;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener;

import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;

import models.FontItem;

public class Add_Font_Screen extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    ProgressBar progressBar;

    ActionBar actionBar;
    Button addButton;
    EditText fontNameInput;
    /**
     * startIndex never changes and the loop runs i from it to pageSize, so every call requests up
     * to 50 families, continuing from nextFamilyIndex, until the names run out.
     */
    int startIndex = 0;
    int pageSize = 50;
    FontAdapter fontAdapter;
    RecyclerView fontsList;
    List<String> familyNames;


    /**
     * Index of the next name in familyNames to request. It only grows, and when it equals the list
     * size every name has been requested.
     */
    int nextFamilyIndex = 0;
    /**
     * Family names the user has chosen, read from and written to the "SelectedFonts" preference.
     */
    Set<String> selectedFonts;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_add_font);

        selectedFonts = new ArraySet<>();

        // Without the saved key the screen starts with no selection, and the toolbar shows the
        // plain add-font title.
        if (PreferenceUtils.contains(this, "SelectedFonts")) {
            selectedFonts.addAll(PreferenceUtils.getStringSet(this, "SelectedFonts", new ArraySet<>()));
        }

        fontNameInput = findViewById(R.id.edtFontName);
        addButton = findViewById(R.id.btnAdd);

        // setupToolbar reads selectedFonts for the title count, so the set must be filled first.
        setupToolbar();

        addButton.setOnClickListener(this);
        this.progressBar = findViewById(R.id.progressBar);

        setupRecyclerView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The "fonts" thread ends with the screen.
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupRecyclerView() {

        fontsList = findViewById(R.id.rvFonts);


        fontsList.setLayoutManager(new LinearLayoutManager(this));


        familyNames = new ArrayList<>();
        // Names come from the family_names string array in resource order, which fixes the order
        // in which pages are requested.
        familyNames.addAll(Arrays.asList(this.getResources().getStringArray(R.array.family_names)));

        // The adapter starts empty; the first load adds its results and the footer together.
        fontAdapter = new FontAdapter(getBaseContext(), loadMoreListener, new ArrayList<FontItem>());
        fontsList.setAdapter(fontAdapter);

        loadFonts(true);

        // Taps reach onItemClick through this touch listener, not through click listeners on the
        // rows.
        fontsList.addOnItemTouchListener(new RecyclerItemClickListener(this, fontsList, this));

    }

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadFonts(false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                break;
            default:
        }
    }

    /**
     * Created lazily by getBackgroundHandler; it stays null if no font was requested, which
     * onDestroy checks.
     */
    private Handler handler = null;

    /**
     * Creates one "fonts" HandlerThread on first use and hands its handler to every loadFont call
     * after that. onDestroy quits it.
     */
    private Handler getBackgroundHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("fonts");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_font_user, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Done stores the selection; leaving by back or up keeps the preference as it was,
        // even though the in-memory set was edited.
        if (item.getItemId() == R.id.action_done) {
            PreferenceUtils.putStringSet(this, "SelectedFonts", selectedFonts);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (selectedFonts.isEmpty()) {
            toolbar.setTitle(R.string.add_font_format);
        } else {
            toolbar.setTitle(getString(R.string.font_selected, selectedFonts.size()));
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }

    /**
     * Results arrive through callbacks into fontItems. Every request of the page answers once,
     * retrieved or failed, in no set order; the batch reaches the adapter when the last answer
     * arrives.
     */
    public void loadFonts(boolean initialLoading) {
        final List<FontItem> fontItems = new ArrayList<>();
        final Runnable onAnswered = new Runnable() {
            // The selected families on the first load, then this page's share of the names.
            int unanswered = (initialLoading ? selectedFonts.size() : 0) + Math.min(pageSize - startIndex, familyNames.size() - nextFamilyIndex);

            @Override
            public void run() {
                // With 3 saved families and 120 names, the first load waits for 3 + min(50, 120) =
                // 53 answers, the next page for min(50, 70) = 50, and the last for min(50, 20) =
                // 20. If the count starts at zero, no request is made, run is never called and
                // nothing reaches the adapter.
                if (--unanswered == 0) {
                    if (initialLoading) {

                        progressBar.setVisibility(View.GONE);

                        // The null marks the footer row. It is added only on the first load, and
                        // addFonts inserts later pages in front of it.
                        fontItems.add(null);
                    }
                    fontAdapter.addFonts(fontItems);
                }
            }
        };

        if (initialLoading) {
            progressBar.setVisibility(View.VISIBLE);

            // Get selected fonts
            for (final String family : selectedFonts) {
                LocationUtils.loadFont(getBaseContext(), family, new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        onAnswered.run();
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        FontItem fontItem = new FontItem();
                        fontItem.setName(family);
                        fontItem.setTypeface(typeface);
                        // Saved families are marked checked; they share fontItems with this page's
                        // names, in the order their answers arrive.
                        fontItem.setSelected(true);

                        fontItems.add(fontItem);
                        onAnswered.run();

                    }
                }, getBackgroundHandler());
            }
        }
        // The number of requests made here and the unanswered total above use the same bound,
        // min(pageSize - startIndex, names left), so each request is counted exactly once.
        for (int i = startIndex; i < pageSize; i++) {


            // The name comes from nextFamilyIndex, not i, so each page continues where the
            // previous one stopped. Past the last name there is none, and the check below ends the
            // page.
            final String familyName = nextFamilyIndex < familyNames.size() ? familyNames.get(nextFamilyIndex) : null;

            FontsContractCompat.FontRequestCallback fontLoadListener = new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRequestFailed(int reason) {
                    onAnswered.run();
                }

                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    FontItem fontItem = new FontItem();
                    fontItem.setName(familyName);
                    fontItem.setTypeface(typeface);


                    // A name already among the saved families was added as a checked item on the
                    // first load, so it is skipped here to avoid a second row; its answer still
                    // counts toward the total.
                    if (!selectedFonts.contains(familyName)) {
                        fontItems.add(fontItem);
                    }
                    onAnswered.run();
                }
            };


            // Requests continue only while nextFamilyIndex is below size. Reaching it ends the
            // page.
            if (nextFamilyIndex < familyNames.size()) {
                LocationUtils.loadFont(getBaseContext(), familyName, fontLoadListener, getBackgroundHandler());

                // Advancing only after a request keeps nextFamilyIndex equal to the number of
                // names requested, which addFonts compares with the list size.
                nextFamilyIndex++;
            } else {
                break;
            }
        }


    }


    @Override
    public void onItemClick(View view, int position) {
        // The footer's entry is null, so a tap on it is ignored here; its button has its own click
        // listener.
        FontItem fontItem = fontAdapter.fonts.get(position);

        if (fontItem != null) {
            fontItem.setSelected(!fontItem.isSelected());

            boolean selected = fontItem.isSelected();

            if (!selected) {
                selectedFonts.remove(fontItem.getName());
            } else if (selectedFonts.size() >= 20) {

                // With 20 families already chosen, tapping an unchecked row first flips it to
                // checked, then this branch flips it back and shows the limit dialog, so the set
                // stays at 20.
                fontItem.setSelected(false);

                DialogUtils.showDialog(this, null, getString(R.string.cannot_select_more_than_20_items), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                selectedFonts.add(fontItem.getName());
            }

            // The title follows the same rule as setupToolbar, so the count stays current after
            // each tap.
            if (selectedFonts.isEmpty()) {
                toolbar.setTitle(R.string.add_font_format);
            } else {
                toolbar.setTitle(getString(R.string.font_selected, selectedFonts.size()));


            }

            // Rebinding only this row updates its checkbox from the item's selected flag.
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class FontAdapter extends RecyclerView.Adapter {
        Context context;
        List<FontItem> fonts;
        private final int viewTypeFont = 0;
        private final int viewTypeLoadMore = 1;
        public OnLoadMoreListener loadMoreListener;
        /**
         * True while a page requested from the footer is outstanding; footers bound then show the
         * spinner instead of the button, and addFonts clears it.
         */
        boolean loadingMore;

        public FontAdapter(Context context, OnLoadMoreListener loadMoreListener, List<FontItem> fonts) {
            this.context = context;
            this.fonts = fonts;
            this.loadMoreListener = loadMoreListener;
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries, which are the footer, get type 1; every other entry gets type 0.
            return fonts.get(position) == null ? viewTypeLoadMore : viewTypeFont;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FontViewHolder) {
                FontViewHolder fontViewHolder = (FontViewHolder) holder;
                fontViewHolder.fontName.setText(fonts.get(position).getName());
                fontViewHolder.fontName.setTypeface(fonts.get(position).getTypeface());
                fontViewHolder.checkBox.setChecked(fonts.get(position).isSelected());


            } else if (holder instanceof LoadMoreViewHolder) {
                final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;


                if (loadingMore) {
                    loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);

                } else {
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.loadMoreButton.setVisibility(View.VISIBLE);
                }
                // The click shows the spinner at once and sets loadingMore, so a rebind during the
                // wait keeps that state; the OnLoadMoreListener then starts the next page.
                loadMoreViewHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                        loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);
                        loadingMore = true;

                        loadMoreListener.onLoadMore();
                    }
                });

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == viewTypeFont) {
                return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_style_font, parent, false));

            } else if (viewType == viewTypeLoadMore) {
                return new LoadMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.more_item_load, parent, false));
            }
            // getItemViewType yields only 0 or 1, so the adapter's own types never reach this
            // line.
            return null;
        }

        public void addFonts(List<FontItem> items) {
            // On the first batch the list is empty and the batch carries the footer at its end, so
            // it is appended whole. Later batches go in front of the footer at size - 1: with 51
            // rows and the footer at index 50, a 50-font page is inserted at 50 and the footer
            // moves to 100.
            if (this.fonts.size() == 0) {
                this.fonts.addAll(items);
            } else {
                this.fonts.addAll(this.fonts.size() - 1, items);
            }

            // Clearing the flag here, with the notify below, rebinds the footer with its button
            // visible again.
            loadingMore = false;

            // Once nextFamilyIndex reaches size nothing more is requested, so the last entry
            // is dropped. This relies on the footer always being last.
            if (familyNames.size() == nextFamilyIndex) {
                this.fonts.remove(this.fonts.size() - 1);
            }


            // The whole list is refreshed because rows were inserted and the footer may have been
            // removed.
            notifyDataSetChanged();
        }


        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView fontName;
            CheckBox checkBox;

            public FontViewHolder(View itemView) {
                super(itemView);

                fontName = itemView.findViewById(R.id.txtName);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

        private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;
            public Button loadMoreButton;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.progressBar1);
                loadMoreButton = itemView.findViewById(R.id.btnLoadMore);

            }
        }
    }
}
