/*
 * Gives each script-facing module a JS object binding and a name.
 */
package app.billing.purchase

import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSObject

abstract class BaseModule(context: JSContext, aClass: Class<*>, val name: String) : JSObject(context, aClass)
