/*
 * Declares DfuStream as a class with no members, state or behaviour.
 */
package com.beldeto.swdk.auth.v2.entities.adapter.dfu

class DfuStream
