/*
 * Generic callable; its four- and one-argument invoke forms return nothing, while the two-argument
 * form returns a caller-typed result.
 */
package com.beldeto.swdk.authv2kit.wrapper.callback

abstract class KtFunctionWrapper {
  abstract operator fun <T1 : Any?, T2 : Any?, T3 : Any?, T4 : Any?> invoke(t1: T1, t2: T2, t3: T3, t4: T4)

  abstract operator fun <T1 : Any?, T2 : Any?, R : Any?> invoke(t1: T1, t2: T2): R

  abstract operator fun <T1 : Any?> invoke(t1: T1)
}
