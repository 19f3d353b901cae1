package com.torrador.app.social

/** Which side of a follow relationship a list shows. */
enum class FollowListKind { FOLLOWERS, FOLLOWING }
