/*
 * Holds a token and the callback that each collection run reads from this config.
 */
package config

import com.beldeto.secure.STRiskCallback

/**
 * 对外配置类
 */
class RiskConfig {

    private var token: String? = null

    /** 风险结果回调 */
    var callback: STRiskCallback? = null

    fun setToken(token: String?) {
        this.token = token
    }
}
