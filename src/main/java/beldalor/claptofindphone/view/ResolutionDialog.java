/*
 * Shows the given list of Size values as a single-choice list in a titleless dialog and checks the
 * row equal to the preselected Size. ResolutionTouchListener turns a single tap on a row into a
 * call to onItemClick, which closes the dialog and passes the position and Size to the
 * FontFormatListener. The adapter reads the dialog's items and selected fields directly rather
 * than keeping copies.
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

import com.otaliastudios.cameraview.Size;

import java.util.List;

import listeners.FontFormatListener;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;
import beldalor.claptofindphone.R;

/**
 * Single-choice list of Size values. Tapping a row closes the dialog and passes the position and
 * item to the FontFormatListener.
 */
public class ResolutionDialog extends Dialog implements OnItemClickListener {
    Context context;
    RecyclerView recyclerView;
    List<Size> items;
    FontFormatListener listener;
    /**
     * Size whose row starts checked; when it is null, or equal to no item, no row is checked.
     */
    Size selected;

    public ResolutionDialog(Context context, List<Size> items,Size selected, FontFormatListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();
        // The dialog closes first, then the listener receives the tapped position and its Size.
        listener.onFormatSelected(position, items.get(position));
    }

    @Override
    public void onItemLongClick(View child, int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_single_choice);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Resolution");
        recyclerView = findViewById(R.id.rvDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ResolutionAdapter(context));
        // The dialog itself receives the taps the touch listener detects.
        recyclerView.addOnItemTouchListener(new ResolutionTouchListener(context, recyclerView, this));
    }

    public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionViewHolder> {
        Context context;

        public ResolutionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so the dialog opens empty instead of failing on
            // items.size(), and onBindViewHolder is never called.
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public ResolutionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ResolutionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signgle_check, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ResolutionViewHolder resolutionViewHolder, int i) {
            // The label is the Size's toString text.
            resolutionViewHolder.nameView.setText(items.get(i).toString());
            // Both branches set the radio state, because a recycled holder still shows the check
            // of the row it held before.
            if (selected != null  && selected.equals(items.get(i)))
                resolutionViewHolder.radioButton.setChecked(true);
            else
                resolutionViewHolder.radioButton.setChecked(false);
        }

        public class ResolutionViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RadioButton radioButton;

            public ResolutionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtName);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }

    /**
     * Static listener that passes taps and long presses on rows to the click target.
     */
    public static class ResolutionTouchListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener listener;
        private GestureDetector detector;

        public ResolutionTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true lets detector.onTouchEvent report true when a single tap
                    // ends.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press over empty space finds no row and is dropped.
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

            // Events reach the detector only while a row is under the finger. When a tap completes
            // there, that row's adapter position is reported.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            // Never intercepts, so the list still scrolls and onTouchEvent is left unused.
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
