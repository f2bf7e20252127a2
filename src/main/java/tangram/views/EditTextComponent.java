/*
 * Tangram virtual-view element that wraps a single-line TangramEditText. Attributes arrive as
 * string ids through setAttribute. Literal values are stored in fields, while expressions are
 * registered in mViewCache. When parsing finishes, onParseValueFinished copies the fields onto the
 * EditText, registers this object as text watcher and editor listener, and posts a keyboard
 * request. Typed text is copied into the bound card's extras, and typing or the enter key can load
 * screens through the host of the DataHolder service.
 */
package tangram.views;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.loader.StringLoader;
import com.libra.Utils;

import org.json.JSONObject;

import app.tangram.loader.DataHolder;

public class EditTextComponent extends ViewBase implements TextWatcher, TextView.OnEditorActionListener {
    public TangramEditText editText;
    /**
     * Resolved from the VafContext when the instance is created. If it is null, text changes and
     * enter presses reach no card and load no screen.
     */
    public DataHolder service = mContext.getService(DataHolder.class);

    /**
     * Literal attribute values are held here until onParseValueFinished applies them to the
     * EditText.
     */
    public String text;
    public String hint;
    public String bindId;
    public String actionChanged;
    public String actionOnEnter;
    public String textColor;
    public String hintColor;
    public float textSize;
    public String gravity;

    /**
     * Interned ids of the attribute names. They are resolved in the constructor and compared with
     * the keys passed to setAttribute.
     */
    public int bindIdKey;
    public int textHintKey;
    public int textColorKey;
    public int textHintColorKey;
    public int textSizeKey;
    public int gravityKey;
    public int actionChangedKey;
    public int actionOnEnterKey;


    public EditTextComponent(VafContext context, ViewCache cache) {

        super(context, cache);
        editText = new TangramEditText(context.forViewConstruction());

        StringLoader stringLoader = context.getStringLoader();

        bindIdKey = stringLoader.getStringId("bindId", false);

        // The id for "text" is registered but not stored; setAttribute matches that attribute by
        // its fixed numeric id instead.
        stringLoader.getStringId("text", false);

        this.textHintKey = stringLoader.getStringId("textHint", false);
        this.textColorKey = stringLoader.getStringId("editTextColor", false);
        this.textHintColorKey = stringLoader.getStringId("textHintColor", false);
        this.textSizeKey = stringLoader.getStringId("editTextSize", false);
        this.gravityKey = stringLoader.getStringId("editGravity", false);
        this.actionChangedKey = stringLoader.getStringId("actionChanged", false);
        this.actionOnEnterKey = stringLoader.getStringId("actionOnEnter", false);
    }

    /**
     * Creates a new component for each build request.
     */
    public static class EditTextComponentBuilder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache cache) {
            return new EditTextComponent(context, cache);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Clears mData after the base reset, so a reused component starts without the last bound
        // data.
        this.mData = null;
    }

    @Override
    public boolean setAttribute(int key, float value) {

        // A numeric size sets textSize directly. Every other float key goes to ViewBase.
        if(key == this.textSizeKey){
            this.textSize = value;
            return true;
        }else{
            return super.setAttribute(key, value);
        }
    }

    /**
     * Each known key either stores a literal in its field or, when Utils.isEL is true, registers
     * the expression in mViewCache under the same key. Consumed keys return true, and unknown keys
     * fall through to ViewBase.
     */
    public boolean setAttribute(int key, String value) {

        // 3556653 is the id of the "text" attribute
        if (key == 3556653) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, 3556653, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.text = value;
            }

            return true;
        } else if (key == this.textHintKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.textHintKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.hint = value;
            }

            return true;
        } else if (key == this.gravityKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.gravityKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.gravity = value;
            }

            return true;
        } else if (key == this.textColorKey) {

            if (Utils.isEL(value)) {

                this.mViewCache.put(this, this.textColorKey, value, ViewCache.Item.TYPE_STRING);

            } else {
                this.textColor = value;
            }

            return true;

        } else if (key == this.textHintColorKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.textHintColorKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.hintColor = value;
            }

            return true;
        } else if (key == this.textSizeKey) {

            if (Utils.isEL(value)) {
                // Expression sizes are cached as TYPE_FLOAT; every other key here uses
                // TYPE_STRING.
                this.mViewCache.put(this, this.textSizeKey, value, ViewCache.Item.TYPE_FLOAT);
            } else {
                // A literal that is not a number throws NumberFormatException out of setAttribute.
                this.textSize = Float.parseFloat(value);
            }

            return true;
        } else if (key == this.bindIdKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.bindIdKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.bindId = value;
            }

            return true;
        } else if (key == this.actionChangedKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.actionChangedKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.actionChanged = value;
            }

            return true;
        } else if (key == this.actionOnEnterKey) {

            if (Utils.isEL(value)) {
                this.mViewCache.put(this, this.actionOnEnterKey, value, ViewCache.Item.TYPE_STRING);
            } else {
                this.actionOnEnter = value;
            }

            return true;
        }

        return super.setAttribute(key, value);
    }

    public void onParseValueFinished() {

        super.onParseValueFinished();

        // The text is set even when null, which leaves the field empty for a reused component.
        this.editText.setText(this.text);

        if (this.hint != null) {
            this.editText.setHint(this.hint);
        }

        // Zero or negative sizes keep the EditText's current size. setTextSize reads the value as
        // scaled pixels.
        if (this.textSize > 0) {
            this.editText.setTextSize(this.textSize);
        }

        if (this.textColor != null) {
            // Color.parseColor accepts values such as #RRGGBB or a color name and throws
            // IllegalArgumentException on anything else.
            this.editText.setTextColor(Color.parseColor(this.textColor));
        }

        if (this.hintColor != null) {
            this.editText.setHintTextColor(Color.parseColor(this.hintColor));
        }

        // Only "center" is recognised; any other gravity value leaves the current gravity
        // unchanged.
        if (this.gravity != null && this.gravity.equals("center")) {
            this.editText.setGravity(Gravity.CENTER);
        }

        // Parsing finishes on every bind: the watcher is removed first so it is added once.
        this.editText.removeTextChangedListener(this);
        this.editText.addTextChangedListener(this);
        // This is a setter, so repeated binds replace the editor listener instead of stacking it.
        this.editText.setOnEditorActionListener(this);
        // Posted to the view's queue so focusing waits until the current pass ends. Every bind
        // requests the keyboard again.
        this.editText.post(new ShowKeyboardRunnable(this.editText));
    }


    /**
     * Unused TextWatcher callback; all the work happens in onTextChanged.
     */
    public void afterTextChanged(Editable s) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Mirrors every change that leaves text into the card whose id is bindId, then runs
     * actionChanged.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A field that has just been emptied is not mirrored, so the card keeps its last non-empty
        // text.
        if (s.length() == 0) {
            return;
        }

        if (this.service != null) {
            // Store the typed text in the bound card and its first cell
            Card card = this.service.host.engine.findCardById(this.bindId);
            // An unknown bindId, which gives a null card, or a card with no cells throws inside
            // the try and is only printed. actionChanged still runs afterwards.
            try {
                // The live Editable is stored, not a String copy.
                card.extras.put("text", this.editText.getText());
                card.extras.put(ViewCache.Item.FLAG_INVALIDATE, true);
                card.getCells().get(0).extras.put("text", this.editText.getText());
                card.getCells().get(0).extras.put(ViewCache.Item.FLAG_INVALIDATE, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty action string is treated the same as no action.
            if (this.actionChanged != null && this.actionChanged.length() > 0) {
                this.service.host.loadScreen(this.actionChanged);
            }
        }
    }

    /**
     * Returns true for the listed action ids (66 is the id TangramEditText gives the keyboard's
     * "Done" key) and for any key-down event. Otherwise the default editor handling continues.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // The non-short-circuit | evaluates all five comparisons, but the result is the same as
        // with ||.
        boolean imeAction = (actionId == EditorInfo.IME_ACTION_NEXT) | (actionId == EditorInfo.IME_ACTION_GO)
                | (actionId == EditorInfo.IME_ACTION_SEARCH) | (actionId == EditorInfo.IME_ACTION_SEND) | (actionId == EditorInfo.IME_ACTION_DONE);

        // && binds tighter than ||, so the condition is: an IME action, or a key-down event, or
        // action id 66.
        if (imeAction || event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId == 66) {

            if (this.service != null) {
                this.service.host.engine.findCardById(this.bindId);
                // With no actionOnEnter set, the key is still reported as handled.
                if (this.actionOnEnter != null) {
                    // Put the typed text into the extras of the enter action
                    String action = this.actionOnEnter.replace("a.value.extras = {};", "a.value.extras = {\"text\":" + JSONObject.quote(this.editText.getText().toString()) + "} ;");
                    this.service.host.loadScreen(action);
                }
            }

            handled = true;

        }

        return handled;
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // Keeps the base class's virtual bounds and the real EditText bounds in step.
        super.comLayout(l, t, r, b);
        this.editText.layout(l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        // Reads the size set by the last onComMeasure call on the EditText.
        return this.editText.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return this.editText.getComMeasuredHeight();
    }

    @Override
    public View getNativeView() {
        return this.editText;
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is handed entirely to the EditText; no component-level size rules are applied.
        this.editText.onComMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        this.editText.onComLayout(changed, l, t, r, b);
    }
}
