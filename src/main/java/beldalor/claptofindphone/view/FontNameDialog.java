/*
 * Shows a list of strings in a dialog, each drawn in a typeface fetched by name from the Google
 * Play Services font provider. It checks the row whose part after the newline equals the saved
 * "TimeFormat" preference. Binding a row sets its text and sends a font request through
 * FontsContractCompat on a background HandlerThread that starts on first use; onStop quits that
 * thread. FontNameTouchListener turns taps on rows into onItemClick, which closes the dialog and
 * passes the tapped position and string to the FontFormatListener. FontDialog also uses this touch
 * listener.
 */
package beldalor.claptofindphone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listeners.FontFormatListener;
import beldalor.claptofindphone.GalleryWall.RecyclerItemClickListener.OnItemClickListener;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.utils.FontQuery;
import beldalor.claptofindphone.utils.PreferenceUtils;

public class FontNameDialog extends Dialog implements OnItemClickListener {
    Context context;
    RecyclerView recyclerView;
    /**
     * Strings shown as rows; each whole string is also the font name sent to the provider.
     */
    List<String> items;
    FontFormatListener listener;

    public FontNameDialog(Context context, List<String> items, FontFormatListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();
        // Closes the dialog, then reports the tapped position together with its string.
        listener.onFormatSelected(position, items.get(position));
    }

    @Override
    public void onItemLongClick(View child, int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_single_choice);
        // No title is set here, so the title view shows whatever the layout gives it.
        recyclerView = findViewById(R.id.rvDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new FontNameAdapter(context));
        // The dialog itself is the click target for taps on rows.
        recyclerView.addOnItemTouchListener(new FontNameTouchListener(context, recyclerView, this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter's font thread ends with the dialog; a later request starts a new one.
        FontNameAdapter adapter = (FontNameAdapter) recyclerView.getAdapter();
        if (adapter.handler != null) {
            // quitSafely runs messages already due before the looper ends, instead of discarding
            // them.
            adapter.handler.getLooper().quitSafely();
            adapter.handler = null;
        }
    }

    public class FontNameAdapter extends RecyclerView.Adapter<FontNameAdapter.FontNameViewHolder> {
        Context context;

        public FontNameAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FontNameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontNameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signgle_check, viewGroup, false));
        }

        /**
         * One HandlerThread per adapter, started on the first font request and reused for every
         * later row. The dialog quits it when it stops.
         */
        private Handler handler = null;

        /**
         * Starts the thread and its Handler on the first call, and returns the same Handler on
         * later calls until onStop clears it.
         */
        private Handler getHandler() {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("fonts");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            return handler;
        }
        private void applyFont(TextView textView, String fontName){
            // The request names the Google Play Services fonts provider authority and package, the
            // query that FontQuery builds from the font name, and the certificate array resource
            // used to verify the provider.
            FontRequest request = new FontRequest(
                            "com.google.android.gms.fonts",
                            "com.google.android.gms",
                            new FontQuery(fontName).build(),
                            R.array.com_google_android_gms_fonts_certs
                    );

            // The request runs on the handler thread. A failure is ignored, and the text keeps
            // whatever typeface it already has. Nothing is cached, so every bind sends a new
            // request.
            FontsContractCompat.requestFont(context, request, new FontsContractCompat.FontRequestCallback() {
                        @Override
                        public void onTypefaceRequestFailed(int reason) { }

                        @Override
                        public void onTypefaceRetrieved(Typeface typeface) {
                            // A row recycled meanwhile shows another text, and keeps its font.
                            if (fontName.contentEquals(textView.getText())) {
                                textView.setTypeface(typeface);
                            }
                        }
                    }, getHandler());
        }
        @Override
        public void onBindViewHolder(FontNameViewHolder fontNameViewHolder, int i) {
            // The text is set before applyFont because the callback compares the view's text with
            // the requested name to tell whether the row is still the same one.
            fontNameViewHolder.nameView.setText(items.get(i));
            applyFont(fontNameViewHolder.nameView, items.get(i));
            // Items are "label\nformat"; the format part is compared with the saved one
            String[] parts = items.get(i).split("\n");
            // A string without exactly one newline returns before the radio button is touched.
            if (parts.length != 2)
                return;
            if (PreferenceUtils.getString(context, "TimeFormat", "MMM dd,yyyy hh:mm:ss a").equals(parts[1]))
                fontNameViewHolder.radioButton.setChecked(true);
            else
                fontNameViewHolder.radioButton.setChecked(false);
        }

        public class FontNameViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RadioButton radioButton;

            public FontNameViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtName);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }

    /**
     * Static, so FontDialog can attach it with its own click target.
     */
    public static class FontNameTouchListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener listener;
        private GestureDetector detector;

        public FontNameTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report true on the finger-up of a single
                    // tap.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Looks up the row under the press; presses over empty space are dropped.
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

            // Because the checks are joined with &&, the detector only sees events while a row is
            // under the finger; its true result on a tap's ACTION_UP triggers the click.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            // Never intercepts, so scrolling and the rows' own touch handling continue, and
            // onTouchEvent is never reached.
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
