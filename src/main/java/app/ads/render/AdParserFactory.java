/*
 * Turns a named JSON adapter config into an AdapterHolder by asking the AdapterParser for the
 * MediationAdapter and pairing it with a fresh AdapterCallback and the name.
 */
package app.ads.render;

import org.json.JSONObject;

public final class AdParserFactory implements AdapterFactory<MediationAdapter, AdapterCallback> {
    public final AdapterParser parser;

    public AdParserFactory(AdapterParser parser) {
        this.parser = parser;
    }

    @Override
    public final AdapterHolder<MediationAdapter, AdapterCallback> parse(String name, JSONObject config) throws AdapterException {
        // An AdapterException from the parser propagates unchanged to the caller.
        MediationAdapter adapter = this.parser.createAdapter(name, config);
        return new AdapterHolder<>(adapter, new AdapterCallback(), name);
    }
}
