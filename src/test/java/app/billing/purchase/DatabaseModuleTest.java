package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import app.api.request.JsEngine;
import live.coconut.Await;
import start.AppTestBase;

public class DatabaseModuleTest extends AppTestBase {
    JsEngine engine;

    Object js(String script) {
        return engine.context.evaluateScript(script);
    }

    @Test
    public void probe() throws Exception {
        engine = new JsEngine();
        js("var out = {}; DATABASE.ADD_DOC('a1', 'song', {title: 'One'}, function (r) { out.add = r; });");
        assertNotNull(Await.value(() -> "true".equals(js("out.add === ''").toString()) ? true : null, 5));
        js("DATABASE.DOCS_BY_ID('a1', function (r) { out.byId = JSON.stringify(r); });");
        Object v = Await.value(() -> "undefined".equals(js("String(out.byId)").toString()) ? null : js("out.byId").toString(), 5);
        System.out.println("BYID " + v);
        js("DATABASE2.ADD_DOC('shop', 'b1', 'item', {n: 1}, function (r) { out.add2 = r; }); DATABASE2.GET_ALL_DB_NAMES(function (r) { out.names = JSON.stringify(r); });");
        Object n = Await.value(() -> "undefined".equals(js("String(out.names)").toString()) ? null : js("out.names").toString(), 5);
        System.out.println("NAMES " + n);
        System.out.println("OLD " + js("JSON.stringify(OLDDATA.DATA())") + " / " + js("JSON.stringify(OLDDATA.DATA2())") + " / " + js("OLDDATA.DATA2STRING()"));
    }
}
