package com.torrador.app.ui.auth

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torrador.app.R
import com.torrador.app.auth.Captcha
import com.torrador.app.ui.theme.deepRed
import kotlinx.coroutines.delay

/**
 * Renders the app-wide human-verification prompt when [Captcha] has a pending
 * request. A card (title, a short reason, the Cloudflare widget and a cancel
 * option) floats over the app shell, which takes no taps while it is up.
 *
 * The card stays hidden at first; as soon as the widget reports a challenge or
 * an error — or after a short delay — it fades in with the explanation. A
 * spinner is shown until the widget reports [onInteractive].
 *
 * A blank token, a skip from the page, or a network/HTTP failure of the page
 * itself complete the request with [Captcha.Result.Skip]. The cancel button
 * completes it with [Captcha.Result.Cancelled].
 */
@Composable
fun CaptchaHost() {
    val request = Captcha.request.collectAsState().value ?: return
    // Keyed so each request starts with fresh overlay state.
    key(request) {
        CaptchaOverlay(request)
    }
}

@Composable
private fun CaptchaOverlay(request: Captcha.Request) {
    // Two-phase reveal:
    //   shown       — makes the card visible (alpha=0 while hidden) and adds
    //                 its text and cancel option
    //   interactive — the widget shows a challenge, so the spinner is hidden
    var shown by remember { mutableStateOf(false) }
    var interactive by remember { mutableStateOf(false) }

    // Reveal the card after a short delay (ms) even if the widget hasn't
    // reported back yet.
    LaunchedEffect(Unit) {
        delay(900L)
        shown = true
    }

    // Bridge from the page's JS to the Captcha state. The calls arrive off the
    // main thread, so each one is posted to it.
    //
    // onError only reveals the card; it does not complete the request.
    val main = remember { Handler(Looper.getMainLooper()) }
    val bridge = remember {
        object {
            @JavascriptInterface
            @Suppress("unused")
            fun onToken(token: String) = main.post {
                Captcha.answer(
                    request,
                    if (token.isBlank()) Captcha.Result.Skip else Captcha.Result.Token(token),
                )
            }

            @JavascriptInterface
            @Suppress("unused")
            fun onSkip() = main.post { Captcha.answer(request, Captcha.Result.Skip) }

            @JavascriptInterface
            @Suppress("unused")
            fun onInteractive() = main.post {
                shown = true
                interactive = true
            }

            @JavascriptInterface
            @Suppress("unused")
            fun onError(@Suppress("UNUSED_PARAMETER") code: String) = main.post {
                shown = true
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // Swallow taps on the shell while the check is up.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Dim backdrop, faded in once the card is shown.
        AnimatedVisibility(visible = shown, enter = fadeIn(), exit = fadeOut()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.45f)),
            )
        }

        Surface(
            modifier = Modifier
                .padding(24.dp)
                .width(340.dp)
                .alpha(if (shown) 1f else 0f),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
            shadowElevation = 12.dp,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Text block — only rendered once shown fires (after the delay
                // or when the widget reports).
                if (shown) {
                    Icon(
                        painter = painterResource(R.drawable.ic_torrador_mark),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = deepRed,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "Checking you're not a bot",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "This keeps fake accounts off Torrador. It only takes a moment.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(12.dp))
                }

                // WebView — always composed so the widget loads while the card
                // is still hidden.
                Box(
                    modifier = Modifier
                        .width(320.dp)
                        .height(100.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Spinner — shown until the widget reports its interactive
                    // state.
                    if (shown && !interactive) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            strokeWidth = 2.dp,
                            color = deepRed,
                        )
                    }

                    AndroidView(
                        factory = { context ->
                            WebView(context).apply {
                                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                addJavascriptInterface(bridge, "TorradorCaptcha")
                                webViewClient = object : WebViewClient() {
                                    // Stay on the verification page and Cloudflare's
                                    // own challenge hosts; never navigate elsewhere.
                                    override fun shouldOverrideUrlLoading(
                                        view: WebView,
                                        req: WebResourceRequest,
                                    ): Boolean = !req.url.toString().startsWith(
                                        "https://challenges.cloudflare.com",
                                    ) && !req.url.toString().startsWith(
                                        "https://verify.example/captcha",
                                    )

                                    // The page never loaded at all (offline,
                                    // blocked host, DNS) — there's no challenge
                                    // to solve, so let the request proceed.
                                    override fun onReceivedError(
                                        view: WebView,
                                        req: WebResourceRequest,
                                        error: WebResourceError,
                                    ) {
                                        if (req.isForMainFrame) Captcha.answer(request, Captcha.Result.Skip)
                                    }

                                    override fun onReceivedHttpError(
                                        view: WebView,
                                        req: WebResourceRequest,
                                        response: WebResourceResponse,
                                    ) {
                                        if (req.isForMainFrame) Captcha.answer(request, Captcha.Result.Skip)
                                    }
                                }
                                loadUrl("https://verify.example/captcha")
                            }
                        },
                        modifier = Modifier
                            .width(320.dp)
                            .height(100.dp),
                        onRelease = { it.destroy() },
                    )
                }

                // Cancel option — only rendered once revealed.
                if (shown) {
                    TextButton(
                        onClick = { Captcha.answer(request, Captcha.Result.Cancelled) },
                    ) { Text("Cancel") }
                }
            }
        }
    }
}
