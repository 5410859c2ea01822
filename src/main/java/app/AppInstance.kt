package app

/** OneUIActivity creates one lazily; nothing reads it yet. */
class AppInstance {
    companion object {
        /**
         * Returns a new instance on every call; nothing here caches it.
         */
        fun newInstance() = AppInstance()
    }
}
