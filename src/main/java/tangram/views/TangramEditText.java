/*
 * Single-line EditText with a transparent background and a "Done" action label, exposed to the
 * virtual-view framework as an IView.
 */
package tangram.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.tmall.wireless.vaf.virtualview.core.IView;

@SuppressLint("AppCompatCustomView")
public class TangramEditText extends EditText implements IView {
    public TangramEditText(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);

        // EditTextComponent.onEditorAction checks for action id 66 to treat this key as enter.
        this.setImeActionLabel("Done", 66);
        this.setLines(1);
        this.setMaxLines(1);
        // setSingleLine also makes Enter fire the editor action instead of inserting a newline.
        this.setSingleLine(true);
    }

    public void comLayout(int l, int t, int r, int b) {
        this.layout(l, t, r, b);
    }

    public int getComMeasuredWidth() {
        return this.getMeasuredWidth();
    }

    public int getComMeasuredHeight() {
        return this.getMeasuredHeight();
    }

    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        this.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        // Only onLayout runs here and the view's frame is not set; comLayout is the call that
        // positions the view.
        this.onLayout(changed, l, t, r, b);
    }

    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling onMeasure directly still records the measured size that getComMeasuredWidth and
        // getComMeasuredHeight read.
        this.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
