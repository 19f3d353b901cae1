package com.torrador.app.social

/** State backing a followers / following list. */
data class FollowListUiState(
    val kind: FollowListKind = FollowListKind.FOLLOWERS,
    val title: String = "",
    val people: List<FollowPerson> = emptyList(),
    val followedByViewer: Set<String> = emptySet(),
    /** The viewer's own artist id, if any. */
    val ownArtistId: String? = null,
    /** True when the viewer opened their own list. */
    val isOwnList: Boolean = false,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    /** Followers can be removed only from a followers list when the viewer has an artist id. */
    val canRemoveFollowers: Boolean get() = kind == FollowListKind.FOLLOWERS && ownArtistId != null
}
