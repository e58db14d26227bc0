/*
 * Names four continue states: None, Auth, Read and Write.
 */
package com.beldeto.swdk.desfire.internal.enums

internal enum class ContinueState {None, Auth, Read, Write}
