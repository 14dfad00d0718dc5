package com.renvovex.app.ui

/**
 * ゲスト（未ログイン）用画面のタブ。
 */
enum class GuestTab { HOME, COMMUNITY, PASSES, DIRECTORY, MEDIA }
