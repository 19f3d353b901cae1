package com.torrador.app.ui.help

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Shows the topic at a list index, marked open when it is the open topic. */
internal class TopicItemContent(
  val items: List<HelpTopic>,
  val openTopic: MutableState<String?>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val topic = items.get(index)
    // Keyed on topic, so the action is rebuilt only when a different topic lands at this index.
    TopicRow(
      topic = topic,
      open = openTopic.value == topic.question,
      onToggle = remember(topic) { ToggleTopicAction(topic, openTopic) },
    )
  }
}
