/*
 * Shows a local web page full screen in a Compose activity, and offers public activity methods for
 * key-value storage, closing and opening links. onCreate keeps one WebState for a fixed local
 * address. GameWebView creates the GlisView and stores it in that state. Once the state holds a
 * view, the load lambda loads the state's URL and headers. Back presses and dialog buttons move
 * one integer between 0, 1 and 2, which picks the dialog drawn over the page. The stream helpers
 * at the end copy a bounded count of bytes, most of them from an offset measured after a reset.
 */
package t.me.blakeblame.josoutouban

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Plays the packed game full-screen; back asks before leaving, and the page's saves are kept in
 * the activity's preferences.
 */
class Inglis : ComponentActivity() {
    /**
     * Lazy, so the preferences file is only opened on first use, once the activity has a context
     * to open it with.
     */
    private val storage by lazy { getSharedPreferences("storage", MODE_PRIVATE) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val ui = rememberUiController(window)
            // SideEffect runs after every successful composition, so hideUI is set to true again
            // on each recomposition.
            SideEffect { ui.hideUI = true }
            // One WebState survives recompositions, but its content is replaced with this URL each
            // time.
            val state = rememberWebViewState("http://127.0.0.1:4404/app/index.html")
            // Reads state.web when it is called, not when it is created; if no view exists yet,
            // the safe call makes it do nothing.
            val load: () -> Unit = { state.web?.loadUrl(state.content.url, state.content.additionalHttpHeaders) }
            // 0: the game alone, 1: ExitDialog, 2: MenuDialog
            var dialog by remember { mutableIntStateOf(0) }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // With backEnabled true, the system back press opens dialog 1 instead of leaving
                // the activity.
                GameWebView(Modifier.fillMaxSize(), state, backEnabled = true, onBack = { dialog = 1 }, onLoad = load)
                when (dialog) {
                    // The menu button switches to dialog 2, НЕТ hides the dialog, and ДА finishes
                    // the activity.
                    1 -> ExitDialog(first = { dialog = 2 }, second = { dialog = 0 }, third = ::fin)
                    // MenuDialog's second callback is bound to its ДА button: it hides the dialog
                    // and reloads the page from the state's URL.
                    2 -> MenuDialog(first = { dialog = 0 }, second = { dialog = 0; load() })
                }
            }
        }
    }
    /**
     * apply() queues the write without waiting for it, and the function returns Unit.
     */
    fun setStorage(key: String, value: String) = storage.edit().putString(key, value).apply()
    /**
     * A missing key and a key stored as "" both give "", so callers cannot tell them apart.
     */
    fun getStorage(key: String): String = storage.getString(key, "") ?: ""
    fun removeItem(key: String) = storage.edit().remove(key).apply()
    fun finishGame() = finish()
    fun fin() = finish()
    fun openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * copy replaces the 0xE4 alpha given in the literal, so the colour ends up black at 0.8 alpha.
 */
private val DialogBackground=Color(0xE4000000).copy(alpha = 0.8f)
internal val ButtonText=Color(0xFFF90043)
private val DialogText=Color(0xFFFEFEFE)
/**
 * Keyed on view and window, so a new UiController is built only when either one changes.
 */
@Composable
internal fun rememberUiController(window:Window): Controller { val view=LocalView.current; return remember(view,window){UiController(view=view, window = window)} }
// Decodes a Base64 string stored in reversed order
internal fun String.deku():String{ return Base64.decode(reversed(),Base64.DEFAULT).toString(Charsets.UTF_8)}
@Composable
internal fun ExitDialog(first:()->Unit,second:()->Unit,third:()->Unit){DialogBox("Закрыть") {
    Text("Вы уверены, что хотите выйти?", modifier = Modifier.padding(bottom=8.dp), color = DialogText)
    // All three callbacks are given, so the menu button appears at the left and the row spreads
    // out.
    DialogButtons(firstClick = first,secondClick = second,thirdClick = third)
} }
@Composable
internal fun MenuDialog(first:()->Unit,second:()->Unit){DialogBox {
    Text("Вернуться в главное меню?", modifier = Modifier.padding(bottom=8.dp), color = DialogText)
    // With no firstClick, the menu button is left out and the НЕТ/ДА pair sits at the right end.
    DialogButtons(secondClick = first, thirdClick = second)
} }
@Composable
internal fun DialogBox(title:String="",content:@Composable ColumnScope.()->Unit){Box(
    modifier = Modifier
        .clip(RoundedCornerShape(5.dp))
        .background(DialogBackground), contentAlignment = Alignment.TopStart) {
    Column(Modifier.padding(start = 16.dp, top = 16.dp, end = 8.dp).fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
// An empty title skips the header text; MenuDialog relies on this by using the default.
if (title!=""){
    Text(
        title,
        color=DialogText,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier.padding(bottom = 8.dp).align(Alignment.CenterHorizontally)
    )
}
        content()
    }
} }
/**
 * A null firstClick removes the left button and switches the row to End arrangement; thirdClick
 * defaults to a no-op.
 */
@Composable
private fun DialogButtons(firstLabel:String="МЕНЮ",secondLabel:String="НЕТ",
    thirdLabel:String="ДА",firstClick:(()->Unit)?=null,
    secondClick:()->Unit,thirdClick:()->Unit={}){
    Row ( verticalAlignment = Alignment.Top,
        horizontalArrangement = if(firstClick!=null) Arrangement.SpaceBetween else Arrangement.End,
        modifier = Modifier.fillMaxWidth()
    ){
        if (firstClick!=null){TextButton(
            onClick = firstClick){Text(text = firstLabel, color = ButtonText)}
        }
        Row (horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = secondClick
            ) { Text(text = secondLabel, color = ButtonText) }
            TextButton(onClick = thirdClick
            ) { Text(text = thirdLabel, color = ButtonText)}
        }
    }
}
/**
 * remember has no keys, so a changed URL or headers only reassigns content, while the same
 * WebState and its web view are kept.
 */
@Composable
fun rememberWebViewState(
    content:String="",headers: Map<String, String> = emptyMap()) : WebState {
    return remember { WebState(WebContent(content, headers)) }
        .apply { this.content = WebContent(content, headers) }
}
@Composable
internal fun GameWebView(
    modifier: Modifier = Modifier,
    state: WebState,
    backEnabled: Boolean =false,
    onBack: ()->Unit={},
    onCreated: (GlisView) -> Unit = {},
    onLoad:()->Unit,
    factory: ((Context) -> GlisView)? = null,
) {
    BackHandler(enabled = backEnabled, onBack = onBack)
    val web=state.web
    // Nothing loads until the factory has stored a view in state.web; the effect then runs onLoad
    // once for that view instance, not again on later recompositions.
    if (web!=null){
        LaunchedEffect(web) {
            onLoad()
        }
    }
    // The factory runs when the AndroidView is created; a custom factory replaces the default
    // GlisView, and onCreated sees the view before the state does.
    AndroidView(
        factory = { context ->
            val webView = factory?.invoke(context) ?: GlisView(context)
            onCreated(webView)
            webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            state.web = webView
            webView
        },
        modifier = modifier
    )
}

/**
 * Returns up to size bytes, counted from the stream's mark plus off, because reset() comes first;
 * the stream must support reset, or reset() fails. Reads are capped at DEFAULT_BUFFER_SIZE (8192):
 * for size 10000, it reads 8192 and then 1808, and returns 10000. At end of stream it returns
 * fewer bytes.
 */
fun InputStream.copyto(out: OutputStream, size: Int, off:Long): Long {
    reset()
    skip(off)
    var bytesCopied: Long = 0
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    // For size 0, this asks for 0 bytes, gets 0, and the check below breaks at once.
    var bytes = read(buffer, 0, minOf(buffer.size.toLong(), size - bytesCopied).toInt())
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        // Each read asks for no more than is left, so at most size bytes are written.
        if (bytesCopied>=size){
            break
        }
        bytes = read(buffer, 0, minOf(buffer.size.toLong(), size - bytesCopied).toInt())
    }
    return bytesCopied
}
/**
 * Fills an array of exactly size bytes from the current position; if the stream ends first, the
 * remaining tail stays zero.
 */
fun InputStream.copyByte(size: Int): ByteArray {
    val out=ByteArray(size)
    var bytesCopied: Long = 0
    var bytes = read(out)
    while (bytes >= 0) {
        bytesCopied += bytes
        if (bytesCopied>=size){
            break
        }
        bytes = read(out, bytesCopied.toInt(), size - bytesCopied.toInt())
    }
    return out
}
/**
 * Counts down the bytes still needed: for size 5, reads of 3 and then 2 leave 0 and stop the loop.
 * For size 0, the first read asks for nothing and returns at once.
 */
fun InputStream.copyBytes(size: Int): ByteArray {
    val out=ByteArray(size)
    var remainingBytes=size
    var bytes = read(out,0,remainingBytes)
    while (bytes >= 0) {
        remainingBytes-=bytes
        if (remainingBytes==0){
            break
        }
        bytes = read(out,size-remainingBytes,remainingBytes)
    }
    return out
}
/**
 * Moves back to the mark, skips off only when it is positive, and wraps the filled size-byte array
 * in a new stream.
 */
fun ByteArrayInputStream.copyByte(size: Int,off: Long): ByteArrayInputStream {
    reset()
    var bytesCopied: Long = 0
    if (off>0) {
        skip(off)
    }
    val out=ByteArray(size)
    var bytes = read(out)
    while (bytes >= 0) {
        bytesCopied += bytes
        if (bytesCopied>=size){
            break
        }
        bytes = read(out)
    }
    return out.inputStream()
}
/**
 * Copies up to size bytes from mark plus off into a buffer sized for them, and returns just the
 * bytes copied.
 */
fun InputStream.getByte(off:Long,size:Int):ByteArray{
    println(off)
    println(size)
    ByteArrayOutputStream(size).use {
        copyto(it, size, off)
        return it.toByteArray()
    }
}
fun InputStream.readByte(size: Int,off:Long=0): ByteArray {
    if (off>0) {
        skip(off)
    }
    // copyto resets the stream and applies off itself before copying up to size bytes.
    ByteArrayOutputStream(size).use {
        copyto(it, size, off)
        return it.toByteArray()
    }
}
/**
 * Reads to end of stream; the buffer starts at whichever is larger, available() or 8192.
 */
fun InputStream.readByte(): ByteArray {
    ByteArrayOutputStream(kotlin.math.max(DEFAULT_BUFFER_SIZE, available())).use {
        copyTo(it)
        return it.toByteArray()
    }
}
