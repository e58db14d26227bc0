package com.beldeto.st.wrapper

/**
 * Subclasses receive one boolean outcome per call through invoke.
 */
abstract class STCallBack {
    /**
     * Callback result of method.
     * @param result if true result success, else false not success.
     */
    abstract fun invoke(result : Boolean)
}
