package com.torrador.app.artist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload per la creazione iniziale del profilo artista.
 * `user_id` e `artist_name` sono obbligatori; gli altri campi sono facoltativi
 * e, se nulli, possono essere omessi in serializzazione.
 */
@Serializable
data class NewArtistProfile(
    // Identificativo dell'utente a cui appartiene il profilo artista.
    @SerialName("user_id") val userId: String,

    // Il nome d'arte scelto dall'utente. È obbligatorio.
    @SerialName("artist_name") val artistName: String,

    // Presentazione libera dell'artista.
    val biography: String? = null,

    // Path (non URL) dell'immagine profilo.
    @SerialName("avatar_path") val avatarPath: String? = null,

    // Path (non URL) dell'immagine di copertina.
    @SerialName("banner_path") val bannerPath: String? = null,
)
