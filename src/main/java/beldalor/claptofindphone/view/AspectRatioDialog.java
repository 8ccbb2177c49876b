/*
 * Shows a list of AspectRatio values in a titleless dialog and checks the row equal to the
 * preselected value. AspectRatioTouchListener watches touches on the list, and a single tap over a
 * row calls back into onItemClick, which closes the dialog and hands the tapped position and item
 * to the FontFormatListener. The adapter reads the dialog's items and selected fields directly.
 * Changes to that list are never announced to the adapter, so the rows follow the list as it was
 * when they were bound.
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

import com.otaliastudios.cameraview.AspectRatio;

import java.util.List;

import listeners.FontFormatListener;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;
import beldalor.claptofindphone.R;

/**
 * Single-choice list of AspectRatio values. Tapping a row closes the dialog and reports that row's
 * position and item to the FontFormatListener.
 */
public class AspectRatioDialog extends Dialog implements OnItemClickListener {
    Context context;
    RecyclerView recyclerView;
    List<AspectRatio> items;
    FontFormatListener listener;
    /**
     * Value whose row starts checked; null leaves every row unchecked.
     */
    AspectRatio selected;

    /**
     * Only stores its arguments; the views are built later, in onCreate.
     */
    public AspectRatioDialog(Context context, List<AspectRatio> items,AspectRatio selected, FontFormatListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The dialog is closed before the listener is called, so the choice is reported after the
        // list is gone from the screen.
        dismiss();
        listener.onFormatSelected(position, items.get(position));
    }

    /**
     * Long presses arrive here from the touch listener and are ignored.
     */
    @Override
    public void onItemLongClick(View child, int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android rejects a
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_single_choice);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Aspect Ratio");
        recyclerView = findViewById(R.id.rvDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AspectRatioAdapter(context));
        // The dialog itself is the click target, which is how taps on rows reach onItemClick.
        recyclerView.addOnItemTouchListener(new AspectRatioTouchListener(context, recyclerView, this));
    }

    public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.AspectRatioViewHolder> {
        Context context;

        public AspectRatioAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is simply its position.
            return position;
        }

        @Override
        public AspectRatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AspectRatioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signgle_check, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(AspectRatioViewHolder aspectRatioViewHolder, int i) {
            aspectRatioViewHolder.nameView.setText(items.get(i).toString());
            // Both branches set the radio state, because a recycled holder still carries the check
            // from the row it showed before.
            if (selected != null && selected.equals(items.get(i)))
                aspectRatioViewHolder.radioButton.setChecked(true);
            else
                aspectRatioViewHolder.radioButton.setChecked(false);
        }

        public class AspectRatioViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RadioButton radioButton;

            public AspectRatioViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtName);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }

    /**
     * Static, so it holds no link to a dialog except the click target passed in.
     */
    public static class AspectRatioTouchListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener listener;
        private GestureDetector detector;

        public AspectRatioTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            // The GestureDetector turns raw touch events into taps and long presses.
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes detector.onTouchEvent report true on the finger-up of a
                    // tap, which is the signal onInterceptTouchEvent waits for.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The row is found from the press point; a press over empty space finds none
                    // and is ignored.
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

            // The && chain stops at the first false test, so the detector is fed only while a row
            // lies under the finger and a listener is set. Example: a tap on the third row returns
            // true on ACTION_UP and reports position 2.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            // Returning false never claims the gesture, so the RecyclerView still scrolls and its
            // rows still get their touches; for the same reason onTouchEvent is never called and
            // stays empty.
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
