package androidx.compose.remote.creation.compose.state

/**
 * Inline wrapper around the float value [v] that refers to a remote float.
 */
@JvmInline value class RemoteFloatReference(private val v: Float)
