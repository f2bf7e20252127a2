/*
 * Presents on-device audio to script code as a folder tree, with the same login, listing and
 * direct-link calls as the Dropbox module. Being logged in means holding read access to external
 * storage. LOGIN asks PermissionHelper for it and loads the success or failed screen by the
 * answer, and onRequestPermissionsResult passes the activity's results back to that helper.
 * Listings are TrackModel lists serialised with fastjson and delivered on the application handler
 * to the JavaScript callback as {path, items}.
 */
package app.billing.purchase

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import app.permission2.PermissionCallback
import app.permission2.PermissionHelper
import app.tangram.loader.ScreenCardLoader
import com.alibaba.fastjson.JSON
import live.coconut.Application
import live.coconut.localloader.FolderLoader
import live.coconut.localloader.SongLoader
import live.coconut.localloader.TrackModel
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSValue
import java.util.ArrayList

open class LocalModule(context: JSContext, val helper: ScreenCardLoader) : BaseModule(context, LocalModule::class.java, "LOCAL")
{
    /**
     * Shared by LOGIN, DID_LOGIN and getPERMISSIONS.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun LOGIN(successCallback: String, failedCallback: String)
    {
        // When access is already granted, the success screen loads at once with no prompt;
        // otherwise PermissionHelper's callback picks the screen.
        if (helper.activity != null && PermissionHelper.hasPermissions(helper.activity!!, PERMISSIONS))
        {
            helper.loadScreen(successCallback)
        } else
        {
            val callback: PermissionCallback = object : PermissionCallback
            {
                override fun onGranted()
                {
                    helper.loadScreen(successCallback)
                }

                override fun onDenied()
                {
                    helper.loadScreen(failedCallback)
                }
            }

            PermissionHelper.check(helper.activity, PERMISSIONS, callback)
        }
    }

    fun LOGOUT(successCallback: String, failedCallback: String)
    {
    }

    fun DID_LOGIN(): Boolean
    {
        // Without an activity no check is made and the answer is false.
        return if (helper.activity != null)
        {
            PermissionHelper.hasPermissions(helper.activity!!, PERMISSIONS)
        } else false
    }

    fun LIST_ROOT_FOLDER(callback: JSFunction)
    {
        // Two fixed entries, id 0 and id 1, whose paths LIST_FOLDER matches on; fileName copies
        // title so both carry the same label.
        val folderA = TrackModel()
        folderA.id = 0
        folderA.path = "internal//allsong"
        folderA.isFile = false
        folderA.title = "All local songs"
        folderA.fileName = folderA.title

        val folderB = TrackModel()
        folderB.id = 1
        folderB.path = "internal//sdcard"
        folderB.isFile = false
        folderB.title = "SD Card"
        folderB.fileName = folderB.title

        val dataSets: MutableList<TrackModel> = ArrayList()
        dataSets.add(folderA)
        dataSets.add(folderB)

        val json = JSONObject()
        json.put("path", "")
        // fastjson writes the list as JSON text that org.json reparses, so item keys follow
        // fastjson's property naming of TrackModel.
        json.put("items", JSONArray(JSON.toJSONString(dataSets)))
        Application.instance.handler.post(DeliverFolderResultTask(json, this, callback))
    }

    fun LIST_FOLDER(folder: JSValue, callback: JSFunction)
    {

        // The song query or directory scan runs inside the posted task, not on the calling thread.
        Application.instance.handler.post(LocalListFolderTask(helper.activity, this, folder, callback))
    }

    fun GET_DIRECT_LINK(element: JSValue, callback: JSFunction)
    {
        // Local files need no lookup: {path:"/a.mp3"} yields url "/a.mp3", and unlike the Dropbox
        // reply there is no code field.
        val obj = JSONObject(element.toJSON())
        val path = obj.optString("path")

        val json = JSONObject()
        json.put("path", path)
        json.put("url", path)

        Application.instance.handler.post { callback.call(this@LocalModule, json) }
    }

    fun getPERMISSIONS(): Array<String>
    {
        return PERMISSIONS
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?)
    {
        // Only the request code and grant results are forwarded; the permission names are not.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults)
    }

    class LocalListFolderTask(private val activity: AppCompatActivity?, private val owner: LocalModule, private val folder: JSValue, private val callback: JSFunction) : Runnable
    {
        override fun run()
        {
            val json = JSONObject()

            val obj = JSONObject(folder.toJSON())
            val path = obj.optString("path")
            // Every other path, including "internal//sdcard", is read as a directory by
            // FolderLoader. Both branches report the listed path.
            if (path == "internal//allsong")
            {
                // The song query uses the loader's context rather than the captured activity.
                val data = SongLoader.getAllSongs(owner.helper.context)
                json.put("path", path)
                json.put("items", JSONArray(JSON.toJSONString(data)))
            } else
            {
                val data = FolderLoader.getMediaFiles(path, true)
                json.put("path", path)
                json.put("items", JSONArray(JSON.toJSONString(data)))
            }

            callback.call(owner, json)
        }
    }

    class DeliverFolderResultTask(private val json: JSONObject, private val owner: LocalModule, private val callback: JSFunction) : Runnable
    {
        override fun run()
        {
            callback.call(owner, json)
        }
    }
}
