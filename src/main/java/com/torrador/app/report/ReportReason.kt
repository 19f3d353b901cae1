/*
 * Defines the fixed set of reasons a user can choose when reporting content, each with a
 * snake_case code, a short label and a longer description. A report keeps only the code string, so
 * renaming a code changes what is serialized. Priority is derived from the reason alone, with no
 * stored state.
 */
package com.torrador.app.report

/**
 * The report-reason taxonomy.
 *
 * [value] is the snake_case code of the reason; [label] and [description]
 * are its user-facing texts.
 */
enum class ReportReason(
    val value: String,
    val label: String,
    val description: String,
) {
    /**
     * One of the three urgent reasons, alongside SELF_HARM and VIOLENCE_THREATS.
     */
    CHILD_SAFETY(
        "child_safety",
        "Child safety",
        "Content that sexualises, endangers or exploits a minor",
    ),
    INTELLECTUAL_PROPERTY(
        "intellectual_property",
        "Copyright or trademark",
        "My music, artwork, lyrics or brand is being used without permission",
    ),
    IMPERSONATION(
        "impersonation",
        "Impersonation",
        "Pretending to be me, another artist, or a company",
    ),
    HARASSMENT(
        "harassment",
        "Harassment or bullying",
        "Targeted abuse, or repeated unwanted contact",
    ),
    HATE_SPEECH(
        "hate_speech",
        "Hate speech or symbols",
        "Attacks a group over race, religion, gender, sexuality or disability",
    ),
    VIOLENCE_THREATS(
        "violence_threats",
        "Violence or threats",
        "Threatens harm, or glorifies violence against someone",
    ),
    SEXUAL_CONTENT(
        "sexual_content",
        "Sexual or explicit content",
        "Nudity or sexual material posted where it does not belong",
    ),
    SELF_HARM(
        "self_harm",
        "Suicide or self-harm",
        "Encourages self-harm, or someone here may be at risk",
    ),
    SPAM_SCAM(
        "spam_scam",
        "Spam or scam",
        "Fake streams, phishing, or deliberately misleading uploads",
    ),
    ILLEGAL_GOODS(
        "illegal_goods",
        "Illegal or regulated goods",
        "Selling drugs, weapons or counterfeit items",
    ),
    PRIVATE_INFORMATION(
        "private_information",
        "Private information",
        "Shares someone's address, number or documents without consent",
    ),
    OTHER(
        "other",
        "Something else",
        "Breaks the rules in a way none of the above describes",
    ),
    /**
     * The semicolon ends the entry list and is required before the members that follow.
     */
    ;

    /** True for the reasons that get [PRIORITY_URGENT]. */
    val isUrgent: Boolean
        get() = this == CHILD_SAFETY || this == SELF_HARM || this == VIOLENCE_THREATS

    /**
     * For example, SELF_HARM is urgent and gives 3, while SPAM_SCAM gives 1; no reason yields any
     * other value.
     */
    val priority: Int
        get() = if (isUrgent) PRIORITY_URGENT else PRIORITY_NORMAL

    companion object {
        /**
         * Matches the default priority of ContentReport, so a report built without a priority
         * ranks as normal.
         */
        const val PRIORITY_NORMAL = 1
        const val PRIORITY_URGENT = 3
    }
}
