/*
 * Renders VerticalTextView into a bitmap, once with top and once with bottom gravity, and checks
 * where the dark pixels fall: the text must run vertically and start at the end its gravity names.
 */
package beldalor.claptofindphone.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalTextViewTest {
    /** Ink in the top half of the drawn view, less ink in its bottom half. */
    private static int inkTopMinusBottom(String gravity) {
        // The gravity goes in through the attribute set, so it reaches the view through its
        // constructor, as from a layout file.
        VerticalTextView view = new VerticalTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, gravity).build());
        // Three wide letters and then dots put nearly all the ink at the text's start, so the sign
        // of the count shows which end the start was drawn at.
        view.setText("WWW...........");
        view.setTextColor(Color.BLACK);
        view.setTextSize(20);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // A line turned a quarter is far taller than it is wide.
        assertTrue(view.getMeasuredHeight() > 3 * view.getMeasuredWidth());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels over half opaque count, so the transparent background and faint
                // anti-aliased edges add nothing.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    ink += y < bitmap.getHeight() / 2 ? 1 : -1;
                }
            }
        }
        return ink;
    }

    @Test
    public void drawsItsTextTurnedAQuarterInTheDirectionItsGravityGives() {
        assertTrue(inkTopMinusBottom("top") > 50);
        assertTrue(inkTopMinusBottom("bottom") < -50);
    }
}
