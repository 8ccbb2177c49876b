/*
 * Offers the font sizes 8 to 24 as a single-choice list and checks the row equal to the size
 * passed in. FontSizeTouchListener watches the list for single taps and calls onItemClick. That
 * method closes the dialog and gives the FontSizeListener both the row position and the size it
 * holds.
 */
package beldalor.claptofindphone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listeners.FontSizeListener;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;
import beldalor.claptofindphone.R;

public class FontSizeDialog extends Dialog implements OnItemClickListener {
    /**
     * Filled in the constructor with 8 through 24, 17 entries, so the size at a position is always
     * position + 8.
     */
    List<Integer> sizes = new ArrayList<>();
    Context context;
    RecyclerView recyclerView;
    FontSizeListener listener;
    int selectedSize;

    public FontSizeDialog(Context context, FontSizeListener listener, int selectedSize) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.listener = listener;
        this.selectedSize = selectedSize;
        for (int i = 8; i <= 24; i++)
            sizes.add(i);
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();
        // Example: tapping the first row reports position 0 and size 8, and the last row reports
        // position 16 and size 24.
        listener.onSizeSelected(position, sizes.get(position));
    }

    @Override
    public void onItemLongClick(View child, int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before setContentView, as Android requires.
        setContentView(R.layout.setting_single_choice);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.select_font_size);
        recyclerView = findViewById(R.id.rvDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new FontSizeAdapter(context));
        recyclerView.addOnItemTouchListener(new FontSizeTouchListener(context, recyclerView, this));
    }

    public class FontSizeAdapter extends RecyclerView.Adapter<FontSizeAdapter.FontSizeViewHolder> {
        Context context;

        public FontSizeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return sizes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FontSizeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontSizeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signgle_check, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FontSizeViewHolder fontSizeViewHolder, int i) {
            fontSizeViewHolder.nameView.setText(String.valueOf(sizes.get(i)));
            // selectedSize is an int, so comparing it with the Integer from the list unboxes and
            // compares values. A size outside 8 to 24 leaves every row unchecked. Setting the
            // state on each bind also clears a check carried over by a recycled holder.
            fontSizeViewHolder.radioButton.setChecked(selectedSize == sizes.get(i));
        }

        public class FontSizeViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RadioButton radioButton;

            public FontSizeViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtName);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }

    /**
     * Static listener that reports taps and long presses on rows to the given click target.
     */
    public static class FontSizeTouchListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener listener;
        private GestureDetector detector;

        public FontSizeTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // True here is what makes detector.onTouchEvent return true when a single tap
                    // ends.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Only a press over a row is reported; the row's adapter position goes with
                    // it.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // The detector receives events only while a row is under the finger, since && stops at
            // the first false test. A completed tap reports that row's position.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            // Returning false leaves scrolling to the RecyclerView and means onTouchEvent below is
            // never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
