package melnolor.x.normalize

/**
 * Mirrors the four Unicode normalization forms so callers need not import java.text.
 */
enum class Form {
    NFC,
    NFD,
    NFKC,
    NFKD
}
