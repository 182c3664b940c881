/*
 * Links sendData to the subscribers of getApi through one PublishSubject; a value reaches only
 * those subscribed when it is sent, with no replay.
 */
package com.garnotra.ec.pluseoliveyoung.app

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Carries events such as "REFLASH_DATA|url" from the settings screen to the main screen. */
class SettingsHolder {
    private val subject = PublishSubject.create<Any>()

    fun sendData(data: Any) = subject.onNext(data)

    fun getApi(): Observable<Any> = subject
}
