/*
 * Empty marker interface for keys passed to Cipher.init.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

interface Key
