/*
 * Supplies fixed groups of named integer codes. Each method returns one or more groups as a map
 * from group name to a map of code name to value. Each getter writes its groups as a JSON literal,
 * strips every whitespace character, and passes the text to parseJsonToConstantMap, which parses
 * it through GsonUtil with a nested map type. Within each group the codes count up from 0.
 */
package com.velsanor.manager

import com.google.gson.reflect.TypeToken
import com.velsanor.cloud.utils.GsonUtil

object ConstantsManager {

    fun getDeviceConstants(): HashMap<String, Any>? {
        // Example: the result maps the key lp_device_update_state to lp_device_update_no_update=0
        // through lp_device_update_unknow=3, and all six groups come back in the one map.
        val json = """
            {
               "lp_device_alexa_login_result":{
                   "lp_device_alexa_login_success":0,
                   "lp_device_alexa_login_fail":1,
                   "lp_device_alexa_login_usercancle":2,
                   "lp_device_alexa_login_unknown":3
                   },
               "lp_device_alexa_account_state":{
                   "lp_device_alexa_account_login":0,
                   "lp_device_alexa_account_logout":1,
                   "lp_device_alexa_account_unknown":2
                   },
               "lp_device_alexa_logout_result":{
                   "lp_device_alexa_logout_success":0,
                   "lp_device_alexa_logout_fail":1,
                   "lp_device_alexa_logout_unknown":2
                   },
               "lp_bind_device_state":{
                   "lp_bind_device_bind":0,
                   "lp_bind_device_unbind":1,
                   "lp_bind_device_unknow":2
                   },
               "lp_device_update_state":{
                   "lp_device_update_no_update":0,
                   "lp_device_update_have_update":1,
                   "lp_device_update_updateing":2,
                   "lp_device_update_unknow":3
                   },
               "lp_start_device_pager_result":{
                   "lp_start_device_pager_finding":0,
                   "lp_start_device_pager_finished":1,
                   "lp_start_device_pager_fail":2
               }
           }
        """
            .replace(Regex("\\s"), "")
        // The whitespace removal above would also strip any space inside a name, so names added to
        // these literals must not contain whitespace if their text is to stay unchanged.
        return parseJsonToConstantMap(json)
    }

    fun parseJsonToConstantMap(json: String): HashMap<String, Any>? {
        // The anonymous TypeToken subclass keeps the nested generic type at run time, so the codes
        // parse as Int values instead of Gson's default Double.
        val type = object : TypeToken<HashMap<String, HashMap<String, Int>>>() {}.type
        return GsonUtil.parseJsonToMapWithType(json, type)
    }

    fun getNetworkingContactConstants(): HashMap<String, Any>? {
        val json = """
            {
               "lp_networking_contact_state":{
                   "lp_networking_contact_exist":0,
                   "lp_networking_contact_empty":1,
                   "lp_networking_contact_unknow":2
                   }
           }
        """
            .replace(Regex("\\s"), "")
        return parseJsonToConstantMap(json)
    }

    fun getAlexaAuthConstants(): HashMap<String, Any>? {
        // Returns two groups in one map, lp_alexa_auth_result and alexa_tokencheck, each with
        // codes 0 through 3.
        val json = """
           {
               "lp_alexa_auth_result":{
                   "lp_alexa_auth_success":0,
                   "lp_alexa_auth_fail":1,
                   "lp_alexa_auth_usercancel":2,
                   "lp_alexa_auth_tokenfail":3
                   },
               "alexa_tokencheck":{
                   "alexa_token_success":0,
                   "alexa_token_failed":1,
                   "alexa_token_invalid":2,
                   "alexa_token_rtokenempty":3
                   }
           }
        """
            .replace(Regex("\\s"), "")
        return parseJsonToConstantMap(json)
    }

    fun getNetworkStateConstants(): HashMap<String, Any>? {
        val json = """
           {
               "lp_network_state":{
                   "lp_network_no_network":0,
                   "lp_network_wifi":1,
                   "lp_network_wwan":2
                   }
           }
        """
            .replace(Regex("\\s"), "")
        return parseJsonToConstantMap(json)
    }

}
