/*
 * Wraps an Alexa state string: "login" maps to 0, "logout" to 1, anything else, null included, to
 * 2.
 */
package com.velsanor.mqtt.model

data class AlexaBean(var state: String?, var language: String? = null) {

    fun isLogined(): Boolean {
        return state.equals("login")
    }

    fun getAlexaState():Int {
        when(state){
            "login" ->return 0
            "logout" ->return 1
            else ->return 2
        }
    }

}
