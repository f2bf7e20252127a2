// Replacement-server data (stands in for the templates the app's script server compiled): builds the
// VirtualView templates that the script hands out as base64 in "templates", from the short
// descriptions in all(). The binary form is the one com.tmall.wireless.vaf.virtualview.loader
// .BinaryLoader reads (big-endian):
//   "ALIVV", u16 major 1, u16 minor 0, u16 patch, then start and length (i32 each) of the ui,
//   string, expression and extra sections, u16 page id, u16 dependency count (0);
//   ui section (UiCodeLoader): i32 count, u16 + name, u16 + code;
//   code (ViewFactory.newView): per view u8 0, u16 view id, then seven u8-counted lists: int values
//   (i32 key, i32 value), rp ints, floats, rp floats, strings (i32 key, i32 string id), expressions,
//   user vars; its children; u8 1;
//   string section (StringLoader): i32 count, per string i32 id, u16 + UTF-8 bytes;
//   expression section (ExprCodeLoader): i32 count (0).
// Attribute keys and string ids are the strings' hashCode(), as VirtualView's own names are
// (StringBase.STR_ID_text == "text".hashCode()). Every attribute name is in the string table too,
// so the app's own components find theirs with StringLoader.getStringId (EditTextComponent,
// NativeTypeComponent, NativeAdComponent).
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VvTemplate {

    // view ids: VirtualView's ViewFactory, and the app's builders (ScreenCardLoader.registerViewBuilders)
    public static final int VH_LAYOUT = 2;
    public static final int NATIVE_TEXT = 7;
    public static final int NATIVE_IMAGE = 9;
    public static final int EDIT_TEXT = 1014;
    public static final int ADMOB_NATIVE = 1016;
    public static final int FAN_NATIVE = 1017;

    // values (com.libra.virtualview.common: LayoutCommon, ViewBaseCommon, TextBaseCommon)
    static final int MATCH_PARENT = -1;
    static final int WRAP_CONTENT = -2;
    static final int VERTICAL = 0;
    static final int BOLD = 1;
    static final int FLAG_DRAW = 1;
    static final int FLAG_EVENT = 2;
    static final int FLAG_CLICKABLE = 32;

    /** The templates the script's cards use, by the name a cell's "type" gives. */
    public static Map<String, View> all() {
        Map<String, View> t = new LinkedHashMap<>();
        // a tappable row: one vertical layout with a text bound to ${title}, whose click carries ${action}
        t.put("TextCell", frame(view(NATIVE_TEXT).fill().set("textSize", 16).set("textColor", 0xFF212121)
                .set("text", "${title}")).set("padding", 16)
                .set("flag", FLAG_DRAW | FLAG_EVENT | FLAG_CLICKABLE).set("action", "${action}"));
        // a screen's heading: one bold text bound to ${title}
        t.put("HeaderCell", frame(view(NATIVE_TEXT).fill().set("padding", 16).set("textSize", 22)
                .set("textStyle", BOLD).set("textColor", 0xFF000000).set("text", "${title}")));
        // an image bound to ${src}: a URL, or an inline base64 image (app.tangram.loader.ImageLoaderAdapter)
        t.put("ImageCell", view(NATIVE_IMAGE).set("layoutWidth", 48).set("layoutHeight", 48).set("src", "${src}"));
        // the app's text input (tangram.views.EditTextComponent); ScreenCardLoader registers this name
        t.put("MEditView", frame(view(EDIT_TEXT).fill().set("bindId", "${bindId}").set("text", "${text}")
                .set("textHint", "${hint}").set("actionChanged", "${actionChanged}")
                .set("actionOnEnter", "${actionOnEnter}")));
        // native ads: AdMob template (NativeTypeComponent) and Audience Network (NativeAdComponent)
        t.put("AdmobNativeCell", frame(view(ADMOB_NATIVE).fill().set("unitKey", "${unitKey}")
                .set("nativeType", "${nativeType}")));
        t.put("FanNativeCell", frame(view(FAN_NATIVE).fill().set("unitKey", "${unitKey}")));
        return t;
    }

    /** all(), compiled and base64-encoded (the form ScreenCardLoader.registerTemplates decodes). */
    public static Map<String, String> allBase64() {
        Map<String, String> out = new LinkedHashMap<>();
        int pageId = 1;
        for (Map.Entry<String, View> e : all().entrySet()) {
            out.put(e.getKey(), Base64.getEncoder().encodeToString(compile(e.getKey(), e.getValue(), pageId++)));
        }
        return out;
    }

    public static View view(int viewId) {
        return new View(viewId);
    }

    /** A full-width vertical layout holding child: VirtualView gives a native view at a template's root no frame. */
    static View frame(View child) {
        return view(VH_LAYOUT).set("orientation", VERTICAL).fill().add(child);
    }

    /** One view of a template: its VirtualView id, attributes and children. */
    public static final class View {
        final int viewId;
        final Map<String, Integer> ints = new LinkedHashMap<>();
        final Map<String, String> strings = new LinkedHashMap<>();
        final List<View> children = new ArrayList<>();

        View(int viewId) {
            this.viewId = viewId;
        }

        public View set(String attribute, int value) {
            ints.put(attribute, value);
            return this;
        }

        public View set(String attribute, String value) {
            strings.put(attribute, value);
            return this;
        }

        /** Full width, height of its content. */
        public View fill() {
            return set("layoutWidth", MATCH_PARENT).set("layoutHeight", WRAP_CONTENT);
        }

        public View add(View child) {
            children.add(child);
            return this;
        }
    }

    public static byte[] compile(String name, View root, int pageId) {
        try {
            ByteArrayOutputStream codeBytes = new ByteArrayOutputStream();
            Set<String> strings = new LinkedHashSet<>();
            writeView(new DataOutputStream(codeBytes), root, strings);
            byte[] code = codeBytes.toByteArray();
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);

            ByteArrayOutputStream ui = new ByteArrayOutputStream();
            DataOutputStream u = new DataOutputStream(ui);
            u.writeInt(1);
            u.writeShort(nameBytes.length);
            u.write(nameBytes);
            u.writeShort(code.length);
            u.write(code);

            ByteArrayOutputStream str = new ByteArrayOutputStream();
            DataOutputStream s = new DataOutputStream(str);
            s.writeInt(strings.size());
            for (String value : strings) {
                byte[] b = value.getBytes(StandardCharsets.UTF_8);
                s.writeInt(value.hashCode());
                s.writeShort(b.length);
                s.write(b);
            }

            byte[] expr = {0, 0, 0, 0};

            int headerLength = 5 + 3 * 2 + 8 * 4 + 2 * 2;
            int uiStart = headerLength;
            int strStart = uiStart + ui.size();
            int exprStart = strStart + str.size();
            int extraStart = exprStart + expr.length;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write("ALIVV".getBytes(StandardCharsets.US_ASCII));
            o.writeShort(1);
            o.writeShort(0);
            o.writeShort(1);
            o.writeInt(uiStart);
            o.writeInt(ui.size());
            o.writeInt(strStart);
            o.writeInt(str.size());
            o.writeInt(exprStart);
            o.writeInt(expr.length);
            o.writeInt(extraStart);
            o.writeInt(0);
            o.writeShort(pageId);
            o.writeShort(0);
            ui.writeTo(o);
            str.writeTo(o);
            o.write(expr);
            o.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeView(DataOutputStream o, View v, Set<String> strings) throws IOException {
        o.writeByte(0);
        o.writeShort(v.viewId);
        o.writeByte(v.ints.size());
        for (Map.Entry<String, Integer> e : v.ints.entrySet()) {
            strings.add(e.getKey());
            o.writeInt(e.getKey().hashCode());
            o.writeInt(e.getValue());
        }
        o.writeByte(0); // rp ints
        o.writeByte(0); // floats
        o.writeByte(0); // rp floats
        o.writeByte(v.strings.size());
        for (Map.Entry<String, String> e : v.strings.entrySet()) {
            strings.add(e.getKey());
            strings.add(e.getValue());
            o.writeInt(e.getKey().hashCode());
            o.writeInt(e.getValue().hashCode());
        }
        o.writeByte(0); // expressions
        o.writeByte(0); // user vars
        for (View child : v.children) {
            writeView(o, child, strings);
        }
        o.writeByte(1);
    }

    private VvTemplate() {
    }
}
