/*
 * The constants carry no data, and a callback gets one per event; ordinal and compareTo follow
 * declaration order, so reordering the constants changes both.
 */
package com.selmemex.mobilesdk.events

/**
 * The events the SDK reports to its [LRPrivacyManagerCallback].
 */
enum class LREvent {
    TC_LOADED,
    CMP_UI_SHOWN,
    LOADING,
    LOADED,
    DISABLED,
    AUDIT_ID_CHANGED,
    ACCEPT_ALL_BUTTON_CLICKED,
    DENY_ALL_BUTTON_CLICKED,
    SAVE_AND_EXIT_BUTTON_CLICKED,
    EXIT_BUTTON_CLICKED,
    SHOULD_PRESENT_CONSENT_WALL,
    NOT_SUBJECT_TO_GDPR,
    USERINTERFACE_ALREADY_PRESENTED,
    USER_ACTION_COMPLETE,
    STUB
}
