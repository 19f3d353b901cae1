package com.torrador.app.ui.help

import androidx.compose.runtime.MutableState

/** Opens a topic, or closes it if it is already open (one open at a time). */
internal class ToggleTopicAction(
  val topic: HelpTopic,
  val openTopic: MutableState<String?>,
) : Function0<Unit> {
  override operator fun invoke() {
    // Open state is matched by question text, so topics that share a question open and close
    // together.
    openTopic.value = if (openTopic.value == topic.question) null else topic.question
  }
}
