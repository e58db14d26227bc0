/*
 * Declares an empty RSA private key type that has no members.
 */
package com.beldeto.swdk.auth.v2.internal.ble.entites.card

class RSAPrivateKey
