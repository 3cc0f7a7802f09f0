/*
 * One class stands in for many callback interfaces. The Int kind picks a branch in methods that
 * have several, and the untyped target holds the object each method delegates to. Secondary
 * constructors set kind and build a matching target. Every method casts target to the type it
 * expects, so calling a method that does not fit the current target throws ClassCastException. The
 * class covers reactive observer forwarding, menu and hover callbacks, ContentInfo wrapping and
 * building, HTTP login and token responses posted to MainActivity's UI thread, and copying a
 * stream to a file through a pooled buffer.
 */
package app.adapters

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.ActionMenuView
import androidx.emoji2.text.p_2
import androidx.fragment.app.FragmentMenuProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import accessibility.NodeInfo
import accessibility.NodeProvider
import accessibility.ViewCommand

import arraypool.ArrayPool

import callbacks.ArrayFunction
import callbacks.FourArgRunnable

import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.behavior.SwipeDismissBehavior
import com.lanvedor.app.MainActivity

import completable.CompletableParent

import contentapi.ContentInfoApi

import diskcache.DiskCacheProvider

import disposable.Disposable

import encoding.Encoder
import encoding.Options

import engine.DecodeJob
import engine.EngineJob
import engine.EngineJobListener

import executor.TaskExecutor

import factory.PoolFactory

import functions.Mapper

import holders.DecodeJobParams
import holders.EngineJobParams

import httploader.HttpUrlLoader

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

import loader.ConvertingLoader
import loader.DataConverter
import loader.LruModelCache
import loader.ModelLoader
import loader.ModelLoaderFactory
import loader.MultiModelLoaderFactory

import app.billing.CheckLoginCompleteListener
import app.billing.ErrorDialogTask
import app.billing.ServerErrorTask
import app.billing.ServerResponseTask
import app.billing.TokenFetchListener
import app.links.LinkPrompt

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuCallback
import menu.MenuItemImpl
import menu.PresenterCallback
import menu.SubMenuBuilder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import operators.ObserverReference
import operators.ZipCoordinator

import org.json.JSONException
import org.json.JSONObject

import pools.ObjectPool

import progress.PositionListener

import reactive.CompletableObserver
import reactive.MaybeObserver

import rxinternal.DisposableHelper

import telemetry.LoggingClient
import telemetry.LoggingService

import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoSource
import viewcompat.ContentInfoWrapper
import viewcompat.InsetsController

import viewmodel.CreationExtras
import viewmodel.ViewModelInitializer

import widget.ActionMenuPresenter
import widget.MenuItemClickListener
import widget.MenuItemHoverListener
import widget.StateListener
import widget.ToolbarMenuHandler

open class MultiAdapter : CompletableObserver,
    PoolFactory,
    RemoteCall,
    MaybeObserver,
    Mapper,
    StateListener,
    ViewCommand,
    PresenterCallback,
    MenuCallback,
    MenuItemHoverListener,
    ViewModelProvider.Factory,
    ModelLoaderFactory,
    Encoder,
    PositionListener,
    Callback,
    ContentInfoBuilder,
    ContentInfoSource {
    /**
     * Chooses the branch in onComplete, onSubscribe, create, onResponse, onFailure, buildLoader,
     * onError and toString. The shown constructors assign 2, 14, 15, 17, 18, 23, 24, 26 to 29, or
     * any value passed to the primary or Int constructor.
     */
    @JvmField
    val kind: Int

    /**
     * Nothing checks its type when it is set; each method casts it on every call.
     */
    @JvmField
    var target: Any? = null

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        target = value
    }

    open fun getHandlerAt(index: Int): NodeInfo? {
        return null
    }

    open fun getFallbackHandler(index: Int): NodeInfo? {
        return null
    }

    open fun hideKeyboard() {
        // A null target makes the let block skip, so no keyboard call is made; a non-View target
        // throws.
        val currentFocus: View? = (target as View?)
        currentFocus?.let {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    open fun performCustomAction(action: Int, flags: Int, bundle: Bundle?): Boolean {
        return false
    }

    override fun onComplete() {
        // For kind 2, target is the downstream CompletableObserver itself; for other kinds it is
        // an ObserverReference whose downstream must be a MaybeObserver.
        if (kind == 2) ((target as CompletableObserver).onComplete()) else ((target as ObserverReference).downstream as MaybeObserver).onComplete()
    }

    override fun accept(client: Any?, completionSource: Any?) {
        val loggingClient = client as LoggingClient
        val source = completionSource as TaskCompletionSource<Any?>
        // The service supplies the parcel through zaa, zac writes the telemetry into it, and zad
        // sends it with code 1. The task source is completed with null only after zad returns.
        val service: zaa = loggingClient.getService() as LoggingService
        val telemetryData = target as com.google.android.gms.common.internal.TelemetryData
        val parcel = service.zaa()
        zac.zac(parcel, telemetryData)
        service.zad(1, parcel)
        source.setResult(null)
    }

    override fun apply(value: Any?): Any? {
        // Wraps the single value in a one-element array so the zip combiner can take it.
        return ((target as ZipCoordinator).combiner as ArrayFunction).apply(arrayOf<Any?>(value))
    }

    override fun onSubscribe(disposable: Disposable) {
        // Other kinds store the disposable through DisposableHelper.setOnce on the
        // ObserverReference rather than forwarding it.
        if (kind == 2) (target as CompletableObserver).onSubscribe(disposable) else DisposableHelper.setOnce(
            target as ObserverReference,
            disposable
        )
    }

    override fun build(): ContentInfoWrapper {
        // The built platform ContentInfo goes to the ContentInfo constructor (kind 24), so the
        // wrapper's getters and toString read it.
        return ContentInfoWrapper(MultiAdapter((target as ContentInfo.Builder).build()))
    }

    override fun create(): Any {
        // Kind 3 expects DecodeJobParams and builds a DecodeJob; every other kind expects
        // EngineJobParams and builds an EngineJob from its four executors, two listeners and pool.
        when (kind) {
            3 -> {
                val holder = target as DecodeJobParams
                return DecodeJob(holder.diskCacheProvider as DiskCacheProvider, holder.pool as ObjectPool)
            }
            else -> {
                val params = target as EngineJobParams
                return EngineJob(
                    params.diskCacheExecutor as TaskExecutor,
                    params.sourceExecutor as TaskExecutor,
                    params.unlimitedExecutor as TaskExecutor,
                    params.animationExecutor as TaskExecutor,
                    params.jobListener as EngineJobListener,
                    params.resourceListener as EngineJobListener,
                    params.pool as ObjectPool
                )
            }
        }
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // When a submenu closes, the root of its parent menu is closed with false as well. The
        // presenter's callback is then told, if it has one.
        if (menu is SubMenuBuilder) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback: PresenterCallback? = (target as ActionMenuPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val popup = target as CascadingMenuPopup
        val handler: Handler = popup.handler
        // The null token clears every pending hover runnable, not just one menu's.
        handler.removeCallbacksAndMessages(null)
        val showingMenus: ArrayList<*> = popup.showingMenus
        val size = showingMenus.size
        // Linear search for the hovered menu. It ends with i at the match, or i = -1 when the menu
        // is not showing, in which case nothing is posted.
        var i = 0
        while (true) {
            if (i >= size) {
                i = -1
                break
            }
            if (menu === (showingMenus[i] as CascadingMenuInfo).menu) {
                break
            }
            i++
        }
        if (i == -1) {
            return
        }
        // Picks the entry after the hovered menu. With 3 showing menus and a match at index 1,
        // nextInfo is index 2; a match at index 2 gives null.
        i++
        val nextInfo: CascadingMenuInfo?
        nextInfo = if (i < showingMenus.size) {
            showingMenus[i] as CascadingMenuInfo
        } else {
            null
        }
        // Passing menu as the token lets onItemHoverExit cancel this delayed runnable, which runs
        // 200 ms after the hover.
        handler.postAtTime(FourArgRunnable(this, nextInfo, item, menu, 9),
            menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    /**
     * Each initializer is checked without breaking, so if several have the same class, the last
     * one's ViewModel is returned.
     */
    override fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel {
        val initializers = target as Array<ViewModelInitializer>
        var viewModel: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras)
            }
        }
        if (viewModel == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return viewModel
    }

    override fun perform(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        // When behavior.canSwipeDismissView rejects the view, it is left unmoved and false is returned.
        if (!behavior.canSwipeDismissView(view)) {
            return false
        }
        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val direction = behavior.swipeDirection
        // Moves left when (direction == 0 and RTL) or (direction == 1 and LTR), otherwise right. For a 300 px view
        // that is -300 or +300.
        val width: Int = if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
            -view.width
        } else {
            view.width
        }
        // Shifting the view by its whole width and setting alpha to 0 leaves it fully off its
        // original place and invisible. The method then reports true.
        view.offsetLeftAndRight(width)
        view.alpha = 0.0f
        return true
    }

    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        val popup = target as CascadingMenuPopup
        // Only messages tokened with this menu are removed, which means the runnable posted by
        // onItemHoverEnter for it.
        popup.handler.removeCallbacksAndMessages(menu)
    }

    override fun onStateChanged(state: Int) {
    }

    override fun onResponse(call: Call, response: Response) {
        // Kind 21 handles the login-check reply for a CheckLoginCompleteListener target; any other
        // kind handles the token reply for a TokenFetchListener target.
        when (kind) {
            21 -> {
                val device = (target as CheckLoginCompleteListener).device
                // string() consumes the body, so it is read once here and reused below.
                val body = response.body.string()
                if (body != null) {
                    if (body.length > 0) {
                        Log.i("cklgin", "Body length is " + body.length + ".")
                    } else {
                        Log.i("cklgin", "Body length is 0.")
                    }
                } else {
                    Log.i("cklgin", "Body is null.")
                }
                var status: String? = null
                var sessionId: String? = null
                var userId: String? = null
                var userType: String? = null
                var serverMessage: String? = null
                var alertMessage: String? = null
                var alertUrl: String? = null
                // Fields are read in order; the first missing one leaves itself and all later ones null.
                try {
                    val json = JSONObject(body)
                    status = json.getString("status")
                    sessionId = json.getString("ssid")
                    userId = json.getString("userid")
                    userType = json.getString("usertype")
                    serverMessage = json.getString("svrmsg")
                    val message = json.getString("altmsg")
                    alertUrl = json.getString("alturl")
                    alertMessage = message
                } catch (e: JSONException) {
                    (device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 1))
                }
                // A null status means parsing failed at or before "status", for example when the
                // body is not JSON. That case has already posted ServerResponseTask code 1, and no
                // more tasks are posted.
                if (status != null) {
                    // alertUrl is set only after every earlier field parsed, so the user type is
                    // stored on MainActivity only for a complete response.
                    if (alertUrl != null) {
                        (device.host as MainActivity).m_strUserType = userType
                    }
                    // Because alertMessage is assigned after alertUrl, a reply missing "alturl"
                    // leaves alertMessage null. An "ALTERSITE" status then reaches the final else
                    // and shows ErrorDialogTask with the status text.
                    if (status.equals("ALTERSITE", ignoreCase = true) && alertMessage != null && alertMessage.length > 0) {
                        (device.host as MainActivity).runOnUiThread(LinkPrompt(this, alertMessage, alertUrl))
                    } else if (status.equals("SUCCESS", ignoreCase = true)) {
                        (device.host as MainActivity).m_strSessionId = sessionId
                        // The user id is sent to AppsFlyer only when no non-empty "AppUserId"
                        // property is already set.
                        if (AppsFlyerProperties.getInstance().getString("AppUserId") == null
                            || AppsFlyerProperties.getInstance().getString("AppUserId").length <= 0
                        ) {
                            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, device.host as MainActivity)
                        }
                        if (serverMessage != null && serverMessage.length > 0) {
                            (device.host as MainActivity).runOnUiThread(ErrorDialogTask(this, serverMessage, 0))
                        }
                        // A userType of "0" posts task code 2. Any other value, including null
                        // from a reply cut short, posts code 3.
                        if (userType != "0") {
                            (device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 3))
                        } else {
                            (device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 2))
                        }
                    } else if (status.equals("DISAPPROVAL", ignoreCase = true)) {
                        (device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 4))
                    } else if (status.equals("NOGCMORSIMSERIAL", ignoreCase = true)) {
                        (device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 5))
                    } else {
                        (device.host as MainActivity).runOnUiThread(ErrorDialogTask(this, status, 1))
                    }
                }
            }
            else -> {
                val device = (target as TokenFetchListener).device
                val body = response.body.string()
                Log.i("cklgin", body)
                var status: String? = null
                try {
                    // On a JSON failure, code 1 is posted and status stays null, so the check
                    // below also posts code 3.
                    status = JSONObject(body).getString("status")
                } catch (e: JSONException) {
                    (device.host as MainActivity).runOnUiThread(ServerErrorTask(this, 1))
                }
                // A case-insensitive "SUCCESS" posts code 2; every other status, or none, posts
                // code 3.
                if (status != null && status.equals("SUCCESS", ignoreCase = true)) {
                    (device.host as MainActivity).runOnUiThread(ServerErrorTask(this, 2))
                } else {
                    (device.host as MainActivity).runOnUiThread(ServerErrorTask(this, 3))
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            // Network failure posts code 0 to the same task type that onResponse uses for this
            // kind.
            21 -> ((target as CheckLoginCompleteListener).device.host as MainActivity).runOnUiThread(ServerResponseTask(this, 0))
            else -> ((target as TokenFetchListener).device.host as MainActivity).runOnUiThread(ServerErrorTask(this, 0))
        }
    }

    override fun buildLoader(factory: MultiModelLoaderFactory): ModelLoader {
        // Kind 17 wraps its DataConverter in a ConvertingLoader. Every other kind requires target
        // to be a MultiAdapter, such as kind 27, whose target is MultiAdapter(18).
        return when (kind) {
            17 -> ConvertingLoader(target as DataConverter, 1)
            else -> HttpUrlLoader(target as MultiAdapter)
        }
    }

    override fun onError(throwable: Throwable) {
        // For kinds other than 2, the throwable goes to the ObserverReference's downstream
        // MaybeObserver.
        if (kind == 2) (target as CompletableObserver).onComplete() else ((target as ObserverReference).downstream as MaybeObserver)
            .onError(throwable)
    }

    override fun onSuccess(obj: Any?) {
        ((target as ObserverReference).downstream as MaybeObserver).onSuccess(obj)
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = target as ActionMenuPresenter
        // Returns false for the presenter's own menu. Any other menu must be a SubMenuBuilder or
        // the cast throws. A missing callback yields false.
        if (menu === presenter.menu) {
            return false;
        }
        val subMenu = menu as SubMenuBuilder
        val callback = presenter.callback
        return callback != null && callback.onOpenSubMenu(subMenu)
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val actionMenuView = target as ActionMenuView
        // A non-null listener must be a ToolbarMenuHandler, whose owner's menu host supplies the
        // providers.
        val listener: MenuItemClickListener? = actionMenuView.onMenuItemClickListener
        // True as soon as one provider's fragment manager takes the item (dispatchOptionsItemSelected
        // returns true). any() stops at the first such entry.
        return if (listener != null) {
            ((listener as ToolbarMenuHandler).owner.menuHost.providers as CopyOnWriteArrayList<FragmentMenuProvider>)
                .any { it.fragmentManager.dispatchOptionsItemSelected() }
        } else {
            false
        }
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, extras)
    }

    /**
     * Copies the InputStream into the file and returns true only after the whole copy and the
     * close succeed. This method does not close the InputStream.
     */
    override fun encode(obj: Any?, file: File?, options: Options?): Boolean {
        val inputStream: InputStream = obj as InputStream
        val arrayPool: ArrayPool = target as ArrayPool
        // The 65536-byte buffer is borrowed from the ArrayPool and returned in the finally block
        // on every path.
        val byteArray: ByteArray = arrayPool.get(ByteArray::class.java, 65536) as ByteArray
        var res = false
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(byteArray)
                // read returns -1 only at end of stream. A read of 0 writes nothing and the loop
                // continues.
                if (read == -1) {
                    break
                }
                outputStream.write(byteArray, 0, read)
            }
            outputStream.close()
            res = true
        } catch (e: IOException) {
            // An IOException is logged only when the "StreamEncoder" tag allows DEBUG; the method
            // then returns false.
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // The stream is closed again here, so a failure part way through still releases the
            // file; errors from this close are ignored.
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                }
            }
            arrayPool.put(byteArray)
        }
        return res
    }

    override fun toString(): String {
        // Only kind 24 formats as "ContentInfoCompat{…}" using the wrapped ContentInfo's own text.
        return if (kind != 24) {
            super.toString()
        } else {
            "ContentInfoCompat{" + (target as ContentInfo) + "}"
        }
    }

    override fun onPositionSelected(position: Int) {
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun onPositionScrolled(position: Int, offset: Float) {
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        val callback: ToolbarMenuHandler? = (target as ActionMenuView).menuBuilderCallback
        callback?.onMenuModeChange(menu)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, flags)
    }

    constructor(context: Context) {
        kind = 15
        target = p_2(context, 4, false)
    }

    constructor(parent: CompletableParent, downstream: CompletableObserver) {
        // The parent is not stored; only the downstream observer is kept, for forwarding.
        kind = 2
        target = downstream
    }

    constructor(view: View) {
        kind = 26
        // On Android R and later, target is an InsetsController bound to the view. Earlier
        // versions get MultiAdapter(view, 25) through the primary constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = InsetsController(view, 25)
            controller.view = view
            target = controller
        } else {
            target = MultiAdapter(view, 25)
        }
    }

    constructor(initializers: Array<ViewModelInitializer>) {
        kind = 14
        target = initializers
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only kinds 17, 18, 27, 28 and 29 get a default target; any other kind leaves target
        // null.
        when (kind) {
            17 -> target = DataConverter(7)
            18 -> target = LruModelCache(500L)
            27 -> target = MultiAdapter(18)
            // Sized so 8 entries fit under the default 0.75 load factor: 8 / 0.75 + 1 = 11.67,
            // truncated to 11.
            28 -> target = LinkedHashMap<Any?, Any?>((8 / 0.75f + 1.0f).toInt())
            // NodeProvider receives this object before the constructor has finished.
            29 -> target = NodeProvider(this)
        }
    }

    constructor(contentInfo: ContentInfo) {
        kind = 24
        target = contentInfo
    }

    constructor(clipData: ClipData, flags: Int) {
        kind = 23
        // Kind 23 keeps a platform ContentInfo.Builder, which build, setExtras, setLinkUri and
        // setFlags then use.
        target = ContentInfoApi.createBuilder(clipData, flags)
    }
}
