/*
 * Deletes each listed avatar path from storage, one after another.
 */
package com.torrador.app.profile

internal suspend fun ProfileViewModel.deleteOrphanAvatars(orphans: List<String>) {
    for (path in orphans) {
            avatarStorage.deleteImage(path)
        } 
}
