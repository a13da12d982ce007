package com.velsanor.utils.rxjava

/*
   Đây là đối tượng sử dụng cho sự kiện đăng được giao nhận thông qua RxBus
 */

class RxBusEvent(
    var eventType: RxBusEventType,
    var eventObject: Any?
) {

    /**
     * eventObject may be null and then prints as "null" here.
     */
    override fun toString(): String {
        return "RxBusEvent{" +
                "eventType=" + eventType +
                ", eventObject=" + eventObject +
                '}'
    }
}
