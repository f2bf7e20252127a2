/*
 * Forwards analytics user properties, analytics events and messaging topic changes from script
 * code to the Firebase singletons. No state is kept between calls; each call fetches the instance
 * it needs, using the application as context where one is required. Null event names and null
 * topics are ignored without error.
 */
package app.billing.purchase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import live.coconut.Application
import org.json.JSONObject
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSObject

open class FirebaseModule(context: JSContext) : BaseModule(context, FirebaseModule::class.java, "FIREBASE")
{
    fun USER_PROPERTY(name: String, value: String)
    {
        val analytics = FirebaseAnalytics.getInstance(Application.instance)
        analytics.setUserProperty(name, value)
    }

    fun LOG_EVENT(eventName: String?, params: JSObject?)
    {
        if (eventName == null)
        {
            return
        }

        // The bundle stays null when params or its JSON text is null, or when the text fails to
        // parse. The event is then logged without parameters.
        var paramBundle: Bundle? = null
        val paramStr = params?.toJSON()
        if (paramStr != null)
        {
            var obj: JSONObject? = null
            try
            {
                obj = JSONObject(paramStr)
            } catch (ignore: Exception)
            {
            }
            if (obj != null)
            {
                paramBundle = Bundle()

                for (key in obj.keys())
                {
                    // A JSON null arrives as JSONObject.NULL and so is stored as the string
                    // "null".
                    val o = obj[key]

                    // Numbers are put by their runtime type. Short and other Number values are
                    // narrowed to Int; a Long, such as a millisecond time, stays a Long. Booleans,
                    // strings and nested objects are stored as their toString text.
                    if (o is Float)
                    {
                        paramBundle.putFloat(key, o)
                    } else if (o is Double)
                    {
                        // Parsed text gives an Int for 3 and a Double for 1.5, so {"n":3,"p":1.5}
                        // puts an int and a double.
                        paramBundle.putDouble(key, o)
                    } else if (o is Int)
                    {
                        paramBundle.putInt(key, o)
                    } else if (o is Long)
                    {
                        paramBundle.putLong(key, o)
                    } else if (o is Short)
                    {
                        paramBundle.putInt(key, o.toInt())
                    } else if (o is Number)
                    {
                        paramBundle.putInt(key, o.toInt())
                    } else
                    {
                        paramBundle.putString(key, o.toString())
                    }
                }
            }
        }

        FirebaseAnalytics.getInstance(Application.instance).logEvent(eventName, paramBundle)
    }

    fun REG_TOPIC(topic: String?)
    {
        if (topic != null)
        {
            // The returned task is not awaited, so the script gets no result either way.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        }
    }

    fun REMOVE_TOPIC(topic: String?)
    {
        if (topic != null)
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        }
    }
}
