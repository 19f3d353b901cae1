package com.torrador.app.profile

import com.torrador.app.ui.components.ArtistRole

/**
 * canBecomeListener stays false while ownReleaseCount is null, so switching to listener is blocked
 * until the count has loaded.
 */
data class ProfileUiState(
    val profile: Profile? = null,
    val followersCount: Long = 0,
    val followingCount: Long = 0,
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val usernameDraft: String = "",
    val artistRoleDraft: ArtistRole = ArtistRole.INDEPENDENT,
    val accountTypeDraft: AccountType = AccountType.ARTIST,
    /** Cantidad de lanzamientos propios.
     *  Sirve para permitir el cambio a oyente solo si nunca publicó. */
    val ownReleaseCount: Int? = null,
    /** Solicitud de verificación del usuario. */
    val verification: VerificationRequest? = null,
    /** Cargando en curso al **enviar la solicitud** de verificación. */
    val isApplyingForVerification: Boolean = false,
    /** El tipo de cuenta puede usar el fondo personalizado del perfil. */
    val canUseBackgrounds: Boolean = false,
    val bioDraft: String = "",
    val pendingAvatarPath: String? = null,
    val pendingBannerPath: String? = null,
    /** Indica qué imagen se está subiendo en este momento. */
    val uploadingImage: ProfileImage? = null,
    val socialLinksDraft: SocialLinks = SocialLinks(),
    /** Canción destacada en el perfil. */
    val spotlight: Spotlight? = null,
    val errorMessage: String? = null,
    val savedMessage: String? = null,
) {
    /**
     * `true` si el usuario nunca ha publicado.
     */
    val canBecomeListener: Boolean get() = ownReleaseCount == 0

    /** Ruta efectiva del avatar mostrada en la UI (recién elegida o la guardada). */
    val avatarPath: String? get() = pendingAvatarPath ?: profile?.avatarPath

    /** Ruta efectiva del fondo mostrada en la UI (recién elegida o la guardada). */
    val bannerPath: String? get() = pendingBannerPath ?: profile?.bannerPath

    /**
     * Busy covers both the save and any image upload in progress.
     */
    val isBusy: Boolean get() = isSaving || uploadingImage != null

    fun pendingPathFor(target: ProfileImage): String? = when (target) {
        ProfileImage.AVATAR -> pendingAvatarPath
        ProfileImage.BANNER -> pendingBannerPath
    }

    /**
     * `true` si hay cambios de perfil aún no guardados. Compara cada campo
     * editable contra el valor guardado en el [profile].
     *
     * No incluye la canción destacada ([Spotlight]).
     */
    val hasUnsavedChanges: Boolean
        get() {
            // A username that is not custom counts as empty, so an empty draft matches an
            // auto-assigned name and does not flag a change.
            val savedUsername = profile?.takeIf { it.hasCustomUsername }?.username.orEmpty()
            val savedBio = profile?.bio.orEmpty()
            // With no profile loaded, an untouched default draft compares equal and shows no
            // change.
            val savedSocialLinks = profile?.socialLinks ?: SocialLinks()
            // Any chosen but unsaved image counts as a change, even if it points to the same path
            // as the stored one.
            return pendingAvatarPath != null ||
                pendingBannerPath != null ||
                usernameDraft.trim() != savedUsername ||
                artistRoleDraft != ArtistRole.from(profile?.artistRole) ||
                accountTypeDraft != AccountType.from(profile?.accountType) ||
                bioDraft.trim() != savedBio.trim() ||
                socialLinksDraft != savedSocialLinks
        }
}
