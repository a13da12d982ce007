/*
 * Holds a parsed device-info response as a tree of endpoints. Each endpoint carries identifying
 * text, a cookie with country code and MAC address, and capabilities whose properties list
 * supported names. Gson maps each key by field name, except the "interface" key. Fields are
 * nullable or defaulted, so keys absent from the input leave null or false.
 */
package com.velsanor.cloud.callbackmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetPDADeviceInfoCallBack : Serializable {
    var endpoints: List<EndpointsBean>? = null

    class EndpointsBean {
        var capabilities: List<CapabilitiesBean>? = null
        var cookie: CookieBean? = null
        var description: String? = null
        var displayCategories: List<String>? = null
        var endpointId: String? = null
        var friendlyName: String? = null
        var manufacturerName: String? = null
        class CookieBean {
            var countryCode: String? = null
            var macAddress: String? = null
        }
        class CapabilitiesBean {
            // "interface" is a Kotlin keyword, so the JSON key is mapped explicitly
            @SerializedName("interface")
            var interfaceX: String? = null
            var properties: PropertiesBean? = null
            var type: String? = null
            var version: String? = null
            class PropertiesBean {
                /**
                 * Kotlin keeps the backing field name isRetrievable, so Gson expects that exact
                 * key; when it is absent the value stays false.
                 */
                var isRetrievable = false
                var supported: List<SupportedBean>? = null
                class SupportedBean {
                    var name: String? = null
                }
            }
        }
    }
}
