package com.torrador.app.ui.help

/**
 * One help entry: a question, its answer, and the section it belongs to.
 */
internal data class HelpTopic(
  val question: String,
  val answer: String,
  val section: HelpSection,
)
