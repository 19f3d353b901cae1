/*
 * Holds the helpers behind the signed-in screen: getters and setters over Compose state holders,
 * and handlers for voice search, avatar crops, sign-out, feedback and update prompts. The
 * back-press handler reads several shared flags (report, viewed cover, comment focus, sheet,
 * now-playing expansion, search query) and acts only on the first one that is set, so each press
 * peels off one layer. The resume observer keeps a flag that outlives single resumes and must be
 * removed when its effect is disposed. Both sign-out paths reset the player, navigation and
 * restriction models before handing control back through onSignOut.
 */
package com.torrador.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.feedback.FeedbackViewModel
import com.torrador.app.moderation.RestrictionViewModel
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.report.ReportStep
import com.torrador.app.report.ReportUiState
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.StorySubject
import com.torrador.app.social.LikeStore
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.ViewedCover
import com.torrador.app.update.UpdateManifestStore
import com.torrador.app.update.UpdateState

private fun signedInAppLambda60(state: MutableState<UpdateState>): UpdateState = state.value

private fun signedInAppLambda103(state: MutableIntState): Int = state.intValue

/**
 * Each getter here is followed by a setter on the same state type; the back handler uses the pairs
 * 114/115, 117/118 and 123/124 to test a flag and then clear it.
 */
private fun signedInAppLambda108(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda109(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda111(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda112(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda114(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda115(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda117(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda118(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda120(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda121(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda123(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda124(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda126(state: MutableState<ViewedCover?>): ViewedCover? = state.value

/**
 * Only the first recognition candidate is used; if the result has no data or an empty list,
 * firstOrNull yields null and the query stays unchanged.
 */
private fun signedInAppLambda129Lambda128(model: BrowseViewModel, result: ActivityResult) {
    val spoken = result.data
        ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        ?.firstOrNull()
    if (spoken != null) model.onQueryChange(spoken)
}

private fun signedInAppLambda133Lambda132(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // The free-form language model lets the recognizer take arbitrary phrases rather than a fixed
    // grammar.
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_PROMPT, "Search for music")
    launcher.launch(intent)
}

private fun signedInAppLambda157Lambda156(granted: Boolean) {
    // The result is only logged; a refusal changes no state here.
    Log.d(TORRADOR_TAG, "notification permission granted=$granted")
}

private fun signedInAppLambda166Lambda165(model: ProfileViewModel, bytes: ByteArray) {
    // Cropped bytes are always stored as the avatar, never as another profile image kind.
    model.onImageCropped(ProfileImage.AVATAR, bytes)
}

private fun signedInAppLambda170Lambda169(
    accounts: AccountSwitcherViewModel,
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    restriction: RestrictionViewModel,
    onSignOut: () -> Unit,
) {
    // The account is forgotten and the global like and play-count stores are emptied, so nothing
    // carries over to the next sign-in; onSignOut runs last, after every local reset.
    accounts.forgetCurrent()
    LikeStore.clear()
    PlayCountStore.clear()
    player.stopAndForget()
    navigation.reset()
    restriction.reset()
    onSignOut()
}

private fun signedInAppLambda172Lambda171(
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    restriction: RestrictionViewModel,
    onSignOut: () -> Unit,
) {
    // Unlike the full sign-out, this keeps the account, likes and play counts, and stops the
    // player with stopButRemember instead of stopAndForget.
    player.stopButRemember()
    navigation.reset()
    restriction.reset()
    onSignOut()
}

// Back press: closes the topmost open layer first, then falls back to navigation.
private fun signedInAppLambda175Lambda174(
    reportModel: ReportViewModel,
    nowPlayingModel: NowPlayingViewModel,
    navigationModel: NavigationViewModel,
    searchActive: Boolean,
    browseModel: BrowseViewModel,
    focusManager: FocusManager,
    onHomeTab: Boolean,
    reportState: State<ReportUiState>,
    coverState: MutableState<ViewedCover?>,
    commentFocusState: MutableState<Boolean>,
    sheetOpenState: MutableState<Boolean>,
    nowPlayingOpenState: State<Boolean>,
    nowPlayingExpandedState: MutableState<Boolean>,
    browseState: State<BrowseUiState>,
) {
    // Branch order sets priority. For example, with the report open and now playing expanded, the
    // first press only handles the report and the second collapses now playing, provided the
    // cover, comment focus and sheet are all clear.
    when {
        // From the details step a press goes back to the reason list; from any other step it
        // closes the report.
        signedInAppLambda100(state = reportState).isOpen ->
            if (signedInAppLambda100(state = reportState).step == ReportStep.DETAILS) reportModel.backToReasons()
            else reportModel.close()

        signedInAppLambda126(state = coverState) != null ->
            signedInAppLambda127(state = coverState, cover = null)

        signedInAppLambda123(state = commentFocusState) -> {
            signedInAppLambda124(state = commentFocusState, value = false)
            nowPlayingModel.clearFocusedComment()
        }

        signedInAppLambda117(state = sheetOpenState) ->
            signedInAppLambda118(state = sheetOpenState, value = false)

        // An expanded player is collapsed first; only a later press reaches the next branch and
        // closes now playing.
        signedInAppLambda67(state = nowPlayingOpenState) && signedInAppLambda114(state = nowPlayingExpandedState) ->
            signedInAppLambda115(state = nowPlayingExpandedState, value = false)

        signedInAppLambda67(state = nowPlayingOpenState) ->
            navigationModel.closeNowPlaying()

        searchActive -> {
            // With a blank query this branch still matches and does nothing, so the press is used
            // up and never reaches navigation while search is active.
            if (signedInAppLambda74(state = browseState).query.isNotBlank()) {
                browseModel.onQueryChange("")
                focusManager.clearFocus()
            }
        }

        navigationModel.canGoBack -> navigationModel.back()

        // Off the home tab with no back stack, a press returns to HOME; on HOME with no back stack
        // it falls through to back().
        !onHomeTab -> navigationModel.selectTab(MainTab.HOME)

        else -> navigationModel.back()
    }
}

private fun signedInAppLambda182Lambda181(): MutableState<Boolean> = mutableStateOf(false)

private fun signedInAppLambda183(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda184(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun signedInAppLambda189Lambda188(): MutableState<Boolean> = mutableStateOf(false)

private fun signedInAppLambda190(state: MutableState<Boolean>): Boolean = state.value

private fun signedInAppLambda191(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// The first resume only marks the feed as shown; later resumes refresh it quietly.
private fun signedInAppLambda195Lambda194Lambda192(
    model: FeedViewModel,
    state: MutableState<Boolean>,
    _source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // Every other lifecycle event is ignored.
    if (event != Lifecycle.Event.ON_RESUME) return
    // Example: the first resume after the observer is added sets the flag and skips the refresh;
    // each later resume, such as a return from the background, calls refreshQuietly.
    if (!signedInAppLambda190(state = state)) {
        signedInAppLambda191(state = state, value = true)
    } else {
        model.refreshQuietly()
    }
}

private fun signedInAppLambda195Lambda194(
    lifecycleOwner: LifecycleOwner,
    model: FeedViewModel,
    state: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event -> signedInAppLambda195Lambda194Lambda192(model = model, state = state, _source = source, event = event) }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops it from reaching the model after this effect leaves
    // the composition.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * The two feedback handlers differ only in which model method receives the message, submit or
 * never.
 */
private fun signedInAppLambda200Lambda199(model: FeedbackViewModel, message: String) {
    model.submit(message)
}

private fun signedInAppLambda203Lambda202(model: FeedbackViewModel, message: String) {
    model.never(message)
}

private fun signedInAppLambda211Lambda208Lambda207(
    available: UpdateState.Available,
    context: Context,
    state: MutableState<UpdateState>,
) {
    // runCatching absorbs failures such as no activity being able to open the URL, so the state
    // update below still runs.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(available.apkUrl)))
    }
    // A required update keeps its prompt even after launch; an optional one clears to None whether
    // or not the launch succeeded.
    if (!available.required) signedInAppLambda61(state = state, update = UpdateState.None)
}

private fun signedInAppLambda211Lambda210Lambda209(available: UpdateState.Available, state: MutableState<UpdateState>) {
    // The dismissal is keyed by versionCode, and the prompt clears without checking whether the
    // update is required.
    UpdateManifestStore.dismiss(available.versionCode)
    signedInAppLambda61(state = state, update = UpdateState.None)
}

private fun signedInAppLambda213(state: MutableState<ProfileShare?>): ProfileShare? = state.value

private fun signedInAppLambda216(state: MutableState<StorySubject?>): StorySubject? = state.value

private fun signedInAppLambda219(state: MutableState<StorySubject?>): StorySubject? = state.value

/**
 * Log tag used by the notification permission handler.
 */
private const val TORRADOR_TAG = "Torrador"
