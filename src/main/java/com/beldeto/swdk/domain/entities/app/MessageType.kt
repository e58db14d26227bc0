/*
 * Severity levels for an event message, with None as the unset default.
 */
package com.beldeto.swdk.domain.entities.app

enum class MessageType {
    None,
    Info,
    Warning,
    Error
}
